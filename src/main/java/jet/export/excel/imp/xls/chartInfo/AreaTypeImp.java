/*
 * Describes a flat area chart type with type number 10. The sub type set here decides the stacking
 * bits of the AREA record that each getChartType call builds anew.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.AreaType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Area;

/**
 * Areas, plain (sub type 2), stacked (6) or stacked to 100% (7).
 */
class AreaTypeImp extends BaseChartType implements AreaType
{
	private byte subType = 2;

	AreaTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 10;
	}

	public Biff getChartType()
	{
		Area area = new Area();
		// Sub type 6 (stacked) sets 0x1; 7 also sets 0x2, so it gives 0x3.
		area.options = BarRecords.stackOptions(subType);
		return area;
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
		// Throws ClassCastException for a series of another implementation.
		addSeriesImp((SeriesInfoImp)series);
	}
}
