package chart.axis;

import chart.ChartLabelBase;
import chart.properties.ChartAxisProperties;

/**
 * An axis of categories. Its categories sit on the tick marks (line unit, as for line charts)
 * or between them.
 */
public class ChartCategoryAxis extends ChartAxis
{
	private boolean lineUnit;

	public ChartCategoryAxis(ChartAxisProperties properties)
	{
		super(properties);
	}

	public boolean isLineUnit()
	{
		return lineUnit;
	}

	public void setLineUnit(boolean lineUnit)
	{
		this.lineUnit = lineUnit;
	}

	/** The labels of the axis, the category names in order, drawn in the axis' label text style. */
	public void setLabels(String[] labels)
	{
		// Replaces any earlier labels with one label per category; an empty array leaves the axis
		// with none.
		paintingLabels = new ChartLabelBase[labels.length];
		for (int i = 0; i < labels.length; i++)
			paintingLabels[i] = new ChartLabelBase(labels[i], properties.getLabelTextStyle());
	}
}
