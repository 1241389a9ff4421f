package jet.report.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import jet.export.excel.imp.xls.*;

import util.RandomAccessStream;

/**
 * SST: the shared string table. The strings are written straight to out, which the global sheet
 * sets for the call: strings that do not fit in the current record are planned with
 * BUnicode.planSplit and spread over CONTINUE records by BUnicode.output.
 */
public class Sst extends Biff implements DataConstants
{
	public Vector strings = new Vector();
	public OutputStream out;
	/** total number of string references in the sheets */
	int totalCount;

	public Sst()
	{
		// The 8 body bytes are the two counts written before the strings.
		length = 8;
	}

	public int opcode()
	{
		return 0xFC;
	}

	/**
	 * Plans every string and returns the body length of the SST record itself; the total of all
	 * records, headers included, is left in length as body length + 4 less.
	 */
	private int plan()
	{
		// offset is the position in the current record counting its 4-byte header
		int offset = 12;
		// total counts every byte of every record, headers included, starting from the 4-byte
		// header and the 8 count bytes.
		int total = 12;
		BUnicode first = new BUnicode(false);
		BUnicode lastSplit = first;
		int size = strings.size();
		for (int i = 0; i < size; i++)
		{
			BUnicode s = (BUnicode)strings.elementAt(i);
			// MAXRECORDDATA limits the body, and the 4 matches offset, which counts the header.
			int available = MAXRECORDDATA + 4 - offset;
			if (s.getLength() <= available)
			{
				s.recordSizes = null;
				offset += s.getLength();
				total += s.getLength();
			}
			else
			{
				total += s.planSplit(lastSplit, offset, available);
				// A split string with a single record size restarts the offset after that size
				// plus 1 byte, or plus 2 bytes when singleByteLength is false; otherwise the
				// offset restarts after recordSizes[1].
				if (!s.fitsInRecord && s.recordCount == 1)
					offset = 4 + s.recordSizes[0] + (s.singleByteLength ? 1 : 2);
				else
					offset = 4 + s.recordSizes[1];
				lastSplit = s;
			}
		}
		// the last planned string ends the record that holds its tail, so its CONTINUE header
		// covers every string written after it
		if (lastSplit != first)
			lastSplit.continueOffset = offset - 4;
		// length leaves out the SST header, so a total of 1000 gives 996, and getLength adds the 4
		// back.
		length = total - 4;
		// Without any split, the table is one record. Otherwise, the placeholder first was handed
		// to the first split, and its continueOffset holds the SST record's own body length.
		return first == lastSplit ? offset - 4 : first.continueOffset;
	}

	public int getLength()
	{
		// Planning again on each call keeps the length up to date with the strings now in the
		// table.
		plan();
		return length + 4;
	}

	public int output(RandomAccessStream stream) throws IOException
	{
		int recordLength = plan();
		writeShort(stream, (short)opcode());
		writeShort(stream, (short)recordLength);
		// The reference count is never written below the number of unique strings.
		writeInt(stream, totalCount < strings.size() ? strings.size() : totalCount);
		writeInt(stream, strings.size());
		int size = strings.size();
		for (int i = 0; i < size; i++)
		{
			BUnicode s = (BUnicode)strings.elementAt(i);
			// Each string writes through out only during this call; the field is cleared again
			// afterwards.
			s.outputStream = out;
			s.output(stream, this);
			s.outputStream = null;
		}
		// the last record is still in the buffer
		stream.write(stream.getPointer(), out);
		// Rewinds the buffer so that the next record starts at its beginning.
		stream.seek(0);
		return length + 4;
	}
}
