/*
 * Tests how QueryIdManager records raw query ids, the component queries under each one, and the
 * group queries under each component. Removing an id drops whatever hangs under it, and the id
 * lists it hands out are copies.
 */
package jet.rptservice.engine.accessor.group;

import static org.junit.Assert.*;

import jet.util.IntVector;

import org.junit.Test;

public class QueryIdManagerTest {

	@Test
	public void aRawQueryStaysReferencedUntilItsLastComponentGoes() {
		QueryIdManager m = new QueryIdManager();
		m.registerRawQueryId(1, 10, 100);
		m.addGroupQueryId(10, 101);
		m.registerRawQueryId(1, 11, 110);

		// Raw query 1 now references five ids: components 10 and 11, and groups 100, 101 and 110.
		IntVector refs = m.getReferencedQueryIds(1);
		assertEquals(5, refs.size());
		assertTrue(refs.contains(10) && refs.contains(100) && refs.contains(101)
				&& refs.contains(11) && refs.contains(110));

		// a group query goes alone; a component goes with its groups
		m.remove(101);
		assertFalse(m.getReferencedQueryIds(1).contains(101));
		// Removing component 10 also drops its group 100, which leaves 11 and 110, so the count is
		// two.
		m.remove(10);
		assertEquals(2, m.getReferencedQueryIds(1).size());
		assertEquals(1, m.getComponentIds(1).size());
		m.remove(11);
		assertTrue(m.getReferencedQueryIds(1).isEmpty());

		// the raw query is still local until removed itself
		assertEquals(1, m.getRawQueryIds().size());
		m.remove(1);
		// Once no raw query is left, the result is null rather than an empty vector.
		assertNull(m.getRawQueryIds());
	}

	@Test
	public void aRawQueryOfTheReportSetIsRecordedButNotLocal() {
		QueryIdManager m = new QueryIdManager();
		m.addLocalRawQueryInfo(7, 70, 700);
		// addLocalRawQueryInfo records component 70 and group 700 under 7 without listing 7 as a
		// raw query id.
		assertNull(m.getRawQueryIds());
		assertEquals(2, m.getReferencedQueryIds(7).size());
		assertEquals(70, m.getComponentIds(7).elementAt(0));
	}

	@Test
	public void theIdsGivenOutAreCopies() {
		QueryIdManager m = new QueryIdManager();
		m.registerRawQueryId(1, 10, 100);
		m.registerRawQueryId(2, 20, 200);
		IntVector rids = m.getRawQueryIds();
		m.remove(1);
		// rids was taken before raw query 1 was removed and still holds two ids, so it is a copy.
		assertEquals(2, rids.size());
		m.clear();
		assertNull(m.getRawQueryIds());
		assertTrue(m.getReferencedQueryIds(2).isEmpty());
	}
}
