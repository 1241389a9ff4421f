package jet.report.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * BOF: starts a substream. type is 5 for the workbook globals, 0x10 for a worksheet and 0x20
 * for a chart; build is the build number and history the file history flags.
 */
public class Bof extends Biff
{
	static final short BIFF8 = 0x0600;
	static final short BUILDYEAR = 1996;

	short type;
	short build;
	int history;

	public Bof(short type, short build, int history)
	{
		this.type = type;
		this.build = build;
		this.history = history;
		length = 16;
	}

	public int opcode()
	{
		return 0x809;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, BIFF8);
		writeShort(out, type);
		writeShort(out, build);
		writeShort(out, BUILDYEAR);
		writeInt(out, history);
		// lowest BIFF version that can read the file: BIFF8
		writeInt(out, 6);
		return length + 4;
	}
}
