/*
 * Describes a 3D bar or column chart type, number 6. The horizontal flag fixed at construction and
 * the sub type both feed the BAR record that getChartType builds through BarRecords.bar.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.BarColumn3DType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;

/**
 * 3D bars or columns, side by side (sub type 2), stacked (6) or stacked to 100% (7).
 */
class BarColumn3DTypeImp extends Type3D implements BarColumn3DType
{
	private boolean horizontal;
	private byte subType = 2;

	BarColumn3DTypeImp(GlobalWorksheet worksheet, boolean horizontal)
	{
		super(worksheet);
		this.horizontal = horizontal;
	}

	public byte getType()
	{
		return 6;
	}

	public Biff getChartType()
	{
		// Horizontal bars with sub type 7 give options 0x1 | 0x3 << 1 = 0x7.
		return BarRecords.bar(horizontal, subType);
	}

	public void setSubType(byte subType)
	{
		this.subType = subType;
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
