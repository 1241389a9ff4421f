package jet.export.excel.imp.xls.chart;

/**
 * Record 0x0856, CATLAB: category axis label options.
 */
public class Unknown5 extends RawRecord
{
	public Unknown5()
	{
		super(0x0856);
	}

	public Unknown5(byte[] data)
	{
		super(0x0856, data);
	}
}
