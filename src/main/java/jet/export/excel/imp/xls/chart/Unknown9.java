package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * Record 0x0857, YMULT: the display units of a value axis. Its body is kept as the bytes given, which start with the future
 * record header (the record type and flags) where the record has one.
 */
public class Unknown9 extends Biff
{
	byte[] data;

	public Unknown9()
	{
		data = new byte[0];
		length = 0;
	}

	public Unknown9(byte[] data)
	{
		this.data = data;
		length = data.length;
	}

	public int opcode()
	{
		return 0x0857;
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
