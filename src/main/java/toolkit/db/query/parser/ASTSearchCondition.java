package toolkit.db.query.parser;

/**
 * A search condition: ASTBooleanTerm children joined by OR. The expression is its text; a reader
 * that changes the tree sets it again and calls initImage.
 */
public class ASTSearchCondition extends SimpleNode {

    private String expression = null;

    public ASTSearchCondition(int id) {
    	super(id);
    }


    public ASTSearchCondition(QueryParser p, int id) {
    	super(p, id);
    }


    public void setExpression(String text) {

    	// Changing the children does not change the image until this is set and initImage is
    	// called.
    	expression = text;
    }


    public String getExpression() {

    	return expression;
    }


    public void initImage() {

    	// The image is only the stored text, so after a change without setExpression it shows the
    	// old condition.
    	image = expression;
    }
}
