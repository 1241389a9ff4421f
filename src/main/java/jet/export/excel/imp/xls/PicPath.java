package jet.export.excel.imp.xls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import util.RandomAccessStream;

/**
 * The property table (OfficeArt OPT record) of a drawing's shape: properties as id, value
 * triples of words, then the data of the complex properties in the same order: a picture's name
 * (property 0x0105) and a shape's hyperlink (property 0x0382). Their values are the lengths of
 * that data and are filled in here.
 */
public class PicPath
{
	static final short OPT = (short)0xF00B;
	private static final int PIBNAME = 0x0105;
	private static final int PIHLSHAPE = 0x0382;

	short[] properties;
	private byte[] name;
	private byte[] hyperlink;

	public PicPath(short[] properties)
	{
		this.properties = properties;
	}

	public PicPath(short[] properties, String name)
	{
		this.properties = properties;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < name.length(); i++)
		{
			// Each character goes as two bytes, low byte first, then a two-byte 0 ends the name;
			// "ab" gives 6 bytes.
			bytes.write(name.charAt(i) & 0xFF);
			bytes.write(name.charAt(i) >> 8);
		}
		bytes.write(0);
		bytes.write(0);
		this.name = bytes.toByteArray();
		setComplexLength(PIBNAME, this.name.length);
	}

	void setHyperlink(byte[] hyperlink)
	{
		this.hyperlink = hyperlink;
		setComplexLength(PIHLSHAPE, hyperlink.length);
	}

	private void setComplexLength(int id, int length)
	{
		// Entries are id, low word, high word triples; a last incomplete triple is skipped.
		for (int i = 0; i + 2 < properties.length; i += 3)
		{
			// Only the id's low 14 bits are compared, so the flag bits above them are ignored.
			if ((properties[i] & 0x3FFF) == id)
			{
				// The length is split into two words: 70000 gives 4464 and 1.
				properties[i + 1] = (short)length;
				properties[i + 2] = (short)(length >> 16);
			}
		}
	}

	/** bytes of the properties and their complex data */
	int size()
	{
		// For example 3 properties (9 words, 18 bytes) and a 6-byte name give 24.
		return properties.length * 2 + (name == null ? 0 : name.length)
				+ (hyperlink == null ? 0 : hyperlink.length);
	}

	/**
	 * Writes the record type and length and the body; the record's first word (version and
	 * property count) ends the drawing's pattern.
	 */
	void output(RandomAccessStream out, Biff biff) throws IOException
	{
		biff.writeShort(out, OPT);
		biff.writeInt(out, size());
		for (int i = 0; i < properties.length; i++)
			biff.writeShort(out, properties[i]);
		if (name != null)
			out.writeByteArray(name);
		if (hyperlink != null)
			out.writeByteArray(hyperlink);
	}
}
