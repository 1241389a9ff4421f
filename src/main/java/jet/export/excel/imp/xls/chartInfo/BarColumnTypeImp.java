/*
 * Describes a flat bar or column chart type, number 5, whose direction is fixed at construction
 * and whose sub type can be read back. Both go into the BAR record that getChartType builds.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.BarColumnType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;

/**
 * Bars or columns side by side (sub type 2), stacked (6) or stacked to 100% (7).
 */
class BarColumnTypeImp extends BaseChartType implements BarColumnType
{
	private boolean horizontal;
	private byte subType = 2;

	BarColumnTypeImp(GlobalWorksheet worksheet, boolean horizontal)
	{
		super(worksheet);
		this.horizontal = horizontal;
	}

	public byte getType()
	{
		return 5;
	}

	public Biff getChartType()
	{
		// Columns with sub type 6 get options 0x2 and overlap -100, so stacked bars overlap fully.
		return BarRecords.bar(horizontal, subType);
	}

	public void setSubType(byte subType)
	{
		this.subType = subType;
	}

	public byte getSubType()
	{
		return subType;
	}

	public boolean isHorizontal()
	{
		return horizontal;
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
