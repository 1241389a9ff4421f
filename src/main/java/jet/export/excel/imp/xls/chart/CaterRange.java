/*
 * Serializes a category-axis record of four 2-byte fields, an 8-byte body. The constructor with
 * arguments fills all four fields, and the plain one leaves them zero until input reads them.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * CATSERRANGE: where the value axis crosses, the label and tick mark frequencies and the options of a category axis.
 */
public class CaterRange extends Biff
{
	public short cross;
	public short labelFrequency;
	public short markFrequency;
	public short options;

	public CaterRange()
	{
		length = 8;
	}

	public CaterRange(short cross, short labelFrequency, short markFrequency, short options)
	{
		this.cross = cross;
		this.labelFrequency = labelFrequency;
		this.markFrequency = markFrequency;
		this.options = options;
		length = 8;
	}

	public int opcode()
	{
		return 0x1020;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		// Writes the header first and then the fields in declaration order. Input reads them back
		// in that same order, which both methods must keep.
		super.output(out);
		writeShort(out, cross);
		writeShort(out, labelFrequency);
		writeShort(out, markFrequency);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		cross = readShort(in);
		labelFrequency = readShort(in);
		markFrequency = readShort(in);
		options = readShort(in);
	}
}
