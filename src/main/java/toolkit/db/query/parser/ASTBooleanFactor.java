package toolkit.db.query.parser;

/**
 * A factor of a boolean term: [NOT] primary [IS [NOT] TRUE | FALSE | UNKNOWN]. The prefix is
 * "NOT" or null, the postfix the IS test or null. Its child is an ASTPredicate, an
 * ASTExplicitBoolean or, for a parenthesized condition, an ASTSearchCondition; the body is the
 * text of that child, without the parentheses.
 */
public class ASTBooleanFactor extends SimpleNode {

    private String prefix = null;
    private String postfix = null;
    private String body = null;

    public ASTBooleanFactor(int id) {
    	super(id);
    }


    public ASTBooleanFactor(QueryParser p, int id) {
    	super(p, id);
    }


    void setPrefix(String text) {

    	prefix = text;
    }


    void setPostfix(String text) {

    	postfix = text;
    }


    public String getPrefix() {

    	return prefix;
    }


    public String getPostfix() {

    	return postfix;
    }


    public String getBody() {

    	return body;
    }


    public void setBody(String text) {

    	body = text;
    }


    public void initImage() {

    	// Only a nested condition gets its parentheses back, because the body of a search
    	// condition is kept without them.
    	boolean nested = jjtGetNumChildren() > 0 && jjtGetChild(0) instanceof ASTSearchCondition;
    	// Example: prefix NOT, body a = 1 OR b = 2 and postfix IS TRUE give "NOT (a = 1 OR b = 2)
    	// IS TRUE".
    	image = (prefix == null ? "" : prefix + ' ') + (nested ? "(" + body + ")" : body) +
    			(postfix == null ? "" : ' ' + postfix);
    }
}
