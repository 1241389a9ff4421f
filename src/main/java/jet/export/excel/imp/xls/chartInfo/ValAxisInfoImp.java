package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.ValAxisInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;

/**
 * A value axis, written with VALUERANGE: minimum, maximum, major step, minor step and the value
 * the other axis crosses at, each automatic until set (options 0x1 to 0x10), and
 * 0x80 when the other axis crosses at the maximum. A unit other than -1 adds the unit label
 * records.
 */
public class ValAxisInfoImp extends AxisInfoImp implements ValAxisInfo
{
	double minValue;
	double maxValue;
	double majorStep;
	double minorStep;
	double crossValue;
	/**
	 * 0x1F marks all five values automatic; setting a minimum and maximum leaves 0x1C.
	 */
	private short options = 0x1F;
	/**
	 * -1 means no unit and no unit label records.
	 */
	private byte unit = -1;
	private boolean showUnitLabel;

	public ValAxisInfoImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public void setMinValue(double min)
	{
		minValue = min;
		// Each setter clears only its own bit; nothing here turns a value automatic again.
		options &= ~0x01;
	}

	public void setMaxValue(double max)
	{
		maxValue = max;
		options &= ~0x02;
	}

	public void setMajorTickMarkInterval(double interval)
	{
		majorStep = interval;
		options &= ~0x04;
	}

	public void setCatAxisCrossPosition(double value)
	{
		crossValue = value;
		options &= ~0x10;
	}

	public void setIsXAxisCrossMax(boolean crossMax)
	{
		// Leaves the five automatic bits as they are.
		options = (short)(crossMax ? options | 0x80 : options & ~0x80);
	}

	public void setUnit(byte unit, boolean showUnitLabel)
	{
		this.unit = unit;
		this.showUnitLabel = showUnitLabel;
	}

	/** the unit the values are shown in, -1 for none */
	byte unit()
	{
		return unit;
	}

	boolean showsUnitLabel()
	{
		return showUnitLabel;
	}

	short options()
	{
		return options;
	}
}
