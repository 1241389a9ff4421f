package jet.export.excel.imp.xlsx.chart;

import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.api.chart.ComboChartInfo;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chartInfo.XlsChartFactory;

/**
 * The chart factory of an xlsx workbook. The parts of a chart (types, series, axes, titles,
 * fills) are kept in the chart model of the BIFF writer, over a global sheet of their own; a chart
 * of bars, lines, areas or a pie is written as an xlsx chart of them (XlsxChart), a chart of
 * another type goes on the sheet as its picture.
 */
public class XlsxChartFactory extends XlsChartFactory
{
	public XlsxChartFactory()
	{
		// The BIFF chart model is built over a global sheet, and this one belongs to the factory
		// alone.
		super(new GlobalWorksheet());
	}

	/** null for a type the xlsx chart does not write: the chart goes on the sheet as its picture */
	public ChartInfo createSingleChart(TypeInfo type)
	{
		// alone is true, so a single chart may be a pie.
		return XlsxChart.writes(type, true) ? new XlsxChart(type, true) : null;
	}

	/** null for a type the xlsx chart does not write: the chart goes on the sheet as its picture */
	public ComboChartInfo createComboChart(TypeInfo type, boolean primary)
	{
		// A pie is refused in a combo chart, so null is returned for it.
		return XlsxChart.writes(type, false) ? new XlsxChart(type, primary) : null;
	}
}
