package jet.datastream;

import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartLabelProperties;
import chart.properties.ChartLegendProperties;
import chart.properties.ChartPlatformProperties;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.report.chart.JetRptChartLabel;
import jet.report.chart.JetRptChartLegend;
import jet.report.chart.JetRptChartPaper;
import jet.report.chart.JetRptChartPlatform;

/**
 * Loads the properties and the bounds (in pixels, at the resolution of the
 * chart) of the chart platform, its paper, its legend and its labels from the
 * templates of the chart result and of its children.
 */
public class DSChartPropertiesLoader {

	protected DSChartPlatform platform;

	/**
	 * the resolution the properties and bounds were loaded at (-1: not loaded)
	 */
	protected int resolution = -1;

	ChartPlatformProperties platformProperties;
	ChartCoordinatePaperProperties paperProperties;
	ChartLegendProperties legendProperties;
	/**
	 * ChartLabelProperties of the labels, in the order of labelBounds
	 */
	List labelProperties = new ArrayList();

	Rectangle platformBounds;
	Rectangle paperBounds;
	Rectangle legendBounds;
	List labelBounds = new ArrayList();

	public DSChartPropertiesLoader(DSChartPlatform platform) {
		this.platform = platform;
	}

	/**
	 * Reads the properties and bounds from the chart result and its children
	 * (object type 69: label, 70: legend, 72: paper).
	 */
	public void loadProperties() {
		// The resolution is recorded first and stays as the one these bounds belong to until the
		// next load.
		resolution = platform.getResolution();
		DSTemplatible template = platform.getTemplate();
		platformProperties = template instanceof JetRptChartPlatform
				? ((JetRptChartPlatform) template).getChartPlatformProperties() : new ChartPlatformProperties();
		platformBounds = getObjectBounds(platform);

		// These are reset so a second load does not keep the paper, legend or labels of an earlier
		// one.
		paperProperties = null;
		legendProperties = null;
		paperBounds = null;
		legendBounds = null;
		labelProperties = new ArrayList();
		labelBounds = new ArrayList();

		Vector children = platform.getChildren();
		for (int i = 0; i < children.size(); i++) {
			// Every child must be a JRObjectResult or the cast fails. Children of other object
			// types are skipped.
			JRObjectResult object = (JRObjectResult) children.elementAt(i);
			Object t = object.getTemplate();
			switch (object.getObjectType()) {
			case 69:
				// A template of another type still yields default properties, so labelProperties
				// and labelBounds keep the same length and order.
				labelProperties.add(t instanceof JetRptChartLabel
						? ((JetRptChartLabel) t).getChartLabelProperties() : new ChartLabelProperties());
				labelBounds.add(getObjectBounds(object));
				break;
			case 70:
				legendProperties = t instanceof JetRptChartLegend
						? ((JetRptChartLegend) t).getChartLegendProperties() : new ChartLegendProperties();
				legendBounds = getObjectBounds(object);
				break;
			// When there are several paper or legend children, the last one wins.
			case 72:
				paperProperties = t instanceof JetRptChartPaper
						? ((JetRptChartPaper) t).getChartCoordinatePaperProperties() : new ChartCoordinatePaperProperties();
				paperBounds = getObjectBounds(object);
				break;
			}
		}
		// Without a paper child the paper covers the whole platform. Without a legend, the legend
		// gets an empty rectangle.
		if (paperProperties == null) {
			paperProperties = new ChartCoordinatePaperProperties();
			paperBounds = new Rectangle(platformBounds);
		}
		if (legendProperties == null) {
			legendProperties = new ChartLegendProperties();
			legendBounds = new Rectangle();
		}
	}

	/**
	 * @return the resolution the properties were loaded at, -1 before loadProperties.
	 */
	public int getResolution() {
		return resolution;
	}

	public ChartPlatformProperties getPlatformProperties() {
		return platformProperties;
	}

	public ChartCoordinatePaperProperties getPaperProperties() {
		return paperProperties;
	}

	public ChartLegendProperties getLegendProperties() {
		return legendProperties;
	}

	/**
	 * Bounds of a chart object in pixels: the platform's at (0, 0), a child's
	 * relative to the platform.
	 */
	public static Rectangle getObjectBounds(JRObjectResult object) {
		// An object that is not visible has empty bounds.
		if (!(object instanceof JRVisiableResult))
			return new Rectangle();
		Rectangle r = ((JRVisiableResult) object).getBounds();
		// The platform is the origin of its children, so its own position is dropped.
		if (object instanceof DSChartPlatform)
			return new Rectangle(0, 0, r.width, r.height);
		return r;
	}

	public String toString() {
		return "DSChartPropertiesLoader[platform=" + platformBounds + ", paper=" + paperBounds + ", legend="
				+ legendBounds + ", labels=" + labelBounds + "]";
	}
}
