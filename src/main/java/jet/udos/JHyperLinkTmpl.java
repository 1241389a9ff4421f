/*
 * Defines the editable properties of a hyperlink template and their starting values.
 * initProperties creates each property object, bound to this template under the name it is grouped
 * by. The constructor then puts every property into a single "others" group, sets a few defaults
 * and gives the template a starting size. The two prefix methods name the template and its
 * instances.
 */
package jet.udos;

import java.awt.Color;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetFont;
import jet.controls.JetImgProperty;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.report.JRObjectTemplate;

/**
 * The template of a hyperlink: a text, or an image, that opens a URL or runs a class when it is
 * clicked.
 */
public class JHyperLinkTmpl extends JRObjectTemplate {
	/**
	 * Each field stays null until initProperties creates it.
	 */
	public JetString url;
	public JetString displayValue;
	public JetImgProperty displayImage;
	public JetString alt;
	public JetBoolean enabled;
	public JetColor foreground;
	public JetColor background;
	public JetFont fontFace;
	public JetUnitNumber fontSize;
	public JetBoolean fontBold;
	public JetBoolean fontItalic;
	public JetString name;
	public JetString toolTipText;
	public JetBoolean wordWrap;
	public JetBoolean autoFit;
	public JetString htmlStyle;
	public JetString execClassName;
	public JetBoolean enableHyperlinkOnPDF;
	public JetBoolean enableHyperlinkOnExcel;
	public JetBoolean enableHyperlinkOnHTML;

	/**
	 * The name passed here must match the name given to addPropertyToGroup exactly, and it may
	 * differ from the field name: url is "URL" and htmlStyle is "HtmlStyle".
	 */
	private void initProperties() {
		url = new JetString(this, "URL");
		displayValue = new JetString(this, "displayValue");
		displayImage = new JetImgProperty(this, "displayImage");
		alt = new JetString(this, "alt");
		enabled = new JetBoolean(this, "enabled");
		foreground = new JetColor(this, "foreground");
		background = new JetColor(this, "background", null, true);
		fontFace = new JetFont(this, "fontFace");
		// The font size starts at DEFAULT_FONTSIZE, which this template inherits.
		fontSize = new JetUnitNumber(this, "fontSize", DEFAULT_FONTSIZE);
		fontBold = new JetBoolean(this, "fontBold");
		fontItalic = new JetBoolean(this, "fontItalic");
		name = new JetString(this, "name");
		toolTipText = new JetString(this, "toolTipText");
		wordWrap = new JetBoolean(this, "wordWrap");
		autoFit = new JetBoolean(this, "autoFit");
		htmlStyle = new JetString(this, "HtmlStyle");
		execClassName = new JetString(this, "ExecClassName");
		enableHyperlinkOnPDF = new JetBoolean(this, "EnableHyperlinkOnPDF");
		enableHyperlinkOnExcel = new JetBoolean(this, "EnableHyperlinkOnExcel");
		enableHyperlinkOnHTML = new JetBoolean(this, "EnableHyperlinkOnHTML");
	}

	public JHyperLinkTmpl() {
		// Must run first: the set() calls below go through these fields.
		initProperties();
		// The group is added first, so that every addPropertyToGroup call below has a group to
		// join.
		addPropertyGroup("others");
		addPropertyToGroup("URL", "others");
		addPropertyToGroup("displayValue", "others");
		addPropertyToGroup("displayImage", "others");
		addPropertyToGroup("alt", "others");
		addPropertyToGroup("enabled", "others");
		// Only enabled, the blue foreground and the three EnableHyperlinkOn switches get a default
		// here; every other property keeps the starting value of its own property class.
		enabled.set(true);
		addPropertyToGroup("foreground", "others");
		foreground.set(Color.blue);
		addPropertyToGroup("background", "others");
		addPropertyToGroup("fontFace", "others");
		addPropertyToGroup("fontSize", "others");
		addPropertyToGroup("fontBold", "others");
		addPropertyToGroup("fontItalic", "others");
		addPropertyToGroup("name", "others");
		addPropertyToGroup("toolTipText", "others");
		addPropertyToGroup("wordWrap", "others");
		addPropertyToGroup("autoFit", "others");
		addPropertyToGroup("HtmlStyle", "others");
		addPropertyToGroup("ExecClassName", "others");
		addPropertyToGroup("EnableHyperlinkOnPDF", "others");
		enableHyperlinkOnPDF.set(true);
		addPropertyToGroup("EnableHyperlinkOnExcel", "others");
		enableHyperlinkOnExcel.set(true);
		addPropertyToGroup("EnableHyperlinkOnHTML", "others");
		enableHyperlinkOnHTML.set(true);
		// width and height are inherited properties; a new hyperlink starts 80 wide and 20 high.
		width.set(80);
		height.set(20);
	}

	@Override
	public String getPrefix() {
		// The prefix comes from the string form of the UDOName property, so it follows the
		// registered object name rather than a fixed word.
		return nameToProperty("UDOName").toString();
	}

	@Override
	public String getInstancePrefix() {
		// Unlike the prefix, the instance prefix is the same fixed word for every hyperlink.
		return "JHyperLink";
	}
}
