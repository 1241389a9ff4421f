package jet.lc;

/** What a library component shows: its title bar and its body. */
public class LCContent extends LCBox {
	private LCTitleBar titleBar = new LCTitleBar();
	private LCBody body = new LCBody();

	/**
	 * The title bar is added before the body, so it comes first among the children.
	 */
	public LCContent() {
		add(titleBar);
		add(body);
	}

	public String getInstancePrefix() {
		return "Content";
	}

	public LCTitleBar getTitleBar() {
		return titleBar;
	}

	public LCBody getBody() {
		return body;
	}
}
