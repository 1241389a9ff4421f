/*
 * Encodes and decodes one row of typed column values in two formats. The instance methods build a
 * byte buffer that starts with one little-endian int per column, holding where that column's data
 * starts; the int is negated when the column is null. Each column's data is a one-byte type code
 * followed by the value. Put calls must come in column order, because each one fills the next
 * header slot and appends at writePos. Getters check the requested type against the column model,
 * read the header, and work out variable lengths from the next column's start or from recordEnd.
 * The static methods instead stream a DbValue through DataOutput and DataInput as a null flag plus
 * big-endian fields, so readDbValue needs the same column descriptors that writeDbValue used.
 */
package jet.ie;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;

import jet.connect.DbArray;
import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbBuffer;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTimestamp;
import jet.connect.DbTinyInt;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine8.util.dataswap.ArrayTool;

/**
 * Holds one row buffer with its write cursor and its last-read null flag; the cursors only go back
 * to the start through reset or setDataLength.
 */
public class RecordDataTool {
	private static final int MAX_BYTE = 0xFF;
	/**
	 * A long mask widens each byte without sign extension before the shifts of 32 bits and more in
	 * getLong; with an int mask a shift by 40 would wrap to a shift by 8.
	 */
	private static final long MAX_BYTE_LONG = 0xFF;
	/**
	 * Next free byte in recordData; it starts just past the header and after each put points past
	 * the column just written.
	 */
	private int writePos = 0;
	/**
	 * Number of columns put so far, which is also the zero-based header slot the next put fills.
	 */
	private int writtenColumns = 0;
	private final int columnCount;
	private final int headerSize;
	private byte[] recordData = null;

	/**
	 * Set by each getter to whether the column it read was null; wasNull reads it, and the date,
	 * time and timestamp getters use it to return null.
	 */
	private boolean lastWasNull = false;
	/**
	 * Byte length of the loaded record; it is used only to size the last column and is set through
	 * setDataLength.
	 */
	private int recordEnd = 0;
	/**
	 * Indexed by one-based column number; slot 0 is never filled.
	 */
	private int[] columnTypes = null;
	/**
	 * Bytes putNull skips for each one-based column: zero for read-only columns, otherwise
	 * Types.dataLength of the column's type.
	 */
	private int[] columnLengths = null;
	/**
	 * Sum over all columns of 4 header bytes plus Types.swapDataLength, used as the first buffer
	 * size.
	 */
	private int initialSize = 0;

	/**
	 * Reads each column descriptor once to fill the one-based type and length tables and to size
	 * the buffer; with 3 columns the header takes 12 bytes and the first data byte is at offset
	 * 12.
	 */
	public RecordDataTool(RecordModelInfo recordModel) {
		columnCount = recordModel.getColDescs().length;
		headerSize = columnCount * 4;
		writePos = headerSize;
		columnTypes = new int[columnCount + 1];
		columnLengths = new int[columnCount + 1];

		DbColDesc colDesc = null;
		for (int i = 1; i <= columnCount; i++) {
			colDesc = recordModel.getColDesc(i - 1);
			// Getters compare this mapped code with the java.sql.Types constant they pass, so a
			// getter succeeds only where the mapping gives exactly that constant.
			columnTypes[i] = Types.sqlTypeToType(colDesc.getSqlType());
			columnLengths[i] = lengthFor(colDesc.isReadOnly(), columnTypes[i]);
			initialSize += 4 + Types.swapDataLength(columnTypes[i]);
		}

		recordData = new byte[initialSize];
	}

	private int lengthFor(boolean isReadOnly, int columnType) {
		if (isReadOnly) {
			// Read only columns reserve no space when they are written as null.
			return 0;
		} else {
			return Types.dataLength(columnType);
		}
	}

	/**
	 * Returns the live buffer itself; it can be longer than getRecordSize, because growth
	 * over-allocates.
	 */
	public byte[] getRecordData() {
		return recordData;
	}

	/**
	 * Bytes used so far: the header plus every column written since the last reset.
	 */
	public int getRecordSize() {
		return writePos;
	}

	/**
	 * Replaces the buffer with a zeroed array of the given size and drops its contents; writePos
	 * and writtenColumns keep their values.
	 */
	public void resetRecordSize(int size) {
		recordData = new byte[size];
	}

	/**
	 * Readies a loaded record for reading: the length becomes recordEnd, which bounds the last
	 * column, and the write cursors go back to the end of the header.
	 */
	public void setDataLength(int length) {
		this.recordEnd = length;
		reset();
	}

	/**
	 * Copies a record in for reading and grows the buffer only when it is too small, so bytes past
	 * record.length keep their old contents; reading a variable-length last column relies on
	 * setDataLength having been given the record's length.
	 */
	public void setRecord(byte[] record) {
		if (recordData.length < record.length)
			recordData = new byte[record.length];
		System.arraycopy(record, 0, recordData, 0, record.length);
	}

