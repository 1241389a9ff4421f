package jet.dataservice.impl;

import static org.junit.Assert.*;

import jet.dataengine8.query.DataSourceQuery;
import jet.dataservice.api.ShareInfo;

import org.junit.Test;

/**
 * Queries of the same business view, report, session and user share one base query, which is to
 * be closed with its last user.
 */
public class QueryKeyManagerTest {

	@Test
	public void equalShareInfoSharesTheBaseQueryUntilTheLastUserCloses() {
		QueryKeyManager keys = new QueryKeyManager();
		DataSourceQuery first = new DataSourceQuery();
		DataSourceQuery second = new DataSourceQuery();
		DataSourceQuery other = new DataSourceQuery();
		// Every query gets its own id before it is matched to a base query.
		keys.getQueryId(first);
		keys.getQueryId(second);
		keys.getQueryId(other);
		// True means this query became the base query; false means it joined one and took over its
		// id.
		assertTrue(keys.getRawDataQueryId(new ShareInfo("bv", "r", "s", "u"), first));
		assertFalse(keys.getRawDataQueryId(new ShareInfo("bv", "r", "s", "u"), second));
		assertEquals(first.getQueryId(), second.getQueryId());
		// Only the session differs, yet that alone makes a separate base query.
		assertTrue(keys.getRawDataQueryId(new ShareInfo("bv", "r", "s2", "u"), other));
		assertTrue(other.getQueryId() != first.getQueryId());

		// Two users hold it: the first release leaves it open (true), the second is its last user
		// (false).
		assertTrue(keys.reduceReferCount(first.getQueryId(), false));
		assertFalse(keys.reduceReferCount(first.getQueryId(), false));
		// an id that is no shared base query is closed at once
		assertFalse(keys.reduceReferCount(9999, false));
	}
}
