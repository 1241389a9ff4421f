package jet.export.excel.imp.xls;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import jet.export.excel.api.GradientInfo;

/**
 * A gradient fill of a chart part: its direction and colour stops. The BIFF writer paints the
 * area in the colour of the first stop.
 */
public class GradientFillImp implements GradientInfo
{
	private byte direction;
	private List stops = new ArrayList(3);

	public GradientFillImp(byte direction)
	{
		this.direction = direction;
	}

	/**
	 * Only the colour is kept, and transparency and position are dropped. Stops must therefore be
	 * added in order, first stop first.
	 */
	public void addGradientStop(Color color, int transparency, int position)
	{
		stops.add(color);
	}

	public byte getDirection()
	{
		return direction;
	}

	/** the colour of the first stop, null when there is none */
	public Color getFirstColor()
	{
		return stops.isEmpty() ? null : (Color)stops.get(0);
	}

	/**
	 * Always false, so the writer treats this as a gradient rather than a plain colour.
	 */
	public boolean isColorFill()
	{
		return false;
	}
}
