/*
 * Holds the name parts of a column reference. QueryParser.columnReference creates the node, fills
 * the parts through one call to setName and then closes it. initImage makes the image the
 * qualified text exactly as it stood in the source.
 */
package toolkit.db.query.parser;

/**
 * A reference to a column. The names are kept without quotes, the qualified name as written; the
 * parts not given are null.
 */
public abstract class ASTColumnReferenceAbstract extends SimpleNode {

    protected String catalogName = null;
    protected String schemaName = null;
    protected String tableName = null;
    protected String columnName = null;
    protected String qualifiedName = null;

    public ASTColumnReferenceAbstract(int id) {
    	super(id);
    }


    public ASTColumnReferenceAbstract(QueryParser p, int id) {
    	super(p, id);
    }


    void setName(String catalog, String schema, String table, String column, String qualified) {

    	catalogName = catalog;
    	schemaName = schema;
    	tableName = table;
    	columnName = column;
    	qualifiedName = qualified;
    }


    public String getCatalogName() {

    	return catalogName;
    }


    public String getSchemaName() {

    	return schemaName;
    }


    public String getTableName() {

    	return tableName;
    }


    public String getColumnName() {

    	return columnName;
    }


    public String getQualifiedName() {

    	return qualifiedName;
    }


    /**
     * The image keeps quotes and inner spacing as written, so for "s".c the image is "s".c while
     * columnName is c.
     */
    public void initImage() {

    	image = qualifiedName;
    }
}
