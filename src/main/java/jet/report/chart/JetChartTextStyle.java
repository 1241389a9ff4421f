/*
 * Maps the text style properties of a chart to and from a chart text style. The constructor adds
 * the plain properties, then a fill group and a pen group named under the same "<prefix>Text"
 * stem, whose properties follow in the order shown. getChartTextStyle and setChartTextStyle pass
 * the fill and the pen through those groups.
 */
package jet.report.chart;

import java.awt.Color;

import chart.graphics.ChartTextStyle;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/**
 * The properties of a text style of a chart ("<prefix>TextFontName", "<prefix>TextRotation"
 * ...): font name, size and style, underline and strike through, rotation in degrees, shearing
 * in percent, the special effects (shadow or outline; emboss or engrave), word wrap, and the
 * fill (black by default) and pen (none by default) of the letters.
 */
public class JetChartTextStyle extends JetChartPropertyGroup {

	/**
	 * Each name's index is the value passed as font style, underline or strike through; in the
	 * effect lists, 1 and 2 choose the effects in the getter.
	 */
	public static final String[] FONT_STYLES = {"Regular", "Bold", "Italic", "Bold Italic"};
	public static final String[] LINES = {"None", "Single", "Double"};
	public static final String[] EFFECTS1 = {"None", "Shadow", "Outline"};
	public static final String[] EFFECTS2 = {"None", "Emboss", "Engrave"};

	public JetFont fontName;
	public JetUnitNumber fontSize;
	public JetEnumeration fontStyle;
	public JetEnumeration underline;
	public JetEnumeration strikethrough;
	public JetNumber rotation;
	public JetNumber shearing;
	public JetEnumeration specialEffect1;
	public JetEnumeration specialEffect2;
	public JetBoolean wordWrap;
	public JetChartFillPattern pattern;
	public JetChartPenStyle pen;

	public JetChartTextStyle(JetObject owner, String prefix) {
		super(owner, prefix);
		String p = prefix + "Text";
		fontName = (JetFont) add(new JetFont(owner, p + "FontName", "Dialog"));
		fontSize = (JetUnitNumber) add(new JetUnitNumber(owner, p + "FontSize"));
		fontSize.set(10);
		fontStyle = (JetEnumeration) add(new JetEnumeration(owner, p + "FontStyle", FONT_STYLES));
		underline = (JetEnumeration) add(new JetEnumeration(owner, p + "Underline", LINES));
		strikethrough = (JetEnumeration) add(new JetEnumeration(owner, p + "Strikethrough", LINES));
		rotation = (JetNumber) add(new JetNumber(owner, p + "Rotation", 0));
		shearing = (JetNumber) add(new JetNumber(owner, p + "Shearing", 0));
		specialEffect1 = (JetEnumeration) add(new JetEnumeration(owner, p + "SpecialEffect1", EFFECTS1));
		specialEffect2 = (JetEnumeration) add(new JetEnumeration(owner, p + "SpecialEffect2", EFFECTS2));
		wordWrap = (JetBoolean) add(new JetBoolean(owner, p + "WordWrap", false));
		// The nested groups get the "Text" stem, so their properties are named like
		// "<prefix>TextPatternType" and "<prefix>TextPenStyle".
		pattern = new JetChartFillPattern(owner, p);
		pattern.type.set(JetChartFillPattern.COLOR);
		pattern.color.set(Color.black);
		// Appending the groups' properties makes addToGroup show the fill and pen together with
		// the text properties.
		add(pattern);
		pen = new JetChartPenStyle(owner, p);
		// The style is set by its name rather than its index.
		pen.style.set("Invisible");
		add(pen);
	}

	public ChartTextStyle getChartTextStyle() {
		ChartTextStyle s = new ChartTextStyle();
		s.setFontName(fontName.get());
		s.setFontSize(fontSize.get());
		s.setFontStyle(fontStyle.intValue());
		s.setUnderline(underline.intValue());
		s.setStrikethrough(strikethrough.intValue());
		// Degrees become radians: 90 gives about 1.5708.
		s.setRotation(rotation.doubleValue() * Math.PI / 180d);
		// Shearing 25 becomes 0.25.
		s.setShearing(shearing.intValue() / 100f);
		// At most one toggle from each list is applied, so only one effect of each list reaches
		// the style.
		if (specialEffect1.intValue() == 1)
			s.toggleShadowed();
		else if (specialEffect1.intValue() == 2)
			s.toggleOutlined();
		if (specialEffect2.intValue() == 1)
			s.toggleEmbossed();
		else if (specialEffect2.intValue() == 2)
			s.toggleEngraved();
		s.setWordWrapper(wordWrap.get());
		s.setFontColor(pattern.getChartFillPattern());
		s.setFontPen(pen.getChartPenStyle());
		return s;
	}

	/** Takes the settings of the text style. */
	public void setChartTextStyle(ChartTextStyle s) {
		// A null style leaves every property unchanged.
		if (s == null)
			return;
		fontName.set(s.getFontName());
		fontSize.set(s.getFontSize());
		fontStyle.set(s.getFontStyle());
		underline.set(s.getUnderline());
		strikethrough.set(s.getStrikethrough());
		// Radians go back to whole degrees: 1.5708 gives 90.
		rotation.set(Math.round(s.getRotation() * 180d / Math.PI));
		shearing.set(Math.round(s.getShearing() * 100));
		// When a style is both shadowed and outlined, shadow is kept, and likewise emboss is kept
		// before engrave.
		specialEffect1.set(s.isShadowed() ? 1 : (s.isOutlined() ? 2 : 0));
		specialEffect2.set(s.isEmbossed() ? 1 : (s.isEngraved() ? 2 : 0));
		wordWrap.set(s.getWordWrapper());
		pattern.setChartFillPattern(s.getFontColor());
		pen.setChartPenStyle(s.getFontPen());
	}

	public void setFontSize(int size) {
		fontSize.set(size);
	}

	public void setFontStyle(int style) {
		fontStyle.set(style);
	}
}
