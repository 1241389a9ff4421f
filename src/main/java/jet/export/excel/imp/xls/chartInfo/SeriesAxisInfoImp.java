package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.SeriesAxisInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;

/**
 * The series (depth) axis of a 3D chart, written with CATSERRANGE like a category axis.
 */
public class SeriesAxisInfoImp extends AxisInfoImp implements SeriesAxisInfo
{
	private short labelInterval = 1;

	public SeriesAxisInfoImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public void setLabelInterval(int interval)
	{
		// Zero or negative intervals are ignored and the previous one stays; values above 32767
		// wrap when cast to short.
		if (interval > 0)
			labelInterval = (short)interval;
	}

	/** labels on every n-th series */
	short labelInterval()
	{
		return labelInterval;
	}

	/** tick marks on every series */
	short tickMarkInterval()
	{
		return 1;
	}

	/** no option: the axis crosses on the first series */
	short options()
	{
		return 0;
	}
}
