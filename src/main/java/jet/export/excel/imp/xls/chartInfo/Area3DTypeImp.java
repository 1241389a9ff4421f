/*
 * Describes a 3D area chart type: getType reports 11, and getChartType builds a new AREA record
 * whose stacking options come from the sub type.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.Area3DType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Area;

/**
 * 3D areas, plain (sub type 2), stacked (6) or stacked to 100% (7).
 */
class Area3DTypeImp extends Type3D implements Area3DType
{
	private byte subType = 2;

	Area3DTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 11;
	}

	public Biff getChartType()
	{
		Area area = new Area();
		// Sub type 2 gives 0, 6 gives 0x1 and 7 gives 0x3.
		area.options = BarRecords.stackOptions(subType);
		return area;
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
		// A series that was not built as a SeriesInfoImp fails this cast.
		addSeriesImp((SeriesInfoImp)series);
	}
}
