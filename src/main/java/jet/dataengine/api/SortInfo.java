package jet.dataengine.api;

import jet.connect.DbColDesc;

/**
 * How the groups or the records of one group level are sorted: the sort columns and, for each, its
 * order (0 ascending, any other value descending).
 */
public class SortInfo {
	private int groupIndex;
	/**
	 * This array and sortType are read by the same index: sortType[i] gives the order of
	 * sortColDesc[i].
	 */
	private DbColDesc[] sortColDesc;
	private int[] sortType;

	/**
	 * The arrays are kept as given, not copied.
	 */
	public SortInfo(int groupIndex, DbColDesc[] sortColDesc, int[] sortType) {
		this.groupIndex = groupIndex;
		this.sortColDesc = sortColDesc;
		this.sortType = sortType;
	}

	/** The index of the group level the sort applies to. */
	public int getGroupIndex() {
		return groupIndex;
	}

	public DbColDesc[] getSortColDesc() {
		return sortColDesc;
	}

	public int[] getSortType() {
		return sortType;
	}
}
