package jet.export.excel.imp.xls.chart;

/**
 * Record 0x0857, YMULT: the display units of a value axis.
 */
public class Unknown9 extends RawRecord
{
	public Unknown9()
	{
		super(0x0857);
	}

	public Unknown9(byte[] data)
	{
		super(0x0857, data);
	}
}
