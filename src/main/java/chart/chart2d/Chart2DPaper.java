package chart.chart2d;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import chart.ChartCoordinatePaper;
import chart.ChartPlatform;
import chart.ChartScrollBar;
import chart.axis.ChartAxis;
import chart.axis.ChartCategoryAxis;
import chart.axis.ChartNumericAxis;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartFillPattern;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartNumericAxisProperties;

/**
 * The 2D coordinate paper: a category axis along the bottom, the primary value axis on the left
 * and, when a data set is drawn on it, the secondary one on the right. Each value axis has its
 * layer; each data set of the platform's model becomes a graph of its type on its axis' layer.
 * init lays out the plot area and builds axes and graphs; locate lays out their shapes.
 */
public class Chart2DPaper extends ChartCoordinatePaper
{
	/** Room left for the value labels beside and the category labels below the plot area. */
	private static final int VALUE_LABEL_ROOM = 40;

	private static final int CATEGORY_LABEL_ROOM = 20;

	private static final int EDGE_ROOM = 10;

	/** The number of steps of a value axis. */
	private static final int VALUE_STEPS = 5;

	/**
	 * The primary types of bench, pie, radar, gauge, surface, scatter, bubble and stock charts
	 * (see ChartTypeInfo).
	 */
	private static final int BENCH = 1;

	private static final int PIE = 4;

	private static final int RADAR = 5;

	private static final int GAUGE = 6;

	private static final int SURFACE = 7;

	private static final int SCATTER = 8;

	private static final int BUBBLE = 9;

	private static final int STOCK = 10;

	ChartScrollBar scrollBar;

	private ChartCategoryAxis axisX1;

	private ChartNumericAxis axisY1;

	private ChartNumericAxis axisY2;

	private Chart2DLayer primLayer;

	private Chart2DLayer secLayer;

	private Vector graphs = new Vector();

	private Rectangle2D.Float area = new Rectangle2D.Float();

	public Chart2DPaper(ChartPlatform platform, ChartCoordinatePaperProperties properties)
	{
		super(platform, properties);
	}

	/** Whether only a window of the categories is shown (see setScrollBar). */
	/**
	 * Whether the categories sit on the tick marks (only lines are drawn) rather than in the
	 * middle of their units (bars, benches or stock bars are drawn too).
	 */
	public boolean isLineUnit()
	{
		ChartDataSetModel model = platform.getDataSetModel();
		List sets = model == null ? null : model.getChartDataSets();
		for (int i = 0; sets != null && i < sets.size(); i++)
		{
			int prim = ChartTypeInfo.getPrimType(((ChartDataSet) sets.get(i)).getDataSetInfo().getChartType());
			// Primary type 0 is drawn as bars (see createGraph); one bar, bench or stock set
			// centres every category. With no sets the axis is a line unit.
			if (prim == 0 || prim == BENCH || prim == STOCK)
				return false;
		}
		return true;
	}

	public boolean isScrollChart()
	{
		return scrollBar != null;
	}

	public ChartScrollBar getScrollbar()
	{
		return scrollBar;
	}

	public void setScrollBar(ChartScrollBar scrollBar)
	{
		this.scrollBar = scrollBar;
	}

	public ChartAxis getAxisX1()
	{
		return axisX1;
	}

	public ChartAxis getAxisY1()
	{
		return axisY1;
	}

	public ChartAxis getAxisY2()
	{
		return axisY2;
	}

	public Chart2DLayer getPrimaryLayer()
	{
		return primLayer;
	}

	public Chart2DLayer getSecondLayer()
	{
		return secLayer;
	}

	public List getGraphs()
	{
		return graphs;
	}

	/** Whether the graphs are drawn with depth: as the graph properties say. */
	protected boolean isDepth()
	{
		return properties.getGraphProperties().isUseDepth();
	}

