/*
 * Packs one row of column values into a single growable byte array and reads them back by 1-based
 * column position or by column name. The array starts with a header of one 4-byte little-endian
 * offset per column; each value sits at its offset as one type byte followed by its little-endian
 * payload, and a negated offset marks a null. Writers must be called once per column in column
 * order, since each put claims the next header slot at the current write position. Readers work on
 * bytes loaded by setRecord and need setDataLength first, because a value's length is the gap to
 * the next column's offset and the last column ends at that data length. Getters check the
 * requested type against the column's metadata type, and each one sets nullFlag so that wasNull
 * reports on the last read.
 */
package jet.ie;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.Record;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.JBoolean;
import jet.dataengine8.util.dataswap.ArrayTool;

public class VersionRecord extends Record {
  private static final int BYTE_MASK = 0xFF;
  private static final long BYTE_MASK_LONG = 0xFF;

  private int writePos/* record pos */  = 0; 
  /**
   * Zero-based header slot for the next put; it equals the number of values written since the last
   * reset.
   */
  private int columnIndex/* next column to write */ = 0; 
  private final int columnCount; 
  private final int headerSize;
  /**
   * Header bytes followed by the value bytes; ensureCapacity may replace this array, so callers of
   * getRecordData must fetch it again after any put.
   */
  private byte buffer[] = null;  
  /**
   * Set by every getter that reaches a null check, so wasNull only reflects the most recent read.
   */
  private boolean nullFlag = false;
  private JRelationMetaData metaData = null;
  /**
   * Total number of valid bytes in a loaded record; only valueLength reads it, and only to size
   * the last column.
   */
  private int dataLength = 0;
  private int columnTypes[] = null; 
  private int columnSizes[] = null; 
  private int totalSize = 0;

  public VersionRecord(JRelationMetaData relationMetaData) throws DSException {
    // Header: 4 bytes per column holding the value's offset.
    // A negative offset (sign bit set) marks a null value.
    this.metaData = relationMetaData;
    this.columnCount = relationMetaData.getColumnCount();
    this.headerSize = columnCount << 2;
    this.writePos = headerSize;
    // Both arrays have columnCount + 1 slots so they can be indexed directly by the 1-based column
    // position; slot 0 stays unused.
    this.columnTypes    = new int[columnCount + 1];
    this.columnSizes    = new int[columnCount + 1];
    for (int i = 1; i <= columnCount; i++) {
      columnTypes[i] = relationMetaData.getColumnType(i);
      JAttribute attr = relationMetaData.getAttribute(i);
      this.columnSizes[i] = fixedSize(attr.isReadOnly(), columnTypes[i]);
      // Initial capacity estimate: for 3 columns whose swap lengths are 4, 8 and 2, totalSize is
      // (4+4)+(8+4)+(2+4) = 26 bytes.
      this.totalSize += (Types.swapDataLength(columnTypes[i]) /* data-length*/ + 4 /* offset */);
    }

    this.buffer = new byte[totalSize];
  }

  /**
   * Read-only columns get a fixed size of 0, so a null in such a column reserves no payload bytes.
   */
  private int fixedSize(boolean readOnly, int columnType) {
    if (readOnly) {
      return 0; // don't support readonly col
    }
    return Types.dataLength(columnType);
  }

  public byte[] getRecordData() {
    return buffer;
  }

  /**
   * Bytes written so far, header included, which is the length of the encoded row.
   */
  public int getRecordSize() {
    return writePos;
  }

  /**
   * Replaces the buffer with a new zeroed array and drops its contents; writePos and columnIndex
   * are left unchanged.
   */
  public void resetRecordSize(int nLen) {
    this.buffer = new byte[nLen];
  }

  /**
   * Must be called after setRecord and before reading the last column, whose length comes from
   * this value.
   */
  public void setDataLength(final int pLen) {
    this.dataLength = pLen;
    reset(); // reset writePos
  }

  /**
   * Grows the buffer only when it is too small; bytes past pData.length from an earlier, longer
   * record stay in place.
   */
  public void setRecord(final byte[] pData) {
    if (buffer.length < pData.length) {
      buffer = new byte[pData.length];
    }

    System.arraycopy(pData, 0, buffer, 0, pData.length);
  }

