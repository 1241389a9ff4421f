package toolkit.db.query.parser;

/**
 * A reference to a catalog resource by its name: @name or @"name". The column name is the
 * resource name.
 */
public class ASTJRColumnReference extends ASTColumnReferenceAbstract {


    /**
     * QueryParser sets only the column name and the qualified text with its '@'.
     */
    public ASTJRColumnReference(int id) {
    	super(id);
    }


    public ASTJRColumnReference(QueryParser p, int id) {
    	super(p, id);
    }
}
