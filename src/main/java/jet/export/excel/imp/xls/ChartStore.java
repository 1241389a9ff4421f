package jet.export.excel.imp.xls;

import jet.export.excel.imp.xls.chartInfo.ChartInfoImp;

/**
 * A chart waiting to be written, with the place it goes.
 */
class ChartStore
{
	/**
	 * Both references are kept as given; the getters return the same objects.
	 */
	private ChartInfoImp chartInfo;
	private LocInfoImp locInfo;

	ChartStore(ChartInfoImp chartInfo, LocInfoImp locInfo)
	{
		this.chartInfo = chartInfo;
		this.locInfo = locInfo;
	}

	ChartInfoImp getChartInfo()
	{
		return chartInfo;
	}

	LocInfoImp getLocInfo()
	{
		return locInfo;
	}
}
