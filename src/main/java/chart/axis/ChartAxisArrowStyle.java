package chart.axis;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * The arrowhead drawn at the end of a value axis of a radar chart: style 1 an open arrow of two
 * strokes, 2 a filled triangle, 3 a filled diamond; 0 none.
 */
public class ChartAxisArrowStyle
{
	public static final int NONE = 0;
	public static final int OPEN = 1;
	public static final int TRIANGLE = 2;
	public static final int DIAMOND = 3;

	private static final int SIZE = 6;

	private int style;

	public ChartAxisArrowStyle(int style)
	{
		this.style = style;
	}

	public int getStyle()
	{
		return style;
	}

	/** Draws the arrowhead with its tip at the point, pointing along the angle (radians). */
	public void draw(Graphics2D g2d, int x, int y, double angle)
	{
		if (style == NONE)
			return;
		GeneralPath p = new GeneralPath();
		// The tip is at the origin and the base SIZE below it, so at angle 0 the arrow points up
		// the device (toward smaller y).
		p.moveTo(-SIZE / 2f, SIZE);
		p.lineTo(0, 0);
		p.lineTo(SIZE / 2f, SIZE);
		if (style == DIAMOND)
			p.lineTo(0, 2 * SIZE);
		if (style != OPEN)
			p.closePath();
		// The rotation is about the tip, which lands on (x, y).
		AffineTransform t = AffineTransform.getTranslateInstance(x, y);
		t.rotate(angle);
		if (style == OPEN)
			g2d.draw(t.createTransformedShape(p));
		else
			g2d.fill(t.createTransformedShape(p));
	}
}
