package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * TABID: one sheet id for each sheet, in tab order.
 */
public class TabId extends Biff
{
	short[] tabIndex = new short[0];

	public TabId()
	{
		length = 0;
	}

	public void setTabIndex(short[] tabIndex)
	{
		this.tabIndex = tabIndex;
		length = tabIndex.length * 2;
	}

	public int opcode()
	{
		return 0x13D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// sheet ids are 1-based
		for (int i = 0; i < tabIndex.length; i++)
			writeShort(out, (short)(tabIndex[i] + 1));
		return length + 4;
	}
}
