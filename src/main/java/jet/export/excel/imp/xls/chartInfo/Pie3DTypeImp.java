/*
 * Describes a 3D pie chart: a bare PIE record with no doughnut hole set here, unlike
 * DoughnutTypeImp. The view, wall and floor are kept by Type3D, which forbids combining it with
 * another type.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.Pie3DType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Pie;

/**
 * A pie drawn in 3D.
 */
class Pie3DTypeImp extends Type3D implements Pie3DType
{
	Pie3DTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 2;
	}

	public Biff getChartType()
	{
		return new Pie();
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
