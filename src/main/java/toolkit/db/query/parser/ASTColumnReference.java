/*
 * Plain column reference node, built by QueryParser.columnReference for any name of one to four
 * parts except MODULE.table.column.
 */
package toolkit.db.query.parser;

/**
 * [[[catalog.]schema.]table.]column
 */
public class ASTColumnReference extends ASTColumnReferenceAbstract {


    public ASTColumnReference(int id) {
    	super(id);
    }


    public ASTColumnReference(QueryParser p, int id) {
    	super(p, id);
    }
}
