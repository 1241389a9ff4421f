package chart.util;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import chart.ChartPlatform;
import chart.chart2d.Chart2DPaper;
import chart.chart2d.Graph2D;
import chart.data.ChartDataSet;
import chart.data.ChartDataSetModel;

/**
 * Exports the drill-down areas of a located chart as HTML image map areas: one per item drawn,
 * linking to the item hyperlink, with the series and category as its title.
 */
public class ChartHtmlMapExport
{
	private ChartPlatform platform;

	private List resultMap = new ArrayList();

	public ChartHtmlMapExport(ChartPlatform platform)
	{
		this.platform = platform;
	}

	/**
	 * Builds the areas. href is the link of the items; xHref (categories) and zHref (series) are
	 * used for an item when href is empty. An item with no link gets an area without href.
	 */
	public void exportHTML(String href, String xHref, String zHref)
	{
		// Reset first, so an early return leaves an empty list rather than the areas of an earlier
		// call.
		resultMap = new ArrayList();
		// Only 2D papers give areas; anything else yields none.
		if (platform == null || !(platform.getChartCoordinatePaper() instanceof Chart2DPaper))
			return;
		// One link serves every item: href, else xHref, else zHref, with whitespace-only counting
		// as empty. For example, href "  " and xHref "a.html" give "a.html".
		String link = notEmpty(href) ? href : (notEmpty(xHref) ? xHref : zHref);
		ChartDataSetModel model = platform.getDataSetModel();
		List graphs = ((Chart2DPaper) platform.getChartCoordinatePaper()).getGraphs();
		for (int g = 0; g < graphs.size(); g++)
		{
			Graph2D graph = (Graph2D) graphs.get(g);
			ChartDataSet set = graph.getDataSet();
			for (int s = 0; s < set.getSeriesSize(); s++)
				for (int c = 0; c < set.getCategorySize(); c++)
				{
					Shape shape = graph.getShapeByItem(s, c);
					// Skips items that are not drawn or have an empty area.
					if (shape == null || shape.getBounds2D().isEmpty())
						continue;
					// getBounds rounds outward to whole pixels.
					Rectangle r = shape.getBounds();
					String title = set.getFilterLegendSeriesLabels().get(s) + ", "
							+ (c < model.getCategoryCount() ? model.getFilteredCategoryName(c) : "");
					StringBuffer area = new StringBuffer("<area shape=\"rect\" coords=\"");
					// The coords are left, top, right, bottom. For example, x=10, y=20, width=30,
					// height=5 gives "10,20,40,25".
					area.append(r.x).append(',').append(r.y).append(',').append(r.x + r.width).append(',')
							.append(r.y + r.height).append('"');
					if (notEmpty(link))
						area.append(" href=\"").append(escape(link)).append('"');
					area.append(" title=\"").append(escape(title)).append("\">");
					resultMap.add(area.toString());
				}
		}
	}

	/** The areas built by exportHTML, as HTML text. */
	public List getResultMap()
	{
		return resultMap;
	}

	private static boolean notEmpty(String s)
	{
		// A string of only spaces counts as empty.
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Replaces only &, ", < and >. The argument must not be null.
	 */
	private static String escape(String s)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				default: b.append(ch);
			}
		}
		return b.toString();
	}
}
