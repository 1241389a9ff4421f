package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.ScatterType;
import jet.export.excel.api.chart.Series2VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Scatter;

/**
 * Points of x and y values; sub type 0 shows markers only, the others join them with lines.
 */
class ScatterTypeImp extends BaseChartType implements ScatterType
{
	private byte subType;

	ScatterTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 9;
	}

	public Biff getChartType()
	{
		// No bubble option here, unlike BubbleTypeImp, which uses the same record.
		return new Scatter();
	}

	public void setSubType(byte subType)
	{
		this.subType = subType;
	}

	public byte getSubType()
	{
		return subType;
	}

	public Series2VInfo getSeries(int index)
	{
		return getSeriesImp(index);
	}

	public void addSeries(Series2VInfo series)
	{
		addSeriesImp((SeriesInfoImp)series);
	}
}
