/*
 * Describes a radar chart with two switches, fill and category labels, which go into a new RADAR
 * record on every getChartType call.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.RadarType;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Radar;

/**
 * A radar, filled or not, with or without its category labels.
 */
class RadarTypeImp extends BaseChartType implements RadarType
{
	private boolean filled;
	/**
	 * Category labels are shown unless switched off, which gives options 1 by default.
	 */
	private boolean showCategoryLabel = true;

	RadarTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 12;
	}

	public Biff getChartType()
	{
		Radar radar = new Radar();
		radar.setIsFilled(filled);
		// Options is 1 with category labels and 0 without; the fill flag goes through the record's
		// own setter instead.
		radar.options = (short)(showCategoryLabel ? 1 : 0);
		return radar;
	}

	public void setIsFilled(boolean filled)
	{
		this.filled = filled;
	}

	public boolean getIsFilled()
	{
		return filled;
	}

	public void setIsShowCategoryLabel(boolean show)
	{
		showCategoryLabel = show;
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
