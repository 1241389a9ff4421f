/*
 * Maps the pen properties of a chart to and from a chart pen style. getChartPenStyle builds a pen
 * from the current values, and setChartPenStyle writes a pen's values back, with transparency and
 * width rounded to whole numbers.
 */
package jet.report.chart;

import java.awt.Color;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartPenStyle;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/**
 * The properties of a pen of a chart ("<prefix>PenStyle", "<prefix>PenColor" ...): its style
 * (Invisible draws no line), color, thickness (in report units, drawn in pixels), transparency
 * in percent, end caps, line joint, outline and variable dash.
 */
public class JetChartPenStyle extends JetChartPropertyGroup {

	/**
	 * The index of a name is the value passed to the pen as its dash pattern, end caps or line
	 * joint.
	 */
	public static final String[] STYLES = {"Solid Line", "Dash Line", "Dot Line", "Dash Dot Line", "Dash Dot Dot Line", "Invisible"};
	public static final String[] END_CAPS = {"Butt", "Round", "Square"};
	public static final String[] LINE_JOINTS = {"Miter", "Round", "Bevel"};

	public JetEnumeration style;
	public JetColor color;
	public JetUnitNumber thickness;
	public JetNumber transparency;
	public JetEnumeration endCaps;
	public JetEnumeration lineJoint;
	public JetBoolean outlined;
	public JetBoolean variabledDash;

	public JetChartPenStyle(JetObject owner, String prefix) {
		super(owner, prefix);
		String p = prefix + "Pen";
		style = (JetEnumeration) add(new JetEnumeration(owner, p + "Style", STYLES));
		color = (JetColor) add(new JetColor(owner, p + "Color", Color.black));
		thickness = (JetUnitNumber) add(new JetUnitNumber(owner, p + "Thickness"));
		// The unit number takes no default in its constructor, so the thickness of 1 is set
		// afterwards.
		thickness.set(1);
		transparency = (JetNumber) add(new JetNumber(owner, p + "Transparency", 0));
		endCaps = (JetEnumeration) add(new JetEnumeration(owner, p + "EndCaps", END_CAPS));
		lineJoint = (JetEnumeration) add(new JetEnumeration(owner, p + "LineJoint", LINE_JOINTS));
		outlined = (JetBoolean) add(new JetBoolean(owner, p + "Outlined", false));
		variabledDash = (JetBoolean) add(new JetBoolean(owner, p + "VariabledDash", false));
	}

	public ChartPenStyle getChartPenStyle() {
		ChartPenStyle pen = new ChartPenStyle();
		// The style index goes to the pen as its dash pattern.
		pen.setDashPattern(style.intValue());
		ChartColorPattern c = new ChartColorPattern(color.get());
		// Transparency 40 becomes alpha 0.4 on the pen color.
		c.setAlpha(transparency.intValue() / 100f);
		pen.setPenColor(c);
		pen.setPenWidth(thickness.get());
		pen.setEndCaps(endCaps.intValue());
		pen.setLineJoints(lineJoint.intValue());
		pen.setOutlined(outlined.get());
		pen.setVariabledDash(variabledDash.get());
		return pen;
	}

	/** Takes the settings of the pen; no pen draws no line. */
	public void setChartPenStyle(ChartPenStyle pen) {
		if (pen == null) {
			// Only the style changes; the other properties keep their values.
			style.set(ChartPenStyle.NULL_PEN);
			return;
		}
		style.set(pen.getDashPattern());
		ChartColorPattern c = pen.getPenColor();
		// A pen without a color leaves the color and transparency properties as they were.
		if (c != null) {
			color.set(c.getColor());
			transparency.set(Math.round(c.getAlpha() * 100));
		}
		// The width is rounded: 1.6 becomes 2.
		thickness.set(Math.round(pen.getPenWidth()));
		endCaps.set(pen.getEndCaps());
		lineJoint.set(pen.getLineJoints());
		outlined.set(pen.isOutlined());
		variabledDash.set(pen.isVariabledDash());
	}
}
