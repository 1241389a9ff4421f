/*
 * Both tests build a DynamicQuery, pass it to QueryTransform for a query info, cast that to
 * ResultSetQueryInfo, execute a ResultSetQueryEngineImpl on it, and read the rows back by walking
 * row IDs with one reusable tuple before closing the engine. The first test wraps an HSQLDB result
 * set whose columns come in a different order from the mapping names. The second has a data
 * description made only of formulas and no result set. The table is created once for the class by
 * the @BeforeClass method and is only read afterwards.
 */
package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.assertEquals;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbDouble;
import jet.connect.DbValue;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.impl.ResultSetQueryEngineImpl;
import jet.dataengine8.query.DynamicQuery;
import jet.formula.ExecutableJavaFormula;
import jet.formula.JavaFormulaContainer;
import jet.formula.JetRptFormula;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A dynamic query on a result set the application gives, whose columns are named by the catalog:
 * the bind info tells the result set column of each mapping name.
 */
public class DynamicQueryTransformTest {
	/**
	 * The database name differs from those of the other test classes, which also create a table
	 * ORDERS with other columns, so their tables cannot collide.
	 */
	private static final String URL = "jdbc:hsqldb:mem:dynamicquerytransformtest";

	/**
	 * Loads the HSQLDB driver and writes the two rows that the first test expects back as "[1 East
	 * 5, 2 West 50]".
	 */
	@BeforeClass
	public static void createTable() throws Exception {
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(URL, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, REGION VARCHAR(10), AMOUNT INT)");
		st.execute("INSERT INTO ORDERS VALUES (1, 'East', 5)");
		st.execute("INSERT INTO ORDERS VALUES (2, 'West', 50)");
		st.close();
		c.close();
	}

	/**
	 * The SELECT returns AMOUNT, REGION, ID as columns 1, 2, 3, and the bind info maps ID to 3,
	 * REGION to 2 and AMOUNT to 1. The tuple is read in mapping-name order, so the first row gives
	 * 1 East 5 and not 5 East 1.
	 */
	@Test
	public void eachMappingNameIsReadFromTheColumnItsBindInfoGives() throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
		db.addConnection(con);
		// Adds every table of schema PUBLIC to the connection, "%" matching any table name.
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);

		DynamicQuery query = new DynamicQuery();
		MappingNameBindInfo[] bindInfo = { new MappingNameBindInfo("ID", 3), new MappingNameBindInfo("REGION", 2),
				new MappingNameBindInfo("AMOUNT", 1) };
		// The description takes the live result set, the catalog, data source name "", no query
		// name and the bind info. ORDER BY ID fixes the row order that the assertion compares.
		query.setDataDescription(DataDescription.create(DriverManager.getConnection(URL, "SA", "").createStatement()
				.executeQuery("SELECT AMOUNT, REGION, ID FROM ORDERS ORDER BY ID"), catalog, "", null, bindInfo));
		query.setMappingNames(new String[] { "ID", "REGION", "AMOUNT" });
		query.setParameterValues(new ParameterValueList());
		AQueryInfo info = new QueryTransform().getQueryInfo(query, null, null, new FetchMessage());
		ResultSetQueryEngineImpl engine = new ResultSetQueryEngineImpl((ResultSetQueryInfo) info,
				new Vector[] { new Vector() });
		engine.execute();
		IRelationData relation = engine.getRelationData();
		List rows = new ArrayList();
		IRowID ids = relation.createRowID();
		ITuple t = relation.createTuple();
		// next() moves to the following row and init binds the tuple to it; tuple columns are
		// numbered from 1.
		while (ids.next()) {
			t.init(ids.getCurrentRowID());
			rows.add(t.getInt(1) + " " + t.getString(2) + " " + t.getInt(3));
		}
		engine.close();
		assertEquals("[1 East 5, 2 West 50]", rows.toString());
	}

	/** A dynamic query of formulas alone reads no database: it gives one row of their values. */
	@Test
	public void aQueryOfFormulasAloneGivesOneRowOfTheirValues() throws Exception {
		// The overridden isConstant makes the formula report itself as constant, and it is the
		// only column this query has.
		JetRptFormula rate = new JetRptFormula("Rate", "0.25", null) {
			public boolean isConstant() {
				return true;
			}
		};
		// The formula and the value its executable code returns share one column description, so
		// the value carries the formula's column type.
		final DbColDesc desc = new DbColDesc("Rate", java.sql.Types.DOUBLE, 0, 0, 1);
		rate.setColDesc(desc);
		// the class the formula compiler writes for the formula
		JavaFormulaContainer javaFormula = new JavaFormulaContainer();
		// The instance initializer registers the name "Rate", which is also the mapping name;
		// schedule returns 0.25 whatever index it is given.
		javaFormula.addJavaFormula(new ExecutableJavaFormula() {
			{
				registerFormulaName("Rate");
			}

			public DbValue schedule(int index) {
				return new DbDouble(desc, 0.25);
			}
		});
		DynamicQuery query = new DynamicQuery();
		query.setDataDescription(DataDescription.create(new JetRptFormula[] { rate }));
		query.setMappingNames(new String[] { "Rate" });
		query.setParameterValues(new ParameterValueList());
		query.setJavaFormula(javaFormula);
		AQueryInfo info = new QueryTransform().getQueryInfo(query, null, null, new FetchMessage());
		ResultSetQueryEngineImpl engine = new ResultSetQueryEngineImpl((ResultSetQueryInfo) info,
				new Vector[] { new Vector() });
		engine.execute();
		IRelationData relation = engine.getRelationData();
		IRowID ids = relation.createRowID();
		ITuple t = relation.createTuple();
		List rows = new ArrayList();
		while (ids.next()) {
			t.init(ids.getCurrentRowID());
			rows.add(Double.valueOf(t.getDouble(1)));
		}
		engine.close();
		// Exactly one row is expected, holding the formula's value.
		assertEquals("[0.25]", rows.toString());
	}
}
