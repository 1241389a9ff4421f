/*
 * Parse-tree node for a COLLATE clause: the parser stores token text for the optional catalog and
 * schema and the collation, then initImage joins them.
 */
package toolkit.db.query.parser;

public class ASTCollateClause extends SimpleNode {

    String catalog = null;
    String schema = null;
    String collation = null;


    public ASTCollateClause(int id) {
    	super(id);
    }


    public ASTCollateClause(QueryParser p, int id) {
    	super(p, id);
    }


    void setCatalog(Token tok) {

    	catalog = tok.image;
    }


    void setSchema(Token tok) {

    	schema = tok.image;
    }


    void setCollation(Token tok) {

    	collation = tok.image;
    }


    public void initImage() {

    	// Null parts drop out with their dot, so catalog x, no schema and collation y give COLLATE
    	// x.y.
    	image = "COLLATE " +
    			(catalog == null ? "" : catalog + '.') +
    			(schema == null ? "" : schema + '.') + collation;
    }
}
