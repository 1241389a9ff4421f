package jet.export.excel.imp.xls.chart;

/**
 * Record 0x0854, STARTOBJECT: opens a future object.
 */
public class Unknown7 extends RawRecord
{
	public Unknown7()
	{
		super(0x0854);
	}

	public Unknown7(byte[] data)
	{
		super(0x0854, data);
	}
}
