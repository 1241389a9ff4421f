/*
 * Builds the 512-byte header block written at the start of the workbook file. The constructor
 * writes constant little-endian fields and fills every byte from offset 76 on with 0xFF.
 * Workbook.output then patches 4-byte fields at offsets given by the footer layout before writeTo
 * emits the buffer.
 */
package jet.report.xls;

import java.io.IOException;
import java.io.OutputStream;

import jet.export.excel.imp.xls.DataConstants;

class WorkbookHeader implements DataConstants {
  public static final int HEADERLENGTH = 512;
  public static final long SIGNATURE = -2226271756974174256L;
  private static final int CLSID_INTS = 4;
  private static final int ZERO = 0;
  private static final int minorVersion = 62;
  private static final int majorVersion = 3;
  private static final int byteOrderMark = 65534;
  private static final int sectorShift = 9;
  private static final int miniSectorShift = 6;
  private static final int reservedPad = 0;
  private static final int reservedTail = 0;
  public static final int BATCOUNTOFFSET = 44;
  public static final int PROPERTYSTARTOFFSET = 48;
  public static final int SBATSTARTOFFSET = 60;
  public static final int XBATSTARTOFFSET = 68;
  public static final int XBATCOUNTOFFSET = 72;
  public static final int BATARRAYOFFSET = 76;
  public static final int MAXBATSINHEADER = 109;
  private byte[] buffer = new byte[512];

  /**
   * index advances by each field's size even when a field is written at a named offset, and the
   * two agree. 8 + 16 + 4 * 2 + 3 * 4 = 44 reaches BATCOUNTOFFSET, then 48, 60, 68 and 72 follow,
   * so the fill starts at 76.
   */
  WorkbookHeader() {
    int index = 0;

    index += writeLong(index, SIGNATURE);
    for (int i = 0; i < 4; i++)
      index += writeValue(index, 0, 4);
    index += writeValue(index, minorVersion, 2);
    index += writeValue(index, majorVersion, 2);
    index += writeValue(index, byteOrderMark, 2);
    index += writeValue(index, sectorShift, 2);
    index += writeValue(index, miniSectorShift, 4);
    index += writeValue(index, 0, 4);
    index += writeValue(index, 0, 4);
    index += writeValue(BATCOUNTOFFSET, 0, 4);
    index += writeValue(PROPERTYSTARTOFFSET, -2, 4);
    index += writeValue(index, 0, 4);
    index += writeValue(index, 4096, 4);
    index += writeValue(SBATSTARTOFFSET, -2, 4);
    index += writeValue(index, 0, 4);
    index += writeValue(XBATSTARTOFFSET, -2, 4);
    index += writeValue(XBATCOUNTOFFSET, 0, 4);
    while (index < 512)
      this.buffer[index++] = -1;
  }

  void writeTo(OutputStream out) throws IOException {
    out.write(this.buffer);
  }

  int writeLong(int index, long value) {
    long remaining = value;
    int maxOffset = index + 8;
    for (int i = index; i < maxOffset; i++) {
      this.buffer[i] = (byte) (int) (remaining & 0xFF);
      remaining >>= 8;
    }
    return 8;
  }

  /**
   * Stores the low byteCount bytes of value, least significant first: writeValue(44, 0x01020304,
   * 4) puts 04 03 02 01 at 44..47. It returns byteCount so callers can advance an offset.
   */
  int writeValue(int index, int value, int byteCount) {
    long remaining = value;
    int maxOffset = index + byteCount;
    for (int i = index; i < maxOffset; i++) {
      this.buffer[i] = (byte) (int) (remaining & 0xFF);
      remaining >>= 8;
    }
    return byteCount;
  }

  private long readLong(int index) {
    return readValue(index, 8);
  }

  private int readInt(int index) {
    return (int) readValue(index, 4);
  }

  private short readShort(int index) {
    return (short) (int) readValue(index, 2);
  }

  private byte readByte(int index) {
    return (byte) (int) readValue(index, 1);
  }

  /**
   * Copies the bytes in reverse so cell[0] is the most significant, then shifts them together;
   * stored bytes 04 03 02 01 read back as 0x01020304.
   */
  private long readValue(int index, int byteCount) {
    long value = 0L;
    byte[] cell = new byte[byteCount];
    int max = index + byteCount;
    for (int j = 0; j < byteCount; j++)
      cell[j] = this.buffer[(--max)];
    value = cell[0] & 0xFF;
    for (int j = 1; j < byteCount; j++)
      value = (value << 8) + (cell[j] & 0xFF);
    return value;
  }
}
