package jet.export.excel.imp.xls;

import java.io.IOException;
import java.util.Vector;

import util.RandomAccessStream;

/**
 * EXTSST: the number of strings in each bucket of the shared string table and, in isstinfs, the
 * place of the first string of each bucket. Readers that find no bucket entries search the table
 * itself.
 */
public class Extsst extends Biff
{
	short stringsPerBucket;
	/** Isstinf entries, one for each bucket */
	public Vector isstinfs = new Vector();

	public Extsst(short stringsPerBucket)
	{
		this.stringsPerBucket = stringsPerBucket;
		length = 2;
	}

	public int getLength()
	{
		// Each bucket entry is 8 bytes (position int, offset short, reserved short), so 3 buckets
		// give 26.
		length = 2 + isstinfs.size() * 8;
		return length + 4;
	}

	public int opcode()
	{
		return 0xFF;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		// Recomputed before the header, so the written length matches the entries added since
		// construction.
		getLength();
		super.output(out);
		writeShort(out, stringsPerBucket);
		for (int i = 0; i < isstinfs.size(); i++)
		{
			Isstinf inf = (Isstinf)isstinfs.elementAt(i);
			writeInt(out, inf.streamPosition);
			writeShort(out, inf.recordOffset);
			writeShort(out, (short)0);
		}
		return length + 4;
	}
}
