package jet.export.excel.imp.xls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jet.export.excel.api.HyperLink;

import util.RandomAccessStream;

/**
 * HLINK: a hyperlink on a range of cells. Type 8 links to a place in the workbook (such as
 * Sheet2!3:5); the other types link to a URL, a mail address or a file. A link with a tip also
 * writes an HLINKTOOLTIP record. The hyperlink object alone, without the range, is what a
 * linked picture carries in its property table.
 */
public class HLink extends Biff implements HyperLink
{
	/**
	 * A link of this type goes down the location branch of buildHyperlink. Every other type is
	 * written with the URL moniker.
	 */
	public static final int LOCATION = 8;

	private static final byte[] STDLINK = {
		(byte)0xD0, (byte)0xC9, (byte)0xEA, 0x79, (byte)0xF9, (byte)0xBA, (byte)0xCE, 0x11,
		(byte)0x8C, (byte)0x82, 0x00, (byte)0xAA, 0x00, 0x4B, (byte)0xA9, 0x0B };
	private static final byte[] URLMONIKER = {
		(byte)0xE0, (byte)0xC9, (byte)0xEA, 0x79, (byte)0xF9, (byte)0xBA, (byte)0xCE, 0x11,
		(byte)0x8C, (byte)0x82, 0x00, (byte)0xAA, 0x00, 0x4B, (byte)0xA9, 0x0B };

	private static final int HASMONIKER = 0x01;
	private static final int ABSOLUTE = 0x02;
	private static final int SITEGAVEDISPLAYNAME = 0x04;
	private static final int HASLOCATION = 0x08;
	private static final int HASDISPLAYNAME = 0x10;

	private String linkString;
	private String tipText;
	private int type;
	int firstRow;
	int lastRow;
	int firstCol;
	int lastCol;
	private byte[] hyperlinkData;
	private byte[] read;

	/**
	 * Used when reading back: input keeps the body in read, and output writes it out unchanged.
	 */
	public HLink()
	{
		length = 0;
	}

	public HLink(String linkString, String tipText, int type)
	{
		this.linkString = linkString;
		this.tipText = tipText;
		this.type = type;
		hyperlinkData = buildHyperlink();
		// Eight bytes for the four 2-byte range fields that come before the hyperlink object.
		length = 8 + hyperlinkData.length;
	}

	public String getLinkString()
	{
		return linkString;
	}

	public int getType()
	{
		return type;
	}

	/** the cells the link covers */
	void setRange(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		this.firstRow = firstRow;
		this.firstCol = firstCol;
		this.lastRow = lastRow;
		this.lastCol = lastCol;
	}

	/** the tool tip record of the link, or null when it has none */
	public Tip getTip()
	{
		// An empty or missing tip means no HLINKTOOLTIP record is written.
		if (tipText == null || tipText.length() == 0)
			return null;
		return new Tip(this, tipText);
	}

	byte[] getHyperlinkData()
	{
		return hyperlinkData;
	}

	/**
	 * Little-endian, low byte first.
	 */
	private static void putInt(ByteArrayOutputStream out, int value)
	{
		for (int i = 0; i < 4; i++)
			out.write((value >> (i * 8)) & 0xFF);
	}

	/** a counted, zero-terminated UTF-16 string */
	private static void putString(ByteArrayOutputStream out, String s)
	{
		// The count includes the terminating zero. For example, "A1" writes 3, then 6 bytes of
		// characters.
		putInt(out, s.length() + 1);
		putChars(out, s);
	}

	private static void putChars(ByteArrayOutputStream out, String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			out.write(s.charAt(i) & 0xFF);
			// A Java char is 16 bits, so the shift leaves only the high byte.
			out.write(s.charAt(i) >> 8);
		}
		out.write(0);
		out.write(0);
	}

	private byte[] buildHyperlink()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(STDLINK, 0, STDLINK.length);
		putInt(out, 2);
		if (type == LOCATION)
		{
			// The link text is written twice, once as the display name and once as the location.
			putInt(out, HASLOCATION | SITEGAVEDISPLAYNAME | HASDISPLAYNAME);
			putString(out, linkString);
			putString(out, linkString);
		}
		else
		{
			putInt(out, HASMONIKER | ABSOLUTE | SITEGAVEDISPLAYNAME | HASDISPLAYNAME);
			putString(out, linkString);
			out.write(URLMONIKER, 0, URLMONIKER.length);
			// This is a byte count that includes the terminator, and it matches what putChars
			// writes. For example, "ab" gives (2+1)*2 = 6.
			putInt(out, (linkString.length() + 1) * 2);
			putChars(out, linkString);
		}
		return out.toByteArray();
	}

	public int opcode()
	{
		return 0x1B8;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// A record that was read back is written as read, so the range and the rebuilt data are
		// ignored.
		if (read != null)
		{
			out.writeByteArray(read);
			return length + 4;
		}
		// The order is first row, last row, first column, last column, each as a 16-bit value.
		writeShort(out, (short)firstRow);
		writeShort(out, (short)lastRow);
		writeShort(out, (short)firstCol);
		writeShort(out, (short)lastCol);
		out.writeByteArray(hyperlinkData);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		// length must already hold the body size when this is called, because the whole body is
		// kept raw.
		read = in.readByteArray(length);
	}
}