  /**
   * With 3 columns the first put writes offset 12 into header bytes 0 to 3, the type byte at 12
   * and the value at 13, leaving writePos at 14.
   */
  @Override
  public void putByte(final byte v) {
    ensureCapacity(1); 
    writeHeader(columnIndex++, writePos); 
    writeType(java.sql.Types.TINYINT); 
    buffer[writePos++] = v;
  }

  public byte getByte(final String pColName) throws DSException {
    return getByte(metaData.findColumn(pColName));
  }

  @Override
  public byte getByte(final int pColPos) {
    return readByte(java.sql.Types.TINYINT, pColPos);
  }

  /**
   * Skips the type byte at offset and reads the payload at offset + 1; getters never read the
   * stored type byte back.
   */
  private byte readByte(final int targetType, final int pColPos) {
    checkType(targetType, pColPos);
    final int offset = columnOffset(pColPos);
    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return 0;
    return buffer[offset + 1];
  }

  @Override 
  public void putBoolean(final boolean v) { 
    // using Types.BIT 
    ensureCapacity(1); 
    writeHeader(columnIndex++, writePos); 
    writeType(java.sql.Types.BIT); 
    buffer[writePos++] = (byte)(v ? 1 : 0); 
  } 

  public boolean getBoolean(final String pColName) throws DSException {
    return getBoolean(metaData.findColumn(pColName));
  }

  @Override
  public boolean getBoolean(final int pColPos) {
    // Only a stored byte of exactly 1 reads as true; 0, a null column or any other byte reads as
    // false.
    return readByte(java.sql.Types.BIT, pColPos) == 1;
  }

  @Override 
  public void putShort(final short v) {
    // using Types.SMALLINT 
    ensureCapacity(2); 
    writeHeader(columnIndex++, writePos); 
    writeType(java.sql.Types.SMALLINT); 
    // Low byte first: -2 (0xFFFE) is stored as FE then FF.
    buffer[writePos++] = ((byte) v);
    buffer[writePos++] = ((byte) (v >> 8)); 
  } 

  public short getShort(final String pColName) throws DSException {
    return getShort(metaData.findColumn(pColName));
  }

  @Override
  public short getShort(final int pColPos) {
    checkType(java.sql.Types.SMALLINT, pColPos);

    final int offset = columnOffset(pColPos);

    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return 0;

    // The high byte keeps its sign and the low byte is masked: FE FF gives 0xFFFFFF00 | 0xFE =
    // 0xFFFFFFFE, which casts to -2.
    return (short)
      (
       ((buffer[offset + 2]) << 8)
       | (buffer[offset + 1] & BYTE_MASK)
       );
  }

  @Override 
  public void putInt(final int v) {
    // using Types.INTEGER 
    ensureCapacity(4); 
    writeHeader(columnIndex++, writePos); 
    writeType(java.sql.Types.INTEGER); 
    // Little-endian: 0x01020304 is stored as 04 03 02 01.
    buffer[ writePos++ ] = (byte)(v      );
    buffer[ writePos++ ] = (byte)(v >> 8 );
    buffer[ writePos++ ] = (byte)(v >> 16);
    buffer[ writePos++ ] = (byte)(v >> 24);
  }

  public int getInt(final String pColName) throws DSException {
    return getInt(metaData.findColumn(pColName));
  }

  @Override
  public int getInt(final int pColPos) {
    checkType(java.sql.Types.INTEGER, pColPos);

    final int offset = columnOffset(pColPos);

    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return 0;

    // Only the top byte is left unmasked so the sign carries; the lower three are masked to stop
    // sign extension from clearing set bits.
    return (buffer[offset + 4] << 24) 
      | (buffer[offset + 3] & BYTE_MASK)  << 16
      | (buffer[offset + 2] & BYTE_MASK)  << 8
      | (buffer[offset + 1] & BYTE_MASK);
  }

  @Override 
  public void putFloat(float v) 
  {
    ensureCapacity(4);
    writeHeader(columnIndex++, writePos);

    writeType(java.sql.Types.FLOAT); 
    // Stored as its IEEE 754 bit pattern, using the same 4-byte layout as putInt.
    int t = Float.floatToIntBits(v);

    buffer[ writePos++ ] = (byte)(t     );
    buffer[ writePos++ ] = (byte)(t >> 8);
    buffer[ writePos++ ] = (byte)(t >> 16);
    buffer[ writePos++ ] = (byte)(t >> 24);
  }

  public float getFloat(final String pColName) throws DSException {
    return getFloat(metaData.findColumn(pColName));
  }

