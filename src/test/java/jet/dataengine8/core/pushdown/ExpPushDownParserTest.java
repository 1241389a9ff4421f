/*
 * Checks how ExpPushDownParser splits a condition tree over one HSQLDB table, ORDERS.
 * createCatalog builds the in-memory table and a catalog whose data source "Data" holds a JDBC
 * connection to it. Each test builds comparisons with compare and passes them, with a
 * ResourceContainer over that catalog, to getInstance. The parser then gives three things: an SQL
 * condition string with ? markers, the values bound to those markers, and the expression left to
 * evaluate locally. The catalog is static state shared by both tests, so createCatalog must run
 * first.
 */
package jet.dataengine8.core.pushdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mirevo.api.datatypes.Types;

import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;

/** A filter of a JDBC query: what SQL can do goes to the database, the rest stays local. */
public class ExpPushDownParserTest {
    /**
     * The catalog's connection uses this same URL, so it reaches the table created below.
     */
    private static final String URL = "jdbc:hsqldb:mem:pushdown";

    private static JetUUniverse catalog;

    @BeforeClass
    public static void createCatalog() throws Exception {
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ORDERS (ORDER_ID INT PRIMARY KEY, CUSTOMER VARCHAR(40))");
        st.close();
        c.close();
        catalog = new JetUUniverse();
        JetUDatabase db = new JetUDatabase("Data", "");
        catalog.add(db);
        JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", URL, "SA", "");
        db.addConnection(con);
        // Adds ORDERS of schema PUBLIC to the connection, so the references CUSTOMER and ORDER_ID
        // can resolve to its columns.
        con.addTableViews(null, "PUBLIC", "ORDERS", JetUUniverse.TYPE_TABLE);
    }

    /**
     * Builds "left op constant", typing the constant from type. left is cast to
     * IVariableExpression, so passing anything else fails with a ClassCastException. References
     * and formulas are what the tests pass.
     */
    private static IExpression compare(int op, IExpression left, String value, int type) throws Exception {
        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        IConstant c = f.createConstant(value);
        c.setDataType(type);
        return f.createBinaryConditionExp(of.createBinaryConditionOp(op), (jet.dataengine.api.expression.variable.IVariableExpression) left, c);
    }

    @Test
    public void fieldComparisonsArePushedAndFormulasStayLocal() throws Exception {
        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        // The quote in the value is never pasted into the SQL; it travels as a marker value.
        IExpression byCustomer = compare(OperatorTypes.EQUALS, f.createReference("CUSTOMER"), "O'Brien", Types.VARCHAR);
        IExpression byId = compare(OperatorTypes.MORE_THAN, f.createReference("ORDER_ID"), "10", Types.INTEGER);
        // A formula has no column in the database, so this comparison can only be evaluated
        // locally.
        IExpression byFormula = compare(OperatorTypes.LESS_THAN, f.createFormula("Total"), "5", Types.INTEGER);
        // The formula sits between the two field comparisons. The pushed parts keep their relative
        // order in the SQL, with the formula dropped from between them.
        IExpression all = f.createMultiLogicExp(of.createMultiLogicOp(OperatorTypes.AND),
                new IExpression[] { byCustomer, byFormula, byId });

        ExpPushDownParser parser = ExpPushDownParser.getInstance(all, new ResourceContainer(catalog, "Data", null), null, null);

        // the constants are bound to the markers, in their order, the formula's left out
        assertEquals("@\"CUSTOMER\" = ? AND @\"ORDER_ID\" > ?", parser.getSQLConditionString());
        assertEquals("[O'Brien, 10]", parser.getSQLConditionValues().toString());
        // assertSame shows the local part is the formula condition object itself, not a copy or a
        // one-child AND.
        assertSame(byFormula, parser.getLocalConditionExpression());
    }

    @Test
    public void anOrWithALocalPartStaysLocalWhole() throws Exception {
        IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
        IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
        // Under OR, a row accepted only by the formula part must not be dropped by the database.
        // One local child therefore keeps the whole OR local.
        IExpression or = f.createMultiLogicExp(of.createMultiLogicOp(OperatorTypes.OR), new IExpression[] {
                compare(OperatorTypes.EQUALS, f.createReference("CUSTOMER"), "A", Types.VARCHAR),
                compare(OperatorTypes.EQUALS, f.createFormula("Total"), "1", Types.INTEGER) });

        ExpPushDownParser parser = ExpPushDownParser.getInstance(or, new ResourceContainer(catalog, "Data", null), null, null);

        // When nothing is pushed, the SQL string is null rather than empty, and the value list is
        // empty rather than null.
        assertNull(parser.getSQLConditionString());
        assertEquals(0, parser.getSQLConditionValues().size());
        // The local expression is the original OR object, unchanged.
        assertSame(or, parser.getLocalConditionExpression());
    }
}
