/*
 * Builds or reads a SERIESTEXT record: an id, a one-byte character count, a flag byte and then the
 * characters. The constructor cuts text longer than 255 because the count must fit in one byte.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SERIESTEXT: the text of a title, a label or a series name, at most 255 characters, always
 * written as two-byte characters.
 */
public class SeriesText extends Biff
{
	public short id;
	public String text = "";

	public SeriesText()
	{
		length = 4;
	}

	public SeriesText(short id, String text)
	{
		this.id = id;
		this.text = text == null ? "" : text.length() > 255 ? text.substring(0, 255) : text;
		// 2 id bytes, then the count and flag bytes, then 2 bytes per character: "Sales" gives 14.
		length = 4 + this.text.length() * 2;
	}

	public int opcode()
	{
		return 0x100D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, id);
		out.writeByte((byte)text.length());
		out.writeByte(1);
		for (int i = 0; i < text.length(); i++)
			writeShort(out, (short)text.charAt(i));
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		id = readShort(in);
		int count = in.readByte() & 0xFF;
		boolean wide = (in.readByte() & 1) == 1;
		char[] chars = new char[count];
		for (int i = 0; i < count; i++)
			chars[i] = wide ? (char)readShort(in) : (char)(in.readByte() & 0xFF);
		text = new String(chars);
		// Computed as if the text were wide even when it was read as one-byte characters, because
		// output always writes wide characters.
		length = 4 + text.length() * 2;
	}
}
