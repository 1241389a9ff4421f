package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * Record 0x0850, CHARTFRTINFO: the versions of the future records in the chart. Its body is kept as the bytes given, which start with the future
 * record header (the record type and flags) where the record has one.
 */
public class Unknown2 extends Biff
{
	byte[] data;

	public Unknown2()
	{
		data = new byte[0];
		length = 0;
	}

	public Unknown2(byte[] data)
	{
		this.data = data;
		length = data.length;
	}

	public int opcode()
	{
		return 0x0850;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByteArray(data);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		data = in.readByteArray(length);
	}
}
