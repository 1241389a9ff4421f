package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * WSBOOL: sheet options (outline symbols, fit to page and so on).
 */
public class WsBool extends Biff
{
	/**
	 * This default options word is written unless input or the caller replaces it.
	 */
	public short value = 0x04C1;

	public WsBool()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x0081;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, value);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		value = readShort(in);
	}
}