	/**
	 * Every put follows the same order: make room, record writePos in the next header slot, write
	 * the type byte, then write the value little-endian.
	 */
	public void putByte(byte val) {
		ensureCapacity(1);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.TINYINT);
		recordData[writePos++] = val;
	}

	public byte getByte(int columnIndex) {
		return getByte(java.sql.Types.TINYINT, columnIndex);
	}

	/**
	 * Shared by getByte and getBoolean; the value sits at offset + 1, after the type code, and a
	 * null column reads as 0.
	 */
	private byte getByte(int requiredType, int columnIndex) {
		checkColumnType(requiredType, columnIndex);
		int offset = getColumnOffset(columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		return lastWasNull ? 0 : recordData[offset + 1];
	}

	public void putBoolean(boolean val) {
		ensureCapacity(1);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.BIT);
		recordData[writePos++] = val ? (byte) 1 : (byte) 0;
	}

	public boolean getBoolean(int columnIndex) {
		return getByte(java.sql.Types.BIT, columnIndex) == 1;
	}

	public void putShort(short val) {
		ensureCapacity(2);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.SMALLINT);
		recordData[writePos++] = (byte) val;
		recordData[writePos++] = (byte) (val >> 8);
	}

	public short getShort(int columnIndex) {
		checkColumnType(java.sql.Types.SMALLINT, columnIndex);
		int offset = getColumnOffset(columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		// The high byte keeps its sign and the low byte is masked, so the bytes 0x34, 0x12 after
		// the type code give 0x1234.
		return lastWasNull ? 0 : (short) ((recordData[offset + 2] << 8) | (recordData[offset + 1] & 0xff));

	}

	public void putInt(int val) {
		ensureCapacity(4);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.INTEGER);
		recordData[writePos++] = (byte) val;
		recordData[writePos++] = (byte) (val >> 8);
		recordData[writePos++] = (byte) (val >> 16);
		recordData[writePos++] = (byte) (val >> 24);
	}

	public int getInt(int columnIndex) {
		checkColumnType(java.sql.Types.INTEGER, columnIndex);
		int offset = getColumnOffset(columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		// Only the top byte is left unmasked so that it supplies the sign; the value bytes FF FF
		// FF FF give -1.
		return lastWasNull ? 0
				: (recordData[offset + 4] << 24 | (recordData[offset + 3] & 0xff) << 16
						| (recordData[offset + 2] & 0xff) << 8 | (recordData[offset + 1] & 0xff));
	}

	public void putFloat(float val) {
		ensureCapacity(4);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.FLOAT);
		int i = Float.floatToIntBits(val);
		recordData[writePos++] = (byte) i;
		recordData[writePos++] = (byte) (i >> 8);
		recordData[writePos++] = (byte) (i >> 16);
		recordData[writePos++] = (byte) (i >> 24);
	}

	public float getFloat(int columnIndex) {
		checkColumnType(java.sql.Types.FLOAT, columnIndex);
		// Null is tested before the header offset is read, so a null column returns 0 without
		// touching the value bytes.
		lastWasNull = isNullColumn(columnIndex);
		if (lastWasNull)
			return 0;
		int offset = getColumnOffset(columnIndex);
		int val = recordData[offset + 4] << 24 | (recordData[offset + 3] & 0xff) << 16
				| (recordData[offset + 2] & 0xff) << 8 | (recordData[offset + 1] & 0xff);

		return Float.intBitsToFloat(val);
	}

	public void putLong(long val) {
		ensureCapacity(8);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.BIGINT);
		recordData[writePos++] = (byte) val;
		recordData[writePos++] = (byte) (val >> 8);
		recordData[writePos++] = (byte) (val >> 16);
		recordData[writePos++] = (byte) (val >> 24);
		recordData[writePos++] = (byte) (val >> 32);
		recordData[writePos++] = (byte) (val >> 40);
		recordData[writePos++] = (byte) (val >> 48);
		recordData[writePos++] = (byte) (val >> 56);
	}

	/**
	 * Same 8-byte layout as putLong but with a type code chosen by the caller; double, date, time
	 * and timestamp values are all stored through it.
	 */
	private final void putLongValue(long val, int requiredType) {
		ensureCapacity(8);
		writeHeader(writtenColumns++, writePos);
		writeType(requiredType);
		recordData[writePos++] = (byte) val;
		recordData[writePos++] = (byte) (val >> 8);
		recordData[writePos++] = (byte) (val >> 16);
		recordData[writePos++] = (byte) (val >> 24);
		recordData[writePos++] = (byte) (val >> 32);
		recordData[writePos++] = (byte) (val >> 40);
		recordData[writePos++] = (byte) (val >> 48);
		recordData[writePos++] = (byte) (val >> 56);
	}

	public long getLong(int columnIndex) {
		return getLong(java.sql.Types.BIGINT, columnIndex);
	}

	/**
	 * Shared reader for all 8-byte columns; requiredType decides which column type is accepted,
	 * and a null column returns 0 with lastWasNull set.
	 */
	private long getLong(int requiredType, int columnIndex) {
		checkColumnType(requiredType, columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		if (lastWasNull)
			return 0;
		int offset = getColumnOffset(columnIndex);
		return ((long) recordData[offset + 8] << 56) | ((recordData[offset + 7] & MAX_BYTE_LONG) << 48)
				| ((recordData[offset + 6] & MAX_BYTE_LONG) << 40) | ((recordData[offset + 5] & MAX_BYTE_LONG) << 32)
				| ((recordData[offset + 4] & MAX_BYTE_LONG) << 24) | ((recordData[offset + 3] & MAX_BYTE_LONG) << 16)
				| ((recordData[offset + 2] & MAX_BYTE_LONG) << 8) | (recordData[offset + 1] & MAX_BYTE_LONG);
	}

	public void putDouble(double val) {
		// The raw bit pattern is kept, so NaN payloads survive the round trip through getDouble.
		putLongValue(Double.doubleToRawLongBits(val), java.sql.Types.DOUBLE);
	}

	public double getDouble(int columnIndex) {
		return Double.longBitsToDouble(getLong(java.sql.Types.DOUBLE, columnIndex));
	}

	/**
	 * Stores a 4-byte little-endian scale, then the unscaled value as big-endian two's-complement
	 * bytes. No length is stored, because getBigDecimal works it out from the next column's start.
	 * For 12.5 the scale is 1, and the unscaled 125 is the single byte 0x7D.
	 */
	public void putBigDecimal(BigDecimal val) {
		byte[] temp = val.unscaledValue().toByteArray();
		int length = temp.length;
		ensureCapacity(4 + length);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.DECIMAL);
		int scale = val.scale();
		recordData[writePos++] = (byte) scale;
		recordData[writePos++] = (byte) (scale >> 8);
		recordData[writePos++] = (byte) (scale >> 16);
		recordData[writePos++] = (byte) (scale >> 24);
		for (int j = 0; j < length; j++) {
			recordData[writePos++] = temp[j];
		}
	}

	public BigDecimal getBigDecimal(int columnIndex) {
		checkColumnType(java.sql.Types.DECIMAL, columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		if (lastWasNull)
			return null;

		int offset = getColumnOffset(columnIndex);
		// The length covers the scale and the digits but not the type byte; for 12.5 it is 5,
		// which leaves 1 digit byte for the BigInteger.
		int length = getColumnLength(offset, columnIndex);
		int scale = recordData[offset + 4] << 24 | (recordData[offset + 3] & 0xff) << 16
				| (recordData[offset + 2] & 0xff) << 8 | (recordData[offset + 1] & 0xff);
		byte[] temp = new byte[length - 4];
		for (int i = 0, j = offset + 5; i < temp.length; i++, j++) {
			temp[i] = recordData[j];
		}
		return new BigDecimal(new BigInteger(temp), scale);
	}

	public void putDate(Date val) {
		putLongValue(val.getTime(), java.sql.Types.DATE);
	}

	public void putDate(long time) {
		putLongValue(time, java.sql.Types.DATE);
	}

	/**
	 * Relies on getLong having set lastWasNull, so a null column gives null rather than a date at
	 * time 0.
	 */
	public Date getDate(int columnIndex) {
		long time = getLong(java.sql.Types.DATE, columnIndex);
		return lastWasNull ? null : new MirevoDate(time);
	}

	public void putTimeStamp(Timestamp val) {
		putLongValue(val.getTime(), java.sql.Types.TIMESTAMP);
	}

	public void putTimeStamp(long time) {
		putLongValue(time, java.sql.Types.TIMESTAMP);
	}

	public Timestamp getTimeStamp(int columnIndex) {
		long time = getLong(java.sql.Types.TIMESTAMP, columnIndex);
		return lastWasNull ? null : new MirevoTimeStamp(time);
	}

	public void putTime(Time val) {
		putLongValue(val.getTime(), java.sql.Types.TIME);
	}

	public void putTime(long time) {
		putLongValue(time, java.sql.Types.TIME);
	}

	public Time getTime(int columnIndex) {
		long time = getLong(java.sql.Types.TIME, columnIndex);
		return lastWasNull ? null : new MirevoTime(time);
	}

	/**
	 * A null string becomes zero bytes with a header that is not negated, so it reads back as an
	 * empty string, not null; only putNull marks a column null.
	 */
	public void putString(String str) {
		byte[] bytes = null;
		if (str != null) {
			try {
				bytes = str.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		writeBytes(bytes, java.sql.Types.VARCHAR);
	}

	/**
	 * Decodes the column's bytes as UTF-8, falling back to the platform charset if UTF-8 is
	 * reported unsupported.
	 */
	public String getString(int columnIndex) {
		byte[] bytes = readBytes(java.sql.Types.VARCHAR, columnIndex);
		try {
			return bytes == null ? null : new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bytes == null ? null : new String(bytes);
		}
	}

	/**
	 * A blob is stored under the BINARY type code but read back by getBlob, which requires the
	 * column model to say BLOB; no getter ever reads the stored type byte. The blob length is
	 * narrowed to int.
	 */
	public void putBlob(Blob blob) throws DSException {
		if (blob == null) {
			putNull(java.sql.Types.BINARY);
		} else {
			putBytes(blob.getBytes(1, (int) blob.length()));
		}
	}

	public Blob getBlob(int columnIndex) {
		checkColumnType(java.sql.Types.BLOB, columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		if (lastWasNull)
			return null;
		byte[] bytes = readBlobBytes(columnIndex);
		return new MirevoBlobBaseBytes(bytes);
	}

	/**
	 * Copies the bytes between this column's type code and the start of the next column.
	 */
	private byte[] readBlobBytes(int columnIndex) {
		int length = -1;
		int offset = getColumnOffset(columnIndex);
		length = getColumnLength(offset, columnIndex);
		if (length < 0) {
			getColumnLength(offset, columnIndex);
		}
		lastWasNull = isNullColumn(columnIndex);
		if (lastWasNull)
			return null;
		byte[] rs = new byte[length];
		System.arraycopy(recordData, offset + 1, rs, 0, length);
		return rs;
	}

	/**
	 * A non-null clob is stored as UTF-8 text under the VARCHAR code, and a null one is marked
	 * null with putNull.
	 */
	public void putClob(Clob clob) throws DSException {
		if (clob == null) {
			putNull(java.sql.Types.VARCHAR);
		} else {
			String content = clob.getSubString(1, (int) clob.length());
			putString(content);
		}
	}

	public Clob getClob(int columnIndex) {
		checkColumnType(java.sql.Types.CLOB, columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		if (lastWasNull)
			return null;
		String str = readClobString(columnIndex);
		return new MirevoClobBaseString(str);
	}

	private String readClobString(int columnIndex) {
		byte[] bytes = readBytes(java.sql.Types.CLOB, columnIndex);
		try {
			return bytes == null ? null : new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bytes == null ? null : new String(bytes);
		}
	}

	/**
	 * A null array is treated as empty and the column is written as present; ensureCapacity covers
	 * the type byte as well as the data.
	 */
	public void putBytes(byte[] val) {
		if (val == null)
			val = new byte[0];
		ensureCapacity(val.length);
		writeHeader(writtenColumns++, writePos);
		writeType(java.sql.Types.BINARY);
		for (int i = 0; i < val.length; i++) {
			recordData[writePos++] = val[i];
		}
	}

	/**
	 * Same as putBytes but with a type code chosen by the caller; used for strings and arrays.
	 */
	private void writeBytes(byte[] val, int requiredType) {
		if (val == null)
			val = new byte[0];
		ensureCapacity(val.length);
		writeHeader(writtenColumns++, writePos);
		writeType(requiredType);
		for (int i = 0; i < val.length; i++) {
			recordData[writePos++] = val[i];
		}
	}

	public byte[] getBytes(int columnIndex) {
		return readBytes(java.sql.Types.BINARY, columnIndex);
	}

	/**
	 * The length comes from getColumnLength, so a zero-length value gives an empty array, while a
	 * null column gives null.
	 */
	private byte[] readBytes(int requiredType, int columnIndex) {
		checkColumnType(requiredType, columnIndex);
		lastWasNull = isNullColumn(columnIndex);
		if (lastWasNull)
			return null;
		int offset = getColumnOffset(columnIndex);
		int length = getColumnLength(offset, columnIndex);
		byte[] buf = new byte[length];
		// The pre-increment skips the type byte.
		System.arraycopy(recordData, ++offset, buf, 0, length);
		return buf;
	}

	public int putRecord() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only rewinds the cursors; old bytes stay in the buffer until later puts overwrite them.
	 */
	public void reset() {
		writtenColumns = 0;
		writePos = headerSize;
		lastWasNull = false;
	}

	public void putNull(int sqlType) {
		// A null column stores its negated write position in the header.
		ensureCapacity(0);
		writeHeader(writtenColumns++, -writePos);
		// writtenColumns has already been advanced here, so the skip below indexes columnLengths
		// with the one-based column number.
		writeType(sqlType);
		// Skip the space reserved for this column's type.
		writePos += columnLengths[writtenColumns];
	}

	public boolean wasNull() {
		return lastWasNull;
	}

	/**
	 * Size of buffer should grow according to the new size needed.
	 * 
	 * @param usedSize
	 *            size needed in the buffer
	 * @return calculated buffer size
	 * 
	 */

	private int grownCapacity(int usedSize) {
		// The growth factor falls as the buffer grows: 400 needed gives 800, 600 gives 900 and
		// 2000 gives 2400, so for any positive size the result exceeds usedSize.
		int growSize = 0;
		if (usedSize <= 500) {
			growSize = (int) (usedSize * 2f);
		} else {
			if (usedSize <= 1000) {
				growSize = (int) (usedSize * 1.5f);
			} else {
				growSize = (int) (usedSize * 1.2f);
			}
		}
		return growSize;
	}

	/**
	 * Grows once limit reaches the current length, so on return there is room for one type byte
	 * plus length bytes. For example, writePos 10 and length 4 need 15 bytes, so a 14-byte buffer
	 * becomes 28.
	 */
	private void ensureCapacity(int length) {
		int limit = writePos + length;
		if (recordData.length <= limit) {
			byte[] tempData = new byte[grownCapacity(limit)];
			System.arraycopy(recordData, 0, tempData, 0, recordData.length);
			recordData = tempData;
		}
	}

	/**
	 * Header entries are little-endian ints at slot * 4; a negative offset puts the sign bit into
	 * the fourth byte, which isNullColumn tests.
	 */
	private void writeHeader(int localColumnIndex, int offset) {
		localColumnIndex *= 4;
		recordData[localColumnIndex] = (byte) offset;
		recordData[localColumnIndex + 1] = (byte) (offset >> 8);
		recordData[localColumnIndex + 2] = (byte) (offset >> 16);
		recordData[localColumnIndex + 3] = (byte) (offset >> 24);
	}

	/**
	 * Returns where the column's data starts, at its type byte; the absolute value turns a null
	 * column's negated entry back into a real position.
	 */
	private int getColumnOffset(int column) {
		if (column < 1 || column > columnCount)
			throw new IllegalStateException("columnIndex " + column + " Out of range , current range is :" + columnCount);
		int offset = (column - 1) * 4;
		return Math.abs((recordData[offset + 3] << 24) | ((recordData[offset + 2] & 0xff) << 16)
				| ((recordData[offset + 1] & 0xff) << 8) | (recordData[offset] & 0xff));
	}

	/**
	 * Null is encoded as a negative header entry, so only the sign of the high byte is checked.
	 */
	private boolean isNullColumn(int column) {
		if (column < 1 || column > columnCount)
			throw new IllegalStateException("columnIndex " + column + " Out of range , current range is :" + columnCount);
		int offset = (column - 1) * 4;
		return recordData[offset + 3] < 0;
	}

	private void writeType(int colType) {
		recordData[writePos++] = (byte) colType;
	}

	/**
	 * The data length excludes the type byte: if column 2 starts at 20 and column 3 at 29, column
	 * 2 holds 8 bytes. This assumes columns were written one after another in order; the last
	 * column uses recordEnd from setDataLength instead.
	 */
	private int getColumnLength(int startIndex, int columnIndex) {
		return columnIndex == columnCount ? (recordEnd - startIndex - 1)
				: Math.abs(getColumnOffset(columnIndex + 1)) - startIndex - 1;
	}

	/**
	 * Primitive columns box 0 or false when null, so callers must check wasNull; object columns
	 * return null. A column type outside this switch raises DSException 5859.
	 */
	public Object getObject(int columnIndex) throws DSException {
		Object object = null;
		switch (columnTypes[columnIndex]) {
		case java.sql.Types.TINYINT:
			object = new Byte(getByte(columnIndex));
			break;
		case java.sql.Types.BIT:
			object = new Boolean(getBoolean(columnIndex));
			break;
		case java.sql.Types.SMALLINT:
			object = new Short(getShort(columnIndex));
			break;
		case java.sql.Types.INTEGER:
			object = new Integer(getInt(columnIndex));
			break;
		case java.sql.Types.BIGINT:
			object = new Long(getLong(columnIndex));
			break;
		case java.sql.Types.FLOAT:
			object = new Float(getFloat(columnIndex));
			break;
		case java.sql.Types.DOUBLE:
			object = new Double(getDouble(columnIndex));
			break;
		case java.sql.Types.VARCHAR:
			object = getString(columnIndex);
			break;
		case java.sql.Types.BINARY:
			object = getBytes(columnIndex);
			break;
		case java.sql.Types.CLOB:
			object = getClob(columnIndex);
			break;
		case java.sql.Types.BLOB:
			object = getBlob(columnIndex);
			break;
		case java.sql.Types.DATE:
			object = getDate(columnIndex);
			break;
		case java.sql.Types.TIME:
			object = getTime(columnIndex);
			break;
		case java.sql.Types.TIMESTAMP:
			object = getTimeStamp(columnIndex);
			break;
		case java.sql.Types.DECIMAL:
			object = getBigDecimal(columnIndex);
			break;
		case java.sql.Types.ARRAY:
			object = getArray(columnIndex);
			break;
		default:
			throw new DSException(5859,
					new String[] { " Unkonw dataType in getObject(). ColumnIndex: " + columnIndex + "; data type: "
							+ columnTypes[columnIndex] });
		}
		return object;
	}

	public boolean isNull(int columnIndex) {
		return isNullColumn(columnIndex);
	}

	/**
	 * Rejects indexes outside 1..columnCount and any request whose type differs from the column
	 * model's mapped type.
	 */
	private void checkColumnType(int requiredType, int columnIndex) {
		if (columnIndex < 1 || columnIndex > columnCount)
			throw new IllegalStateException("columnIndex " + columnIndex + " Out of range , current range is :"
					+ columnCount);
		if (requiredType != columnTypes[columnIndex]) {
			throw new IllegalStateException("violation data type. indicate " + Types.getDataTypeName(requiredType)
					+ ", but " + Types.getDataTypeName(columnTypes[columnIndex]));
		}

	}

	/**
	 * After close the instance can't be used again: buffer and type-table accesses throw
	 * NullPointerException.
	 */
	public void close() {
		recordData = null;
		columnTypes = null;
	}

	/**
	 * ArrayTool does the element encoding; here the result is stored as variable-length bytes
	 * under the ARRAY code.
	 */
	public void putArray(Array val) throws DSException {
		writeBytes(ArrayTool.array2Bytes(val), java.sql.Types.ARRAY);
	}

	public Array getArray(int columnIndex) {
		byte[] bytes = readBytes(java.sql.Types.ARRAY, columnIndex);
		return bytes == null ? null : ArrayTool.bytes2Array(bytes);

	}

	/* Write分割线 */

	/**
	 * 写一个DbValue到输出流中去，只用于写入缓存时。
	 * 
	 * @param dbValue
	 * @param dos
	 * @throws IOException
	 */
	public static final void writeDbValue(DbValue dbValue, DataOutput dos) throws IOException {
		// Each value starts with a flag byte, 1 for null. A null value then writes
		// PJFAux.getColLength zero bytes, so that readDbValue, which skips the same count, stays
		// aligned.
		boolean isNull = dbValue.isNull();

		dos.writeByte(isNull ? 1 : 0); // 1 byte

		if (isNull) { // 写入填充数据
			dos.write(new byte[PJFAux.getColLength(dbValue.getColDesc())]);
			return;
		}

		// Array columns branch to writeArray before the scalar switch, which is keyed on the
		// element SQL type.
		if (dbValue.getColDesc().isArray()) {
			writeArray(dbValue, dos);
			return;
		}

		// DataOutput writes big-endian, unlike the instance buffer; a type not listed here writes
		// only the flag byte.
		switch (dbValue.getSqlType()) {
		case java.sql.Types.BIT:
			dos.writeBoolean((((DbBit) dbValue).get()));
			break;
		case java.sql.Types.TINYINT:
			dos.writeByte((((DbTinyInt) dbValue).get()));
			break;
		case java.sql.Types.SMALLINT:
			dos.writeShort((((DbSmallInt) dbValue).get()));
			break;
		case java.sql.Types.INTEGER:
			dos.writeInt((((DbInteger) dbValue).get()));
			break;
		case java.sql.Types.BIGINT:
			dos.writeLong((((DbBigInt) dbValue).get()));
			break;
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			dos.writeFloat((((DbReal) dbValue).get()));
			break;
		case java.sql.Types.DOUBLE:
			dos.writeDouble((((DbDouble) dbValue).get()));
			break;
		case java.sql.Types.NUMERIC:
		// Decimals use a fixed width taken from the column descriptor, so every row gives them the
		// same space.
		case java.sql.Types.DECIMAL: {
			int length = DbBuffer.decimalNeedBytes(dbValue.getColDesc());
			writeBigDecimal((((DbDecimal) dbValue).get()), dbValue.getScale(), length, dos);
		}
			break;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			// Text is written as an int length followed by its UTF-8 bytes.
			writeVariantBinary((((DbChar) dbValue).get()).getBytes("utf-8"), dos);

			break;
		case java.sql.Types.LONGVARCHAR:
			writeVariantBinary((((DbChar) dbValue).get()).getBytes("utf-8"), dos);
			break;
		case java.sql.Types.VARBINARY:
			// VARBINARY is padded or cut to the column precision, so readDbValue reads exactly
			// that many bytes back.
			writeFixedBinary(((DbBinary) dbValue).get(), dbValue.getPrecision(), dos);
			break;
		case java.sql.Types.LONGVARBINARY:
			writeVariantBinary(((DbBinary) dbValue).get(), dos);
			break;
		case java.sql.Types.TIME:
		case java.sql.Types.DATE: {
			dos.writeLong(((DbDateTime) dbValue).get());
		}
			break;
		case java.sql.Types.TIMESTAMP:
			// 毫秒之后写入纳秒
			dos.writeLong(((DbTimestamp) dbValue).get());
			dos.writeInt(((DbTimestamp) dbValue).getNanos());
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the element count as an int, then each element in turn. Strings and decimals go
	 * through writeUTF, which uses a 2-byte length and rejects encodings over 65535 bytes. A type
	 * not listed writes nothing.
	 */
	public static final void writeArray(DbValue dbValue, DataOutput dos) throws IOException {

		switch (dbValue.getSqlType()) {
		case java.sql.Types.BIT:
			boolean[] values = ((boolean[]) ((DbArray) dbValue).getValue());
			dos.writeInt(values.length);
			for (int i = 0; i < values.length; i++)
				dos.writeBoolean((values[i]));
			break;
		case java.sql.Types.TINYINT:
			byte[] vTinyInts = ((byte[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vTinyInts.length);
			for (int i = 0; i < vTinyInts.length; i++)
				dos.writeByte((vTinyInts[i]));
			break;
		case java.sql.Types.SMALLINT:
			short[] vSmallInts = ((short[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vSmallInts.length);
			for (int i = 0; i < vSmallInts.length; i++)
				dos.writeShort((vSmallInts[i]));
			break;
		case java.sql.Types.INTEGER:
			int[] vInts = ((int[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vInts.length);
			for (int i = 0; i < vInts.length; i++)
				dos.writeInt((vInts[i]));

			break;
		case java.sql.Types.BIGINT:
			long[] vBigInts = ((long[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vBigInts.length);
			for (int i = 0; i < vBigInts.length; i++)
				dos.writeLong((vBigInts[i]));

			break;
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			float[] vFloats = ((float[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vFloats.length);
			for (int i = 0; i < vFloats.length; i++)
				dos.writeFloat((vFloats[i]));

			break;
		case java.sql.Types.DOUBLE:
			double[] vDoubles = ((double[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vDoubles.length);
			for (int i = 0; i < vDoubles.length; i++)
				dos.writeDouble((vDoubles[i]));

			break;
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.CHAR:
			String[] vStrings = ((String[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vStrings.length);
			for (int i = 0; i < vStrings.length; i++)
				dos.writeUTF((vStrings[i]));

			break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:

			BigDecimal[] vNumbers = ((BigDecimal[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vNumbers.length);
			for (int i = 0; i < vNumbers.length; i++)
				dos.writeUTF((vNumbers[i].toString()));

			break;
		case java.sql.Types.TIME:
		case java.sql.Types.DATE:
			long[] vTimes = ((long[]) ((DbArray) dbValue).getValue());
			dos.writeInt(vTimes.length);
			for (int i = 0; i < vTimes.length; i++)
				dos.writeLong((vTimes[i]));

			break;
		case java.sql.Types.TIMESTAMP:

			long[] vTimestamps = ((long[]) ((DbArray) dbValue).getValue());
			int[] nanos = ((DbArray) dbValue).getNanos();
			dos.writeInt(vTimestamps.length);
			// Each timestamp's milliseconds are followed by its nanos, so the nanos array needs at
			// least as many entries as the value array.
			for (int i = 0; i < vTimestamps.length; i++) {
				dos.writeLong((vTimestamps[i]));
				dos.writeInt(nanos[i]); // 纳秒
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Writes sizeInfo as a short, then exactly sizeInfo bytes holding the value times 10^scale as
	 * sign-extended big-endian two's complement. For 1.5 with scale 2 and sizeInfo 4, 150 is 00 96
	 * and is stored as 00 00 00 96, while -1.5 gives FF 6A, stored as FF FF FF 6A. toBigInteger
	 * drops any digits past the scale.
	 */
	public static void writeBigDecimal(BigDecimal dec, int scale, int sizeInfo, DataOutput dos) throws IOException {

		dos.writeShort(sizeInfo); // 数据长度

		byte[] bytes = new byte[sizeInfo];

		if (dec == null) {
			// 双方通过 sizeInfo 存取 才准确，不能一会写8，一会写16
			for (int i = 0; i < sizeInfo; i++)
				bytes[i] = ' '; // 固定空值
		} else {

			// BigDecimal 类型，先把 scale 的位数提前
			byte[] decBytes = dec.movePointRight(scale).toBigInteger().toByteArray();

			// The high bit of the first byte gives the sign, which picks the fill byte.
			byte leftBit = 0;

			// 补 0、负数补1
			if ((decBytes[0] & 0X80) == 0X80)
				leftBit = -1; // 负数 补1
			else
				leftBit = 0; // 正数 补0

			// The digits are then right-aligned over the fill; a value needing more than sizeInfo
			// bytes makes the copy's start index negative, and the copy throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < sizeInfo; i++)
				bytes[i] = leftBit;

			// 还原
			System.arraycopy(decBytes, 0, bytes, sizeInfo - decBytes.length, decBytes.length);
		}

		dos.write(bytes);
	}

	/**
	 * 变长数据 写入输出流
	 * 
	 * @param bytes
	 * @param dos
	 * @throws IOException
	 */
	public static void writeVariantBinary(byte[] bytes, DataOutput dos) throws IOException {
		// The int length prefix allows any array size; readByteArray reads it back.
		final int size = bytes.length; // 数据长度
		dos.writeInt(size);

		dos.write(bytes, 0, size);
	}

	/**
	 * 固定长度 写入输出流
	 * 
	 * @param bytes
	 * @param length
	 *            从 0 开始，过大数据会被丢弃
	 * @param dos
	 * @throws IOException
	 */
	public static void writeFixedBinary(byte[] bytes, int length, DataOutput dos) throws IOException {
		// For example, 3 bytes with length 5 write 3 as a short, then the 3 bytes and 2 zeros, 9
		// bytes in all; longer input is cut to length.
		final int size = bytes.length > length ? length : bytes.length; // 数据长度
		dos.writeShort(size); // 数据长度

		dos.write(bytes, 0, size);

		for (int i = 0; i < length - size; i++) {
			dos.writeByte(0); // 补足数据
		}

	}

	/* Read分割线 */

	/**
	 * 从输入流中读一个DbValue，只用于读取缓存时。
	 * 
	 * @param dbValue
	 *            接收数据的DbValue对象
	 * @param dis
	 *            读取的输入流
	 * @param jetVersion
	 *            写入数据时的版本
	 * @throws IOException
	 */
	public static final void readDbValue(DbValue dbValue, DataInput dis, int jetVersion) throws IOException {
		// Mirrors writeDbValue field by field; any difference in column descriptor or SQL type
		// between the writer and the reader misaligns every later value in the stream.
		boolean isNull = dis.readByte() == 1 ? true : false; // 1 byte
		if (isNull) { // 跳过填充数据
			dis.readFully(new byte[PJFAux.getColLength(dbValue.getColDesc())]);
			return;
		}

		if (dbValue.getColDesc().isArray()) {
			readArray(dbValue, dis);
			return;
		}

		switch (dbValue.getSqlType()) {
		case java.sql.Types.BIT:
			((DbBit) dbValue).set(dis.readBoolean());
			break;
		case java.sql.Types.TINYINT:
			((DbTinyInt) dbValue).set(dis.readByte());
			break;
		case java.sql.Types.SMALLINT:
			((DbSmallInt) dbValue).set(dis.readShort());
			break;
		case java.sql.Types.INTEGER:
			((DbInteger) dbValue).set(dis.readInt());
			break;
		case java.sql.Types.BIGINT:
			((DbBigInt) dbValue).set(dis.readLong());
			break;
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			((DbReal) dbValue).set(dis.readFloat());
			break;
		case java.sql.Types.DOUBLE:
			final double readDouble = dis.readDouble();
			((DbDouble) dbValue).set(readDouble);
			break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			((DbDecimal) dbValue).set(readScaledDecimal(dbValue.getScale(), dis));
			break;
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			// 从 262400 版本起，文本按 utf-8 字节读取
			if (jetVersion >= 262400) {
				((DbChar) dbValue).set(new String(readByteArray(dis),"utf-8"));
			} else {
				((DbChar) dbValue).setRaw(readByteArray(dis));
			}
			break;
		case java.sql.Types.LONGVARCHAR:
			// Below that version, text bytes are handed over raw through setRaw instead of being
			// decoded as UTF-8.
			if (jetVersion >= 262400) {
				((DbChar) dbValue).set(new String(readByteArray(dis),"utf-8"));
			} else {
				((DbChar) dbValue).setRaw(readByteArray(dis));
			}
			break;
		case java.sql.Types.VARBINARY: {
			// The stored length is discarded; all precision bytes, padding zeros included, become
			// the value.
			dis.readShort(); // 数据长度
			byte[] value = new byte[dbValue.getPrecision()];
			dis.readFully(value);
			((DbBinary) dbValue).set(value);
		}
			break;
		case java.sql.Types.LONGVARBINARY:
			((DbBinary) dbValue).set(readByteArray(dis));
			break;
		case java.sql.Types.TIME:
		case java.sql.Types.DATE:
			((DbDateTime) dbValue).set(dis.readLong());
			break;
		case java.sql.Types.TIMESTAMP:
			// 毫秒之后读取纳秒
			((DbTimestamp) dbValue).set(dis.readLong());
			((DbTimestamp) dbValue).setNanos(dis.readInt());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取变长数据
	 * 
	 * @param dis
	 * @return 读取后数据
	 * @throws IOException
	 */
	private static byte[] readByteArray(DataInput dis) throws IOException {
		// A negative size makes the array allocation throw NegativeArraySizeException.
		final int size = dis.readInt(); // 数据长度

		byte[] data = new byte[size];
		dis.readFully(data, 0, size);
		return data;
	}

	/**
	 * The scale is not in the stream and comes from the column, so the bytes 00 00 00 96 with
	 * scale 2 give 1.50.
	 */
	private static BigDecimal readScaledDecimal(int scale, DataInput dis) throws IOException {
		short size = dis.readShort();
		byte[] bytes = new byte[size];
		dis.readFully(bytes, 0, size);

		// BigDecimal 类型，最后才处理scale
		return (new BigDecimal(new BigInteger(bytes), scale));
	}

	/**
	 * Reads the count first, then fills an array of the element type and hands it to the DbArray
	 * along with the count. For a type not listed, null is stored with the count that was read.
	 * Timestamp nanos are read between the values and set separately.
	 */
	public static final void readArray(DbValue dbValue, DataInput dis) throws IOException {
		Object obj = null;
		final int size, type = dbValue.getSqlType();

		size = dis.readInt(); // 数据长度

		switch (type) {
		case java.sql.Types.BIT:
			obj = new boolean[size];
			for (int i = 0; i < size; i++)
				((boolean[]) obj)[i] = dis.readBoolean();
			break;
		case java.sql.Types.TINYINT:
			obj = new byte[size];
			for (int i = 0; i < size; i++)
				((byte[]) obj)[i] = dis.readByte();
			break;
		case java.sql.Types.SMALLINT:
			obj = new short[size];
			for (int i = 0; i < size; i++)
				((short[]) obj)[i] = dis.readShort();
			break;
		case java.sql.Types.INTEGER:
			obj = new int[size];
			for (int i = 0; i < size; i++)
				((int[]) obj)[i] = dis.readInt();
			break;
		case java.sql.Types.BIGINT:
			obj = new long[size];
			for (int i = 0; i < size; i++)
				((long[]) obj)[i] = dis.readLong();
			break;
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			obj = new float[size];
			for (int i = 0; i < size; i++)
				((float[]) obj)[i] = dis.readFloat();
			break;
		case java.sql.Types.DOUBLE:
			obj = new double[size];
			for (int i = 0; i < size; i++)
				((double[]) obj)[i] = dis.readDouble();
			break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			obj = new BigDecimal[size];
			for (int i = 0; i < size; i++)
				((BigDecimal[]) obj)[i] = new BigDecimal(dis.readUTF());
			break;
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.CHAR:
			obj = new String[size];
			for (int i = 0; i < size; i++)
				((String[]) obj)[i] = dis.readUTF();
			break;
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
			obj = new long[size];
			for (int i = 0; i < size; i++)
				((long[]) obj)[i] = dis.readLong();
			break;
		case java.sql.Types.TIMESTAMP:
			obj = new long[size];

			int[] nanos = new int[size];
			for (int i = 0; i < size; i++) {
				((long[]) obj)[i] = dis.readLong();
				nanos[i] = dis.readInt();
			}

			((DbArray) dbValue).setNanos(nanos);
			break;
		default:
			obj = null;
			break;
		}
		((DbArray) dbValue).setValue(obj, size);

	}
}
