package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * BOUNDSHEET: the stream position of a sheet's BOF, its visibility, its type and its name.
 */
public class BoundSheet extends Biff
{
	/** offset of the sheet's BOF record in the workbook stream */
	public int position;
	byte hidden;
	byte type;
	BUnicode name;

	public BoundSheet()
	{
		setSheetname("");
	}

	public void setSheetname(String name)
	{
		// sheet names are at most 31 characters
		if (name.length() > 31)
			name = name.substring(0, 31);
		this.name = new BUnicode(name, true);
		for (int i = 0; i < name.length(); i++)
			if (name.charAt(i) > 0xFF)
				this.name.setHighByte(true);
		// The 4-byte position and the hidden and type bytes add 6 to the string length.
		length = 6 + this.name.getLength();
	}

	public String getSheetname()
	{
		return name.toString();
	}

	public int opcode()
	{
		return 0x85;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		// Written as it stands, so position must be set before output.
		writeInt(out, position);
		out.writeByte(hidden);
		out.writeByte(type);
		name.output(out, this);
		return length + 4;
	}
}
