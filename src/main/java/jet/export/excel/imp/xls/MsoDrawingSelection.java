package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * MSODRAWINGSELECTION: the shapes selected in the sheet's drawing, kept as read.
 */
public class MsoDrawingSelection extends Biff
{
	private byte[] data = new byte[0];

	public MsoDrawingSelection()
	{
		length = 0;
	}

	public int opcode()
	{
		return 0xED;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByteArray(data);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		// The body is kept as raw bytes, length of them, so output writes back exactly what was
		// read.
		data = in.readByteArray(length);
	}
}
