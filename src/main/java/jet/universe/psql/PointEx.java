package jet.universe.psql;

import java.awt.Point;

/**
 * The place of a reference in the text of a statement: x is the index of its marker (':' or '@')
 * and y the index just after its name. colon is set for a ':' reference, whose value is put in
 * the statement as it is rather than as an SQL literal.
 */
public class PointEx extends Point {
	/**
	 * False for an '@' reference, whose value goes in as an SQL literal.
	 */
	public boolean colon = false;

	public PointEx() {
		super();
	}

	/**
	 * Point's copy takes only x and y; colon is copied here.
	 */
	public PointEx(PointEx p) {
		super(p);
		this.colon = p.colon;
	}

	/** Whether the value is put in the statement as it is. */
	public boolean isRawReplce() {
		return colon;
	}
}
