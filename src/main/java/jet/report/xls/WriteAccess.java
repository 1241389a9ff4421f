package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * WRITEACCESS: the name of the user who saved the file, padded with spaces to 112 bytes.
 */
public class WriteAccess extends Biff
{
	public BUnicode userName;

	public WriteAccess(String userName)
	{
		this.userName = new BUnicode(userName == null ? "" : userName);
		length = 112;
	}

	public int opcode()
	{
		return 0x5C;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		char[] chars = userName.chars;
		// at most 109 single-byte characters fit before the padding
		int count = Math.min(chars.length, 109);
		boolean wide = false;
		for (int i = 0; i < count; i++)
			if (chars[i] > 0xFF)
				wide = true;
		if (wide)
			count = Math.min(count, 54);
		writeShort(out, (short)count);
		out.writeByte(wide ? 1 : 0);
		int written = 3;
		for (int i = 0; i < count; i++)
		{
			out.writeByte((byte)chars[i]);
			written++;
			if (wide)
			{
				out.writeByte((byte)(chars[i] >> 8));
				written++;
			}
		}
		while (written < length)
		{
			out.writeByte((byte)' ');
			written++;
		}
		return length + 4;
	}
}
