package jet.export.excel.imp.xls.chart;

/**
 * Record 0x0855, ENDOBJECT: closes a future object.
 */
public class Unknown8 extends RawRecord
{
	public Unknown8()
	{
		super(0x0855);
	}

	public Unknown8(byte[] data)
	{
		super(0x0855, data);
	}
}
