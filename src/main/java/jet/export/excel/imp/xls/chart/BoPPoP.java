/*
 * Serializes a pie-of-pie record whose 22-byte body mixes widths: two single bytes, five shorts,
 * an 8-byte double and a final short, so 1 + 1 + 10 + 8 + 2 = 22.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * BOPPOP: a pie-of-pie or bar-of-pie chart group: type, split by, split position and percent, second pie size, gap and options.
 */
public class BoPPoP extends Biff
{
	public byte type;
	public byte useDefaultSplit;
	public short split;
	public short splitPosition;
	public short splitPercent;
	public short secondSize;
	public short gap;
	public double splitValue;
	public short options;

	public BoPPoP()
	{
		length = 22;
	}

	public int opcode()
	{
		return 0x1061;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// The two leading fields go through the stream's own byte write rather than the short
		// helper, because each occupies one byte.
		out.writeByte(type);
		out.writeByte(useDefaultSplit);
		writeShort(out, split);
		writeShort(out, splitPosition);
		writeShort(out, splitPercent);
		writeShort(out, secondSize);
		writeShort(out, gap);
		writeDouble(out, splitValue);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		// Mirrors output field for field; the 8-byte double sits between gap and options, so any
		// change to its width or place shifts where options is read.
		type = in.readByte();
		useDefaultSplit = in.readByte();
		split = readShort(in);
		splitPosition = readShort(in);
		splitPercent = readShort(in);
		secondSize = readShort(in);
		gap = readShort(in);
		splitValue = readDouble(in);
		options = readShort(in);
	}
}
