package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * FORMAT: a number format string and its index. locale is the name the workbook was made with;
 * the string itself is always written as BIFF8 Unicode.
 */
public class Format extends Biff
{
	short index;
	BUnicode format;
	String locale;

	public Format(short index, String format, String locale)
	{
		this.index = index;
		this.locale = locale;
		this.format = new BUnicode(format);
		for (int i = 0; i < format.length(); i++)
			if (format.charAt(i) > 0xFF)
				this.format.setHighByte(true);
		length = 2 + this.format.getLength();
	}

	public int opcode()
	{
		return 0x41E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, index);
		format.output(out, this);
		return length + 4;
	}
}
