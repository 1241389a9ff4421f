package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * MSODRAWING: the OfficeArt records of one shape of the sheet's drawing. records holds the
 * pattern words given: for the first shape the drawing, group and shape container headers, for
 * later shapes only the shape container header; both end with the shape record and the first
 * word of the property table. Then come the property table (PicPath), the client anchor
 * (LocInfoImp) and the client data bytes. The container lengths in the pattern are kept in step
 * with the actual size of the shape.
 */
public class MsoDrawing extends Biff
{
	public short[] records;
	private byte[] footer;
	private LocInfoImp anchor;
	private PicPath path;
	private int kind;
	/** the bytes after the pattern of a record read back */
	private byte[] rest;

	/** a record to be read back, with room for its pattern words */
	public MsoDrawing(short[] records, byte[] footer)
	{
		// path and anchor stay null, so output only works after input has filled rest.
		this.records = records;
		this.footer = footer;
	}

	/** kind is 1 for a chart, 2 for a shape and 3 for a picture */
	public MsoDrawing(short[] records, byte[] footer, LocInfoImp anchor, PicPath path, int kind)
	{
		this.records = records;
		this.footer = footer;
		this.anchor = anchor;
		this.path = path;
		this.kind = kind;
		// The pattern's container lengths must match this shape before length is used.
		fitLengths();
	}

	public void setHLink(HLink link)
	{
		// path must be set. The property table grows with the link, so the lengths are refitted.
		path.setHyperlink(link.getHyperlinkData());
		fitLengths();
	}

	private int getInt(int index)
	{
		// The low word is masked so that its sign bit does not spread into the high word.
		return (records[index] & 0xFFFF) | (records[index + 1] << 16);
	}

	private void putInt(int index, int value)
	{
		records[index] = (short)value;
		records[index + 1] = (short)(value >> 16);
	}

	/**
	 * Sets the shape container's length (at 11 words from the end) to its contents and moves the
	 * drawing and group container lengths of a full pattern (words 2 and 14) by the same amount.
	 */
	private void fitLengths()
	{
		// The shape container's length is the int that starts 11 words from the end of the
		// pattern.
		int at = records.length - 11;
		int old = getInt(at);
		// For example, a 100-byte property table and an 18-byte footer give 16+8+100+26+18 = 168.
		int now = 16 + 8 + path.size() + LocInfoImp.LENGTH + footer.length;
		putInt(at, now);
		// Only a first-shape pattern reaches past word 2. Its drawing and group lengths include
		// this shape, so they move by the same difference.
		if (at > 2)
		{
			putInt(2, getInt(2) + now - old);
			putInt(14, getInt(14) + now - old);
		}
		// For example, 20 pattern words, a 100-byte table and an 18-byte footer give
		// 40+6+100+26+18 = 190.
		length = records.length * 2 + 6 + path.size() + LocInfoImp.LENGTH + footer.length;
	}

	public int opcode()
	{
		return 0xEC;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		for (int i = 0; i < records.length; i++)
			writeShort(out, records[i]);
		// rest is set only by input.
		if (rest != null)
			out.writeByteArray(rest);
		else
		{
			path.output(out, this);
			anchor.output(out, this);
			out.writeByteArray(footer);
		}
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		for (int i = 0; i < records.length; i++)
			records[i] = readShort(in);
		// length must already hold the body size. Everything after the pattern words is kept raw.
		rest = in.readByteArray(length - records.length * 2);
	}
}
