package jet.export.excel.imp.xls.chartInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jet.export.excel.api.FillInfo;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.chart.LabelInfo;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.api.chart.Series3VInfo;
import jet.export.excel.imp.xls.ChartFont;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.LineStyleImp;
import jet.export.excel.imp.xls.chart.AttachedLabel;
import jet.export.excel.imp.xls.chart.Begin;
import jet.export.excel.imp.xls.chart.DataFormat1;
import jet.export.excel.imp.xls.chart.End;

/**
 * A series of a chart: its name, its values (categories and values, or x and y values and
 * sizes) written into the chart's own data sheet or read from cells of the workbook by
 * references, and the format of the whole series (point -1) and of single points.
 */
public class SeriesInfoImp implements Series1VInfo, Series3VInfo
{
	protected GlobalWorksheet worksheet;
	private String name;
	private String[] categories;
	private double[] values;
	private double[] values2;
	private double[] values3;
	private String categoriesRef;
	private String valueRef;
	private String value2Ref;
	private String value3Ref;
	private int categoriesCount;
	private int valueCount;
	private int value2Count;
	private int value3Count;
	/** the format of each point by its index, -1 for the whole series */
	protected Hashtable fills = new Hashtable();
	protected Hashtable borders = new Hashtable();
	protected Hashtable labels = new Hashtable();
	protected Hashtable formats = new Hashtable();
	protected Hashtable showValues = new Hashtable();

	public SeriesInfoImp(String name, GlobalWorksheet worksheet)
	{
		this.name = name;
		this.worksheet = worksheet;
	}

	public void setCategories(String[] categories)
	{
		this.categories = categories;
	}

	public String[] getCategories()
	{
		return categories;
	}

	/** the values; an empty one is kept as 0 */
	public void setValue(double[] values, boolean[] nulls)
	{
		this.values = values;
	}

	public double[] getValue()
	{
		return values;
	}

	public void set2VValue(double[] values, boolean[] nulls)
	{
		this.values2 = values;
	}

	public double[] get2DValue()
	{
		return values2;
	}

	public void set3VValue(double[] values, boolean[] nulls)
	{
		this.values3 = values;
	}

	public double[] get3VValue()
	{
		return values3;
	}

	public void setCategoriesRef(String ref, int count)
	{
		categoriesRef = ref;
		// The count is kept as given and used only when no literal categories are set.
		categoriesCount = count;
	}

	/** the values of a 1V series, or the x values of a 2V or 3V series */
	public void setValue(String ref, int count)
	{
		valueRef = ref;
		valueCount = count;
	}

	public void set2VValue(String ref, int count)
	{
		value2Ref = ref;
		value2Count = count;
	}

	public void set3VValue(String ref, int count)
	{
		value3Ref = ref;
		value3Count = count;
	}

	/** a series with y values is a 2V or 3V one, whose first values are x values */
	private boolean hasYValues()
	{
		// Decided by the second value set alone, given as an array or as a reference.
		return values2 != null || value2Ref != null;
	}

	public void setAreaInfo(int point, FillInfo fill)
	{
		put(fills, point, fill);
		// Colours are given to the worksheet when set, so their indexes exist when the records are
		// written.
		AreaInfo.addColors(worksheet, fill);
	}

	public void setBorderInfo(int point, LineStyle border)
	{
		put(borders, point, border);
		AreaInfo.addColors(worksheet, border);
	}

	public void setDataLabelInfo(int point, LabelInfo label)
	{
		put(labels, point, label);
	}

	public void setFormat(int point, String format)
	{
		put(formats, point, format);
	}

	public void setIsShowValue(int point, boolean show)
	{
		put(showValues, point, Boolean.valueOf(show));
	}

	private static void put(Hashtable table, int point, Object value)
	{
		// A null value removes the entry, so the point falls back to the series's format.
		if (value == null)
			table.remove(new Integer(point));
		else
			table.put(new Integer(point), value);
	}

	public String getSeriesName()
	{
		return name;
	}

	public String getSeriesNameRef()
	{
		return null;
	}

	/** the reference of the categories, or of the x values */
	public String getXValueRef()
	{
		// Without y values the categories are the x axis; with them the first value set is.
		return hasYValues() ? valueRef : categoriesRef;
	}

