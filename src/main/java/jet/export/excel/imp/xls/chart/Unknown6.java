package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * Record 0x0851, FRTWRAPPER: wraps an older chart record so that it belongs to the future record
 * block around it. The body is the future record header (type and flags) and then the wrapped
 * record with its own header. A record read back keeps its body as bytes.
 */
public class Unknown6 extends Biff
{
	private Biff wrapped;
	private byte[] data;

	public Unknown6()
	{
		length = 0;
	}

	public Unknown6(Biff wrapped)
	{
		this.wrapped = wrapped;
		length = 4 + wrapped.getLength();
	}

	public int opcode()
	{
		return 0x0851;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		if (wrapped != null)
		{
			writeShort(out, (short)opcode());
			writeShort(out, (short)0);
			wrapped.output(out);
		}
		else
			out.writeByteArray(data);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		wrapped = null;
		data = in.readByteArray(length);
	}
}
