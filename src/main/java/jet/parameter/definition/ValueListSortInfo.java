package jet.parameter.definition;

import java.util.Vector;

/** How a value list is sorted: its sort type (0 for none) and the SortByColumns. */
public class ValueListSortInfo {
	private int sortType;
	private Vector sortByColumns;

	/**
	 * The vector is kept as given; Definition.copyTo copies it for another definition.
	 */
	public ValueListSortInfo(int sortType, Vector sortByColumns) {
		this.sortType = sortType;
		this.sortByColumns = sortByColumns;
	}

	public int getSortType() {
		return sortType;
	}

	public Vector getSortByColumns() {
		return sortByColumns;
	}
}
