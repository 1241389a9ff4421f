package jet.dataengine.api.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Vector;

import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IParameter;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import toolkit.db.query.parser.QueryParser;
import jet.universe.psql.RptPsqlQuery;

import org.junit.Before;
import org.junit.Test;

/** The expression toolkit: conditions joined and negated, parameters turned into their values. */
public class ExpressionToolKitTest {
	private IExpressionFactory EF;
	private IOperatorFactory OF;

	@Before
	public void factories() throws Exception {
		EF = ExpressionFactoryCreator.getIExpressionFactory();
		OF = ExpressionFactoryCreator.getIOperatorFactory();
	}

	private IExpression equals(String column, jet.dataengine.api.expression.variable.IVariableExpression value) throws Exception {
		return EF.createBinaryConditionExp(OF.createBinaryConditionOp(OperatorTypes.EQUALS), EF.createReference(column),
				value);
	}

	/** A parameter of a condition becomes a constant of its value; the expression given is left as it was. */
	@Test
	public void parameterBecomesItsValue() throws Exception {
		IExpression exp = equals("REGION", EF.createParameter("Region", false));
		Vector values = new Vector();
		values.add("EAST");
		ParamDesc region = new ParamDesc("Region", "String", "Region", new Vector(), values, "", -1, 0);

		IExpression changed = ExpressionToolKit.changeParam2Constant(exp, new ParamDesc[] { region });

		IExpression right = ((IBinary) changed).getExpression2();
		assertTrue(right instanceof IConstant);
		assertEquals("EAST", ((IConstant) right).getValue());
		assertTrue(((IBinary) exp).getExpression2() instanceof IParameter);
	}

	/** An in condition on a parameter with all values selected becomes true, also inside a not. */
	@Test
	public void anInOnAllValuesBecomesTrueInsideANot() throws Exception {
		jet.dataengine.api.expression.variable.IVariableList list = EF.createVariableList("list");
		list.addParameter(EF.createParameter("Region", false));
		IExpression in = EF.createBinaryConditionExp(OF.createBinaryConditionOp(OperatorTypes.IN),
				EF.createReference("REGION"), list);
		ParamDesc region = new ParamDesc("Region", "String", "Region", new Vector(), new Vector(), "", -1, 0);
		region.setIsMultipleValue(true);
		region.setAllowAll(true);
		region.setAllSelected(true);

		IExpression changed = ExpressionToolKit.changeParam2Constant(ExpressionToolKit.buildNotExpression(in),
				new ParamDesc[] { region });

		assertTrue(((ISingle) changed).getExpression() == EF.getBooleanTrue());
	}

	/** A copy keeps the kind of its references and formulas: a query's field keeps its query, a container's field its type. */
	@Test
	public void aCopyKeepsTheKindOfItsReferences() throws Exception {
		jet.universe.tools.QueryInfo q1 = new jet.universe.tools.QueryInfo("DS", "Q1", 0, null);
		jet.dataengine.api.expression.variable.IDataContainerReference amount = EF.createDataContainerReference("AMOUNT");
		amount.setDataType(4);
		IExpression copy = ExpressionToolKit.cloneExpression(EF.createBinaryConditionExp(
				OF.createBinaryConditionOp(OperatorTypes.EQUALS), EF.createQueryInfoReference("REGION", q1), amount));

		assertTrue(((IBinary) copy).getExpression1() instanceof jet.dataengine.api.expression.variable.IQueryInfoReference);
		assertTrue(((jet.dataengine.api.expression.variable.IQueryInfoReference) ((IBinary) copy).getExpression1()).getQueryInfo() == q1);
		assertEquals(4, ((jet.dataengine.api.expression.variable.IDataContainerReference) ((IBinary) copy).getExpression2()).getDataType());
		assertTrue(ExpressionToolKit.cloneExpression(EF.createQueryInfoFormula("TOTAL", q1)) instanceof jet.dataengine.api.expression.variable.IQueryInfoFormula);
	}

	/** The names of an expression are those of its references and formulas. */
	@Test
	public void theNamesOfAConditionAreItsReferences() throws Exception {
		assertEquals("[REGION]", Arrays.asList(ExpressionToolKit.getMNames(equals("REGION", EF.createConstant("EAST")))).toString());
	}

	/** Conditions are joined by and and or into one condition of them all, and negated by not. */
	@Test
	public void conditionsJoinAndNegate() throws Exception {
		IExpression east = equals("REGION", EF.createConstant("EAST"));
		IExpression west = equals("REGION", EF.createConstant("WEST"));
		IMulti both = (IMulti) ExpressionToolKit.buildAndExpression(east, west);
		IMulti either = (IMulti) ExpressionToolKit.buildOrExpression(east, west);
		assertTrue(ExpressionToolKit.isLogicExp(((IExpression) both).expressionType()));
		assertEquals(OperatorTypes.AND, both.getOperator().operatorType());
		assertEquals(OperatorTypes.OR, either.getOperator().operatorType());
		assertEquals(2, both.getExpressions().length);
		assertEquals("!(" + ExpressionToolKit.Expression2String(east) + ")",
				ExpressionToolKit.Expression2String(ExpressionToolKit.buildNotExpression(east)));
	}

	/** A catalog on an HSQLDB table ORDERS (ID, REGION), with the query Q1 of it. */
	private static JetUUniverse catalog() throws Exception {
		String url = "jdbc:hsqldb:mem:expressiontoolkittest";
		Class.forName("org.hsqldb.jdbc.JDBCDriver");
		Connection c = DriverManager.getConnection(url, "SA", "");
		c.createStatement().execute("CREATE TABLE IF NOT EXISTS ORDERS (ID INT, REGION VARCHAR(10))");
		c.close();
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
		db.addConnection(con);
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery q = new RptPsqlQuery("Q1");
		q.setUniverse(catalog, db.getResourceName());
		q.setUConnection(con);
		q.reloadFromQueryTree(QueryParser.parse("SELECT ORDERS.ID, ORDERS.REGION FROM ORDERS"));
		db.addQuery(new JetUQuery("Q1", q));
		return catalog;
	}

	/** A condition written on a catalog query is read into an expression of its columns; a renamed column is refused by the catalog. */
	@Test
	public void aConditionStringIsReadOnACatalogQueryAndCheckedAgainstItsNames() throws Exception {
		JetUUniverse catalog = catalog();
		IExpression exp = ExpressionToolKit.parseStringToIExpression("ORDERS.REGION = 'East' OR ORDERS.ID > 2", catalog, "",
				"Q1", null);
		assertEquals(OperatorTypes.OR, ((IMulti) exp).getOperator().operatorType());
		assertEquals("[REGION, ID]", Arrays.asList(ExpressionToolKit.getDependentRefNames(exp)).toString());
		ExpressionToolKit.checkExpAllName(catalog, "", exp);

		IExpression region = ((IMulti) exp).getExpressions()[0];
		ExpressionToolKit.rename((jet.dataengine.api.expression.variable.IReference) ((IBinary) region).getExpression1(), "AREA");
		assertEquals("[AREA, ID]", Arrays.asList(ExpressionToolKit.getDependentRefNames(exp)).toString());
		try {
			ExpressionToolKit.checkExpAllName(catalog, "", exp);
			fail();
		} catch (ConditionException e) {
		}
		// an unknown query gives no expression
		assertEquals(null, ExpressionToolKit.parseStringToIExpression("ORDERS.ID > 2", catalog, "", "Q9", null));
	}
}
