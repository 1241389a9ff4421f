package toolkit.db.query.parser;

/**
 * '[INNER | LEFT [OUTER] | RIGHT [OUTER] | FULL [OUTER] | UNION] JOIN t ON ... | USING (...)'. Child
 * 0 is the joined table reference, child 1 the join specification (ASTJoinPredicate or
 * ASTNamedColumnsJoin). The join type takes the values of toolkit.db.PsqlJoin: 0 inner, 1 right
 * outer, 2 full outer, 4 left outer, 8 union.
 */
public class ASTQualifiedJoinClause extends SimpleNode {

    /**
     * These values must stay equal to those of toolkit.db.PsqlJoin.
     */
    public static final int INNER_JOIN = 0;
    public static final int RIGHT_OUTER_JOIN = 1;
    public static final int FULL_OUTER_JOIN = 2;
    public static final int LEFT_OUTER_JOIN = 4;
    public static final int UNION_JOIN = 8;

    private int joinType = INNER_JOIN;
    /**
     * The join keywords as written, e.g. "NATURAL LEFT OUTER JOIN"; NATURAL shows only here, not
     * in the type.
     */
    private String joinText = "JOIN";

    public ASTQualifiedJoinClause(int id) {
    	super(id);
    }


    public ASTQualifiedJoinClause(QueryParser p, int id) {
    	super(p, id);
    }


    void setJoinType(int type, String text) {

    	joinType = type;
    	joinText = text;
    }


    public int getJoinType() {

    	return joinType;
    }


    public void initImage() {

    	// Without a child 1 the image is just the join text and the table.
    	image = joinText + " " + ((SimpleNode)jjtGetChild(0)).getImage() +
    			(jjtGetNumChildren() > 1 ? " " + ((SimpleNode)jjtGetChild(1)).getImage() : "");
    }
}
