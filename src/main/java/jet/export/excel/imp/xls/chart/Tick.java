package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * TICK: major and minor tick marks, where the labels go (tlt: 0 none, 1 low, 2 high, 3 next to
 * the axis), background mode, label colour (RGB), options, palette colour index and rotation.
 */
public class Tick extends Biff
{
	static final short AUTOCOLOR = 0x0001;

	public byte major = 2;
	public byte minor;
	public byte tlt = 3;
	public byte backgroundMode = 1;
	public int color;
	public short options = 0x0023;
	public short colorIndex = 0x4D;
	public short rotation;

	public Tick()
	{
		length = 30;
	}

	public void setTlt(byte tlt)
	{
		this.tlt = tlt;
	}

	/** the palette index of the labels; they no longer use the automatic colour */
	public void setColor(short colorIndex)
	{
		this.colorIndex = colorIndex;
		options &= ~AUTOCOLOR;
	}

	public int opcode()
	{
		return 0x101E;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		out.writeByte(major);
		out.writeByte(minor);
		out.writeByte(tlt);
		out.writeByte(backgroundMode);
		writeInt(out, color);
		for (int i = 0; i < 4; i++)
			writeInt(out, 0);
		writeShort(out, options);
		writeShort(out, colorIndex);
		writeShort(out, rotation);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		major = in.readByte();
		minor = in.readByte();
		tlt = in.readByte();
		backgroundMode = in.readByte();
		color = readInt(in);
		for (int i = 0; i < 4; i++)
			readInt(in);
		options = readShort(in);
		colorIndex = readShort(in);
		rotation = readShort(in);
	}
}
