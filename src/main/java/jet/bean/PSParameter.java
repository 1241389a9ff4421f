package jet.bean;

/**
 * Options of the export to PostScript.
 */
public class PSParameter {

	/**
	 * False by default, so margins are kept unless set.
	 */
	private boolean noMargin = false;

	public PSParameter() {
	}

	public boolean isNoMargin() {
		return noMargin;
	}

	public void setNoMargin(boolean noMargin) {
		this.noMargin = noMargin;
	}
}