  @Override
  public float getFloat(final int pColPos) {
    checkType(java.sql.Types.FLOAT, pColPos);

    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return 0f;

    final int offset = columnOffset(pColPos);
    
    return Float.intBitsToFloat(((buffer[offset + 4] << 24) 
        | (buffer[offset + 3] & BYTE_MASK)  << 16
        | (buffer[offset + 2] & BYTE_MASK)  << 8
        | (buffer[offset + 1] & BYTE_MASK)));
  }

  @Override
  public void putLong(final long v) {
    // using Types.BIGINT 
    ensureCapacity(8); 
    writeHeader(columnIndex++, writePos); 
    writeType(java.sql.Types.BIGINT);

    buffer[ writePos++ ] = (byte)(v      );
    buffer[ writePos++ ] = (byte)(v >> 8 );
    buffer[ writePos++ ] = (byte)(v >> 16);
    buffer[ writePos++ ] = (byte)(v >> 24);
    buffer[ writePos++ ] = (byte)(v >> 32);
    buffer[ writePos++ ] = (byte)(v >> 40);
    buffer[ writePos++ ] = (byte)(v >> 48);
    buffer[ writePos++ ] = (byte)(v >> 56);
  }

  /**
   * Same 8-byte little-endian layout as putLong but with a caller-chosen type byte; doubles and
   * the date, time and timestamp values share it.
   */
  private final void putLongWithType(long v, final int type) {
    ensureCapacity(8); 
    writeHeader(columnIndex++, writePos); 
    writeType(type);

    buffer[ writePos++ ] = (byte)(v      );
    buffer[ writePos++ ] = (byte)(v >> 8 );
    buffer[ writePos++ ] = (byte)(v >> 16);
    buffer[ writePos++ ] = (byte)(v >> 24);
    buffer[ writePos++ ] = (byte)(v >> 32);
    buffer[ writePos++ ] = (byte)(v >> 40);
    buffer[ writePos++ ] = (byte)(v >> 48);
    buffer[ writePos++ ] = (byte)(v >> 56);
  }

  public long getLong(final String pColName) throws DSException {
    return getLong(metaData.findColumn(pColName));
  }

  private long readLong(final int targetType, final int pColPos) {
    checkType(targetType, pColPos);

    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return 0;

    final int offset = columnOffset(pColPos);

    // The top byte is widened to long before the shift so its sign fills bit 63; every other byte
    // uses the long mask so no int sign extension spreads into higher bits.
    return ((long)buffer[offset + 8]) << 56 
      | (buffer[offset + 7] & BYTE_MASK_LONG) << 48
      | (buffer[offset + 6] & BYTE_MASK_LONG) << 40
      | (buffer[offset + 5] & BYTE_MASK_LONG) << 32
      | (buffer[offset + 4] & BYTE_MASK_LONG) << 24
      | (buffer[offset + 3] & BYTE_MASK_LONG) << 16
      | (buffer[offset + 2] & BYTE_MASK_LONG) << 8
      | (buffer[offset + 1] & BYTE_MASK_LONG);
  }

  @Override
  public long getLong(final int pColPos) {
    return readLong(java.sql.Types.BIGINT, pColPos);
  }

  @Override
  public void putDouble(final double pVal) {
    // Raw bits keep the exact pattern, NaN payloads included, and getDouble rebuilds the same
    // value from them.
    putLongWithType(Double.doubleToRawLongBits(pVal), java.sql.Types.DOUBLE);
  }

  public double getDouble(final String pColName) throws DSException {
    return getDouble(metaData.findColumn(pColName));
  }

  @Override
  public double getDouble(final int pIndex) {
    return Double.longBitsToDouble(readLong(java.sql.Types.DOUBLE, pIndex));
  }

  @Override 
  public void putBigDecimal(final java.math.BigDecimal v) { 
    // Payload is a 4-byte little-endian scale followed by the unscaled value's big-endian two's
    // complement bytes; 12.34 becomes scale 2 and unscaled 1234, stored as 02 00 00 00 04 D2.
    byte tmpBytes[] = v.unscaledValue().toByteArray();

    int decimalSize = tmpBytes.length; 
    ensureCapacity( decimalSize /* unscaledBytes */ + 4 /* scale */ ); 
    writeHeader(columnIndex++, writePos); 
    writeType(java.sql.Types.DECIMAL); 

    int t = v.scale();
    buffer[writePos++] = (byte)t;
    buffer[writePos++] = (byte)(t >> 8);
    buffer[writePos++] = (byte)(t >> 16);
    buffer[writePos++] = (byte)(t >> 24);

    for (int i = 0; i < decimalSize; i++) {
      buffer[writePos++] = tmpBytes[i];
    }
  } 

