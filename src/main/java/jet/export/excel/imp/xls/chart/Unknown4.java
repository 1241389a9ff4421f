package jet.export.excel.imp.xls.chart;

/**
 * Record 0x0853, ENDBLOCK: closes a block of future records.
 */
public class Unknown4 extends RawRecord
{
	public Unknown4()
	{
		super(0x0853);
	}

	public Unknown4(byte[] data)
	{
		super(0x0853, data);
	}
}
