package jet.report.chart;

import chart.graphics.ChartBackground;
import chart.properties.ChartWallProperties;

import jet.controls.JetObject;

/**
 * The properties of the wall or the floor of a 3D chart paper ("<prefix>FillPattern...",
 * "<prefix>BorderPen...", "<prefix>BoundFillPattern..."): its fill, the pen of its border and the
 * fill of its bound, which offers no image. The names are those of the paper's property index;
 * the Excel chart export (V8ExcelChart) reads the fill.
 */
public class JetChartWallProperties extends JetChartPropertyGroup {

	public JetChartFillPattern fillPattern;
	public JetChartPenStyle borderPen;
	public JetChartFillPattern boundFillPattern;

	public JetChartWallProperties(JetObject owner, String prefix) {
		super(owner, prefix);
		// The names are prefix + "Fill", prefix + "Border" and prefix + "BoundFill", each followed
		// by the names of the fill or pen.
		fillPattern = new JetChartFillPattern(owner, prefix + "Fill");
		add(fillPattern);
		borderPen = new JetChartPenStyle(owner, prefix + "Border");
		add(borderPen);
		boundFillPattern = new JetChartFillPattern(owner, prefix + "BoundFill", true, true, true);
		add(boundFillPattern);
	}

	/**
	 * Each call builds a new wall. The fill and the border pen go into its background.
	 */
	public ChartWallProperties getWallProperties() {
		ChartWallProperties w = new ChartWallProperties();
		ChartBackground b = new ChartBackground();
		b.setFillPattern(fillPattern.getChartFillPattern());
		b.setPen(borderPen.getChartPenStyle());
		w.setBackground(b);
		w.setBoundFillPattern(boundFillPattern.getChartFillPattern());
		return w;
	}

	/** Takes the settings of the wall; null leaves them as they are. */
	public void setWallProperties(ChartWallProperties w) {
		if (w == null)
			return;
		ChartBackground b = w.getBackground();
		// A wall without a background keeps the current fill and border, but its bound fill is
		// still taken.
		if (b != null) {
			fillPattern.setChartFillPattern(b.getFillPattern());
			borderPen.setChartPenStyle(b.getPen());
		}
		boundFillPattern.setChartFillPattern(w.getBoundFillPattern());
	}
}
