package chart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import chart.graphics.ChartFillPattern;
import chart.properties.ChartLabelProperties;

/**
 * A title of a chart (the chart's title or an axis' title): its text in its text style on its
 * background, in its bounds, aligned left (0), centered (1) or right (2) within its margins.
 */
public class ChartLabel extends ChartObject
{
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	private ChartLabelProperties properties;

	private ChartLabelBase label;

	private int titleType;

	private Rectangle bounds = new Rectangle();

	/** Where the label's first baseline starts, set by locate. */
	private float textX;

	private float textY;

	public ChartLabel(ChartLabelProperties properties)
	{
		this.properties = properties;
		this.label = new ChartLabelBase(properties.getText(), properties.getTextStyle());
	}

	public ChartLabelProperties getProperties()
	{
		return properties;
	}

	/** Which title the label is (of the chart, of an axis), as the properties number them. */
	public int getTitleType()
	{
		return titleType;
	}

	public void setTitleType(int titleType)
	{
		this.titleType = titleType;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds(Rectangle bounds)
	{
		this.bounds = bounds == null ? new Rectangle() : new Rectangle(bounds);
	}

	public void locate()
	{
		// Text and style are read again from the properties on each locate. Setting them clears
		// the measured size, so the label is measured anew.
		label.setLabelText(properties.getText());
		label.setChartTextStyle(properties.getTextStyle());
		Rectangle2D d = label.getLabelBaseDimension();
		float left = bounds.x + properties.getLeftMargin();
		float right = bounds.x + bounds.width - properties.getRightMargin();
		float top = bounds.y + properties.getTopMargin();
		float bottom = bounds.y + bounds.height - properties.getBottomMargin();
		switch (properties.getTextAlignment())
		{
			case ALIGN_CENTER:
				// Centres the text between the margins. With left 10, right 110 and a text 40
				// wide, it starts at 40.
				textX = (float) ((left + right - d.getWidth()) / 2);
				break;
			case ALIGN_RIGHT:
				textX = (float) (right - d.getWidth());
				break;
			// Any alignment value other than 1 or 2 is treated as left.
			default:
				textX = left;
		}
		// the first baseline: the text block centered vertically, one ascent below its top
		float ascent = (float) (properties.getTextStyle().getWordWrapFristLineHeight() * 0.8);
		textY = (float) ((top + bottom - d.getHeight()) / 2) + ascent;
	}

	public void paint(Graphics2D g2d)
	{
		ChartFillPattern fill = properties.getBackground().getFillPattern();
		// A background without a fill pattern or paint leaves the bounds unfilled. The border is
		// drawn only when its style is non-zero and a pen is set.
		Paint p = fill == null ? null : fill.getPaint(bounds);
		if (p != null)
		{
			Paint old = g2d.getPaint();
			g2d.setPaint(p);
			g2d.fill(bounds);
			g2d.setPaint(old);
		}
		if (properties.getBackground().getBorderStyle() != 0 && properties.getBackground().getPen() != null)
			properties.getBackground().getPen().draw(g2d, bounds);
		label.paint(g2d, textX, textY);
	}

	public boolean contains(int x, int y)
	{
		return bounds.contains(x, y);
	}

	/**
	 * A title never reports series or items, so the platform's search passes over it.
	 */
	public int[] search(int x, int y)
	{
		return null;
	}

	public Shape getShapeBySeries(int nSeriesIdx)
	{
		return null;
	}

	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx)
	{
		return null;
	}
}
