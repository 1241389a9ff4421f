package jet.dataservice.api;

/**
 * Sets whether the group tree of a group query is reused.
 */
public class JGTReuseInfo extends JDataInfo {

	private boolean reuse;

	/**
	 * The reuse flag is fixed when the request is made.
	 */
	public JGTReuseInfo(int groupQueryid, boolean reuse) {
		super(groupQueryid);
		this.reuse = reuse;
	}

	public boolean isReuse() {
		return reuse;
	}
}
