package toolkit.db.query.parser;

/**
 * A SELECT statement. Children in order: ASTSetQuantifier (when given), ASTSelectList,
 * ASTFromClause, ASTWhereClause, ASTGroupByClause, ASTHavingClause, the ASTQueryStatement of each
 * UNION member, ASTOrderByClause. The image is the statement text.
 */
public class ASTQueryStatement extends ASTSelectListContainer {

    private boolean unionAll = false;

    public ASTQueryStatement(int id) {
    	super(id);
    }


    public ASTQueryStatement(QueryParser p, int id) {
    	super(p, id);
    }


    void setUnionAll(boolean all) {

    	unionAll = all;
    }


    /** For a statement that is a UNION member: whether it was joined by UNION ALL. */
    public boolean isUnionAll() {

    	return unionAll;
    }


    void setExpression(String text) {

    	// The statement text is stored directly as the image.
    	image = text;
    }


    /**
     * Left empty, so the image stays the text set by setExpression.
     */
    public void initImage() {
    }
}
