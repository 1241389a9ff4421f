/*
 * Keeps the GROUP BY items that QueryParser.select adds one at a time, each as the source text of
 * one parsed expression. The image is rebuilt from them.
 */
package toolkit.db.query.parser;

/**
 * GROUP BY: the grouping expressions as written, in order.
 */
public class ASTGroupByClause extends SimpleNode {

    /**
     * A raw Vector of String, in the order the parser met the items.
     */
    private java.util.Vector expressions = new java.util.Vector();

    public ASTGroupByClause(int id) {
    	super(id);
    }


    public ASTGroupByClause(QueryParser p, int id) {
    	super(p, id);
    }


    void addExpression(String text) {

    	expressions.addElement(text);
    }


    public java.util.Vector getExpressions() {

    	return expressions;
    }


    public void initImage() {

    	StringBuffer sb = new StringBuffer("GROUP BY ");
    	// Items are joined by ", ", so a and b+1 give "GROUP BY a, b+1".
    	for (int i = 0; i < expressions.size(); i++)
    		sb.append(i > 0 ? ", " : "").append(expressions.elementAt(i));
    	image = sb.toString();
    }
}
