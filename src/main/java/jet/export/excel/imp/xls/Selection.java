package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * SELECTION: the pane it belongs to (3 is the only pane of an unsplit window), the active cell,
 * the index of the active range and the selected ranges. Only a single selected range, the
 * active cell itself, is written.
 */
public class Selection extends Biff
{
	byte pane;
	short activeRow;
	short activeCol;
	short activeRef;
	short refCount;

	public Selection()
	{
		length = 15;
	}

	public Selection(byte pane, short activeRow, short activeCol, short activeRef, short refCount)
	{
		this.pane = pane;
		this.activeRow = activeRow;
		this.activeCol = activeCol;
		this.activeRef = activeRef;
		this.refCount = refCount;
		// Nine fixed bytes (pane, row, column, active range index, count) plus six per range: two
		// row shorts and two column bytes. With one range that is 15, the default length.
		length = 9 + 6 * refCount;
	}

	public int opcode()
	{
		return 0x1D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByte(pane);
		writeShort(out, activeRow);
		writeShort(out, activeCol);
		writeShort(out, activeRef);
		writeShort(out, refCount);
		// Every range written is the active cell alone: first and last row are both activeRow,
		// first and last column both activeCol, one byte each.
		for (int i = 0; i < refCount; i++)
		{
			writeShort(out, activeRow);
			writeShort(out, activeRow);
			out.writeByte((byte)activeCol);
			out.writeByte((byte)activeCol);
		}
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		pane = in.readByte();
		activeRow = readShort(in);
		activeCol = readShort(in);
		activeRef = readShort(in);
		refCount = readShort(in);
		// The ranges are read only to step past them; they are not kept.
		for (int i = 0; i < refCount; i++)
		{
			readShort(in);
			readShort(in);
			in.readByte();
			in.readByte();
		}
	}
}
