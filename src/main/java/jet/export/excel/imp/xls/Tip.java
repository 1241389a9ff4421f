/*
 * Writes a hyperlink's tool tip as its own record from the link's cell range and the text, or,
 * once input has run, writes back the captured body unchanged.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * HLINKTOOLTIP: the tool tip of a hyperlink, over the same cells as the link.
 */
public class Tip extends Biff
{
	private HLink link;
	private String text;
	private byte[] read;

	public Tip()
	{
		length = 0;
	}

	Tip(HLink link, String text)
	{
		this.link = link;
		this.text = text;
		// The body holds 2 bytes of record type, 2 of flags, four 2-byte cell bounds and then each
		// character plus a closing zero at 2 bytes each, so "Go" gives 12 + 3 * 2 = 18.
		length = 12 + (text.length() + 1) * 2;
	}

	public int opcode()
	{
		return 0x800;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// A body captured by input takes priority over link and text.
		if (read != null)
		{
			out.writeByteArray(read);
			return length + 4;
		}
		writeShort(out, (short)opcode());
		writeShort(out, (short)0);
		writeShort(out, (short)link.firstRow);
		writeShort(out, (short)link.lastRow);
		writeShort(out, (short)link.firstCol);
		writeShort(out, (short)link.lastCol);
		// Each char is one 16-bit unit, which matches the text.length() count used for length.
		for (int i = 0; i < text.length(); i++)
			writeShort(out, (short)text.charAt(i));
		writeShort(out, (short)0);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		read = in.readByteArray(length);
	}
}
