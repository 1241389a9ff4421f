package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;

import jet.connect.DbColDesc;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.query.DataSourceQuery;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcField;
import jet.universe.JetUProcParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUUniverse;

import org.junit.Test;

/** Data source queries of a catalog through the query transform: a stored procedure and an XML source. */
public class DataSourceQueryTransformTest {

	/** A procedure of the catalog becomes the call of the procedure with the catalog parameter's value. */
	@Test
	public void aProcedureBecomesItsCallWithTheParameterValues() throws Exception {
		String url = "jdbc:hsqldb:mem:dsquerytransformproc";
		Connection c = DriverManager.getConnection(url, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10))");
		st.execute("CREATE PROCEDURE BYREGION(IN R VARCHAR(10)) READS SQL DATA DYNAMIC RESULT SETS 1 "
				+ "BEGIN ATOMIC DECLARE CUR CURSOR WITH RETURN FOR SELECT ID FROM ORDERS WHERE REGION = R; "
				+ "OPEN CUR; END");
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Data");
		JetUJDBCConnection con = db.addConnection("Con", "", url, "SA", "", 0, "org.hsqldb.jdbc.JDBCDriver");
		con.fetchSupportInfo();
		JetUProcedure proc = new JetUProcedure("ByRegion", "");
		proc.procedureName.set("BYREGION");
		proc.add(new JetUProcParameter("Region", "", 1, 10, 0, 10));
		proc.add(new JetUProcField("ID", "", 1, "BYREGION", new DbColDesc("ID", Types.INTEGER, 10, 0, 1)));
		con.addProcedure(proc);
		JetUParameter region = new JetUParameter("Region", "", "Region", "String", "EAST");
		db.addParameter(region);

		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog);
		query.setDataSourceName("Data");
		query.setQueryName("ByRegion");
		query.setMappingNames(new String[] { "ID" });
		ParameterValueList values = new ParameterValueList();
		values.addParameterValue(region.getParamDesc());
		query.setParameterValues(values);
		ProcedureQueryInfo info = (ProcedureQueryInfo) new QueryTransform().getQueryInfo(query, null, null,
				new FetchMessage());
		assertEquals("{call BYREGION(?)}", info.getSqlStatement());
		assertEquals(1, info.getParameterMappings().length);
		assertEquals("EAST", info.getParameterMappings()[0].getDbValue().toString());
		st.execute("DROP PROCEDURE BYREGION");
		c.close();
	}
}
