package jet.universe.resultfile;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class CachedQueryResultTest {

	@Test
	public void theRowsOfAQueryAreKeptInAFileAndReadBack() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:cachedresult", "SA", "");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ORDERS (ID INTEGER, CUSTOMER VARCHAR(40), AMOUNT DECIMAL(10,2), DAY DATE)");
		st.execute("INSERT INTO ORDERS VALUES (1, 'Größe & Co', 12.50, DATE '2026-12-12')");
		st.execute("INSERT INTO ORDERS VALUES (2, NULL, 0.10, NULL)");
		File file = File.createTempFile("orders", ".res");
		try {
			ResultSet rs = st.executeQuery("SELECT ID, CUSTOMER, AMOUNT, DAY FROM ORDERS ORDER BY ID");
			CachedQueryResult.saveResult(rs, file.getPath());
			con.close();

			ResultSet kept = CachedQueryResult.loadResult(file.getPath());
			assertEquals(4, kept.getMetaData().getColumnCount());
			assertEquals("CUSTOMER", kept.getMetaData().getColumnName(2));
			assertTrue(kept.next());
			assertEquals(1, kept.getInt(1));
			assertEquals("Größe & Co", kept.getString("CUSTOMER"));
			assertEquals(new BigDecimal("12.50"), kept.getBigDecimal(3));
			assertEquals(java.sql.Date.valueOf("2026-12-12"), kept.getDate(4));
			assertTrue(kept.next());
			assertNull(kept.getString(2));
			assertNull(kept.getDate(4));
			assertFalse(kept.next());
		} finally {
			file.delete();
		}
	}
}
