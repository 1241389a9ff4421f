package toolkit.db.query.parser;

/**
 * A '*' standing for all columns of all tables.
 */
public class ASTAsterisk extends SimpleNode {

    public ASTAsterisk(int id) {
    	super(id);
    }


    public ASTAsterisk(QueryParser p, int id) {
    	super(p, id);
    }


    public void initImage() {

    	// Always a bare "*", whatever spacing the statement had.
    	image = "*";
    }
}
