package jet.export.excel.imp.xls.chart;

/**
 * Record 0x105F, a short option value of the chart.
 */
public class Unknown1 extends RawRecord
{
	public Unknown1()
	{
		super(0x105F);
	}

	public Unknown1(short value)
	{
		this(new byte[] { (byte)value, (byte)(value >> 8) });
	}

	public Unknown1(byte[] data)
	{
		super(0x105F, data);
	}
}
