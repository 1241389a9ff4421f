package jet.dataservice.api;

/**
 * Asks for the detail records of a group of a group query, at its path in the group tree.
 */
public class GroupDetailInfo extends GoDetailInfo {

	private int[][] groupPath;

	private boolean includeRoot;

	/**
	 * The path array is kept as given, not copied, so later changes to it by the caller show here.
	 */
	public GroupDetailInfo(int queryId, int[][] groupPath, boolean includeRoot) {
		super(queryId);
		this.groupPath = groupPath;
		this.includeRoot = includeRoot;
	}

	public int[][] getGroupPath() {
		return groupPath;
	}

	/** Whether the path starts at the root group. */
	public boolean isIncludeRoot() {
		return includeRoot;
	}
}
