/*
 * Join specification for USING or NATURAL. QueryParser.qualifiedJoin adds each listed column, then
 * sets the expression to the text from USING through the closing parenthesis.
 */
package toolkit.db.query.parser;

/**
 * 'USING (c1, c2, ...)': the join columns by name, without quotes.
 */
public class ASTNamedColumnsJoin extends SimpleNode {

    private java.util.Vector columns = new java.util.Vector();
    /**
     * For NATURAL without USING, the expression is the empty text and no column is added.
     */
    private String expression = null;

    public ASTNamedColumnsJoin(int id) {
    	super(id);
    }


    public ASTNamedColumnsJoin(QueryParser p, int id) {
    	super(p, id);
    }


    void addColumn(Token tok) {

    	columns.addElement(QueryParser.unquote(tok));
    }


    void setExpression(String text) {

    	expression = text;
    }


    public java.util.Vector getColumns() {

    	return columns;
    }


    public void initImage() {

    	image = "USING " + expression;
    }
}
