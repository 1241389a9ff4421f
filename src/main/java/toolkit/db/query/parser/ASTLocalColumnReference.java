package toolkit.db.query.parser;

/**
 * A column of a local temporary table: MODULE.table.column.
 */
public class ASTLocalColumnReference extends ASTColumnReferenceAbstract {


    /**
     * Catalog and schema stay null; the table and the column are the second and third parts.
     */
    public ASTLocalColumnReference(int id) {
    	super(id);
    }


    public ASTLocalColumnReference(QueryParser p, int id) {
    	super(p, id);
    }
}
