/*
 * A series shared by line, radar and scatter charts. It fills SeriesInfoImp's per-point hook with
 * a SERFORMAT for smoothing and a MARKERFORMAT for each marked point, keyed by point index with -1
 * for the whole series.
 */
package jet.export.excel.imp.xls.chartInfo;

import java.util.Hashtable;
import java.util.List;

import jet.export.excel.api.chart.LineTypeSeriesInfo;
import jet.export.excel.api.chart.MarkInfo;
import jet.export.excel.api.chart.RadarTypeSeriesInfo;
import jet.export.excel.api.chart.ScatterTypeSeriesInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.SerFormat;

/**
 * A series of a line, radar or scatter chart: the markers of its points and whether its line
 * is smoothed.
 */
class MarkSeriesImp extends SeriesInfoImp implements LineTypeSeriesInfo, RadarTypeSeriesInfo, ScatterTypeSeriesInfo
{
	private Hashtable marks = new Hashtable();
	private boolean smoothed;

	MarkSeriesImp(String name, GlobalWorksheet worksheet)
	{
		super(name, worksheet);
	}

	public void setLineMarkInfo(int point, MarkInfo mark)
	{
		if (mark == null)
			marks.remove(new Integer(point));
		else
			marks.put(new Integer(point), mark);
	}

	public void setIsSmoothed(boolean smoothed)
	{
		this.smoothed = smoothed;
	}

	protected void appendTypeFormats(List list, int point)
	{
		// Smoothing belongs to the series, so SERFORMAT goes only into the series's own block
		// (point -1), never into a single point's block.
		if (point < 0 && smoothed) {
			SerFormat format = new SerFormat();
			format.options = 0x1;
			list.add(format);
		}
		// Integer keys compare by value, so a fresh Integer finds the mark stored for the same
		// point.
		MarkInfoImp mark = (MarkInfoImp)marks.get(new Integer(point));
		if (mark != null)
			list.add(mark.toRecord());
	}
}
