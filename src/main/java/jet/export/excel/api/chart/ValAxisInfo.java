package jet.export.excel.api.chart;

/**
 * A value axis: its range, the step of its tick marks, where the category axis crosses it and
 * the unit its values are shown in (-1 none).
 */
public interface ValAxisInfo extends AxisInfo
{
	void setMinValue(double min);

	void setMaxValue(double max);

	void setMajorTickMarkInterval(double interval);

	/**
	 * This is a value on this axis, not a fraction: 0 puts the category axis at zero.
	 */
	void setCatAxisCrossPosition(double value);

	void setUnit(byte unit, boolean showUnitLabel);
}
