package toolkit.db.query.parser;

/**
 * The HAVING clause; its search condition is child 0.
 */
public class ASTHavingClause extends SimpleNode {

    public ASTHavingClause(int id) {
    	super(id);
    }


    public ASTHavingClause(QueryParser p, int id) {
    	super(p, id);
    }


    public void initImage() {

    	// Expects the parser to have added the condition as child 0.
    	image = "HAVING " + ((SimpleNode)jjtGetChild(0)).getImage();
    }
}
