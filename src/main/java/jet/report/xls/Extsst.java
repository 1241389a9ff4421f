package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * EXTSST: the number of strings in each bucket of the shared string table and the place of the
 * first string of each bucket. Readers that find no bucket entries search the table itself.
 */
public class Extsst extends Biff
{
	short stringsPerBucket;

	public Extsst(short stringsPerBucket)
	{
		this.stringsPerBucket = stringsPerBucket;
		length = 2;
	}

	public int opcode()
	{
		return 0xFF;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, stringsPerBucket);
		return length + 4;
	}
}
