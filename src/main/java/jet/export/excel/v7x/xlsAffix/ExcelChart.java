package jet.export.excel.v7x.xlsAffix;

import java.awt.Image;

import jet.datastream.DSChartPlatform;
import jet.export.excel.api.chart.ChartInfo;

/**
 * Turns a chart of the report into a chart of the workbook, or, when it can not, into a
 * picture of the chart.
 */
public interface ExcelChart {

	void createChartInfo(DSChartPlatform platform);

	/** the chart made, null after an error */
	ChartInfo getChartInfo();

	/**
	 * When true, getChartInfo gives null and the chart goes into the sheet as getErrorImage
	 * instead.
	 */
	boolean isError();

	/** the picture of the chart when it could not be made */
	Image getErrorImage();
}
