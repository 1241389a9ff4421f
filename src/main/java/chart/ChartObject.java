package chart;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A part of a chart that is laid out and painted (an axis, a graph, a label): it is located
 * before it is painted, and it answers hit tests for the series and items it draws.
 */
public abstract class ChartObject
{
	/** Works out where the part and its pieces go. */
	public abstract void locate();

	/**
	 * Paints with the layout of the last locate.
	 */
	public abstract void paint(Graphics2D g2d);

	/** Whether the point falls on the part. */
	public abstract boolean contains(int x, int y);

	/** The series and item indices drawn at the point, null when none. */
	public abstract int[] search(int x, int y);

	/**
	 * The shape drawn for the series, null when the part draws none.
	 */
	public abstract Shape getShapeBySeries(int nSeriesIdx);

	public abstract Shape getShapeByItem(int nSeriesIdx, int nItemIdx);
}
