package jet.textobj;

/**
 * A tab: the gap from its position to the next tab stop, filled with its leader (none by default).
 */
public class ChrTabHolder extends TextHolder {
	String leader = "";

	/** The text filling the gap, "" without leader. */
	public String getLeaderString() {
		return leader;
	}

	/**
	 * Only the leader is printed, so a tab without one prints nothing.
	 */
	public String getPrintText() {
		return leader;
	}
}
