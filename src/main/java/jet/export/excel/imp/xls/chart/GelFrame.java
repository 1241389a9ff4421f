package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * GELFRAME: the fill effects (gradients, textures) of an area, held as the OfficeArt property
 * records Excel writes, kept as they are.
 */
public class GelFrame extends Biff
{
	byte[] data;

	public GelFrame(byte[] data)
	{
		this.data = data;
		// length covers every header and body copied, so output writes the bytes through
		// unchanged.
		length = data.length;
	}

	/**
	 * Reads the body: OfficeArt records, each with an 8-byte header whose last four bytes are the
	 * length of the data that follows; GELFRAME holds one or two of them.
	 */
	public static GelFrame getInstance(RandomAccessStream in) throws IOException
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// At most two records are kept; the loop ends after the second.
		for (int record = 0; record < 2; record++)
		{
			byte[] header = in.readByteArray(8);
			/**
			 * Bytes 4 to 7 are little-endian: 0x10 00 00 00 gives 16.
			 */
			int size = (header[4] & 0xFF) | (header[5] & 0xFF) << 8 | (header[6] & 0xFF) << 16
					| (header[7] & 0xFF) << 24;
			bytes.write(header, 0, 8);
			byte[] body = in.readByteArray(size);
			bytes.write(body, 0, size);
			// a second record follows only when it is the tertiary options record (0xF122)
			if (record == 0)
			{
				int pointer = in.getPointer();
				byte[] peek = in.readByteArray(4);
				// Seek back so the peeked header is read again as the second record, or left for
				// the next reader.
				in.seek(pointer);
				// Bytes 2 and 3 of the header hold the record type, little-endian.
				if (((peek[2] & 0xFF) | (peek[3] & 0xFF) << 8) != 0xF122)
					break;
			}
		}
		return new GelFrame(bytes.toByteArray());
	}

	public int opcode()
	{
		return 0x1066;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByteArray(data);
		return length + 4;
	}
}
