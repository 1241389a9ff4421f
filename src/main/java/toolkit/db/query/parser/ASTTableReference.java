/*
 * Table node that QueryParser.tableName creates for any name of one to three parts other than
 * MODULE.x. The parts are filled from the right, so the last part is always the table name.
 */
package toolkit.db.query.parser;

/**
 * A table of the FROM clause: [[catalog.]schema.]table [[AS] alias]. The names are kept without
 * quotes; the qualified name is as written.
 */
public class ASTTableReference extends SimpleNode {

    private String catalogName = null;
    private String schemaName = null;
    private String tableName = null;
    private String qualifiedName = null;
    private String aliasName = null;

    public ASTTableReference(int id) {
    	super(id);
    }


    public ASTTableReference(QueryParser p, int id) {
    	super(p, id);
    }


    /**
     * With the parts s.t, catalog is null, schema is s and table is t. With one part, only the
     * table is set.
     */
    void setName(String catalog, String schema, String table, String qualified) {

    	catalogName = catalog;
    	schemaName = schema;
    	tableName = table;
    	qualifiedName = qualified;
    }


    void setAlias(Token tok) {

    	aliasName = QueryParser.unquote(tok);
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


    public String getQualifiedName() {

    	return qualifiedName;
    }


    public String getAliasName() {

    	return aliasName;
    }


    public void initImage() {

    	// The alias is stored without AS or quotes, so [dbo].t AS "x y" gives the image "[dbo].t x
    	// y".
    	image = aliasName == null ? qualifiedName : qualifiedName + " " + aliasName;
    }
}
