package jet.export.excel.imp.xlsx.chart;

import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.api.chart.ComboChartInfo;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chartInfo.XlsChartFactory;

/**
 * The chart factory of an xlsx workbook. The parts of a chart (types, series, axes, titles,
 * fills) are kept in the chart model of the BIFF writer, over a global sheet of their own; the
 * xlsx format makes no chart of them, so a chart is put on the sheet as its picture.
 */
public class XlsxChartFactory extends XlsChartFactory
{
	public XlsxChartFactory()
	{
		super(new GlobalWorksheet());
	}

	/** none: the chart goes on the sheet as its picture */
	public ChartInfo createSingleChart(TypeInfo type)
	{
		return null;
	}

	/** none: the chart goes on the sheet as its picture */
	public ComboChartInfo createComboChart(TypeInfo type, boolean primary)
	{
		return null;
	}
}
