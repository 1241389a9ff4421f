package jet.dataservice.api;

/**
 * What a data service is asked to do to the groups of a group query.
 */
public abstract class JDataInfo {

	private int groupQueryid;

	/**
	 * The id is fixed when the request is made; subclasses carry what is done to the groups.
	 */
	protected JDataInfo(int groupQueryid) {
		this.groupQueryid = groupQueryid;
	}

	/** The id of the group query whose groups are worked on. */
	public int getGroupQueryid() {
		return groupQueryid;
	}
}
