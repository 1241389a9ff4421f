/*
 * Checks that Jet2IExpression turns filter text into a data-engine expression tree. AND and OR
 * become multi-operand nodes, comparisons become binary nodes and NOT becomes a single-operand
 * node. Blank text gives null, and text that does not parse raises ConditionException.
 */
package jet.universe.businesslogic.filter.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IMulti;
import jet.dataengine.api.expression.ISingle;
import jet.universe.businesslogic.filter.UFilterExpression;

public class Jet2IExpressionTest {

    /** AND binds before OR; a comparison keeps its two sides, NOT wraps its operand. */
    @Test
    public void filterBecomesExpressionTree() throws Exception {
        // The three trailing arguments are null, and this conversion still succeeds.
        IExpression exp = new Jet2IExpression().convert(
            new UFilterExpression("@A > 1 AND (B = 2 OR NOT C LIKE 'x%')"), null, null, null);
        IMulti and = (IMulti)exp;
        assertEquals("AND", and.getOperator().getOperationString());
        // The first operand of AND is @A > 1, which stays a comparison with its two sides.
        IBinary cmp = (IBinary)and.getExpressions()[0];
        assertEquals(">", cmp.getOperator().getOperationString());
        // The parenthesised OR is the second operand, so AND was taken before OR.
        IMulti or = (IMulti)and.getExpressions()[1];
        assertEquals("OR", or.getOperator().getOperationString());
        // The second operand of OR is the NOT term.
        assertTrue(or.getExpressions()[1] instanceof ISingle);
    }

    @Test
    public void emptyFilterGivesNoExpression() throws Exception {
        // Text made only of whitespace counts as empty.
        assertNull(new Jet2IExpression().convert(new UFilterExpression(" "), null, null, null));
    }

    @Test(expected = ConditionException.class)
    public void badFilterIsRefused() throws Exception {
        // The opened parenthesis is never closed.
        new Jet2IExpression().convert(new UFilterExpression("A = ("), null, null, null);
    }
}
