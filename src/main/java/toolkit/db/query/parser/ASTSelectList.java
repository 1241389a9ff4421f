package toolkit.db.query.parser;

/**
 * The select list: ASTAsterisk, ASTAllColumnsOfOneTable and ASTDerivedColumn children in order.
 */
public class ASTSelectList extends SimpleNode {

    /**
     * No image of its own; readers go through its children.
     */
    public ASTSelectList(int id) {
    	super(id);
    }


    public ASTSelectList(QueryParser p, int id) {
    	super(p, id);
    }
}
