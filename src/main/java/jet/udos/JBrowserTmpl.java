/*
 * Defines the design-time property set for a browser-style report object. Each Jet property is
 * created bound to this template under a string key, and the constructor then places it in an
 * "others" group and gives some of them defaults. The AutoFit value decides whether the preferred
 * size comes from the renderer. The prefix is read from the UDOName property, and the instance
 * prefix is fixed.
 */
package jet.udos;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetFont;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.report.JRObjectTemplate;

public class JBrowserTmpl extends JRObjectTemplate {
	public JetBoolean enabled;
	public JetString url;
	public JetString content;
	public JetColor foreground;
	public JetNumber HBarHeight;
	public JetNumber VBarWidth;
	public JetBoolean visible;
	public JetColor background;
	public JetFont fontFace;
	public JetUnitNumber fontSize;
	public JetBoolean fontItalic;
	public JetBoolean fontBold;
	public JetString name;
	public JetBoolean autoFit;
	
	/**
	 * Creates each property bound to this template. The string key, not the field name, is what
	 * the group calls use, so content is registered as "Content" and autoFit as "AutoFit".
	 */
	private void initProperties() {
		enabled = new JetBoolean(this,"enabled");
		url = new JetString(this,"url");
		content = new JetString(this,"Content");
		foreground = new JetColor(this,"foreground");
		HBarHeight = new JetNumber(this,"HBarHeight");
		VBarWidth = new JetNumber(this,"VBarWidth");
		visible = new JetBoolean(this,"visible");
		background = new JetColor(this,"background");
		fontFace = new JetFont(this,"fontFace");
		fontSize = new JetUnitNumber(this,"fontSize");
		fontItalic = new JetBoolean(this,"fontItalic");
		fontBold = new JetBoolean(this,"fontBold");
		name = new JetString(this,"name");
		autoFit = new JetBoolean(this,"AutoFit");
	}

	public JBrowserTmpl() {
		// Must run first, because the group and set calls below dereference these fields.
		initProperties();
		// Takes the Background entry out of the Color group; background is listed under others
		// further down.
		removePropertyFromGroup("Color","Background");
		addPropertyGroup("others");
		addPropertyToGroup("enabled","others");
		enabled.set(true);
		addPropertyToGroup("url","others");
		addPropertyToGroup("Content","others");
		addPropertyToGroup("foreground","others");
		addPropertyToGroup("HBarHeight","others");
		HBarHeight.set(13);
		addPropertyToGroup("VBarWidth","others");
		VBarWidth.set(13);
		addPropertyToGroup("visible","others");
		visible.set(true);
		addPropertyToGroup("AutoFit","others");
		autoFit.set(false);
		addPropertyToGroup("background","others");
		addPropertyToGroup("fontFace","others");
		addPropertyToGroup("fontSize","others");
		addPropertyToGroup("fontItalic","others");
		addPropertyToGroup("fontBold","others");
		addPropertyToGroup("name","others");
		name.set("scrollpanel0");
		
		// width and height are superclass fields, given default values of 80 and 25 here.
		width.set(80);
		height.set(25);
	}
	
	/**
	 * Returns true only when AutoFit is set, which it is not by default.
	 */
	@Override
	public boolean isGetPreferredSizeFromRender() {
		return autoFit.get() ;
	}
	
	@Override
	public String getPrefix(){
		return nameToProperty("UDOName").toString();
	}
	
	@Override
	public String getInstancePrefix(){
		return "JBrowser";
	}
}