  public BigDecimal getBigDecimal(final String pColName) throws DSException {
    return getBigDecimal(metaData.findColumn(pColName));
  }

  @Override
  public BigDecimal getBigDecimal(final int pColPos) {
    checkType(java.sql.Types.DECIMAL, pColPos);

    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return null;

    final int offset = columnOffset(pColPos);
    // Payload length without the type byte; for 12.34 it is 6, leaving 2 unscaled bytes after the
    // 4 scale bytes.
    final int dataLen = valueLength(offset, pColPos);

    final int scale =
      (buffer[offset + 4] << 24)
      | (buffer[offset + 3] & BYTE_MASK) << 16
      | (buffer[offset + 2] & BYTE_MASK) << 8
      | buffer[offset + 1] & BYTE_MASK;

    // First four bytes is scale 
    byte tmpBytes[] = new byte[dataLen - 4];
    // Unscaled bytes start at offset + 5, past the type byte and the 4 scale bytes.
    for (int i = 0, x = offset + 5; i < tmpBytes.length; i++, x++) {
      tmpBytes[i] = buffer[x];
    }

    return new BigDecimal(new BigInteger(tmpBytes), scale);
  }

  @Override
  public void putDate(final Date v) {
    putLongWithType(v.getTime(), java.sql.Types.DATE);
  }

  public void putDate(final long l) {
    putLongWithType(l, java.sql.Types.DATE);
  }

  public Date getDate(final String pColName) throws DSException {
    return getDate(metaData.findColumn(pColName));
  }

  @Override
  public Date getDate(final int pColPos) {
    // readLong sets nullFlag, so it must be checked after the call to tell a null column from a
    // stored 0.
    final long v = readLong(java.sql.Types.DATE, pColPos);
    return nullFlag ? null : new MirevoDate(v);
  }

  @Override
  public void putTimeStamp(final Timestamp v) {
    putLongWithType(v.getTime(), java.sql.Types.TIMESTAMP);
  }

  public void putTimeStamp(final long l) {
    putLongWithType(l, java.sql.Types.TIMESTAMP);
  }

  public Timestamp getTimeStamp(final String pColName) throws DSException {
    return getTimeStamp(metaData.findColumn(pColName));
  }

  @Override
  public Timestamp getTimeStamp(final int pColPos) {
    final long v = readLong(java.sql.Types.TIMESTAMP, pColPos);
    return nullFlag ? null : new MirevoTimeStamp(v);
  }

  @Override
  public void putTime(final Time v) {
    putLongWithType(v.getTime(), java.sql.Types.TIME);
  }

  public void putTime(final long l) {
    putLongWithType(l, java.sql.Types.TIME);
  }

  public Time getTime(final String pColName) throws DSException {
    return getTime(metaData.findColumn(pColName));
  }

  @Override
  public Time getTime(final int pColPos) {
    final long v = readLong(java.sql.Types.TIME, pColPos);
    return nullFlag ? null : new MirevoTime(v);
  }

