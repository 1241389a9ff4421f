package toolkit.db.query.parser;

/**
 * An expression of the select list with its alias, if any. The expression is kept as written.
 */
public class ASTDerivedColumn extends SimpleNode {

    private String expression = null;
    private String aliasName = null;

    public ASTDerivedColumn(int id) {
    	super(id);
    }


    public ASTDerivedColumn(QueryParser p, int id) {
    	super(p, id);
    }


    void setExpression(String text) {

    	expression = text;
    }


    void setAlias(Token tok) {

    	// A string alias (AS 'x') keeps its quotes, since unquote strips only quoted identifiers
    	// and parameters.
    	aliasName = QueryParser.unquote(tok);
    }


    public String getExpression() {

    	return expression;
    }


    /** The alias without quotes, or null. */
    public String getAliasName() {

    	return aliasName;
    }


    public void initImage() {

    	// Example: expression a+b with alias total gives "a+b AS total".
    	image = aliasName == null ? expression : expression + " AS " + aliasName;
    }
}
