package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * COUNTRY: the country code of the user interface and of the system settings (1 is USA).
 */
public class Country extends Biff
{
	public short defaultCountry = 1;
	public short currentCountry = 1;

	public Country()
	{
		length = 4;
	}

	public int opcode()
	{
		return 0x8C;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, defaultCountry);
		writeShort(out, currentCountry);
		return length + 4;
	}
}
