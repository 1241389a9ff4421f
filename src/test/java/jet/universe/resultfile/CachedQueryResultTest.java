/*
 * Saves query results to files and reads them back. `CachedQueryResult.saveResult` writes a JDBC
 * result set to a file, and `loadResult` returns a result set over that file with the column
 * names, values and nulls kept. The second test goes through `CachedQueryResultTool` with a
 * catalog query that has a parameter. A `RecordingDriver` connection captures the prepared
 * statement text, showing that the value is bound to a placeholder rather than written into the
 * SQL.
 */
package jet.universe.resultfile;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Locale;

import jet.connect.RecordingDriver;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;
import jet.universe.psql.FileQuery;

import org.junit.Test;

public class CachedQueryResultTest {

	@Test
	public void theRowsOfAQueryAreKeptInAFileAndReadBack() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:cachedresult", "SA", "");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE ORDERS (ID INTEGER, CUSTOMER VARCHAR(40), AMOUNT DECIMAL(10,2), DAY DATE)");
		// Non-ASCII letters and an ampersand in the text, and a decimal with two places.
		st.execute("INSERT INTO ORDERS VALUES (1, 'Größe & Co', 12.50, DATE '2026-12-12')");
		// The second row holds nulls in the text and date columns.
		st.execute("INSERT INTO ORDERS VALUES (2, NULL, 0.10, NULL)");
		// The temporary file is deleted in `finally`, even when an assertion fails.
		File file = File.createTempFile("orders", ".res");
		try {
			ResultSet rs = st.executeQuery("SELECT ID, CUSTOMER, AMOUNT, DAY FROM ORDERS ORDER BY ID");
			CachedQueryResult.saveResult(rs, file.getPath());
			// The connection is closed before reading back, so the rows can only come from the
			// file.
			con.close();

			ResultSet kept = CachedQueryResult.loadResult(file.getPath());
			assertEquals(4, kept.getMetaData().getColumnCount());
			assertEquals("CUSTOMER", kept.getMetaData().getColumnName(2));
			assertTrue(kept.next());
			assertEquals(1, kept.getInt(1));
			assertEquals("Größe & Co", kept.getString("CUSTOMER"));
			// `BigDecimal.equals` also compares scale, so 12.50 must come back with scale 2.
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

	/**
	 * The result of a query of the catalog is kept with the value given to its parameter bound to
	 * the statement, so a name holding a quote and a backslash finds its row.
	 */
	@Test
	public void aQueryIsKeptWithItsParameterBound() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:cachedquery", "SA", "");
		con.createStatement().execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))");
		// In SQL a doubled quote is one quote, so the rows hold `O'Neil\x` and `O'Neil`; only row
		// 1 equals the parameter value set below.
		con.createStatement().execute("INSERT INTO T VALUES (1, 'O''Neil\\x'), (2, 'O''Neil')");
		con.close();
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Data");
		FileQuery fq = new FileQuery();
		fq.setStatement("SELECT ID FROM T WHERE NAME = @P_Name");
		// The connection goes through `RecordingDriver`, whose static `prepared` buffer the test
		// reads to see the statement text.
		JetUJDBCConnection jdbc = db.addConnection("Con", "", "jdbc:recording:mem:cachedquery", "SA", "", 0,
				RecordingDriver.class.getName());
		jdbc.fetchSupportInfo();
		jdbc.addFileQuery("Named", fq);
		// Parameter `P_Name` of type String with an empty default; the value passed to the tool is
		// set on its `ParamDesc`.
		JetUParameter name = new JetUParameter("P_Name", "", "P_Name", "String", "");
		db.addParameter(name);
		ParamDesc value = name.getParamDesc();
		value.setValue("O'Neil\\x", Locale.getDefault());
		File file = File.createTempFile("named", ".res");
		try {
			// Cleared so that only the statements of this save are recorded.
			RecordingDriver.prepared.clear();
			assertTrue(CachedQueryResultTool.saveCachedQueryResult(catalog, "Data", "Named", new Date(),
					new ParamDesc[] {value}, file.getPath()));
			String sql = RecordingDriver.prepared.toString();
			// The statement carries a `?` where `@P_Name` was, and none of the value's text
			// appears in it.
			assertTrue(sql, sql.indexOf("NAME = ?") > 0 && sql.indexOf("Neil") < 0);
			ResultSet kept = CachedQueryResult.loadResult(file.getPath());
			assertTrue(kept.next());
			// Only row 1 matches the whole value, so the kept result has exactly one row.
			assertEquals(1, kept.getInt(1));
			assertFalse(kept.next());
		} finally {
			file.delete();
		}
	}
}
