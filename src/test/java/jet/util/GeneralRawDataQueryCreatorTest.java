/*
 * Builds a catalog over an in-memory HSQLDB table, registers it with a data service and checks the
 * raw query that GeneralRawDataQueryCreator makes for the catalog query Q1. The catalog is
 * assembled in steps: a default database, then a JDBC connection that reads its tables from the
 * PUBLIC schema. A parsed SQL query follows, with one catalog field for each selected column. The
 * result is then checked for its kind, mapping names, user, options and formula.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataservice.api.DataServiceConfig;
import jet.dataservice.impl.DataServiceImpl;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.psql.RptPsqlQuery;

import toolkit.db.PsqlSelColumn;
import toolkit.db.query.parser.QueryParser;

import org.junit.Test;

/** the raw data query of a scheduled run is made on the catalog query, with the run's user and options */
public class GeneralRawDataQueryCreatorTest {
	@Test
	public void aDataSourceQueryIsMadeForTheCatalogQuery() throws Exception {
		// The nanoTime suffix gives each run its own in-memory database, so a table from an
		// earlier run cannot clash with CREATE TABLE.
		String url = "jdbc:hsqldb:mem:rawquery" + System.nanoTime();
		Connection c = DriverManager.getConnection(url, "SA", "");
		c.createStatement().execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))");
		// The config's second value is the temp directory with a trailing separator.
		DataServiceImpl service = new DataServiceImpl(new DataServiceConfig(null, System.getProperty("java.io.tmpdir") + File.separator, null));
		try {
			JetUUniverse catalog = new JetUUniverse();
			JetUDatabase db = new JetUDatabase("", "");
			db.setDefaultDB(true);
			catalog.add(db);
			JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
			db.addConnection(con);
			// fetchSupportInfo runs before addTableViews, which reads each table of the PUBLIC
			// schema that matches the % pattern.
			con.fetchSupportInfo();
			con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
			RptPsqlQuery psql = new RptPsqlQuery("Q1");
			psql.setUniverse(catalog, db.getResourceName());
			psql.setUConnection(con);
			// The query tree comes from parsing plain SQL, and reloadFromQueryTree fills the
			// select columns read below.
			psql.reloadFromQueryTree(QueryParser.parse("SELECT T.ID, T.NAME FROM T"));
			JetUQuery query = new JetUQuery("Q1", psql);
			Vector columns = psql.getSelColsVector();
			for (int i = 0; i < columns.size(); i++) {
				PsqlSelColumn column = (PsqlSelColumn) columns.elementAt(i);
				// Each selected column becomes a field of the catalog query under its mapping
				// name.
				query.add(new JetUFldQueryField(column.getMappingName(), "", column));
			}
			db.addQuery(query);
			// Registering returns the key under which the query factory finds the catalog in
			// createRawDataQuery.
			CatalogKey key = service.registCatalog(new CatalogKey("raw.cat", 1, 1), catalog);

			String[] names = new String[] {"ID", "NAME"};
			// The arguments are the catalog, the database, the query name, the field names, the
			// user, a run date at epoch 0, empty options and a flag; the checks below read the
			// user and the single-thread option back from the result.
			GeneralRawDataQueryCreator creator = new GeneralRawDataQueryCreator(catalog, db.getResourceName(), "Q1", names,
					"admin", new Date(0), new Properties(), true);
			JRawDataQuery raw = creator.createRawDataQuery(service.getQueryFactory(), key, null);
			assertTrue(raw instanceof JDataSourceQuery);
			// assertEquals on arrays compares references, so the very array passed in must come
			// back.
			assertEquals(names, raw.getMappingNames());
			assertEquals("admin", raw.getSpecialFields().getUserName().toString());
			assertTrue(raw.getOption().isSingleThread());
			assertEquals(-1, raw.getOption().getMaxRecords());
			assertNotNull(raw.getJavaFormula());
		} finally {
			// Both calls run even if an assertion fails, so the service and the connection are
			// released in every case.
			service.clear();
			c.close();
		}
	}
}
