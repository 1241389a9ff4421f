/*
 * Parse-tree node holding a boolean literal's token text, upper-cased by setValue, then returned
 * by getValue and copied into the image.
 */
package toolkit.db.query.parser;

public class ASTExplicitBoolean extends SimpleNode {

    private String value = null;


    public ASTExplicitBoolean(int id) {
    	super(id);
    }


    public ASTExplicitBoolean(QueryParser p, int id) {
    	super(p, id);
    }


    void setValue(Token tok) {

    	value = tok.image.toUpperCase();
    }


    public String getValue() {

    	return value;
    }


    public void initImage() {

    	// Stays null unless setValue ran first.
    	image = value;
    }
}
