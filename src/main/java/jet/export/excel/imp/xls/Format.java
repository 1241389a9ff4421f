package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * FORMAT: a number format string and its index, written as BIFF8 Unicode.
 */
public class Format extends Biff
{
	short index;
	BUnicode format;

	public Format(short index, String format)
	{
		this.index = index;
		this.format = new BUnicode(format);
		// Any character above 0xFF switches the string to its high-byte form.
		for (int i = 0; i < format.length(); i++)
			if (format.charAt(i) > 0xFF)
				this.format.setHighByte(true);
		// The 2-byte index comes before the string.
		length = 2 + this.format.getLength();
	}

	/** locale names the format the workbook was made with; the string is written the same */
	public Format(short index, String format, String locale)
	{
		// locale is not used.
		this(index, format);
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
