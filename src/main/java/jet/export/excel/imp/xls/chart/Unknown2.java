package jet.export.excel.imp.xls.chart;

/**
 * Record 0x0850, CHARTFRTINFO: the versions of the future records in the chart.
 */
public class Unknown2 extends RawRecord
{
	public Unknown2()
	{
		super(0x0850);
	}

	public Unknown2(byte[] data)
	{
		super(0x0850, data);
	}
}
