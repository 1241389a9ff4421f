package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * BACKUP: 1 when Excel keeps a backup copy when saving.
 */
public class Backup extends Biff
{
	public short value;

	public Backup()
	{
		this((short)0);
	}

	public Backup(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x40;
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