	public void init()
	{
		ChartDataSetModel model = platform.getDataSetModel();
		List sets = model.getChartDataSets();
		boolean depth = isDepth();

		boolean hasSecond = false;
		// pies, radars and gauges have no axes of their own: the axes are shown only beside other
		// graphs; bench graphs turn them, the categories up the left and the values along the bottom
		boolean axes = sets.isEmpty();
		boolean bench = false;
		for (int i = 0; i < sets.size(); i++)
		{
			ChartDataSet set = (ChartDataSet) sets.get(i);
			// A set on axis 1 creates the secondary layer and axis, and takes label room on the
			// right in place of the edge room.
			if (set.getDataSetInfo().getAxisInfo() == 1)
				hasSecond = true;
			int prim = ChartTypeInfo.getPrimType(set.getDataSetInfo().getChartType());
			if (prim != PIE && prim != RADAR && prim != GAUGE)
				axes = true;
			if (prim == BENCH)
				bench = true;
		}

		// The area must be set before the layers are made, because createLayer copies it into each
		// layer.
		area = new Rectangle2D.Float(bounds.x + properties.getLeftMargin() + VALUE_LABEL_ROOM,
				bounds.y + properties.getTopMargin() + EDGE_ROOM, 0, 0);
		area.width = bounds.x + bounds.width - properties.getRightMargin()
				- (hasSecond ? VALUE_LABEL_ROOM : EDGE_ROOM) - area.x;
		area.height = bounds.y + bounds.height - properties.getBottomMargin() - CATEGORY_LABEL_ROOM - area.y;
		// Margins larger than the bounds would give negative sizes, so these are held at 0.
		if (area.width < 0)
			area.width = 0;
		if (area.height < 0)
			area.height = 0;

		// Layers come before the graphs because a graph's init may read its layer's range (the
		// gauge does).
		primLayer = createLayer(sets, 0, properties.getAxisYProperties(), depth);
		secLayer = hasSecond ? createLayer(sets, 1, properties.getAxisY2Properties(), depth) : null;

		graphs = new Vector();
		for (int i = 0; i < sets.size(); i++)
		{
			ChartDataSet set = (ChartDataSet) sets.get(i);
			Chart2DLayer layer = set.getDataSetInfo().getAxisInfo() == 1 ? secLayer : primLayer;
			Graph2D graph = createGraph(set, layer);
			// Types that createGraph does not draw give null and are left out.
			if (graph != null)
			{
				graph.init();
				graphs.add(graph);
			}
		}

		// This is the same window as Graph2D.init, so the labels match the items drawn. E.g. start
		// 8 with a window of 5 over 10 categories gives 2 names.
		int first = isScrollChart() ? scrollBar.showScrollLabelStart() : 0;
		int count = isScrollChart() ? Math.max(0, Math.min(scrollBar.showScrollLabelCount(),
				model.getCategoryCount() - first)) : model.getCategoryCount();
		String[] names = new String[count];
		for (int i = 0; i < count; i++)
		{
			names[i] = model.getFilteredCategoryName(first + i);
			if (names[i] == null)
				names[i] = "";
		}
		axisX1 = new ChartCategoryAxis(properties.getAxisXProperties());
		boolean lineUnit = isLineUnit();
		axisX1.setLineUnit(lineUnit);
		axisX1.setLabels(names);
		float length = bench ? area.height : area.width;
		float[][] ticks = new float[count][2];
		for (int i = 0; i < count; i++)
		{
			float at;
			// Centred units: 4 categories on 200 give 25, 75, 125 and 175. A line unit gives 0,
			// 66.7, 133.3 and 200; a lone category sits in the middle.
			if (!lineUnit)
				at = (i + 0.5f) * length / count;
			else
				at = count > 1 ? i * length / (count - 1) : length / 2;
			ticks[i] = bench ? new float[] { area.x, area.y + area.height - at }
					: new float[] { area.x + at, area.y + area.height };
		}
		float[] end = bench ? new float[] { area.x, area.y } : new float[] { area.x + area.width, area.y + area.height };
		// The unit is a category's width, the gap between ticks on a line unit, or the whole
		// length for one or no category.
		placeAxis(axisX1, axes && properties.isShowAxisX(), bench ? ChartAxis.POSITION_LEFT : ChartAxis.POSITION_BOTTOM,
				new float[][] { { area.x, area.y + area.height }, end }, ticks, !lineUnit && count > 0 ? (int) (length / count)
						: (count > 1 ? (int) (length / (count - 1)) : (int) length));

		axisY1 = createValueAxis(properties.getAxisYProperties(), primLayer, bench ? area.y + area.height : area.x,
				bench, axes && properties.isShowAxisY(), bench ? ChartAxis.POSITION_BOTTOM : ChartAxis.POSITION_LEFT);
		axisY2 = secLayer == null ? null : createValueAxis(properties.getAxisY2Properties(), secLayer,
				bench ? area.y : area.x + area.width, bench, axes && properties.isShowAxisY2(),
				bench ? ChartAxis.POSITION_TOP : ChartAxis.POSITION_RIGHT);
	}

