package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * ATTACHEDLABEL: which data labels a series shows (value, percent, category and so on).
 */
public class AttachedLabel extends Biff
{
	/**
	 * Bit flags for the labels shown; a no-argument instance leaves them all zero.
	 */
	public short options;

	public AttachedLabel()
	{
		// The body is this one two-byte field.
		length = 2;
	}

	public AttachedLabel(short options)
	{
		this.options = options;
		length = 2;
	}

	public int opcode()
	{
		return 0x100C;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
	}
}
