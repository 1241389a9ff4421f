package jet.report.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import jet.export.excel.imp.xls.*;

import util.RandomAccessStream;

/**
 * One worksheet substream. A sheet spilled by the workbook is written to its temp file as its
 * names, its hidden flag and the bytes of its records; readState brings that image back into a
 * pooled Worksheet, which then writes the saved bytes.
 */
public class Worksheet
{
	int sheetIndex;
	String sheetName;
	String altName;
	boolean hidden;
	/**
	 * A new sheet starts dirty; only writeState and readState clear the flag.
	 */
	boolean dirty = true;
	long lastModified = System.currentTimeMillis();
	String encoding;

	private ArrayList records = new ArrayList();
	/** the record bytes read back by readState, written instead of records */
	private byte[] savedRecords;

	public Worksheet(String encoding)
	{
		this.encoding = encoding;
	}

	private void buildRecords()
	{
		records.clear();
		// Records are rebuilt on every call, with BOF first and EOF last.
		records.add(new Bof((short)0x10, (short)4307, 0x41));
		records.add(new Dimensions());
		// Only the first sheet passes true to Window2.
		records.add(new Window2(sheetIndex == 0));
		records.add(new Eof());
	}

	String getSheetName()
	{
		return sheetName;
	}

	/** the number of bytes the sheet takes in the workbook stream */
	int getRecordSize()
	{
		// A read-back image is written as it is, so its size is its byte count.
		if (savedRecords != null)
			return savedRecords.length;
		buildRecords();
		int size = 0;
		for (int i = 0; i < records.size(); i++)
			size += ((Biff)records.get(i)).getLength();
		return size;
	}

	void writeRecords(OutputStream out, RandomAccessStream stream) throws IOException
	{
		if (savedRecords != null)
		{
			out.write(savedRecords);
			return;
		}
		buildRecords();
		for (int i = 0; i < records.size(); i++)
		{
			// Each record is written into the rewound buffer, then the byte count it returns is
			// copied to out.
			stream.seek(0);
			stream.write(((Biff)records.get(i)).output(stream), out);
		}
	}

	void writeState(RandomAccessFile file, RandomAccessStream stream) throws IOException
	{
		writeString(file, sheetName);
		writeString(file, altName);
		file.writeBoolean(hidden);
		// The size comes before the bytes so that readState can size its array before reading.
		// When there is no saved image, getRecordSize also rebuilds records, which the loop below
		// relies on.
		file.writeInt(getRecordSize());
		if (savedRecords != null)
			file.write(savedRecords);
		else
		{
			for (int i = 0; i < records.size(); i++)
			{
				stream.seek(0);
				stream.write(((Biff)records.get(i)).output(stream), file);
			}
		}
		stream.seek(0);
		dirty = false;
	}

	void readState(RandomAccessFile file, RandomAccessStream stream, int sheetIndex)
			throws IOException
	{
		// The pooled object may still hold another sheet's state, so it is cleared first.
		reset();
		this.sheetIndex = sheetIndex;
		sheetName = readString(file);
		altName = readString(file);
		hidden = file.readBoolean();
		// A negative size read back throws NegativeArraySizeException.
		savedRecords = new byte[file.readInt()];
		file.readFully(savedRecords);
		// the image matches the temp file, so the sheet need not be spilled again
		dirty = false;
		lastModified = System.currentTimeMillis();
	}

	void reset()
	{
		// sheetIndex, encoding and lastModified are kept; the caller sets them as needed.
		records.clear();
		savedRecords = null;
		sheetName = null;
		altName = null;
		hidden = false;
		dirty = true;
	}

	private static void writeString(RandomAccessFile file, String s) throws IOException
	{
		// A presence flag comes first so that null survives the round trip; writeUTF cannot store
		// null.
		file.writeBoolean(s != null);
		if (s != null)
			file.writeUTF(s);
	}

	private static String readString(RandomAccessFile file) throws IOException
	{
		// Reads in the order writeString writes: the flag, then the text when the flag is true.
		return file.readBoolean() ? file.readUTF() : null;
	}
}
