package jet.report.chart;

import chart.graphics.ChartBackground;

import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/**
 * The properties of a background of a chart part ("<prefix>BackgroundFill...",
 * "<prefix>BackgroundBorder...", "<prefix>BackgroundBorderStyle", "<prefix>BackgroundLeft"
 * ...): its fill, the pen and style of its border and the room inside it on each side.
 */
public class JetChartBackground extends JetChartPropertyGroup {

	/**
	 * Order matters: the index of a name is the style number passed to ChartBackground, so 0 is
	 * None and 1 is Solid.
	 */
	public static final String[] BORDER_STYLES = {"None", "Solid", "Raised", "Lowered", "Shadow"};

	public JetChartFillPattern fillPattern;
	public JetChartPenStyle borderPen;
	public JetEnumeration borderStyle;
	public JetUnitNumber left, right, top, bottom;

	public JetChartBackground(JetObject owner, String prefix) {
		super(owner, prefix);
		// Every property name starts with the prefix plus "Background", so prefix "Title" gives
		// "TitleBackgroundLeft".
		String p = prefix + "Background";
		// Properties are made on the owner and also added to this group, so the group can handle
		// them together.
		fillPattern = new JetChartFillPattern(owner, p + "Fill");
		add(fillPattern);
		borderPen = new JetChartPenStyle(owner, p + "Border");
		add(borderPen);
		borderStyle = (JetEnumeration) add(new JetEnumeration(owner, p + "BorderStyle", BORDER_STYLES));
		left = (JetUnitNumber) add(new JetUnitNumber(owner, p + "Left"));
		right = (JetUnitNumber) add(new JetUnitNumber(owner, p + "Right"));
		top = (JetUnitNumber) add(new JetUnitNumber(owner, p + "Top"));
		bottom = (JetUnitNumber) add(new JetUnitNumber(owner, p + "Bottom"));
	}

	public ChartBackground getChartBackground() {
		ChartBackground b = new ChartBackground();
		b.setFillPattern(fillPattern.getChartFillPattern());
		b.setPen(borderPen.getChartPenStyle());
		b.setBorderStyle(borderStyle.intValue());
		// Insets are passed in left, right, top, bottom order.
		b.setInsets(left.get(), right.get(), top.get(), bottom.get());
		return b;
	}

	/** Takes the settings of the background; null leaves them as they are. */
	public void setChartBackground(ChartBackground b) {
		if (b == null)
			return;
		fillPattern.setChartFillPattern(b.getFillPattern());
		borderPen.setChartPenStyle(b.getPen());
		borderStyle.set(b.getBorderStyle());
		left.set(b.getLeft());
		right.set(b.getRight());
		top.set(b.getTop());
		bottom.set(b.getBottom());
	}
}
