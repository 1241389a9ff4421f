package jet.export.excel.imp.xls.chartInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jet.export.excel.api.chart.Series1VType;
import jet.export.excel.api.chart.Series2VType;
import jet.export.excel.api.chart.Series3VType;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.ChartFont;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Ai;
import jet.export.excel.imp.xls.chart.Begin;
import jet.export.excel.imp.xls.chart.End;
import jet.export.excel.imp.xls.chart.Fontx;
import jet.export.excel.imp.xls.chart.ObjectLink;
import jet.export.excel.imp.xls.chart.Pos;
import jet.export.excel.imp.xls.chart.Text;

/**
 * What every chart type has: its series, its record (BAR, LINE, PIE, ...), whether its
 * colours vary by point, and the TEXT blocks of the data labels it shows. A type is 1V, 2V or
 * 3V by the kind of its series.
 */
public abstract class BaseChartType implements TypeInfo
{
	protected GlobalWorksheet worksheet;
	protected List series = new ArrayList();
	/** the count of the series of all types of the chart */
	protected int totalSeries;
	protected boolean varyColor;

	protected BaseChartType(GlobalWorksheet worksheet)
	{
		this.worksheet = worksheet;
	}

	/** the type number: 1 pie, 2 3D pie, 4 doughnut, 5 to 8 bar, column and line ... */
	public abstract byte getType();

	/** the record of the type, written in its chart group */
	public abstract Biff getChartType();

	protected void addSeriesImp(SeriesInfoImp info)
	{
		series.add(info);
	}

	public int getSeriesNum()
	{
		return series.size();
	}

	public SeriesInfoImp getSeriesImp(int index)
	{
		return (SeriesInfoImp)series.get(index);
	}

	public boolean is1VSeriesChartType()
	{
		return this instanceof Series1VType;
	}

	public boolean is2VSeriesChartType()
	{
		return this instanceof Series2VType && !(this instanceof Series3VType);
	}

	public boolean is3VSeriesChartType()
	{
		return this instanceof Series3VType;
	}

	public boolean is3D()
	{
		return false;
	}

	/** the options of the chart group: 1 when the colours vary by point */
	public short getColorFormat()
	{
		return (short)(varyColor ? 1 : 0);
	}

	public void setVaryColor(boolean varyColor)
	{
		this.varyColor = varyColor;
	}

	/** whether the type can share a chart with another */
	boolean combinable()
	{
		return true;
	}

	/** gets the type ready before its records are taken */
	void prepare()
	{
	}

	/** tells the type the count of the series of the whole chart */
	void setTotalSeries(int totalSeries)
	{
		this.totalSeries = totalSeries;
	}

	/**
	 * The TEXT block of the labels of every series that shows labels, in the series's label font,
	 * linked to the series (OBJECTLINK 4, every point).
	 */
	List labelTexts()
	{
		List list = new ArrayList();
		for (int i = 0; i < series.size(); i++) {
			SeriesInfoImp info = getSeriesImp(i);
			if (info.labelFlags(-1) == 0)
				continue;
			Text text = new Text((byte)2, (byte)2, (short)1, 0, 0, 0, 0, 0, (short)0x00B1, (short)0x4D, (short)0, (short)0);
			ChartFont font = info.getLabelFont();
			if (font != null) {
				text.colorIndex = font.getColor();
				text.setAutoColor(false);
			}
			list.add(text);
			list.add(new Begin());
			list.add(new Pos((short)2, (short)2, 0, 0, 0, 0));
			if (font != null) {
				font.readyWrite();
				list.add(new Fontx((short)worksheet.getFontIndex(font)));
			}
			try {
				list.add(new Ai((byte)0, (byte)1, (short)0, (short)0, null));
			} catch (IOException e) {
			}
			list.add(new ObjectLink((short)4, (short)i, (short)0xFFFF));
			list.add(new End());
		}
		return list;
	}
}
