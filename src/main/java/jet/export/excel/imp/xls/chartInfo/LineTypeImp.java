/*
 * Describes a plain 2D line chart whose only setting is the sub type, which becomes the LINE
 * record's options each time getChartType runs.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.LineType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Line;

/**
 * Lines, plain (sub type 2), stacked (6) or stacked to 100% (7).
 */
class LineTypeImp extends BaseChartType implements LineType
{
	private byte subType = 2;

	LineTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 7;
	}

	public Biff getChartType()
	{
		Line line = new Line();
		// The options are recomputed from the current sub type on each call, so a record built
		// earlier keeps the sub type it was built with.
		line.options = BarRecords.stackOptions(subType);
		return line;
	}

	public void setSubType(byte subType)
	{
		this.subType = subType;
	}

	public byte getSubType()
	{
		return subType;
	}

	public Series1VInfo getSeries(int index)
	{
		return getSeriesImp(index);
	}

	public void addSeries(Series1VInfo series)
	{
		addSeriesImp((SeriesInfoImp)series);
	}
}
