/*
 * Records DISTINCT or ALL after SELECT. setQuantifier upper-cases the token, so "select distinct"
 * gives the image "DISTINCT".
 */
package toolkit.db.query.parser;

/**
 * DISTINCT or ALL after SELECT.
 */
public class ASTSetQuantifier extends SimpleNode {

    private String quantifier = null;

    public ASTSetQuantifier(int id) {
    	super(id);
    }


    public ASTSetQuantifier(QueryParser p, int id) {
    	super(p, id);
    }


    void setQuantifier(Token tok) {

    	quantifier = tok.image.toUpperCase();
    }


    public String getQuantifier() {

    	return quantifier;
    }


    public void initImage() {

    	image = quantifier;
    }
}
