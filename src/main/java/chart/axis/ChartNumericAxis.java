package chart.axis;

import chart.ChartLabelBase;
import chart.properties.ChartNumericAxisProperties;

/**
 * An axis of values, with the range and tick marks of its numeric properties.
 */
public class ChartNumericAxis extends ChartAxis
{
	public ChartNumericAxis(ChartNumericAxisProperties properties)
	{
		super(properties);
	}

	/** The labels of the axis, the value texts in order, drawn in the axis' label text style. */
	public void setLabels(String[] labels)
	{
		// Replaces any earlier labels; the paper passes one label per tick, from the bottom of the
		// range up.
		paintingLabels = new ChartLabelBase[labels.length];
		for (int i = 0; i < labels.length; i++)
			paintingLabels[i] = new ChartLabelBase(labels[i], properties.getLabelTextStyle());
	}
}
