/*
 * Tests DataTools against an in-memory HSQLDB table. The mapping name binding takes a two-row
 * array, with column names in the first row and their mapping names in the second, and matches the
 * first row to the result set's columns. The hasWhereStr test checks when a where text counts.
 */
package jet.rptservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import jet.dataengine.api.query.MappingNameBindInfo;

import org.junit.Test;

public class DataToolsTest {

	@Test
	public void bindsColumnsToMappingNamesIgnoringCaseAndSkipsUnknown() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:datatools", "SA", "");
		try {
			Statement st = con.createStatement();
			st.execute("CREATE TABLE CUST (ID INT, NAME VARCHAR(20))");
			st.execute("INSERT INTO CUST VALUES (1, 'a')");
			ResultSet rs = st.executeQuery("SELECT NAME, ID FROM CUST");
			MappingNameBindInfo[] infos = DataTools.getMappingNameBindInfos(
					new String[][] { { "id", "MISSING", "Name" }, { "CUST_ID", "X", "CUST_NAME" } }, rs);
			assertEquals(2, infos.length);
			assertEquals("CUST_ID", infos[0].getMappingName());
			assertEquals(2, infos[0].getColumnIndex());
			assertEquals("CUST_NAME", infos[1].getMappingName());
			assertEquals(1, infos[1].getColumnIndex());
		} finally {
			con.close();
		}
	}

	@Test
	public void whereTextCountsOnlyWhenNotBlank() {
		// Null and whitespace-only strings don't count. One non-blank string in the first or third
		// position is enough.
		assertFalse(DataTools.hasWhereStr(null, null, "  "));
		assertTrue(DataTools.hasWhereStr(null, null, "A = 1"));
		assertTrue(DataTools.hasWhereStr("B > 2", null, null));
	}
}
