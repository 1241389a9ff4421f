package toolkit.db.query.parser;

/**
 * 'ON condition'. The condition is child 0. When it compares two columns, getColumnFrom,
 * getOperator and getColumnTo give its parts; otherwise they are null.
 */
public class ASTJoinPredicate extends SimpleNode {

    private ASTColumnReferenceAbstract columnFrom = null;
    private ASTColumnReferenceAbstract columnTo = null;
    private String operator = null;

    public ASTJoinPredicate(int id) {
    	super(id);
    }


    public ASTJoinPredicate(QueryParser p, int id) {
    	super(p, id);
    }


    /**
     * Set only when the ON condition is a single comparison whose two sides both parse as column
     * references, e.g. a.id = b.id.
     */
    void setComparison(ASTColumnReferenceAbstract from, String opr, ASTColumnReferenceAbstract to) {

    	columnFrom = from;
    	operator = opr;
    	columnTo = to;
    }


    public ASTColumnReferenceAbstract getColumnFrom() {

    	return columnFrom;
    }


    public ASTColumnReferenceAbstract getColumnTo() {

    	return columnTo;
    }


    public String getOperator() {

    	return operator;
    }


    public void initImage() {

    	// The image is the whole condition, not rebuilt from the compared columns.
    	image = "ON " + ((SimpleNode)jjtGetChild(0)).getImage();
    }
}
