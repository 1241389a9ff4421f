/*
 * Node for a MODULE.x table in the FROM clause. QueryParser.tableName creates it when a name has
 * exactly two parts and the first is the keyword MODULE, and then sets the alias if one follows.
 */
package toolkit.db.query.parser;

/**
 * A local temporary table: MODULE.table [[AS] alias].
 */
public class ASTLocalTableReference extends SimpleNode {

    /**
     * tableName is the second part without quotes; qualifiedName is the text as written.
     */
    private String tableName = null;
    private String qualifiedName = null;
    private String aliasName = null;

    public ASTLocalTableReference(int id) {
    	super(id);
    }


    public ASTLocalTableReference(QueryParser p, int id) {
    	super(p, id);
    }


    void setName(String table, String qualified) {

    	tableName = table;
    	qualifiedName = qualified;
    }


    void setAlias(Token tok) {

    	aliasName = QueryParser.unquote(tok);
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

    	// The alias is stored without AS and without quotes, so MODULE.t AS x gives the image
    	// "MODULE.t x".
    	image = aliasName == null ? qualifiedName : qualifiedName + " " + aliasName;
    }
}
