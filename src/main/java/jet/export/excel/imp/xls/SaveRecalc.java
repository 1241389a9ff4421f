/*
 * Writes or reads the recalculate-before-save flag as one 16-bit word after the record header.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * SAVERECALC: 1 when formulas are recalculated before saving.
 */
public class SaveRecalc extends Biff
{
	/**
	 * 1 by default, so formulas are recalculated before each save.
	 */
	public short value = 1;

	public SaveRecalc()
	{
		length = 2;
	}

	public int opcode()
	{
		return 0x005F;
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
