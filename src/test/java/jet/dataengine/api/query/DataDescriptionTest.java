package jet.dataengine.api.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataDescriptionTest {

	/** A given result set is read as it is: the data service runs no catalog query (and no CRD) for it. */
	@Test
	public void resultSetNeedsNoCatalogQuery() {
		// Nulls suffice for the result set and universe in this check.
		DataDescription rs = DataDescription.create((java.sql.ResultSet) null,
				(jet.universe.JetUUniverse) null, "ds", "q", null);
		// The whole type is compared, so any change to it fails here.
		assertEquals(132864, rs.getType());
		assertFalse(rs.isNeedCatalogType());
	}

	/** A URL description runs the catalog query, with its where portion and policy. */
	@Test
	public void urlDescriptionRunsCatalogQuery() {
		DataDescription url = DataDescription.create("org.hsqldb.jdbc.JDBCDriver",
				"jdbc:hsqldb:mem:t", "SA", "", (jet.universe.JetUUniverse) null, "ds", "q",
				"A > 1", null, "region = 'W'");
		assertTrue(url.isNeedCatalogType());
		// Only the 0x40000 bit is checked; the other bits of the type may vary.
		assertEquals(262144, url.getType() & 0x40000);
		assertEquals("A > 1", url.getWherePortionString());
		assertEquals("region = 'W'", url.getPolicyString());
	}
}
