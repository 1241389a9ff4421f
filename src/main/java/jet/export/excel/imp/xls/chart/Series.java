/*
 * Carries the six two-byte fields of a SERIES record. Output writes them after the header in the
 * same order that input reads them, so the two methods must change together.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * SERIES: the data types of categories and values (1 numeric, 3 text), their counts, and the type and count of bubble sizes.
 */
public class Series extends Biff
{
	public short categoryType;
	/**
	 * The default 1 (numeric values) is kept by the no-argument constructor, while categoryType
	 * stays 0 there.
	 */
	public short valueType = 1;
	public short categoryCount;
	public short valueCount;
	public short bubbleType = 1;
	public short bubbleCount;

	public Series()
	{
		// Six shorts make the 12-byte body.
		length = 12;
	}

	public Series(short categoryType, short valueType, short categoryCount, short valueCount, short bubbleType, short bubbleCount)
	{
		this.categoryType = categoryType;
		this.valueType = valueType;
		this.categoryCount = categoryCount;
		this.valueCount = valueCount;
		this.bubbleType = bubbleType;
		this.bubbleCount = bubbleCount;
		length = 12;
	}

	public int opcode()
	{
		return 0x1003;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, categoryType);
		writeShort(out, valueType);
		writeShort(out, categoryCount);
		writeShort(out, valueCount);
		writeShort(out, bubbleType);
		writeShort(out, bubbleCount);
		// 12 body bytes plus the 4-byte header gives 16.
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		categoryType = readShort(in);
		valueType = readShort(in);
		categoryCount = readShort(in);
		valueCount = readShort(in);
		bubbleType = readShort(in);
		bubbleCount = readShort(in);
	}
}
