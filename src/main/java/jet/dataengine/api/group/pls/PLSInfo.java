package jet.dataengine.api.group.pls;

/**
 * The row-level security of one group level, by the index of its group model: who may see its
 * groups by grant, by group and by role, and whether that passes down to the levels below. A
 * setting the level does not have is null.
 */
public class PLSInfo {
	private int groupModelIdx;
	private PLSConfig grant;
	private PLSConfig group;
	private PLSConfig role;
	private PLSCascade cascade;

	/**
	 * Nothing is checked here: any setting may be null, and the index is kept as given.
	 */
	public PLSInfo(int groupModelIdx, PLSConfig grant, PLSConfig group, PLSConfig role, PLSCascade cascade) {
		this.groupModelIdx = groupModelIdx;
		this.grant = grant;
		this.group = group;
		this.role = role;
		this.cascade = cascade;
	}

	public int getGroupModelIdx() {
		return groupModelIdx;
	}

	public PLSConfig getPLSGrant() {
		return grant;
	}

	public PLSConfig getPLSGroup() {
		return group;
	}

	public PLSConfig getPLSRole() {
		return role;
	}

	public PLSCascade getPLSCascade() {
		return cascade;
	}
}
