package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * STYLE: a built-in cell style. xf holds the XF index with bit 15 set for built-in styles,
 * builtIn the style id (0 Normal, 3 Comma, 4 Currency, 5 Percent, 6 Comma [0], 7 Currency [0])
 * and level the outline level (-1 when not an outline style).
 */
public class Style extends Biff
{
	short xf;
	byte builtIn;
	byte level;

	public Style(short xf, byte builtIn, byte level)
	{
		this.xf = xf;
		this.builtIn = builtIn;
		this.level = level;
		length = 4;
	}

	public int opcode()
	{
		return 0x293;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, xf);
		out.writeByte(builtIn);
		out.writeByte(level);
		return length + 4;
	}
}
