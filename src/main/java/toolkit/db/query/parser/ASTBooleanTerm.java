package toolkit.db.query.parser;

/**
 * A term of a search condition: its ASTBooleanFactor children are joined by AND.
 */
public class ASTBooleanTerm extends SimpleNode {

    public ASTBooleanTerm(int id) {
    	super(id);
    }


    public ASTBooleanTerm(QueryParser p, int id) {
    	super(p, id);
    }


    public void initImage() {

    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < jjtGetNumChildren(); i++) {
    		if (i > 0)
    			sb.append(" AND ");
    		// AND is written upper case with single spaces, whatever the statement text had.
    		sb.append(((SimpleNode)jjtGetChild(i)).getImage());
    	}
    	image = sb.toString();
    }
}
