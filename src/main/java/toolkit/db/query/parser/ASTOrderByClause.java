/*
 * An ORDER BY node kept as three parallel vectors. QueryParser.orderByClause fills them through
 * addItem, which appends to all three together. Index i in each vector belongs to the same sort
 * item.
 */
package toolkit.db.query.parser;

/**
 * ORDER BY: the sort expressions as written, each with "ASC" or "DESC" (ASC when not given)
 * and its ASTCollateClause child, or null, at the same index.
 */
public class ASTOrderByClause extends SimpleNode {

    private java.util.Vector expressions = new java.util.Vector();
    private java.util.Vector orders = new java.util.Vector();
    /**
     * Holds null at the index of each item that has no COLLATE.
     */
    private java.util.Vector collations = new java.util.Vector();

    public ASTOrderByClause(int id) {
    	super(id);
    }


    public ASTOrderByClause(QueryParser p, int id) {
    	super(p, id);
    }


    void addItem(String text, String order, ASTCollateClause collate) {

    	expressions.addElement(text);
    	orders.addElement(order);
    	collations.addElement(collate);
    }


    public java.util.Vector getExpressions() {

    	return expressions;
    }


    public java.util.Vector getOrders() {

    	return orders;
    }


    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the items.
     */
    public ASTCollateClause getCollateClause(int i) {

    	return (ASTCollateClause)collations.elementAt(i);
    }


    public void initImage() {

    	StringBuffer sb = new StringBuffer("ORDER BY ");
    	for (int i = 0; i < expressions.size(); i++) {
    		sb.append(i > 0 ? ", " : "").append(expressions.elementAt(i));
    		// The collation image goes after the expression and before the direction. The parser
    		// always supplies a direction, so "ORDER BY a" gives the image "ORDER BY a ASC".
    		if (collations.elementAt(i) != null)
    			sb.append(' ').append(((ASTCollateClause)collations.elementAt(i)).getImage());
    		sb.append(' ').append(orders.elementAt(i));
    	}
    	image = sb.toString();
    }
}
