package jet.report.chart;

import chart.graphics.ChartBackground;
import chart.properties.ChartWallProperties;

import jet.controls.JetNumber;
import jet.controls.JetObject;

/**
 * The properties of the wall or the floor of a 3D chart paper ("<prefix>FillPattern...",
 * "<prefix>BorderPen...", "<prefix>Thickness"): its fill, the pen of its border and its thickness
 * in pixels. The fill and pen names are those the paper's property index and the Excel chart
 * export (V8ExcelChart) read.
 */
public class JetChartWallProperties extends JetChartPropertyGroup {

	public JetChartFillPattern fillPattern;
	public JetChartPenStyle borderPen;
	public JetNumber thickness;

	public JetChartWallProperties(JetObject owner, String prefix) {
		super(owner, prefix);
		fillPattern = new JetChartFillPattern(owner, prefix + "Fill");
		add(fillPattern);
		borderPen = new JetChartPenStyle(owner, prefix + "Border");
		add(borderPen);
		thickness = (JetNumber) add(new JetNumber(owner, prefix + "Thickness", 1));
	}

	public ChartWallProperties getWallProperties() {
		ChartWallProperties w = new ChartWallProperties();
		ChartBackground b = new ChartBackground();
		b.setFillPattern(fillPattern.getChartFillPattern());
		b.setPen(borderPen.getChartPenStyle());
		w.setBackground(b);
		w.setThickness(thickness.intValue());
		return w;
	}

	/** Takes the settings of the wall; null leaves them as they are. */
	public void setWallProperties(ChartWallProperties w) {
		if (w == null)
			return;
		ChartBackground b = w.getBackground();
		if (b != null) {
			fillPattern.setChartFillPattern(b.getFillPattern());
			borderPen.setChartPenStyle(b.getPen());
		}
		thickness.set(w.getThickness());
	}
}
