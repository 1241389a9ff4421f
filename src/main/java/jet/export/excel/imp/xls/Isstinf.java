package jet.export.excel.imp.xls;

/**
 * One EXTSST bucket: the stream position of the first string of the bucket and its offset in
 * the record that holds it.
 */
public class Isstinf
{
	int streamPosition;
	/**
	 * The offset from the start of the record holding the string, kept as 16 bits.
	 */
	short recordOffset;

	public Isstinf(int streamPosition, short recordOffset)
	{
		this.streamPosition = streamPosition;
		this.recordOffset = recordOffset;
	}
}
