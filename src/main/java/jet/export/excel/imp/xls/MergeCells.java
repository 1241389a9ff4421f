/*
 * Writes the merged ranges as a count word followed by four 16-bit words per Region, and reads
 * them back into the same list, replacing what it held.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;
import java.util.ArrayList;

import util.RandomAccessStream;

/**
 * MERGEDCELLS: the merged ranges of the sheet, as Region objects in regions.
 */
public class MergeCells extends Biff
{
	public ArrayList regions = new ArrayList();

	public MergeCells()
	{
		length = 2;
	}

	public int getLength()
	{
		// The body size follows the list: 2 for the count plus 8 per range, so 3 ranges give 26,
		// or 30 with the header.
		length = 2 + 8 * regions.size();
		return length + 4;
	}

	public int opcode()
	{
		return 0xE5;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		// Recomputes length so the header matches the list as it is now.
		getLength();
		super.output(out);
		writeShort(out, (short)regions.size());
		for (int i = 0; i < regions.size(); i++)
		{
			Region region = (Region)regions.get(i);
			writeShort(out, (short)region.firstRow);
			writeShort(out, (short)region.lastRow);
			writeShort(out, region.firstCol);
			writeShort(out, region.lastCol);
		}
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		regions.clear();
		int count = readShort(in);
		for (int i = 0; i < count; i++)
		{
			// Rows are masked to 0..65535 because the 16-bit row words are unsigned.
			int firstRow = readShort(in) & 0xFFFF;
			int lastRow = readShort(in) & 0xFFFF;
			short firstCol = readShort(in);
			short lastCol = readShort(in);
			regions.add(new Region(firstRow, firstCol, lastRow, lastCol));
		}
	}
}
