/*
 * Checks that FileQuery.createFileQuery reads SQL from a file and builds its columns from a
 * catalog, even when the parameter @P in that SQL has a getValue that parses other SQL in a second
 * thread. The catalog has one default database with a JDBC connection to an in-memory HSQLDB table
 * T, a formula F and the overridden parameter P.
 */
package jet.universe.psql;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbValue;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class FileQueryTest {
	private static final String URL = "jdbc:hsqldb:mem:filequerytest";

	/**
	 * While a file query is parsed, another thread parses a data source's SQL that refers to a
	 * non-constant formula, as the query transform does.
	 */
	@Test
	public void formulaErrorOfAnotherThreadDoesNotFailAFileQuery() throws Exception {
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(URL, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE T (ID INT)");
		st.close();
		c.close();
		final JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		final JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
		db.addConnection(con);
		// The support info fetched here is what the second thread casts and passes to
		// parseStatement.
		con.fetchSupportInfo();
		db.addFormula(new JetUFormula("F", "", "1"));
		db.addParameter(new JetUParameter("P", "", "P", "Integer", "1") {
			public DbValue getValue() {
				Thread t = new Thread() {
					public void run() {
						FileQuery.parseStatement("SELECT ID FROM T WHERE ID = @F", new Hashtable(), new Hashtable(),
								new Hashtable(), new Hashtable(), new Vector(), catalog, "", con,
								(JetUJdbcSupportInfo) con.getSupportInfo(), null, "", new Hashtable());
					}
				};
				t.start();
				try {
					// Joining makes the nested parse end before getValue returns, so its work is
					// done before P's value reaches the caller.
					t.join();
				} catch (InterruptedException e) {
				}
				return super.getValue();
			}
		});
		File f = File.createTempFile("query", ".sql");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("SELECT ID FROM T WHERE ID = @P");
		w.close();
		// The file selects the single column ID, so one column is expected.
		assertEquals(1, FileQuery.createFileQuery(f.getPath(), catalog).columns.size());
	}
}
