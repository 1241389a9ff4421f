/*
 * Parses SQL SELECT text with QueryParser into a node tree and checks its shape. It covers the
 * clause order under the statement, select items with their expressions and aliases, FROM tables
 * and qualified joins, the OR, AND and factor layers of a search condition, lone column
 * references, syntax errors, and keyword matching in a Turkish locale.
 */
package toolkit.db.query.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueryParserTest {

    /** The clauses come in statement order; joins hold the joined table and their ON columns. */
    @Test
    public void clausesAndJoins() throws Exception {
        ASTQueryStatement st = QueryParser.parse(
            "SELECT DISTINCT o.ID, c.\"Name\" AS cname, sum(o.AMT * 2) total, c.* " +
            "FROM sales.ORDERS o LEFT OUTER JOIN CUSTOMERS c ON o.CUST = c.ID, ITEMS " +
            "WHERE o.ID > 5 GROUP BY o.ID HAVING count(*) > 1 ORDER BY 1 DESC;");
        // Child 0 is the set quantifier, so the select list and FROM are children 1 and 2, and
        // WHERE, GROUP BY, HAVING and ORDER BY follow at 3 to 6.
        assertTrue(st.jjtGetChild(0) instanceof ASTSetQuantifier);
        assertEquals("DISTINCT", ((ASTSetQuantifier)st.jjtGetChild(0)).getQuantifier());
        ASTSelectList list = st.getSelectList();
        assertEquals(4, list.jjtGetNumChildren());
        ASTDerivedColumn sum = (ASTDerivedColumn)list.jjtGetChild(2);
        assertEquals("sum(o.AMT * 2)", sum.getExpression());
        assertEquals("total", sum.getAliasName());
        assertTrue(list.jjtGetChild(3) instanceof ASTAllColumnsOfOneTable);

        ASTFromClause from = st.getFromClause();
        ASTTableReference orders = (ASTTableReference)from.jjtGetChild(0);
        assertEquals("sales", orders.getSchemaName());
        assertEquals("o", orders.getAliasName());
        // Child 1 of FROM is the LEFT OUTER JOIN with its ON predicate as its child 1, and ITEMS
        // after the comma is child 2.
        ASTQualifiedJoinClause join = (ASTQualifiedJoinClause)from.jjtGetChild(1);
        assertEquals(ASTQualifiedJoinClause.LEFT_OUTER_JOIN, join.getJoinType());
        ASTJoinPredicate on = (ASTJoinPredicate)join.jjtGetChild(1);
        assertEquals("o", on.getColumnFrom().getTableName());
        assertEquals("ID", on.getColumnTo().getColumnName());
        assertTrue(from.jjtGetChild(2) instanceof ASTTableReference);

        assertTrue(st.jjtGetChild(3) instanceof ASTWhereClause);
        assertTrue(st.jjtGetChild(4) instanceof ASTGroupByClause);
        assertTrue(st.jjtGetChild(5) instanceof ASTHavingClause);
        assertTrue(st.jjtGetChild(6) instanceof ASTOrderByClause);
    }

    /** OR splits terms, AND factors; BETWEEN keeps its own AND; parentheses make a nested condition. */
    @Test
    public void searchConditionTree() throws Exception {
        ASTQueryStatement st = QueryParser.parse(
            "SELECT a FROM t WHERE NOT b BETWEEN 1 AND ? AND (c = 1 OR d LIKE 'x%') IS NOT TRUE OR (e + 1) = @p");
        // With no quantifier, WHERE is child 2 of the statement; its one child is the search
        // condition, which holds one term for each OR operand.
        ASTSearchCondition sc = (ASTSearchCondition)st.jjtGetChild(2).jjtGetChild(0);
        assertEquals(2, sc.jjtGetNumChildren());
        ASTBooleanTerm first = (ASTBooleanTerm)sc.jjtGetChild(0);
        assertEquals(2, first.jjtGetNumChildren());
        // NOT is kept as the factor's prefix, and the AND inside BETWEEN 1 AND ? does not split
        // the term.
        ASTBooleanFactor between = (ASTBooleanFactor)first.jjtGetChild(0);
        assertEquals("NOT", between.getPrefix());
        assertEquals(ASTPredicate.BETWEEN, ((ASTPredicate)between.jjtGetChild(0)).getType());
        ASTBooleanFactor nested = (ASTBooleanFactor)first.jjtGetChild(1);
        assertTrue(nested.jjtGetChild(0) instanceof ASTSearchCondition);
        // The body is the text inside the brackets, and IS NOT TRUE after them is kept as the
        // postfix.
        assertEquals("c = 1 OR d LIKE 'x%'", nested.getBody());
        assertEquals("IS NOT TRUE", nested.getPostfix());
        // parentheses around an operand do not make a nested condition
        ASTPredicate cmp = (ASTPredicate)sc.jjtGetChild(1).jjtGetChild(0).jjtGetChild(0);
        assertEquals(ASTPredicate.COMPARISON, cmp.getType());
        assertEquals("(e + 1)", cmp.getLeftExpression());
        assertEquals("@p", cmp.getRightExpression());
    }

    /** Only a lone column reference parses as a column; quotes are dropped from the names. */
    @Test
    public void parseColumn() {
        // The four parts are catalog, schema, table and column, and the qualified name keeps the
        // quotes as they were written.
        ASTColumnReferenceAbstract c = QueryParser.parseColumn("cat.sch.\"My Tab\".COL");
        assertEquals("cat", c.getCatalogName());
        assertEquals("My Tab", c.getTableName());
        assertEquals("cat.sch.\"My Tab\".COL", c.getQualifiedName());
        assertEquals("Total Sales", QueryParser.parseColumn("@\"Total Sales\"").getColumnName());
        assertTrue(QueryParser.parseColumn("MODULE.t.c") instanceof ASTLocalColumnReference);
        assertNull(QueryParser.parseColumn("count(x)"));
        assertNull(QueryParser.parseColumn("a + b"));
        assertNull(QueryParser.parseColumn(null));
    }

    @Test(expected = ParseException.class)
    public void unclosedParenthesis() throws Exception {
        QueryParser.parse("SELECT a FROM t WHERE (a = 1");
    }

    @Test(expected = ParseException.class)
    public void textAfterTheStatement() throws Exception {
        // After FROM t, u is taken as the alias, which leaves v over, and parse rejects it.
        QueryParser.parse("SELECT a FROM t u v");
    }

    /** Keywords are known in any default locale, a Turkish one too. */
    @Test
    public void keywordsInTurkishLocale() throws Exception {
        java.util.Locale old = java.util.Locale.getDefault();
        // Upper-casing in a Turkish locale turns i into a dotted capital I, so join would fail to
        // match JOIN if the default locale were used for case.
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            ASTFromClause from = QueryParser.parse("select a from t join u on t.a = u.a").getFromClause();
            assertTrue(from.jjtGetChild(1) instanceof ASTQualifiedJoinClause);
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when the
            // assertion fails.
            java.util.Locale.setDefault(old);
        }
    }
}
