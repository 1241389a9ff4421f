/*
 * Describes a 3D line chart: a LINE record inside the view, wall, floor and series axis that
 * Type3D keeps. As a Type3D it cannot be combined with another type.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.Line3DType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Line;

/**
 * 3D lines.
 */
class Line3DTypeImp extends Type3D implements Line3DType
{
	Line3DTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 8;
	}

	public Biff getChartType()
	{
		return new Line();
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
