/*
 * Writes or reads the sheet window's zoom as two 16-bit words after the record header, numerator
 * first, then denominator.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * SCL: the zoom of the sheet window as numerator / denominator.
 */
public class Scl extends Biff
{
	/**
	 * 1/1 by default, which is 100 percent; Scl(3, 4) writes a zoom of 75 percent.
	 */
	public short numerator = 1;
	public short denominator = 1;

	public Scl()
	{
		length = 4;
	}

	public Scl(short numerator, short denominator)
	{
		this.numerator = numerator;
		this.denominator = denominator;
		length = 4;
	}

	public int opcode()
	{
		return 0x00A0;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, numerator);
		writeShort(out, denominator);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		numerator = readShort(in);
		denominator = readShort(in);
	}
}
