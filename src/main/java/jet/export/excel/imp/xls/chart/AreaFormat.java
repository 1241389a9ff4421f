package jet.export.excel.imp.xls.chart;

import java.awt.Color;
import java.io.IOException;

import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;

import util.RandomAccessStream;

/**
 * AREAFORMAT: foreground and background colours (RGB), fill pattern, options (automatic, swap for negatives) and their palette indexes.
 */
public class AreaFormat extends Biff
{
	public int foreColor;
	public int backColor;
	public short pattern;
	public short options;
	public short foreIndex;
	public short backIndex;

	public AreaFormat()
	{
		// 16 bytes: two 4-byte colours and four shorts.
		length = 16;
	}

	public AreaFormat(int foreColor, int backColor, short pattern, short options, short foreIndex, short backIndex)
	{
		this.foreColor = foreColor;
		this.backColor = backColor;
		this.pattern = pattern;
		this.options = options;
		this.foreIndex = foreIndex;
		this.backIndex = backIndex;
		length = 16;
	}

	/** the colours as given and their palette indexes in the workbook */
	public AreaFormat(Color fore, Color back, short pattern, GlobalWorksheet worksheet)
	{
		// Options start at 0, so the area is not automatic until setAutoFormat(true). fore and
		// back must not be null.
		this(rgb(fore), rgb(back), pattern, (short)0, worksheet.getColorIndex(fore), worksheet.getColorIndex(back));
	}

	/** a colour as the record keeps it: red in the low byte, then green and blue */
	public static int rgb(Color color)
	{
		// Pure red gives 0x0000FF and pure blue 0xFF0000, the byte order reversed from
		// Color.getRGB.
		return color.getRed() | color.getGreen() << 8 | color.getBlue() << 16;
	}

	/** automatic: the area takes the colours Excel picks */
	public void setAutoFormat(boolean auto)
	{
		// Only bit 0 changes; the other option bits are kept.
		options = (short)(auto ? options | 1 : options & ~1);
	}

	public int opcode()
	{
		return 0x100A;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeInt(out, foreColor);
		writeInt(out, backColor);
		writeShort(out, pattern);
		writeShort(out, options);
		writeShort(out, foreIndex);
		writeShort(out, backIndex);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		foreColor = readInt(in);
		backColor = readInt(in);
		pattern = readShort(in);
		options = readShort(in);
		foreIndex = readShort(in);
		backIndex = readShort(in);
	}
}
