package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * Base of every BIFF8 record. length is the body length; a record is written as its opcode and
 * length (two little-endian shorts) and then its body, so getLength() is length + 4.
 */
public abstract class Biff
{
	protected int length;

	public abstract int opcode();

	/**
	 * Writes the 4-byte record header. Subclasses write their body after it and return
	 * length + 4.
	 */
	public int output(RandomAccessStream out) throws IOException
	{
		writeShort(out, (short)opcode());
		writeShort(out, (short)length);
		return 4;
	}

	/** reads the body back; records that are never read keep this empty one */
	public void input(RandomAccessStream in) throws IOException
	{
	}

	public int getLength()
	{
		return length + 4;
	}

	public void writeShort(RandomAccessStream out, short value) throws IOException
	{
		out.writeByte((byte)value);
		out.writeByte((byte)(value >> 8));
	}

	public void writeInt(RandomAccessStream out, int value) throws IOException
	{
		out.writeByte((byte)value);
		out.writeByte((byte)(value >> 8));
		out.writeByte((byte)(value >> 16));
		out.writeByte((byte)(value >> 24));
	}


	public short readShort(RandomAccessStream in) throws IOException
	{
		int low = in.readByte() & 0xFF;
		int high = in.readByte() & 0xFF;
		return (short)(low | (high << 8));
	}

	public int readInt(RandomAccessStream in) throws IOException
	{
		int value = 0;
		for (int i = 0; i < 4; i++)
			value |= (in.readByte() & 0xFF) << (i * 8);
		return value;
	}
}
