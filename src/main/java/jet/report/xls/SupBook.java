package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * SUPBOOK: a supporting workbook. With the marker bytes 01 04 it is the internal reference of
 * this workbook, and sheetCount is its number of sheets.
 */
public class SupBook extends Biff
{
	short sheetCount;
	byte[] data;

	public SupBook(short sheetCount, byte[] data)
	{
		this.sheetCount = sheetCount;
		this.data = data;
		length = 2 + data.length;
	}

	public int opcode()
	{
		return 0x1AE;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, sheetCount);
		out.writeByteArray(data);
		return length + 4;
	}
}
