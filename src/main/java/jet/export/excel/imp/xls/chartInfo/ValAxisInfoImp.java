package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.ValAxisInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;

/**
 * A value axis, written with VALUERANGE: minimum I, maximum Z, major step C, minor step B and
 * the value the other axis crosses at D, each automatic until set (options 0x1 to 0x10), and
 * 0x80 when the other axis crosses at the maximum. A unit other than -1 adds the unit label
 * records.
 */
public class ValAxisInfoImp extends AxisInfoImp implements ValAxisInfo
{
	double I;
	double Z;
	double C;
	double B;
	double D;
	private short options = 0x1F;
	private byte unit = -1;
	private boolean showUnitLabel;

	public ValAxisInfoImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public void setMinValue(double min)
	{
		I = min;
		options &= ~0x01;
	}

	public void setMaxValue(double max)
	{
		Z = max;
		options &= ~0x02;
	}

	public void setMajorTickMarkInterval(double interval)
	{
		C = interval;
		options &= ~0x04;
	}

	public void setCatAxisCrossPosition(double value)
	{
		D = value;
		options &= ~0x10;
	}

	public void setIsXAxisCrossMax(boolean crossMax)
	{
		options = (short)(crossMax ? options | 0x80 : options & ~0x80);
	}

	public void setUnit(byte unit, boolean showUnitLabel)
	{
		this.unit = unit;
		this.showUnitLabel = showUnitLabel;
	}

	/** the unit the values are shown in, -1 for none */
	byte A()
	{
		return unit;
	}

	boolean S()
	{
		return showUnitLabel;
	}

	short D()
	{
		return options;
	}
}
