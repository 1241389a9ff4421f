package toolkit.db.query.parser;

/**
 * 't.*': all columns of one table; the table reference is child 0.
 */
public class ASTAllColumnsOfOneTable extends SimpleNode {

    public ASTAllColumnsOfOneTable(int id) {
    	super(id);
    }


    public ASTAllColumnsOfOneTable(QueryParser p, int id) {
    	super(p, id);
    }


    public void initImage() {

    	// The child is the table name without alias, as written; for s.t the image is "s.t.*".
    	image = ((SimpleNode)jjtGetChild(0)).getImage() + ".*";
    }
}
