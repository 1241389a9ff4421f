package jet.lc;

import jet.controls.JetString;

/**
 * A library component: a small report of its own with a title and a description, a
 * configuration part and a content part (title bar and body).
 */
public class LCObject extends LCBox {
	private JetString title = new JetString(this, "Title");
	private JetString description = new JetString(this, "Description");
	private LCConfiguration configuration = new LCConfiguration();
	private LCContent content = new LCContent();

	/**
	 * The configuration is added before the content, and the children keep this order. Title and
	 * description are set with no default.
	 */
	public LCObject() {
		add(configuration);
		add(content);
	}

	public String getInstancePrefix() {
		return "LibraryComponent";
	}

	public String getTitle() {
		return title.get();
	}

	public void setTitle(String text) {
		title.set(text);
	}

	public String getDescription() {
		return description.get();
	}

	public void setDescription(String text) {
		description.set(text);
	}

	/**
	 * Returns the configuration part created with this object; the constructor never replaces it.
	 */
	public LCConfiguration getConfigration() {
		return configuration;
	}

	public LCContent getContent() {
		return content;
	}
}
