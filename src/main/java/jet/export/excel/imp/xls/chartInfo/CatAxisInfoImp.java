package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.CatAxisInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;

/**
 * A category axis, written with CATSERRANGE: the category the value axis crosses at, how
 * often labels and tick marks come, and the options (0x1 the value axis crosses between
 * categories, 0x2 it crosses at the last category).
 */
public class CatAxisInfoImp extends AxisInfoImp implements CatAxisInfo
{
	private short labelInterval = 1;
	/**
	 * Starts with the value axis crossing between categories.
	 */
	private short options = 0x1;

	public CatAxisInfoImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public void setIsYAxisOnTickMark(boolean onTickMark)
	{
		// On the tick mark clears 0x1 and between categories sets it again; 0x2 is left alone.
		options = (short)(onTickMark ? options & ~0x1 : options | 0x1);
	}

	public void setIsYAxisCrossMax(boolean crossMax)
	{
		options = (short)(crossMax ? options | 0x2 : options & ~0x2);
	}

	public void setLabelInterval(int interval)
	{
		// Zero or negative intervals are ignored and the previous one stays; values above 32767
		// wrap when cast to short.
		if (interval > 0)
			labelInterval = (short)interval;
	}

	/** the category the value axis crosses at */
	short crossCategory()
	{
		// Always the first category.
		return 1;
	}

	/** labels on every n-th category */
	short labelInterval()
	{
		return labelInterval;
	}

	/** tick marks on every n-th category */
	short tickMarkInterval()
	{
		// A tick mark on every category, whatever the label interval.
		return 1;
	}

	short options()
	{
		return options;
	}
}
