/*
 * Holds the AXCEXT record of a chart's category axis as nine two-byte fields, which output writes
 * and input reads in the same order, so a record read in can be written back unchanged.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * AXCEXT: the category axis range and units of a date axis and its options.
 */
public class Axcext extends Biff
{
	public short minCategory;
	public short maxCategory;
	public short majorValue;
	public short majorUnits;
	public short minorValue;
	public short minorUnits;
	public short baseUnits;
	public short crossDate;
	public short options;

	public Axcext()
	{
		// 18 bytes is nine fields of 2 bytes, and the no-argument constructor leaves every field 0
		// until input fills them.
		length = 18;
	}

	/**
	 * The arguments go to the fields in record order, and each value is kept as a signed short, so
	 * it holds up to 32767 before it wraps.
	 */
	public Axcext(short minCategory, short maxCategory, short majorValue, short majorUnits, short minorValue, short minorUnits, short baseUnits, short crossDate, short options)
	{
		this.minCategory = minCategory;
		this.maxCategory = maxCategory;
		this.majorValue = majorValue;
		this.majorUnits = majorUnits;
		this.minorValue = minorValue;
		this.minorUnits = minorUnits;
		this.baseUnits = baseUnits;
		this.crossDate = crossDate;
		this.options = options;
		length = 18;
	}

	public int opcode()
	{
		return 0x1062;
	}

	/**
	 * The write order here must match the read order in input, and a field added to one needs a
	 * matching step in the other and a new length.
	 */
	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, minCategory);
		writeShort(out, maxCategory);
		writeShort(out, majorValue);
		writeShort(out, majorUnits);
		writeShort(out, minorValue);
		writeShort(out, minorUnits);
		writeShort(out, baseUnits);
		writeShort(out, crossDate);
		writeShort(out, options);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		minCategory = readShort(in);
		maxCategory = readShort(in);
		majorValue = readShort(in);
		majorUnits = readShort(in);
		minorValue = readShort(in);
		minorUnits = readShort(in);
		baseUnits = readShort(in);
		crossDate = readShort(in);
		options = readShort(in);
	}
}
