/*
 * Predicate node filled by QueryParser.predicate. It gets a type code for the form the parser
 * recognised and the full text. For a plain comparison it also gets the two sides and the operator
 * as text.
 */
package toolkit.db.query.parser;

/**
 * A predicate, kept as text. For a comparison (type COMPARISON) the left expression, the operator
 * and the right expression are also given apart.
 */
public class ASTPredicate extends SimpleNode {

    /**
     * OTHER remains when nothing after the left expression matches a known form, as with a lone
     * function call.
     */
    public static final int OTHER = 0;
    public static final int BETWEEN = 1;
    public static final int IN = 2;
    public static final int COMPARISON = 3;
    public static final int LIKE = 4;
    public static final int NULL = 5;
    public static final int QUANTIFIED_COMPARISON = 6;
    public static final int EXISTS = 7;

    /**
     * A NOT before BETWEEN, IN or LIKE does not change the type; it shows only in expression.
     */
    private int type = OTHER;
    private String expression = null;
    /**
     * Set only for COMPARISON. A quantified comparison such as x = ANY (...) leaves all three
     * null.
     */
    private String leftExpression = null;
    private String operator = null;
    private String rightExpression = null;

    public ASTPredicate(int id) {
    	super(id);
    }


    public ASTPredicate(QueryParser p, int id) {
    	super(p, id);
    }


    void setType(int type) {

    	this.type = type;
    }


    void setExpression(String text) {

    	expression = text;
    }


    void setComparison(String left, String opr, String right) {

    	leftExpression = left;
    	operator = opr;
    	rightExpression = right;
    }


    public int getType() {

    	return type;
    }


    public String getExpression() {

    	return expression;
    }


    public String getLeftExpression() {

    	return leftExpression;
    }


    public String getOperator() {

    	return operator;
    }


    public String getRightExpression() {

    	return rightExpression;
    }


    public void initImage() {

    	image = expression;
    }
}
