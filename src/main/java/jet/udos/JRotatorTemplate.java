package jet.udos;

import jet.controls.JetFont;
import jet.report.JRObjectTemplate;

/**
 * The template of a rotator, a user defined object that shows its content in turn; the report
 * reads the font of its text.
 */
public class JRotatorTemplate extends JRObjectTemplate {
	public JetFont fontFace;

	public JRotatorTemplate() {
		// "FontFace" is also the name added to the group below, so the two must match.
		fontFace = new JetFont(this, "FontFace");
		addPropertyGroup("others");
		addPropertyToGroup("FontFace", "others");
		width.set(80);
		height.set(20);
	}

	@Override
	public String getPrefix() {
		// The prefix comes from the UDOName property, as for the hyperlink.
		return nameToProperty("UDOName").toString();
	}

	@Override
	public String getInstancePrefix() {
		return "JRotator";
	}
}
