package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * LABELSST: a cell holding a string of the shared string table, by its index.
 */
public class LabelSST extends Blank
{
	int sstIndex;

	public LabelSST()
	{
		// Six bytes of cell position and XF written by Blank, plus the 4-byte index.
		length = 10;
	}

	public LabelSST(int row, int col, short xfIndex, int sstIndex)
	{
		super(row, col, xfIndex);
		this.sstIndex = sstIndex;
		length = 10;
	}

	public int opcode()
	{
		return 0xFD;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		// Blank writes the header and the cell position before the index.
		super.output(out);
		writeInt(out, sstIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		super.input(in);
		sstIndex = readInt(in);
	}
}