  @Override
  public void putString(final String v) {
    byte tmpBytes[] = null;
    try {
      // Encodes as UTF-8; getString decodes with the same charset, so non-ASCII text round-trips.
      if (v != null) tmpBytes = v.getBytes("utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // null bytes are stored as an empty value
    putBytesWithType(tmpBytes, java.sql.Types.VARCHAR);
  }

  public String getString(final String pColName) throws DSException {
    return getString(metaData.findColumn(pColName));
  }

  @Override
  public String getString(final int pColPos) {
    // readBytes checks that the column is VARCHAR and returns null for a null column, which is
    // passed through as a null String.
    byte tmpBytes[] = readBytes(java.sql.Types.VARCHAR, pColPos);

    try {
      return (tmpBytes == null) ? null : new String(tmpBytes, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // Fall back to system default charset
    return (tmpBytes == null) ? null : new String(tmpBytes); 
  }

  @Override
  public void putBlob(final Blob v) throws DSException {
    // A null Blob is written as a null column; a non-null one is written through putBytes, so its
    // type byte is BINARY.
    if (v == null) {
      putNull(java.sql.Types.BINARY);
      return;
    }

    putBytes(v.getBytes(1L, (int)v.length()));
  }

  public Blob getBlob(final String pColName) throws DSException {
    return getBlob(metaData.findColumn(pColName));
  }

  @Override
  public Blob getBlob(final int pColPos) throws DSException {
    // The check is against the column's metadata type, not the stored type byte, so the column
    // must be declared BLOB.
    checkType(java.sql.Types.BLOB, pColPos);
    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return null;

    final byte bb[] = readRaw(pColPos);
    return new MirevoBlobBaseBytes(bb);
  }

  // read the bytes directly (without data type check and type length)
  private byte[] readRaw(final int pColPos) {
    // Length comes from the next column's offset, or from dataLength for the last column.
    final int offset = columnOffset(pColPos);
    final int dataLen = valueLength(offset, pColPos);
    if(dataLen < 0){
      valueLength(offset, pColPos);
    }

    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return null;

    final byte bb[] = new byte[dataLen];
    System.arraycopy(buffer, offset + 1, bb, 0, dataLen);
    return bb;
  }

  @Override
  public void putClob(final Clob v) throws DSException {
    if (v == null) {
      putNull(java.sql.Types.VARCHAR);
      return;
    }

    // Stored as a UTF-8 VARCHAR value through putString; a null Clob becomes a null column
    // instead.
    putString(v.getSubString(1L , (int)v.length()));
  }

  public Clob getClob(final String pColName) throws DSException {
    return getClob(metaData.findColumn(pColName));
  }

  @Override
  public Clob getClob(final int pColPos) throws DSException {
    // readString reads through readBytes with CLOB as the expected type, which again matches the
    // metadata check made here.
    checkType(java.sql.Types.CLOB, pColPos);
    nullFlag = isNullColumn(pColPos);
    if (nullFlag) {
      return null;
    }

    final String str = readString(pColPos);
    return new MirevoClobBaseString(str);
  }

  private String readString(final int pColPos) {
    byte tmpBytes[] = readBytes(java.sql.Types.CLOB, pColPos);
    try {
      return (tmpBytes == null) ? null : new String(tmpBytes, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // Fall back to system default charset
    return (tmpBytes == null) ? null : new String(tmpBytes); 
  }

  @Override
  public void putBytes(byte []v) {
    // A null array is stored as a zero-length value, not as a null column, so isNull stays false
    // for it.
    if (v == null) {
      // set to an empty byte array
      v = new byte[0];
    } 

    final int vLen = v.length;
    ensureCapacity(vLen);

    writeHeader(columnIndex++, writePos); 
    writeType(java.sql.Types.BINARY); 

    for (int i = 0; i < vLen; i++) {
      buffer[writePos++] = v[i];
    }
  }

  /**
   * Shared by putString and putArray: same null-to-empty rule and layout as putBytes, but with the
   * given type byte.
   */
  private void putBytesWithType(byte[] v, final int type) {

    if (v == null) {
      v = new byte[0]; // set to an empty byte array
    } 

    final int vLen = v.length;
    ensureCapacity(vLen);

    writeHeader(columnIndex++, writePos); 
    writeType(type); 

    for (int i = 0; i < vLen; i++) {
      buffer[writePos++] = v[i];
    }
  }

  public byte[] getBytes(final String pColName) throws DSException {
    return getBytes(metaData.findColumn(pColName));
  }

  @Override
  public byte[] getBytes(final int pColPos) {
    return readBytes(java.sql.Types.BINARY, pColPos);
  }

  /**
   * Checks the type and null flag before computing the length, so a null column never reaches
   * valueLength.
   */
  private byte[] readBytes(final int targetType, final int pColPos) {
    checkType(targetType, pColPos);

    nullFlag = isNullColumn(pColPos);
    if (nullFlag) return null;

    final int offset = columnOffset(pColPos);
    final int dataLen = valueLength(offset, pColPos);
    final byte[] target = new byte[dataLen];
    System.arraycopy(buffer, offset + 1, target, 0, dataLen);
    return target;
  }

  @Override
  public JRelationMetaData getMetaData() {
    return metaData;
  }

  /**
   * Rows are written one value at a time and reset through reset(); putRecord, init and
   * pubRelationData are not supported.
   */
  @Override
  public int putRecord() { 
    throw new UnsupportedOperationException(); 
  } 

  /**
   * Starts a new row: the next put goes to header slot 0 and data begins right after the header;
   * the buffer contents are not cleared.
   */
  public void reset() {
    columnIndex = 0;
    writePos = headerSize;
    nullFlag   = false;
  }

  @Override
  public void init(final int columnLen) {
    throw new UnsupportedOperationException(); 
  }

  /**
   * Writes a null as a negated offset plus a type byte, then reserves the column's fixed size as
   * zeroed payload space.
   */
  @Override
  public void putNull(final int dataType) {
    ensureCapacity(0); 
    // writePos is at least headerSize, which is positive whenever there are columns, so the
    // negated value always sets the sign bit.
    writeHeader(columnIndex++, -writePos);
    writeType(dataType); 
    // After the increment columnIndex equals this column's 1-based position, which is how
    // columnSizes is indexed.
    writePos += columnSizes[columnIndex];
  }

  /**
   * Reports whether the last getter hit a null column; it is reset to false by reset and
   * setDataLength.
   */
  @Override
  public boolean wasNull() {
    return nullFlag;
  }

  /**
   * Grows faster for small rows: a need of 300 gives 600, 800 gives 1200 and 2000 gives 2400.
   */
  private int newCapacity(int neededCapacity) { 
    // Calculate the new capacity
    if (neededCapacity <= 500) { 
      return (int)(2f * neededCapacity); 
    } else if (neededCapacity <= 1000) { 
      return (int)(1.5f * neededCapacity); 
    } else { 
      return (int)(1.2f * neededCapacity); 
    } 
  }

  private void ensureCapacity(final int newLen) { 
    // The strict comparison keeps at least one byte free beyond newLen, which is the room for the
    // type byte each put writes before its payload.
    if ((writePos + newLen) < buffer.length) return; 
    byte[] newBuffer = new byte[newCapacity(writePos + newLen)]; 
    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length); 
    buffer = newBuffer; 
  }

  /**
   * Slot idx occupies bytes idx*4 to idx*4+3; offset 17 in slot 2 is written as 11 00 00 00 into
   * bytes 8 to 11.
   */
  private void writeHeader(final int idx, final int pos) {
    final int i = idx << 2;
    buffer[i]   = (byte)pos;
    buffer[i+1] = (byte)(pos >> 8);
    buffer[i+2] = (byte)(pos >> 16);
    buffer[i+3] = (byte)(pos >> 24);
  }

  /**
   * Reads the 1-based column's header slot as a little-endian int.
   */
  private int columnOffset(final int pColPos) {
    if (pColPos < 1 || pColPos > columnCount) {
      throw new IllegalStateException(
          "columnIndex " + pColPos + " Out of range , current range is :" + this.columnCount
          );
    } else {
      final int i = ((pColPos - 1) << 2);
      final int pos = (buffer[i+3] << 24)
        | (buffer[i+2] & BYTE_MASK) << 16
        | (buffer[i+1] & BYTE_MASK) << 8
        | (buffer[i  ] & BYTE_MASK);
      // Removes the null marker: a null at position 17 is stored as -17 (EF FF FF FF), and abs
      // gives back 17.
      return Math.abs(pos);
    }
  }

  private boolean isNullColumn(final int pColPos) {
    if (pColPos < 1 || pColPos > columnCount) {
      throw new IllegalStateException(
          "columnIndex " + pColPos + " Out of range , current range is :" + this.columnCount
          );
    } else {
      final int i = ((pColPos - 1) << 2);
      // In little-endian order the sign bit lives in the slot's last byte, so that byte alone
      // decides whether the offset was negated.
      final int pos = buffer[i+3];
      return pos < 0;
    }
  }

  /**
   * Each value's first byte holds its java.sql.Types code cast to a byte.
   */
  private void writeType(final int dataType) {
    buffer[writePos++] = (byte)dataType ;
  }

  /**
   * Length excludes the type byte: column 1 at offset 12 and column 2 at offset 17 give 17 - 12 -
   * 1 = 4; the last column ends at dataLength.
   */
  private int valueLength(final int pColOffset, final int pColPos) {
    return pColPos == this.columnCount 
      ? (dataLength - pColOffset - 1)
      : (Math.abs(columnOffset(pColPos + 1)) - pColOffset - 1);
  }

  public int dataType(final String pColName) throws DSException {
    return metaData.getColumnType(metaData.findColumn(pColName));
  }

  @Override
  public int dataType(final int pColPos) throws DSException {
    return metaData.getColumnType(pColPos);
  }

  /**
   * Picks the typed getter from the column's metadata type and boxes primitive results; the
   * getter's own type check then always passes.
   */
  @Override
  public Object getObject(final int pColPos) throws DSException {
    Object retVal = null;

    int dataType = metaData.getColumnType(pColPos);
    switch (dataType) {
      case java.sql.Types.TINYINT:
        retVal = new Byte(getByte(pColPos));
        break;
      case java.sql.Types.INTEGER:
        retVal = new Integer(getInt(pColPos));
        break;
      case java.sql.Types.SMALLINT:
        retVal = new Short(getShort(pColPos));
        break;
      case java.sql.Types.BIGINT:
        retVal = new Long(getLong(pColPos));
        break;
      case java.sql.Types.VARCHAR:
        retVal = getString(pColPos);
        break;
      case java.sql.Types.DOUBLE:
        retVal = new Double(getDouble(pColPos));
        break;
      case java.sql.Types.FLOAT:
        retVal = new Float(getFloat(pColPos));
        break;
      case java.sql.Types.DATE:
        retVal = getDate(pColPos);
        break;
      case java.sql.Types.TIMESTAMP:
        retVal = getTimeStamp(pColPos);
        break;
      case java.sql.Types.DECIMAL:
        retVal = getBigDecimal(pColPos);
        break;
      case java.sql.Types.TIME:
        retVal = getTime(pColPos);
        break;
      case java.sql.Types.BIT:
        retVal = new JBoolean(getBoolean(pColPos));
        break;
      case java.sql.Types.CLOB:
        retVal = getClob(pColPos);
        break;
      case java.sql.Types.BLOB:
        retVal = getBlob(pColPos);
        break;
      case java.sql.Types.BINARY:
        retVal = getBytes(pColPos);
        break;
      // Integer.MAX_VALUE is the type code this method treats as relation data, read through
      // getRelationData.
      case Integer.MAX_VALUE: // relation data
        retVal = getRelationData(pColPos);
        break;
      default:
        String params[] = new String[1];
        params[0] = metaData.getClass().getName() + " Unkonw dataType in getObject(). ColumnIndex: " + pColPos + "; data type: " + dataType;
        // Any other metadata type code fails with DSException 5859, carrying the column position
        // and the code in its message.
        throw new DSException( 5859, params );
    }
    return retVal;
  }

  public Object getObject(final String pColName) throws DSException {
    return getObject(metaData.findColumn(pColName));
  }

  @Override
  public boolean isNull(final int pColPos) {
    // A value is null when putNull marked its offset with the sign bit; an empty string or byte
    // array is a value.
    return isNullColumn(pColPos);
  }

  /**
   * Rejects positions outside 1 to columnCount and any request whose type differs from the
   * metadata type of that column.
   */
  private void checkType(final int indType, final int pColPos) {
    if (pColPos < 1 || pColPos > columnCount) {
      throw new IllegalStateException(
          "columnIndex " + pColPos + " Out of range , current range is :" + this.columnCount
          );
    }

    if (indType != columnTypes[pColPos]) {
      throw new IllegalStateException(
          "violation data type. indicate " + Types.getDataTypeName(indType) + ", but " + Types.getDataTypeName(columnTypes[pColPos])
          );
    }
  }

  /**
   * Buffer and columnTypes become null, so any later put or typed get throws NullPointerException.
   */
  @Override
  public void close() throws DSException {
    buffer  = null;
    columnTypes = null;
  }

  /**
   * The array is turned into bytes by ArrayTool and stored as an ARRAY value with the usual byte
   * layout.
   */
  @Override
  public void putArray( final Array array )throws DSException {
    putBytesWithType(ArrayTool.array2Bytes(array), java.sql.Types.ARRAY);
  }

  @Override
  public Array getArray( final int i)throws DSException {
    // A null column gives a null Array; otherwise the payload bytes are passed to ArrayTool to
    // rebuild it.
    byte [] vByte = readBytes(java.sql.Types.ARRAY, i);
    return vByte == null ? null : ArrayTool.bytes2Array( vByte );
  }

  @Override
  public void pubRelationData(final IRelationData value) throws DSException {
    throw new UnsupportedOperationException();
  }
}
