package toolkit.db.sql;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class CritNodeTest {

    private static CritNode predicate(Object[] parts) {
        // A predicate's text is built from its parts in order: strings are kept as written and
        // references are replaced.
        CritNode node = new CritNode(CritNode.PREDICATE);
        for (int i = 0; i < parts.length; i++)
            node.addPart(parts[i]);
        return node;
    }

    /** Factors of the top AND with a reference that has no SQL form go to the local part. */
    @Test
    public void serverAndLocalParts() {
        MappingName param = new ValueExpressionPrimary("p", "@p", 1);
        // paramVal is the text put in place of @p in the server condition.
        param.paramVal = "5";
        MappingName formula = new MappingName("f", "@f", 2);
        // localId marks a reference that has no SQL form, so its factor goes to the local part.
        formula.localId = true;
        CritNode and = new CritNode(CritNode.AND);
        and.addChild(predicate(new Object[] {"a > ", param}));
        and.addChild(predicate(new Object[] {formula, " = 1"}));
        CritNode or = new CritNode(CritNode.OR);
        or.addChild(predicate(new Object[] {"b = 1"}));
        or.addChild(predicate(new Object[] {"c = 2"}));
        and.addChild(or);
        // The OR is one factor of the top AND and keeps its parentheses.
        assertEquals("a > 5 AND (b = 1 OR c = 2)", and.getServerNode().getConditionString());
        // The local part writes the reference as its "@f" text.
        assertEquals("@f = 1", and.getLocalNode().getFormulaString());
        // once the formula has SQL, the whole condition goes to the server
        formula.localId = false;
        // Without localId and with paramVal set, the formula is written as x.f on the server.
        formula.paramVal = "x.f";
        // An empty string means nothing is left for the local part.
        assertEquals("", and.getLocalNode().getFormulaString());
        assertEquals("a > 5 AND x.f = 1 AND (b = 1 OR c = 2)", and.getServerNode().getConditionString());
    }

    /** A parameter whose value is "all" makes its predicate true; NOT wraps its operand. */
    @Test
    public void allValueAndNot() {
        MappingName param = new ValueExpressionPrimary("p", "@p", 1);
        param.isAll4Parm = true;
        CritNode node = predicate(new Object[] {"a IN (", param, ")"});
        // "1=1" stands for the whole predicate, not just the reference.
        assertEquals("1=1", node.getConditionString());
        CritNode not = predicate(new Object[] {"b = 1"});
        not.setPrefix("NOT");
        // NOT puts its operand in parentheses; the formula form writes "!".
        assertEquals("NOT (b = 1)", not.getConditionString());
        assertEquals("!(b = 1)", not.getFormulaString());
    }

    /** Only a column compared with values in a factor of the top AND is a simple table where. */
    @Test
    public void simpleTableWheres() {
        ColumnReference col = new ColumnReference("T", "A", "T.A", 1);
        Vector value = new Vector();
        value.addElement(" 10");
        CritNode simple = predicate(new Object[] {col, " >", " 10"});
        // The value " 10" is given with its space and comes back trimmed as "10".
        simple.setSimpleComparison(col, ">", value);
        CritNode other = predicate(new Object[] {"x = y"});
        CritNode and = new CritNode(CritNode.AND);
        and.addChild(simple);
        and.addChild(other);
        Vector stw = new Vector();
        // getSTW adds one Object[] of column, operator and value for each simple factor.
        and.getSTW(stw);
        assertEquals(1, stw.size());
        Object[] entry = (Object[])stw.elementAt(0);
        assertEquals(col, entry[0]);
        assertEquals(">", entry[1]);
        assertEquals("10", entry[2]);
        CritNode or = new CritNode(CritNode.OR);
        or.addChild(simple);
        or.addChild(other);
        stw.removeAllElements();
        or.getSTW(stw);
        // Under an OR no factor counts, so nothing is added.
        assertEquals(0, stw.size());
    }

    /** An OR left alone in a factor of the server part keeps its parentheses. */
    @Test
    public void orLeftAloneInAFactorKeepsItsParentheses() {
        MappingName formula = new MappingName("f", "@f", 2);
        formula.localId = true;
        CritNode or = new CritNode(CritNode.OR);
        or.addChild(predicate(new Object[] {"b = 1"}));
        or.addChild(predicate(new Object[] {"c = 2"}));
        CritNode inner = new CritNode(CritNode.AND);
        inner.addChild(predicate(new Object[] {formula, " = 1"}));
        inner.addChild(or);
        CritNode and = new CritNode(CritNode.AND);
        and.addChild(inner);
        and.addChild(predicate(new Object[] {"d = 3"}));
        // The nested AND is flattened, the local formula factor is left out, and the OR left alone
        // keeps its parentheses.
        assertEquals("(b = 1 OR c = 2) AND d = 3", and.getServerNode().getConditionString());
    }
}
