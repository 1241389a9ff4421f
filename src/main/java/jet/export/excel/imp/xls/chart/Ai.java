/*
 * Models a chart BIFF record, opcode 0x1051, holding a link type, a category type, flags, a number
 * format index and a reference parsed from text by ChartRefParse. output writes these fields after
 * the base record data, and input reads them back in the same order.
 */
package jet.export.excel.imp.xls.chart;

import com.mirevo.util.JRLog;

import java.io.IOException;

import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.ChartRefParse;

import util.RandomAccessStream;

/**
 *  图表记录，保存链接类型与解析后的引用。
 */

public class Ai extends Biff
{
  /**
   * Constants for the linkType, categoryType and flags fields written by output.
   */
  public static final byte LINKTEXT = 0;
  public static final byte LINKVALUE = 1;
  public static final byte LINKCAT = 2;
  public static final byte DEFAULTCAT = 0;
  public static final byte TEXTVALUE = 1;
  public static final byte WORKSHEET = 2;
  public static final byte NOUSED = 3;
  public static final byte ERRORREPORT = 4;
  public static final short CUSTOMFORMAT = 1;
  /**
   * Serialized in declaration order; refLength must equal the length of refBytes.
   */
  byte linkType;
  byte categoryType;
  short flags;
  short formatIndex;
  short refLength;
  byte refBytes[];
  /**
   * An empty record has 8 fixed bytes and no reference.
   */
  public Ai()
  {
    length = 8;
  }

  public Ai(byte linkType, byte categoryType, short flags, short formatIndex, String refString)
      throws IOException
  {
    refBytes = null;
    this.linkType = linkType;
    this.categoryType = categoryType;
    this.flags = flags;
    this.formatIndex = formatIndex;
    // A reference that fails to parse is only logged; refBytes stays null, so refLength is 0 and
    // length is 8.
    if(refString != null && refString.length() > 0)
    {
      ChartRefParse rp = new ChartRefParse();
      try
      {
        refBytes = rp.parse(refString);
      }
      catch(Exception e)
      {
        JRLog.error(2, e);
      }
    }
    // The body is 8 fixed bytes (two bytes and three shorts) plus the parsed reference.
    refLength = refBytes != null ? (short)refBytes.length : 0;
    length = 8 + refLength;
  }

  public final int opcode()
  {
    return 0x1051;
  }

  /**
   * Returns the body size plus 4.
   */
  public int output(RandomAccessStream out)
      throws IOException
  {
    super.output(out);
    out.writeByte(linkType);
    out.writeByte(categoryType);
    writeShort(out, flags);
    writeShort(out, formatIndex);
    writeShort(out, refLength);
    out.writeByteArray(refBytes);
    return length + 4;
  }

  public void input(RandomAccessStream in)
      throws IOException
  {
    linkType = in.readByte();
    categoryType = in.readByte();
    flags = readShort(in);
    formatIndex = readShort(in);
    refLength = readShort(in);
    refBytes = in.readByteArray(refLength);
  }

  void setLink(byte linkByte)
  {
    linkType = linkByte;
  }

  /**
   * Bit 0 of flags, the CUSTOMFORMAT value, marks a custom number format.
   */
  public boolean isCustom()
  {
    return (flags & 1) == 1;
  }
}
