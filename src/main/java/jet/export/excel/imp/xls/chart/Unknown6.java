package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * Record 0x0851, FRTWRAPPER: wraps an older chart record so that it belongs to the future record
 * block around it. The body is the future record header (type and flags) and then the wrapped
 * record with its own header. A record read back keeps its body as bytes.
 */
public class Unknown6 extends RawRecord
{
	private Biff wrapped;

	public Unknown6()
	{
		super(0x0851);
	}

	public Unknown6(Biff wrapped)
	{
		this();
		this.wrapped = wrapped;
		length = 4 + wrapped.getLength();
	}

	protected void writeBody(RandomAccessStream out) throws IOException
	{
		if (wrapped == null)
		{
			super.writeBody(out);
			return;
		}
		writeShort(out, (short)opcode());
		writeShort(out, (short)0);
		wrapped.output(out);
	}

	public void input(RandomAccessStream in) throws IOException
	{
		wrapped = null;
		super.input(in);
	}
}