	/**
	 * The layer of a value axis: the axis' own minimum and maximum where set, else a range
	 * around 0 and the values of the data sets on it (their sums for stacked types), in
	 * round steps. Percent types of bars, benches, lines and areas run to 1 (and from -1 where a
	 * value is negative).
	 */
	private Chart2DLayer createLayer(List sets, int axis, ChartNumericAxisProperties axisProps, boolean depth)
	{
		double min = 0;
		double max = 0;
		boolean percent = false;
		for (int i = 0; i < sets.size(); i++)
		{
			ChartDataSet set = (ChartDataSet) sets.get(i);
			if (set.getDataSetInfo().getAxisInfo() != axis)
				continue;
			int prim = ChartTypeInfo.getPrimType(set.getDataSetInfo().getChartType());
			if (ChartTypeInfo.getSubType(set.getDataSetInfo().getChartType()) == ChartTypeInfo.SUB_512 && prim <= 3)
			{
				percent = true;
				// The percent range takes -1 as its bottom once any set on the axis has a negative
				// value.
				min = Math.min(min, set.getMinValue() < 0 ? -1 : 0);
				max = 1;
			}
			else if (ChartTypeInfo.getSubType(set.getDataSetInfo().getChartType()) == ChartTypeInfo.SUB_256
					&& (prim <= 3 || prim == SCATTER) && set instanceof Chart1DDataSet)
			{
				// stacked: from the sum of a category's negative values to that of its positive
				// ones, which hold every running sum
				Chart1DDataSet d = (Chart1DDataSet) set;
				for (int j = 0; j < d.getCategorySize(); j++)
				{
					double up = 0;
					double down = 0;
					for (int s = 0; s < d.getSeriesSize(); s++)
					{
						Number n = d.getValue(s, j);
						if (n != null && n.doubleValue() > 0)
							up += n.doubleValue();
						else if (n != null)
							down += n.doubleValue();
					}
					// E.g. values 3, -2 and 4 in one category give up 7 and down -2.
					min = Math.min(min, down);
					max = Math.max(max, up);
				}
			}
			else
			{
				min = Math.min(min, set.getMinValue());
				max = Math.max(max, set.getMaxValue());
			}
		}
		if (!percent)
		{
			// This happens only when every value is 0, and the range becomes 0 to 1. Since min and
			// max start at 0, the range always includes 0.
			if (max <= min)
				max = min + 1;
			// The range is rounded out to whole steps: 0 to 37 takes step niceStep(7.4) = 10 and
			// becomes 0 to 40; -3 to 12 takes step 5 and becomes -5 to 15.
			double step = niceStep((max - min) / VALUE_STEPS);
			min = Math.floor(min / step) * step;
			max = Math.ceil(max / step) * step;
		}
		// The axis' own bounds are applied after rounding and are used as given.
		if (axisProps != null && axisProps.getMinValue() != null)
			min = axisProps.getMinValue().doubleValue();
		if (axisProps != null && axisProps.getMaxValue() != null)
			max = axisProps.getMaxValue().doubleValue();
		Chart2DLayer layer = new Chart2DLayer(min, max, depth);
		layer.setArea(area);
		return layer;
	}

	/** The 1, 2 or 5 times a power of ten at or above the raw step. */
	static double niceStep(double raw)
	{
		if (raw <= 0)
			return 1;
		double base = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / base;
		// E.g. 7.4 gives 10, 3 gives 5, 0.3 gives 0.5 and 150 gives 200.
		return (f <= 1 ? 1 : (f <= 2 ? 2 : (f <= 5 ? 5 : 10))) * base;
	}

	/**
	 * Bar and bench types give bar graphs (laid along the other axis for benches); line, area and
	 * surface types give line graphs (which fill their areas for area and surface types): percent
	 * lines for the percent sub type, else lines of the values (stacked for the stack sub type,
	 * see Graph2DLine.value). Pie, radar, gauge and stock types give their graphs, scatter and
	 * bubble types scatter graphs. Other types are not drawn.
	 */
	private Graph2D createGraph(ChartDataSet set, Chart2DLayer layer)
	{
		int type = set.getDataSetInfo().getChartType();
		int prim = ChartTypeInfo.getPrimType(type);
		if (!(set instanceof Chart1DDataSet))
			return null;
		if (prim == 0 || prim == BENCH)
			return new Graph2DBar(set, this, layer);
		if (prim == PIE)
			return new Graph2DPie(set, this, layer);
		if (prim == RADAR)
			return new Graph2DRadar(set, this, layer);
		if (prim == GAUGE)
			return new Graph2DGauge(set, this, layer);
		if (prim == SCATTER || prim == BUBBLE)
			return new Graph2DScatter(set, this, layer);
		if (prim == STOCK)
			return new Graph2DStock(set, this, layer);
		if (prim != 2 && prim != 3 && prim != SURFACE)
			return null;
		if (ChartTypeInfo.getSubType(type) == ChartTypeInfo.SUB_512)
			return new Graph2DLineP(set, this, layer);
		return new Graph2DLineSt(set, this, layer);
	}

