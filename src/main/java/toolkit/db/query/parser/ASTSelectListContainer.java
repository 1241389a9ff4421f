package toolkit.db.query.parser;

/**
 * A node that holds a select list and a FROM clause among its children.
 */
public class ASTSelectListContainer extends SimpleNode {


    public ASTSelectListContainer(int id) {
    	super(id);
    }


    public ASTSelectListContainer(QueryParser p, int id) {
    	super(p, id);
    }


    public ASTSelectList getSelectList() {

    	// Gives the first ASTSelectList child, or null when there is none.
    	for (int i = 0; i < jjtGetNumChildren(); i++)
    		if (jjtGetChild(i) instanceof ASTSelectList)
    			return (ASTSelectList)jjtGetChild(i);
    	return null;
    }


    public ASTFromClause getFromClause() {

    	// Null for a statement without FROM.
    	for (int i = 0; i < jjtGetNumChildren(); i++)
    		if (jjtGetChild(i) instanceof ASTFromClause)
    			return (ASTFromClause)jjtGetChild(i);
    	return null;
    }
}
