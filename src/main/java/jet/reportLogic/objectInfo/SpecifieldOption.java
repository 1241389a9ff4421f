package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * A group whose values are named by the user: the named groups, and whether the values no named
 * group takes are kept together under another name.
 */
public class SpecifieldOption {

	private String otherName;
	private Vector specifieldDescs = new Vector();
	/**
	 * False by default, so the values no named group takes are not kept together until
	 * setKeepOthers(true).
	 */
	private boolean keepOthers;

	public SpecifieldOption(String otherName) {
		this.otherName = otherName;
	}

	public String getOtherName() {
		return otherName;
	}

	public Vector getSpecifieldDescs() {
		return specifieldDescs;
	}

	public void setSpecifieldDescs(Vector specifieldDescs) {
		// A null vector becomes an empty one, so getSpecifieldDescs never returns null.
		this.specifieldDescs = specifieldDescs == null ? new Vector() : specifieldDescs;
	}

	public boolean isKeepOthers() {
		return keepOthers;
	}

	public void setKeepOthers(boolean keepOthers) {
		this.keepOthers = keepOthers;
	}
}
