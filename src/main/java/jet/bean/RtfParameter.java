package jet.bean;

/**
 * Options of the export to RTF.
 */
public class RtfParameter {

	/**
	 * False by default, so margins are kept unless set.
	 */
	private boolean noMargin = false;

	public RtfParameter() {
	}

	public boolean isNoMargin() {
		return noMargin;
	}

	public void setNoMargin(boolean noMargin) {
		this.noMargin = noMargin;
	}
}
