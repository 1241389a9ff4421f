package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * PRINTSIZE: how a chart is printed: 0 as on screen, 1 scaled to fit the page, 2 keeping its proportions, 3 using the full page.
 */
public class Unknown extends Biff
{
	public short value;

	public Unknown()
	{
		// Two bytes. A new record has value 0, printing as on screen.
		length = 2;
	}

	public Unknown(short value)
	{
		this.value = value;
		length = 2;
	}

	public int opcode()
	{
		return 0x0033;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, value);
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		value = readShort(in);
	}
}
