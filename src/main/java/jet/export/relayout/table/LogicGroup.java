package jet.export.relayout.table;

import jet.datastream.DSGroup;

/**
 * The place in a table where one of its groups begins or ends.
 */
public interface LogicGroup extends LogicObj {
	/**
	 * The group whose beginning or end this entry marks.
	 */
	public DSGroup getGroup();
}
