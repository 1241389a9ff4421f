/*
 * Wraps the header text in a BUnicode that setText marks with setHighByte(true), and takes the
 * record length from that string's own getLength.
 */
package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * HEADER: the page header text with its formatting codes; an empty text writes no body.
 */
public class Header extends Biff
{
	BUnicode text;

	public Header(String text)
	{
		setText(text);
	}

	public void setText(String text)
	{
		// A null text is stored as an empty string, so the length and output code never meet null.
		this.text = new BUnicode(text == null ? "" : text);
		this.text.setHighByte(true);
		length = this.text.chars.length == 0 ? 0 : this.text.getLength();
	}

	public int opcode()
	{
		return 0x14;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		if (length > 0)
			text.output(out, this);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		text = new BUnicode(false);
		if (length > 0)
			text.input(in, this);
		else
			text.chars = new char[0];
	}
}
