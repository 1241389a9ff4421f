package jet.export.excel.imp.xls;

import java.io.IOException;

import jet.export.excel.api.LocInfo;

import util.RandomAccessStream;

/**
 * The BIFF client anchor of a drawing: corner cells, pixel offsets into them and the size of
 * those cells, which the sheet fills in so the offsets can be written as the fractions of a cell
 * (1/1024 of a column, 1/256 of a row) that the anchor holds.
 */
public class LocInfoImp implements LocInfo
{
	/** OfficeArt client anchor record type */
	static final short CLIENTANCHOR = (short)0xF010;
	/** the anchor record with its 8-byte header */
	static final int LENGTH = 26;

	private int left;
	private int top;
	private int right;
	private int bottom;
	private int leftOffset;
	private int topOffset;
	private int rightOffset;
	private int bottomOffset;
	private double leftWidth;
	private double rightWidth;
	private double topHeight;
	private double bottomHeight;

	public LocInfoImp(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getTop()
	{
		return top;
	}

	public int getLeft()
	{
		return left;
	}

	public int getBottom()
	{
		return bottom;
	}

	public int getRight()
	{
		return right;
	}

	public void setTop(int row)
	{
		top = row;
	}

	public void setBottom(int row)
	{
		bottom = row;
	}

	public void setRight(int col)
	{
		right = col;
	}

	public int getTopOffset()
	{
		return topOffset;
	}

	public int getLeftOffset()
	{
		return leftOffset;
	}

	public int getBottomOffset()
	{
		return bottomOffset;
	}

	public int getRightOffset()
	{
		return rightOffset;
	}

	public void setTopOffset(int pixels)
	{
		topOffset = pixels;
	}

	public void setLeftOffset(int pixels)
	{
		leftOffset = pixels;
	}

	public void setBottomOffset(int pixels)
	{
		bottomOffset = pixels;
	}

	public void setRightOffset(int pixels)
	{
		rightOffset = pixels;
	}

	/**
	 * Must be in the same unit as the pixel offsets, because colFraction divides one by the other.
	 */
	void setLeftWidth(double width)
	{
		leftWidth = width;
	}

	void setRightWidth(double width)
	{
		rightWidth = width;
	}

	/** row height in points */
	void setTopHeight(double height)
	{
		topHeight = height;
	}

	void setBottomHeight(double height)
	{
		bottomHeight = height;
	}

	/**
	 * A place created with all corners at zero is filled in later by the export, so whatever is
	 * put there waits until the sheet is updated.
	 */
	boolean isDeferred()
	{
		return left == 0 && top == 0 && right == 0 && bottom == 0;
	}

	/** column offsets are in 1/1024 of the cell's width */
	private static short colFraction(int pixels, double width)
	{
		// An unset cell size or a non-positive offset puts the corner on the cell edge and avoids
		// dividing by zero.
		if (pixels <= 0 || width <= 0)
			return 0;
		// For example, 32 pixels into a 64-pixel column gives 512. Anything at or past the far
		// edge is capped at 1023.
		return (short)Math.min(1023, (int)(pixels * 1024 / width));
	}

	/** row offsets are in 1/256 of the cell's height; a pixel is 3/4 of a point */
	private static short rowFraction(int pixels, double height)
	{
		if (pixels <= 0 || height <= 0)
			return 0;
		// For example, 10 pixels into a 15-point row gives 10*0.75*256/15 = 128, capped at 255.
		return (short)Math.min(255, (int)(pixels * 0.75 * 256 / height));
	}

	/** writes the client anchor record of a drawing */
	void output(RandomAccessStream out, Biff biff) throws IOException
	{
		// The 8-byte header is version and instance 0, the type, then an 18-byte body, and 8 + 18
		// = LENGTH.
		biff.writeShort(out, (short)0);
		biff.writeShort(out, CLIENTANCHOR);
		biff.writeInt(out, 18);
		// move and size with the cells
		biff.writeShort(out, (short)0);
		// Cell indexes are written as 16-bit values.
		biff.writeShort(out, (short)left);
		biff.writeShort(out, colFraction(leftOffset, leftWidth));
		biff.writeShort(out, (short)top);
		biff.writeShort(out, rowFraction(topOffset, topHeight));
		biff.writeShort(out, (short)right);
		biff.writeShort(out, colFraction(rightOffset, rightWidth));
		biff.writeShort(out, (short)bottom);
		biff.writeShort(out, rowFraction(bottomOffset, bottomHeight));
	}
}
