package jet.export.excel.imp.xls;

import java.io.IOException;

import util.RandomAccessStream;

/**
 * OBJ: the object that a drawing's shape stands for, made of sub-records: the common object
 * data, for pictures the clipboard format and picture options, and the end marker. Sub-records
 * other than these are kept as bytes when the record is read back.
 */
public class Obj extends Biff
{
	public FtCmo cmo;
	FtEnd end;
	FtCf cf;
	FtPioGrbit pioGrbit;
	/** sub-records after the common object data that are not otherwise known */
	private byte[] rest;

	public Obj()
	{
		length = 0;
	}

	public Obj(FtCmo cmo, FtEnd end, FtCf cf, FtPioGrbit pioGrbit)
	{
		this.cmo = cmo;
		this.end = end;
		this.cf = cf;
		this.pioGrbit = pioGrbit;
		// Only the sub-records that are given count towards length; the common object data is
		// always written.
		length = FtCmo.LENGTH + (cf == null ? 0 : FtCf.LENGTH)
				+ (pioGrbit == null ? 0 : FtPioGrbit.LENGTH) + (end == null ? 0 : FtEnd.LENGTH);
	}

	public int opcode()
	{
		return 0x5D;
	}

	public int output(RandomAccessStream out) throws IOException
	{
		super.output(out);
		writeShort(out, FtCmo.FT);
		// The size word leaves out the sub-record's own 4-byte type and size.
		writeShort(out, (short)(FtCmo.LENGTH - 4));
		writeShort(out, cmo.objType);
		writeShort(out, cmo.id);
		writeShort(out, cmo.options);
		// The common object data ends with three reserved ints, written as zero.
		for (int i = 0; i < 3; i++)
			writeInt(out, 0);
		// A record that was read back writes its kept bytes, so cf, pioGrbit and end are not
		// written then.
		if (rest != null)
			out.writeByteArray(rest);
		else
		{
			if (cf != null)
			{
				writeShort(out, FtCf.FT);
				writeShort(out, (short)2);
				writeShort(out, cf.format);
			}
			if (pioGrbit != null)
			{
				writeShort(out, FtPioGrbit.FT);
				writeShort(out, (short)2);
				writeShort(out, pioGrbit.options);
			}
			if (end != null)
			{
				writeShort(out, FtEnd.FT);
				writeShort(out, (short)0);
			}
		}
		return length + 4;
	}

	public void input(RandomAccessStream in) throws IOException
	{
		readShort(in);
		readShort(in);
		short objType = readShort(in);
		short id = readShort(in);
		short options = readShort(in);
		for (int i = 0; i < 3; i++)
			readInt(in);
		cmo = new FtCmo(objType, id, options);
		rest = in.readByteArray(length - FtCmo.LENGTH);
	}
}
