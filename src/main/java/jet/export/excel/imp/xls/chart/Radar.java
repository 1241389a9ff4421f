package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * RADAR: a radar chart group and its options (axis labels, shadow); a filled radar is the same
 * record as RADARAREA.
 */
public class Radar extends Biff
{
	public short options = 1;
	public short reserved;
	private boolean filled;

	public Radar()
	{
		length = 4;
	}

	public void setIsFilled(boolean filled)
	{
		this.filled = filled;
	}

	public boolean getIsFilled()
	{
		return filled;
	}

	/**
	 * Call setIsFilled before output. The body is the same for both opcodes.
	 */
	public int opcode()
	{
		return filled ? 0x1040 : 0x103E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, options);
		writeShort(out, reserved);
		return length + 4;
	}

	/**
	 * input leaves filled unchanged, so the caller that read the opcode must set it.
	 */
	public void input(RandomAccessStream in) throws IOException
	{
		options = readShort(in);
		reserved = readShort(in);
	}
}
