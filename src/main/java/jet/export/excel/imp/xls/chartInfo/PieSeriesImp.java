package jet.export.excel.imp.xls.chartInfo;

import java.util.Hashtable;
import java.util.List;

import jet.export.excel.api.chart.DoughnutTypeSeriesInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.PieFormat;

/**
 * A series of a pie or doughnut: the slices pulled out, the labels showing categories and
 * percents, and the hole of a doughnut.
 */
class PieSeriesImp extends SeriesInfoImp implements DoughnutTypeSeriesInfo
{
	private Hashtable showCats = new Hashtable();
	private Hashtable showPercents = new Hashtable();
	private Hashtable explosions = new Hashtable();
	private short pcDonut = 50;

	PieSeriesImp(String name, GlobalWorksheet worksheet)
	{
		super(name, worksheet);
	}

	public void setIsShowCat(int point, boolean show)
	{
		// False is stored too, so a later false overrides an earlier true for that point.
		showCats.put(new Integer(point), Boolean.valueOf(show));
	}

	public void setIsShowPercent(int point, boolean show)
	{
		showPercents.put(new Integer(point), Boolean.valueOf(show));
	}

	public void setExplodedPercent(int point, short percent)
	{
		// A point only gets a PIEFORMAT when a percent was set for it.
		explosions.put(new Integer(point), new Short(percent));
	}

	public void setPcDonut(short percent)
	{
		pcDonut = percent;
	}

	short getPcDonut()
	{
		return pcDonut;
	}

	/** the value (0x1), the percent (0x2) and the category (0x10) */
	short labelFlags(int point)
	{
		Integer key = new Integer(point);
		// The flags add up: value and percent shown give 0x3, value, percent and category 0x13.
		short flags = super.labelFlags(point);
		if (Boolean.TRUE.equals(showPercents.get(key)))
			flags |= 0x2;
		if (Boolean.TRUE.equals(showCats.get(key)))
			flags |= 0x10;
		return flags;
	}

	protected void appendTypeFormats(List list, int point)
	{
		// Points without an explosion get no PIEFORMAT at all.
		Short percent = (Short)explosions.get(new Integer(point));
		if (percent != null)
			list.add(new PieFormat(percent.shortValue()));
	}
}
