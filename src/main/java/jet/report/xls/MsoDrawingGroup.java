package jet.report.xls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import util.RandomAccessStream;

/**
 * MSODRAWINGGROUP: the Escher drawing group of the workbook, holding the pictures' blips. Data
 * longer than one record goes on in CONTINUE records.
 */
public class MsoDrawingGroup extends Biff implements DataConstants
{
	byte[] data;

	public MsoDrawingGroup(byte[] data)
	{
		this.data = data;
		setLength();
	}

	/**
	 * head and tail are little-endian words around the picture data.
	 */
	public MsoDrawingGroup(short[] head, byte[] picture, short[] tail)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		appendShorts(bytes, head);
		bytes.write(picture, 0, picture.length);
		appendShorts(bytes, tail);
		data = bytes.toByteArray();
		setLength();
	}

	/** appends one more picture with its header words */
	public void addDrawing(short[] head, byte[] picture)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(data, 0, data.length);
		appendShorts(bytes, head);
		bytes.write(picture, 0, picture.length);
		data = bytes.toByteArray();
		setLength();
	}

	private static void appendShorts(ByteArrayOutputStream bytes, short[] words)
	{
		for (int i = 0; i < words.length; i++)
		{
			bytes.write(words[i] & 0xFF);
			bytes.write((words[i] >> 8) & 0xFF);
		}
	}

	private void setLength()
	{
		// length counts the body and the 4-byte header of every CONTINUE record
		int continues = data.length <= MAXRECORDDATA ? 0
				: (data.length - 1) / MAXRECORDDATA;
		length = data.length + continues * 4;
	}

	public int opcode()
	{
		return 0xEB;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		int first = Math.min(data.length, MAXRECORDDATA);
		writeShort(out, (short)opcode());
		writeShort(out, (short)first);
		byte[] chunk = new byte[first];
		System.arraycopy(data, 0, chunk, 0, first);
		out.writeByteArray(chunk);
		for (int offset = first; offset < data.length; offset += MAXRECORDDATA)
		{
			int size = Math.min(data.length - offset, MAXRECORDDATA);
			writeShort(out, CONTINUE);
			writeShort(out, (short)size);
			chunk = new byte[size];
			System.arraycopy(data, offset, chunk, 0, size);
			out.writeByteArray(chunk);
		}
		return length + 4;
	}
}
