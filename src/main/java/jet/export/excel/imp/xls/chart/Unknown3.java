package jet.export.excel.imp.xls.chart;

/**
 * Record 0x0852, STARTBLOCK: opens a block of future records.
 */
public class Unknown3 extends RawRecord
{
	public Unknown3()
	{
		super(0x0852);
	}

	public Unknown3(byte[] data)
	{
		super(0x0852, data);
	}
}
