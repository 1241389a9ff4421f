/*
 * Tests how a where string with @-marked columns is split at its top-level ANDs. Parts that refer
 * to a formula registered in the attribute container form the local expression. The other parts
 * are kept as SQL text for the database.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JetRptFormula;

/** The where string of a query is read and split into what the database does and what is local. */
public class IExpressionBuilder4WhereStringTest {

    private static IExpressionBuilder4WhereString builder() {
        // The container knows one formula, Total, so any part that refers to @Total is local.
        AttributeContainer container = new AttributeContainer();
        container.add(new FormulaMapping("Total", new Formula("Total", new JetRptFormula())));
        return new IExpressionBuilder4WhereString(container);
    }

    @Test
    public void partsWithFormulasStayLocalTheRestKeepsItsSql() throws Exception {
        IExpressionBuilder4WhereString b = builder();
        // Three top-level AND parts: @Qty > 5, the BETWEEN on @Total, and the parenthesised OR.
        // Only the middle one uses Total.
        b.parser(null, "@Qty > 5 AND @Total BETWEEN 1 AND 10 AND ( @Name LIKE 'A%' OR @Name IS NULL )");

        // The first and third parts are rejoined with AND, keeping their text and parentheses.
        assertEquals("@Qty > 5 AND ( @Name LIKE 'A%' OR @Name IS NULL )", b.getPushDownExpString());
        // The local part depends on one formula name, Total, and the part sent to the database
        // depends on none.
        assertEquals(1, ExpressionToolKit.getDependentForNames(b.getLocalExpression()).length);
        assertEquals(0, ExpressionToolKit.getDependentForNames(b.getPushDownExpression()).length);
    }

    @Test
    public void anOrAtTheTopIsOnePart() throws Exception {
        IExpressionBuilder4WhereString b = builder();
        // With OR at the top the whole string is a single part. Since it refers to Total, nothing
        // is sent to the database: the SQL string is null and the local expression is the whole
        // expression.
        b.parser(null, "@Qty = 1 OR @Total <> 2");

        assertNull(b.getPushDownExpString());
        assertEquals(b.getAllExpression(), b.getLocalExpression());
    }

    @Test(expected = DSException.class)
    public void anUnknownColumnIsRefused() throws Exception {
        // A column written without the @ marker makes parser throw DSException.
        builder().parser(null, "QTY = 1");
    }
}
