package jet.export.excel.imp.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import util.RandomAccessStream;

/**
 * LABEL: a cell holding its own string rather than a shared string index. A string spread over
 * CONTINUE records is flushed to outputStream (or randomFile while the sheet is spilled), and
 * read back from randomFile.
 */
public class BLabel extends Blank
{
	/**
	 * Set by the sheet before output; lent to text only for the duration of the write.
	 */
	OutputStream outputStream;
	RandomAccessFile randomFile;
	BUnicode text;

	public BLabel()
	{
		length = 6;
	}

	public BLabel(int row, int col, String text)
	{
		super(row, col, (short)0);
		this.text = new BUnicode(text);
		// Any character above 0xFF switches the whole string to its high-byte form.
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) > 0xFF)
				this.text.setHighByte(true);
		// Row, column and XF index take 6 bytes ahead of the string.
		length = 6 + this.text.getLength();
	}

	public int opcode()
	{
		return 0x204;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// The streams are lent to the string for this call only and cleared afterwards, so it
		// keeps no stream between records.
		text.outputStream = outputStream;
		text.tempFile = randomFile;
		text.output(out, this);
		text.outputStream = null;
		text.tempFile = null;
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		super.input(in);
		text = new BUnicode(false);
		text.tempFile = randomFile;
		text.input(in, this);
		text.tempFile = null;
	}
}
