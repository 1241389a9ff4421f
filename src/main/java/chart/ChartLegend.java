/*
 * Builds and draws a chart legend from the platform's data set model. locate must run before
 * paint, search or getShapeBySeries: it rebuilds the entry list and, index for index with it, the
 * icon squares, measured labels and label start points those methods read. Before any locate they
 * are all empty, so only the background and border are painted. Each entry keeps its running index
 * among all series of all data sets, so its icon gets the same platform pattern as that series.
 */
package chart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import chart.data.ChartDataSet;
import chart.data.ChartDataSetModel;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartTextStyle;
import chart.properties.ChartLegendProperties;

/**
 * The legend of a chart: one entry per series of each data set of the platform's model, an
 * icon in the series' pattern and its legend name (as the legend filter shows it), one entry
 * under the other, in reverse order where the properties say so.
 */
public class ChartLegend extends ChartObject
{
	private ChartPlatform platform;

	private ChartLegendProperties properties;

	private Rectangle bounds = new Rectangle();

	/**
	 * The entries, each {data set index, series index, label, index among all series (its
	 * pattern)}, in painting order.
	 */
	private List entries = new ArrayList();

	/**
	 * Parallel to entries and rebuilt by locate: the icon squares, the labels and each label's
	 * baseline start {x, y}. paint and search walk them by the same index.
	 */
	private Rectangle2D[] iconShapes = new Rectangle2D[0];

	private ChartLabelBase[] labels = new ChartLabelBase[0];

	private float[][] labelPoints = new float[0][];

	public ChartLegend(ChartPlatform platform, ChartLegendProperties properties)
	{
		this.platform = platform;
		this.properties = properties;
	}

	public ChartLegendProperties getProperties()
	{
		return properties;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds(Rectangle bounds)
	{
		this.bounds = bounds == null ? new Rectangle() : new Rectangle(bounds);
	}

	/** The number of entries found by the last locate. */
	public int getEntryCount()
	{
		return entries.size();
	}

	public String getEntryLabel(int index)
	{
		return (String) ((Object[]) entries.get(index))[2];
	}

	public void locate()
	{
		entries = new ArrayList();
		ChartDataSetModel model = platform.getDataSetModel();
		List sets = model == null ? new ArrayList() : model.getChartDataSets();
		// n counts series across all data sets, so the first series of a second set continues
		// after the last one of the first set. It becomes the entry's pattern index.
		int n = 0;
		for (int d = 0; d < sets.size(); d++)
		{
			List names = ((ChartDataSet) sets.get(d)).getFilterLegendSeriesLabels();
			for (int s = 0; s < names.size(); s++, n++)
			{
				String name = names.get(s) == null ? "" : names.get(s).toString();
				if (properties.getLegendFilter() != null)
				{
					String f = properties.getLegendFilter().filter(name, n);
					// When the filter returns null, the unfiltered name is kept.
					if (f != null)
						name = f;
				}
				Object[] entry = { new Integer(d), new Integer(s), name, new Integer(n) };
				// Inserting at the front lists the last series of the last data set first; its
				// pattern index does not change.
				if (properties.isReverseLabels())
					entries.add(0, entry);
				else
					entries.add(entry);
			}
		}
		ChartTextStyle style = properties.getLabelStyle().getTextStyle();
		float lineHeight = (float) style.getWordWrapFristLineHeight();
		float icon = lineHeight * 0.8f;
		// Example: a first-line height of 20 gives 16-pixel icons placed 2 below the row top. With
		// the default gap of 4, the label starts 20 right of the icon's left edge, with its
		// baseline 16 below the row top.
		float gap = properties.getLabelStyle().getIconTextGap() > 0 ? properties.getLabelStyle().getIconTextGap() : 4;
		float x = bounds.x + properties.getLeftMargin();
		float y = bounds.y + properties.getTopMargin();
		iconShapes = new Rectangle2D[entries.size()];
		labels = new ChartLabelBase[entries.size()];
		labelPoints = new float[entries.size()][];
		for (int i = 0; i < entries.size(); i++)
		{
			labels[i] = new ChartLabelBase(getEntryLabel(i), style);
			// A label that wraps to more than one line pushes the next row down by its full
			// height, plus the vertical spacing.
			float h = Math.max(lineHeight, (float) labels[i].getLabelBaseDimension().getHeight());
			iconShapes[i] = new Rectangle2D.Float(x, y + (lineHeight - icon) / 2, icon, icon);
			labelPoints[i] = new float[] { x + icon + gap, y + lineHeight * 0.8f };
			y += h + properties.getLabelVSpacing();
		}
	}

	public void paint(Graphics2D g2d)
	{
		ChartFillPattern back = properties.getBackground().getFillPattern();
		Paint p = back == null ? null : back.getPaint(bounds);
		Paint old = g2d.getPaint();
		if (p != null)
		{
			g2d.setPaint(p);
			g2d.fill(bounds);
		}
		for (int i = 0; i < iconShapes.length; i++)
		{
			// Field 3 is the running index across data sets, not the series index within the set.
			int pattern = ((Integer) ((Object[]) entries.get(i))[3]).intValue();
			Paint ip = platform.getPattern(pattern).getPaint(iconShapes[i]);
			if (ip != null)
			{
				g2d.setPaint(ip);
				g2d.fill(iconShapes[i]);
			}
			labels[i].paint(g2d, labelPoints[i][0], labelPoints[i][1]);
		}
		g2d.setPaint(old);
		// The border is drawn last, over the background and entries.
		if (properties.getBackground().getBorderStyle() != 0 && properties.getBackground().getPen() != null)
			properties.getBackground().getPen().draw(g2d, bounds);
	}

	public boolean contains(int x, int y)
	{
		return bounds.contains(x, y);
	}

	/** The series of the entry at the point, as {series, -1}. */
	public int[] search(int x, int y)
	{
		for (int i = 0; i < iconShapes.length; i++)
		{
			Rectangle2D r = iconShapes[i];
			Rectangle2D d = labels[i].getLabelBaseDimension();
			// The hit row runs from the icon's left edge to the end of the label, as tall as the
			// taller of icon and label.
			Rectangle2D row = new Rectangle2D.Double(r.getX(), r.getY(), labelPoints[i][0] - r.getX() + d.getWidth(),
					Math.max(r.getHeight(), d.getHeight()));
			if (row.contains(x, y))
				return new int[] { ((Integer) ((Object[]) entries.get(i))[1]).intValue(), -1 };
		}
		return null;
	}

	public Shape getShapeBySeries(int nSeriesIdx)
	{
		// The first entry in painting order with that series index is returned.
		for (int i = 0; i < iconShapes.length; i++)
			if (((Integer) ((Object[]) entries.get(i))[1]).intValue() == nSeriesIdx)
				return iconShapes[i];
		return null;
	}

	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx)
	{
		return null;
	}
}
