package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.DoughnutType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Pie;

/**
 * A doughnut: a pie with a hole.
 */
class DoughnutTypeImp extends BaseChartType implements DoughnutType
{
	DoughnutTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 4;
	}

	/**
	 * Only the first series decides the hole of the whole chart; a hole set on a later series is
	 * never written.
	 */
	public Biff getChartType()
	{
		Pie pie = new Pie();
		// the hole of the first series, 50% when it sets none
		pie.donut = series.isEmpty() || !(series.get(0) instanceof PieSeriesImp) ? 50 : ((PieSeriesImp)series.get(0)).getPcDonut();
		return pie;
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