	/** A value axis up the plot area at x = at, or across it at y = at for bench graphs. */
	private ChartNumericAxis createValueAxis(ChartNumericAxisProperties props, Chart2DLayer layer, float at,
			boolean bench, boolean show, int position)
	{
		ChartNumericAxis axis = new ChartNumericAxis(props);
		// the round step where it divides the range, else VALUE_STEPS even steps
		double range = layer.getMaxValue() - layer.getMinValue();
		double step = niceStep(range / VALUE_STEPS);
		// E.g. a range of 40 takes 4 steps of 10; 0 to 37 takes 5 steps of 7.4, since 10 does not
		// divide it. A range of 0 gives 5 steps of 0, so steps is never below 1.
		int steps = (int) Math.round(range / step);
		if (steps < 1 || Math.abs(steps * step - range) > step * 1e-6)
		{
			steps = VALUE_STEPS;
			step = range / VALUE_STEPS;
		}
		float length = bench ? area.width : area.height;
		String[] labels = new String[steps + 1];
		float[][] ticks = new float[steps + 1][2];
		for (int i = 0; i <= steps; i++)
		{
			double v = layer.getMinValue() + i * step;
			// Whole values print without a fraction: 20 as "20", 7.4 as "7.4".
			labels[i] = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf((float) v);
			ticks[i] = bench ? new float[] { area.x + i * length / steps, at }
					: new float[] { at, area.y + area.height - i * length / steps };
		}
		axis.setLabels(labels);
		placeAxis(axis, show, position, bench ? new float[][] { { area.x, at }, { area.x + area.width, at } }
				: new float[][] { { at, area.y + area.height }, { at, area.y } }, ticks, (int) (length / steps));
		return axis;
	}

	private void placeAxis(ChartAxis axis, boolean show, int position, float[][] line, float[][] ticks, int unit)
	{
		axis.setShow(show);
		axis.setAxisPoint(line);
		axis.setMajorTickMarkPoint(ticks);
		axis.setLabelPoint(ticks);
		axis.setUnitWidth(unit);
		axis.init();
		// The line is set again after init, so the axis ends with this line.
		axis.setAxisPoint(line);
		axis.setAxisPosition(show ? position : ChartAxis.POSITION_NONE);
	}

	public void locate()
	{
		for (int i = 0; i < graphs.size(); i++)
			((Graph2D) graphs.get(i)).locate();
	}

	/** The background of the plot area, the graphs, then the axes over them. */
	public void paint(Graphics2D g2d)
	{
		ChartFillPattern fill = properties.getBackground().getFillPattern();
		// Without a fill or a paint, the background is left unpainted.
		Paint p = fill == null ? null : fill.getPaint(area);
		if (p != null)
		{
			Paint old = g2d.getPaint();
			g2d.setPaint(p);
			g2d.fill(area);
			g2d.setPaint(old);
		}
		for (int i = 0; i < graphs.size(); i++)
			((Graph2D) graphs.get(i)).paint(g2d);
		// Axes are drawn last so they sit over the graphs; axisY2 is null without a secondary
		// layer.
		ChartAxis[] axes = { axisX1, axisY1, axisY2 };
		for (int i = 0; i < axes.length; i++)
			if (axes[i] != null && axes[i].isShow())
				axes[i].paint(g2d);
	}

	/** The series and item at the point, of the top graph that has one there. */
	public int[] search(int x, int y)
	{
		// Later graphs paint over earlier ones, so they are tested first.
		for (int i = graphs.size() - 1; i >= 0; i--)
		{
			int[] hit = ((Graph2D) graphs.get(i)).search(x, y);
			if (hit != null)
				return hit;
		}
		return null;
	}

	public Shape getShapeBySeries(int nSeriesIdx)
	{
		return graphs.isEmpty() ? null : ((Graph2D) graphs.get(0)).getShapeBySeries(nSeriesIdx);
	}

	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx)
	{
		return graphs.isEmpty() ? null : ((Graph2D) graphs.get(0)).getShapeByItem(nSeriesIdx, nItemIdx);
	}
}
