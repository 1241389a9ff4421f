package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * A chart record of the given opcode whose body is kept as the bytes given, which start with the
 * future record header (the record type and flags) where the record has one.
 */
public class RawRecord extends Biff
{
	private int opcode;

	byte[] data;

	public RawRecord(int opcode)
	{
		this(opcode, new byte[0]);
	}

	public RawRecord(int opcode, byte[] data)
	{
		this.opcode = opcode;
		this.data = data;
		length = data.length;
	}

	public int opcode()
	{
		return opcode;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeBody(out);
		return length + 4;
	}

	/** writes the body after the record header: the bytes kept */
	protected void writeBody(RandomAccessStream out) throws IOException
	{
		out.writeByteArray(data);
	}

	public void input(RandomAccessStream in) throws IOException
	{
		data = in.readByteArray(length);
	}
}
