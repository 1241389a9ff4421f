package jet.report.chart;

import chart.properties.ChartWallProperties;

import jet.controls.JetNumber;
import jet.controls.JetObject;

/**
 * The properties of the wall or the floor of a 3D chart paper ("<prefix>Background...",
 * "<prefix>Thickness"): its background and its thickness in pixels.
 */
public class JetChartWallProperties extends JetChartPropertyGroup {

	public JetChartBackground background;
	public JetChartFillPattern fillPattern;
	public JetNumber thickness;

	public JetChartWallProperties(JetObject owner, String prefix) {
		super(owner, prefix);
		background = new JetChartBackground(owner, prefix);
		fillPattern = background.fillPattern;
		add(background);
		thickness = (JetNumber) add(new JetNumber(owner, prefix + "Thickness", 1));
	}

	public ChartWallProperties getWallProperties() {
		ChartWallProperties w = new ChartWallProperties();
		w.setBackground(background.getChartBackground());
		w.setThickness(thickness.intValue());
		return w;
	}

	/** Takes the settings of the wall; null leaves them as they are. */
	public void setWallProperties(ChartWallProperties w) {
		if (w == null)
			return;
		background.setChartBackground(w.getBackground());
		thickness.set(w.getThickness());
	}
}
