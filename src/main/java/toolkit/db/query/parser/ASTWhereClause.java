package toolkit.db.query.parser;

/**
 * The WHERE clause; its search condition is child 0.
 */
public class ASTWhereClause extends SimpleNode {

    public ASTWhereClause(int id) {
    	super(id);
    }


    public ASTWhereClause(QueryParser p, int id) {
    	super(p, id);
    }


    public void initImage() {

    	// Without a condition child the image is empty, not a bare "WHERE".
    	image = jjtGetNumChildren() == 0 ? "" : "WHERE " + ((SimpleNode)jjtGetChild(0)).getImage();
    }
}
