package toolkit.db.query.parser;

/**
 * The FROM clause: table references, qualified joins and cross joins in order. A qualified or cross
 * join holds the table it joins to the table reference before it.
 */
public class ASTFromClause extends SimpleNode {

    public ASTFromClause(int id) {
    	super(id);
    }


    public ASTFromClause(QueryParser p, int id) {
    	super(p, id);
    }


    public void initImage() {

    	StringBuffer sb = new StringBuffer("FROM");
    	for (int i = 0; i < jjtGetNumChildren(); i++) {
    		SimpleNode n = (SimpleNode)jjtGetChild(i);
    		// Table references after the first get a comma; join clauses follow with a space, e.g.
    		// "FROM a, b JOIN c ON ...".
    		sb.append(i > 0 && !(n instanceof ASTQualifiedJoinClause || n instanceof ASTCrossJoinClause) ? ", " : " ");
    		sb.append(n.getImage());
    	}
    	image = sb.toString();
    }
}
