/*
 * Describes one chart link record, parsing an optional text reference into formula bytes and
 * reading or writing its fields in a fixed order. The constructor with a value derives the body
 * length from the parsed formula. The same field order appears in output and input, so a written
 * record can be read back the same way.
 */
package jet.report.xls.chart;

import com.mirevo.util.JRLog;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.ChartRefParse;

import util.RandomAccessStream;

/** Linked to value by records in chart */
public class Ai extends Biff
{
    public static final byte LINKTEXT = 0;
    public static final byte LINKVALUE = 1;
    public static final byte LINKCAT = 2;

    /**
     * Value-type codes are stored as given in valueType; nothing in this class checks them.
     */
    public static final byte DEFAULTCAT = 0;
    public static final byte TEXTVALUE = 1;
    public static final byte WORKSHEET = 2;
    public static final byte NOUSED = 3;
    public static final byte ERRORREPORT = 4;

    /**
     * Bit mask tested against flags by isCustom.
     */
    public static final short CUSTOMFORMAT = 0x0001;

    byte linkType;
    byte valueType;
    short flags;
    short format;
    short formulaLength;
    byte[] formula;

	public Ai()
	{
	    // The fixed fields take 1+1+2+2+2 = 8 bytes, so a record with no formula has a body length
	    // of 8.
	    length = 8;
	}

    public Ai(byte linkType, byte valueType, short flags, short format, String value)
    	throws IOException
    {
        this.linkType = linkType;
        this.valueType = valueType;
        this.flags = flags;
        this.format = format;
        // A null value leaves formula null, so formulaLength is 0 and length stays 8.
        if (value != null)
        {
	        ChartRefParse parser = new ChartRefParse();
	        try
	        {
				formula = parser.parse(value);
	        }
	        catch (Exception e)
	        {
				JRLog.error(2, e);
			}
        }

    	formulaLength = (formula == null ? (short)0 : (short)formula.length);
        // With a 5-byte parsed formula, length is 8 + 5 = 13.
        length = 8 + formulaLength;
    }

	@Override
	public final int opcode()
	{
		return 4177;
	}

	  /** outputs this bios-data to the output stream */
	@Override
	public int output(RandomAccessStream out)
		throws IOException
	{
		super.output(out);
		out.writeByte(linkType);
		out.writeByte(valueType);
		writeShort(out, flags);
		writeShort(out, format);
		writeShort(out, formulaLength);
		out.writeByteArray(formula);
		// Reports the bytes written: the body length plus the 4-byte BIFF record header (opcode
		// and size).
		return length + 4;
	}

	  /** inputs this bios-data from the in stream */
	@Override
	public void input(RandomAccessStream in)
		throws IOException
	{
        linkType = in.readByte();
        valueType = in.readByte();
        flags = readShort(in);
        format = readShort(in);
        formulaLength = readShort(in);
        // The formula is read with the length field just read, so input must run in the same field
        // order that output writes.
        formula = in.readByteArray(formulaLength);
    }

    void setLink(byte link)
    {
        linkType = link;
    }

    public boolean isCustom()
    {
		// Checks only the lowest bit, so flags 0x0003 gives true and flags 0x0002 gives false.
		return (flags & CUSTOMFORMAT) == CUSTOMFORMAT;
    }
}
