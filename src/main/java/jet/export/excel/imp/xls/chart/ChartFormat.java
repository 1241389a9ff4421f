/*
 * Serializes a chart group record: sixteen reserved bytes as four ints, then options and order as
 * shorts, for a 20-byte body.
 */
package jet.export.excel.imp.xls.chart;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;

import util.RandomAccessStream;

/**
 * CHARTFORMAT: a chart group: options (vary colours by point) and drawing order.
 */
public class ChartFormat extends Biff
{
	/**
	 * The reserved ints stay zero for records built here and change only when input copies them
	 * from the stream.
	 */
	public int reserved1;
	public int reserved2;
	public int reserved3;
	public int reserved4;
	public short options;
	public short order;

	public ChartFormat()
	{
		length = 20;
	}

	public ChartFormat(short options, short order)
	{
		// Sets only options and order; the reserved fields keep their zero defaults.
		this.options = options;
		this.order = order;
		length = 20;
	}

	public int opcode()
	{
		return 0x1014;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeInt(out, reserved1);
		writeInt(out, reserved2);
		writeInt(out, reserved3);
		writeInt(out, reserved4);
		writeShort(out, options);
		writeShort(out, order);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		reserved1 = readInt(in);
		reserved2 = readInt(in);
		reserved3 = readInt(in);
		reserved4 = readInt(in);
		options = readShort(in);
		order = readShort(in);
	}
}
