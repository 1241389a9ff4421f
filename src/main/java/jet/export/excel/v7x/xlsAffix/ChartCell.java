package jet.export.excel.v7x.xlsAffix;

import jet.datastream.DSChartPlatform;

/**
 * A chart met while the records are written: the index of its report, the count that tells it
 * from other charts of the same template, page and place, and the chart.
 */
public class ChartCell {
	public int comNum;
	public int chartIndex;
	public DSChartPlatform cell;

	/**
	 * The fields are public and set only here; the chart is held, not copied.
	 */
	public ChartCell(int comNum, int chartIndex, DSChartPlatform cell) {
		this.comNum = comNum;
		this.chartIndex = chartIndex;
		this.cell = cell;
	}
}
