package toolkit.db.query.parser;

/**
 * 'CROSS JOIN t': the joined table reference is child 0.
 */
public class ASTCrossJoinClause extends SimpleNode {

    public ASTCrossJoinClause(int id) {
    	super(id);
    }


    public ASTCrossJoinClause(QueryParser p, int id) {
    	super(p, id);
    }


    public void initImage() {

    	// Expects the table reference as child 0; the parser adds it before closing.
    	image = "CROSS JOIN " + ((SimpleNode)jjtGetChild(0)).getImage();
    }
}
