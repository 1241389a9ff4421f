package jet.report;

import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetFontStyle;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;

/**
 * A title of an old style chart (object type 69): its text, drawn in its font, at a side of the
 * chart (North, South, West or East), aligned in its box, with a border of the pen thickness.
 */
public class JetRptChartLabel extends JRObjectTemplate {

	/**
	 * Set as the object type by the constructor; legends use 70.
	 */
	public static final int LABEL_TYPE = 69;

	public JetString text;
	/** The side of the chart by its name (North ...); it hides the record location of other objects. */
	public JetString location;
	public JetEnumeration textAlign;
	public JetFont fontName;
	public JetNumber fontSize;
	public JetFontStyle fontStyle;
	public JetUnitNumber penThickness;

	public JetRptChartLabel() {
		setObjectType(LABEL_TYPE);
		text = new JetString(this, "Text", "");
		// A new title is placed at the North side.
		location = new JetString(this, "LabelLocation", "North");
		// The alignment is chosen by the names Left, Center and Right, in that order.
		textAlign = new JetEnumeration(this, "TextAlign", new String[] {"Left", "Center", "Right"});
		fontName = new JetFont(this, "FontName", "Dialog");
		fontSize = new JetNumber(this, "FontSize", 10);
		fontStyle = new JetFontStyle(this, "FontStyle");
		penThickness = new JetUnitNumber(this, "PenThickness");
	}

	public String getInstancePrefix() {
		return "ChartLabel";
	}
}