	/** the reference of the values, or of the y values */
	public String getYValueRef()
	{
		return hasYValues() ? value2Ref : valueRef;
	}

	/** the reference of the bubble sizes */
	public String getY1ValueRef()
	{
		return value3Ref;
	}

	public boolean hasRef()
	{
		return categoriesRef != null || valueRef != null || value2Ref != null || value3Ref != null;
	}

	/** the count of categories, or of x values */
	public short getXValueSize()
	{
		// A literal array wins over a reference count; counts above 32767 wrap when cast to short.
		if (hasYValues())
			return (short)(values != null ? values.length : valueCount);
		return (short)(categories != null ? categories.length : categoriesCount);
	}

	/** the count of values, or of y values */
	public short getYValueSize()
	{
		if (hasYValues())
			return (short)(values2 != null ? values2.length : value2Count);
		return (short)(values != null ? values.length : valueCount);
	}

	/** the count of bubble sizes */
	public short getY1ValueSize()
	{
		return (short)(values3 != null ? values3.length : value3Count);
	}

	/** whether the values of the point (or of the series, -1) are shown as labels */
	boolean isShowValue(int point)
	{
		Boolean show = (Boolean)showValues.get(new Integer(point));
		return show != null && show.booleanValue();
	}

	/**
	 * The DATAFORMAT blocks of the series, the series's own (point 0xFFFF) first, then one for
	 * every point with a format of its own: border, fill, the records the type adds, and the
	 * ATTACHEDLABEL when values are shown.
	 */
	public List getPatternRecords(int seriesIndex)
	{
		List list = new ArrayList();
		// The series's own block always comes first, even when nothing is set for it.
		appendFormat(list, -1, seriesIndex);
		List points = new ArrayList();
		collectPoints(points, fills);
		collectPoints(points, borders);
		collectPoints(points, showValues);
		// Only points with a fill, border or show-value entry get a block of their own.
		for (int i = 0; i < points.size(); i++)
			appendFormat(list, ((Integer)points.get(i)).intValue(), seriesIndex);
		return list;
	}

	private static void collectPoints(List points, Hashtable table)
	{
		java.util.Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			Integer key = (Integer)keys.nextElement();
			// Negative keys are skipped because -1 is written above; a point found in more tables
			// is added once.
			if (key.intValue() >= 0 && !points.contains(key))
				points.add(key);
		}
		// Sorting after each table leaves the final list in ascending point order.
		java.util.Collections.sort(points);
	}

	private void appendFormat(List list, int point, int seriesIndex)
	{
		Integer key = new Integer(point);
		// Point -1 is written as 0xFFFF; other points keep their index.
		list.add(new DataFormat1((short)(point < 0 ? 0xFFFF : point), (short)seriesIndex, (short)seriesIndex, (short)0));
		list.add(new Begin());
		// The shape must come first in the block, before the line and fill formats.
		appendShape(list);
		LineStyleImp border = (LineStyleImp)borders.get(key);
		if (border != null)
			list.add(AreaInfo.toLineFormat(border, worksheet));
		FillInfo fill = (FillInfo)fills.get(key);
		if (fill != null) {
			// A new AreaInfo per point, so fills of different points never mix.
			AreaInfo area = new AreaInfo(worksheet);
			area.setAreaInfo(fill);
			list.addAll(area.fillFormats());
		}
		appendTypeFormats(list, point);
		// With no flags no ATTACHEDLABEL is written.
		short labels = labelFlags(point);
		if (labels != 0)
			list.add(new AttachedLabel(labels));
		list.add(new End());
	}

	/** the shape of 3D bars, first in a DATAFORMAT block */
	protected void appendShape(List list)
	{
	}

	/** the records of the series's chart type inside a DATAFORMAT block (pie explosion, markers) */
	protected void appendTypeFormats(List list, int point)
	{
	}

	/** what the labels of the point show: 0x1 the value, and what the chart type adds */
	short labelFlags(int point)
	{
		return (short)(isShowValue(point) ? 0x1 : 0);
	}

	/** the font of the labels of the series, null for the default */
	ChartFont getLabelFont()
	{
		// Only the series-wide label (-1) decides the font; fonts set on single points are not
		// used here.
		LabelInfoImp label = (LabelInfoImp)labels.get(new Integer(-1));
		return label == null ? null : label.getFont();
	}
}
