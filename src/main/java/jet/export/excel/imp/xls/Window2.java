package jet.export.excel.imp.xls;

import java.io.IOException;

import jet.export.excel.api.WindowsOptions;

import util.RandomAccessStream;

/**
 * WINDOW2: the sheet window options (grid lines, headers, zeros, outline symbols, frozen panes,
 * whether the sheet is selected and shown), the top row, the left column and the grid line
 * colour. A window with frozen panes carries the PANE record that follows it, and its zoom is
 * written by the sheet in SCL.
 */
public class Window2 extends Biff implements WindowsOptions
{
	static final short FROZEN = 0x0008;
	static final short SELECTED = 0x0200;
	static final short PAGED = 0x0400;

	/**
	 * Starts unselected: both the selected and paged bits are cleared from the default option set.
	 */
	short options = 0x06B6 & ~(SELECTED | PAGED);
	short topRow;
	short leftCol;
	int gridColor = 64;
	private Pane pane;
	private int zoomValue = 100;

	public Window2()
	{
		// 18 bytes: options, top row, left column, the 4-byte grid colour, two zero words and a
		// zero int.
		length = 18;
	}

	public Window2(boolean selected)
	{
		this();
		setSelected(selected);
	}

	public void setSelected(boolean selected)
	{
		// SELECTED and PAGED are always set and cleared together.
		if (selected)
			options |= SELECTED | PAGED;
		else
			options &= ~(SELECTED | PAGED);
	}

	public boolean getSelected()
	{
		return (options & SELECTED) != 0;
	}

	public Pane getPane()
	{
		return pane;
	}

	public int getZoomValue()
	{
		return zoomValue;
	}

	public int opcode()
	{
		return 0x23E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		writeShort(out, topRow);
		writeShort(out, leftCol);
		writeInt(out, gridColor);
		writeShort(out, (short)0);
		writeShort(out, (short)0);
		writeInt(out, 0);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
		topRow = readShort(in);
		leftCol = readShort(in);
		gridColor = readInt(in);
		// The trailing zero fields are read only to step past them.
		readShort(in);
		readShort(in);
		readInt(in);
	}
}
