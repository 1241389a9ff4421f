/*
 * Holds one row of an ARelationPool as an array of boxed values and turns it to and from the
 * compact byte form kept in the pool's RowDataPool. Values are set in column order through a write
 * cursor or by column number, and encode writes a tag byte per column followed by that value's
 * bytes; decode reads the same layout back. Getters convert between types as they read and record
 * in wasNull whether the last value read was null. Relation values are not serialized: the pool
 * keeps them and a row stores only their index.
 */
package com.mirevo.dataservice.relational.swap;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.Record;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.dataswap.ArrayTool;

/**
 * A row of a relation pool. The put methods write the columns one after the other (reset starts
 * again at the first), or one column given by its number; init loads a stored row, update
 * stores the values over a row and putRecord adds them as a new row. The get methods read by
 * column number, from 1.
 */
public class PooledRecord extends Record {

	/**
	 * The tag that starts each column in the encoded row; decode switches on these numbers, so
	 * changing one makes rows already stored unreadable.
	 */
	private static final byte NULL = 0, BOOLEAN = 1, BYTE = 2, SHORT = 3, INT = 4, LONG = 5, FLOAT = 6,
			DOUBLE = 7, DECIMAL = 8, STRING = 9, BYTES = 10, DATE = 11, TIME = 12, TIMESTAMP = 13, BLOB = 14,
			CLOB = 15, ARRAY = 16, RELATION = 17;

	private ARelationPool pool;

	/**
	 * One slot per column of the pool's metadata, column i at index i - 1.
	 */
	private Object[] values;

	/**
	 * Slot for the next sequential put; it is not checked, so more puts than columns since reset
	 * end in ArrayIndexOutOfBoundsException.
	 */
	private int writeIndex = 0;

	private boolean wasNull = false;

	public PooledRecord(ARelationPool pool) {
		this.pool = pool;
		this.values = new Object[pool.metaData.getColumnCount()];
	}

	public void reset() {
		writeIndex = 0;
	}

	void put(Object v) {
		values[writeIndex++] = v;
	}

	/**
	 * The type is not used: every null is encoded with the same NULL tag.
	 */
	public void putNull(int dataType) {
		put(null);
	}

	/** Sets the column to null. */
	public void putNull(int column, int dataType) {
		// Leaves the write cursor where it is, so it can overwrite a column already filled by a
		// sequential put.
		values[column - 1] = null;
	}

	/** Sets the column. */
	public void putInt(int column, int v) {
		values[column - 1] = new Integer(v);
	}

	public void putBoolean(boolean v) {
		put(Boolean.valueOf(v));
	}

	public void putByte(byte v) {
		put(new Byte(v));
	}

	public void putShort(short v) {
		put(new Short(v));
	}

	public void putInt(int v) {
		put(new Integer(v));
	}

	public void putLong(long v) {
		put(new Long(v));
	}

	public void putFloat(float v) {
		put(new Float(v));
	}

	public void putDouble(double v) {
		put(new Double(v));
	}

	public void putBigDecimal(BigDecimal v) {
		put(v);
	}

	public void putString(String v) {
		put(v);
	}

	public void putBytes(byte[] v) {
		put(v);
	}

	public void putDate(Date v) {
		put(v);
	}

	public void putTime(Time v) {
		put(v);
	}

	public void putTimeStamp(Timestamp v) {
		put(v);
	}

	public void putBlob(Blob v) {
		put(v);
	}

	public void putClob(Clob v) {
		put(v);
	}

	public void putArray(Array array) {
		put(array);
	}

	public void pubRelationData(IRelationData value) {
		put(value);
	}

	public int putRecord() {
		// Encodes the current values and appends them to the pool, returning the new row's number
		// from 1.
		return pool.appendRecord(this);
	}

	/** Loads the row with the number. */
	public void init(int rowID) throws DSException {
		// Every slot is replaced by the stored row, including slots set by puts since the last
		// load.
		decode(pool.rowDataPool.getRow(rowID));
	}

	/** Stores the values over the row with the number. */
	public void update(int rowID) throws DSException {
		pool.rowDataPool.setRow(rowID, encode());
	}

	public JRelationMetaData getMetaData() {
		return pool.getMetaData();
	}

	public boolean wasNull() {
		return wasNull;
	}

	public boolean isNull(int column) {
		// Does not touch wasNull, which only the get methods set.
		return values[column - 1] == null;
	}

	private Object get(int column) {
		Object v = values[column - 1];
		// Set on every read, so wasNull reports the column read last.
		wasNull = v == null;
		return v;
	}

	private Number number(int column) {
		Object v = get(column);
		// Null reads as 0 with wasNull true, so callers must check wasNull to tell null from zero.
		if (v == null)
			return new Integer(0);
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return new Integer(((Boolean) v).booleanValue() ? 1 : 0);
		// Any other value goes through its trimmed text, e.g. the string " 12 " gives 12; text
		// that is not a number throws NumberFormatException.
		return new BigDecimal(v.toString().trim());
	}

	public boolean getBoolean(int column) {
		Object v = get(column);
		if (v == null)
			return false;
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		// Text counts as true only when it equals true ignoring case, e.g. "TRUE" gives true and
		// "yes" gives false.
		return Boolean.valueOf(v.toString().trim()).booleanValue();
	}

	public byte getByte(int column) {
		// Narrowing keeps the low bits, e.g. an Integer 300 gives byte 44.
		return number(column).byteValue();
	}

	public short getShort(int column) {
		return number(column).shortValue();
	}

	public int getInt(int column) {
		return number(column).intValue();
	}

	public long getLong(int column) {
		return number(column).longValue();
	}

	public float getFloat(int column) {
		return number(column).floatValue();
	}

	public double getDouble(int column) {
		return number(column).doubleValue();
	}

	public BigDecimal getBigDecimal(int column) {
		Object v = get(column);
		if (v == null || v instanceof BigDecimal)
			return (BigDecimal) v;
		// A stored non-decimal value is converted through number, e.g. Integer 5 gives 5 and
		// Boolean true gives 1.
		wasNull = false;
		return new BigDecimal(number(column).toString());
	}

	public String getString(int column) throws DSException {
		Object v = get(column);
		if (v == null || v instanceof String)
			return (String) v;
		if (v instanceof Clob)
			return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
		return v.toString();
	}

	public byte[] getBytes(int column) {
		// These casts throw ClassCastException when the column holds a value of another class.
		return (byte[]) get(column);
	}

	public Date getDate(int column) {
		return (Date) get(column);
	}

	public Time getTime(int column) {
		return (Time) get(column);
	}

	public Timestamp getTimeStamp(int column) {
		return (Timestamp) get(column);
	}

	public Blob getBlob(int column) {
		return (Blob) get(column);
	}

	public Clob getClob(int column) {
		return (Clob) get(column);
	}

	public Array getArray(int column) {
		return (Array) get(column);
	}

	public IRelationData getRelationData(int column) {
		return (IRelationData) get(column);
	}

	public Object getObject(int column) {
		return get(column);
	}

	public int dataType(int column) throws DSException {
		// The declared SQL type from the pool's metadata, not the class of the value held.
		return pool.getMetaData().getColumnType(column);
	}

	public void close() {
		values = null;
	}

	/** The values as bytes: per column a tag, then the value. */
	byte[] encode() throws DSException {
		// Columns are written in slot order, so the byte form has one tagged entry per column of
		// the metadata.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < values.length; i++) {
				Object v = values[i];
				if (v == null) {
					out.writeByte(NULL);
				} else if (v instanceof Boolean) {
					out.writeByte(BOOLEAN);
					out.writeBoolean(((Boolean) v).booleanValue());
				} else if (v instanceof Byte) {
					out.writeByte(BYTE);
					out.writeByte(((Byte) v).byteValue());
				} else if (v instanceof Short) {
					out.writeByte(SHORT);
					out.writeShort(((Short) v).shortValue());
				} else if (v instanceof Integer) {
					out.writeByte(INT);
					out.writeInt(((Integer) v).intValue());
				} else if (v instanceof Long) {
					out.writeByte(LONG);
					out.writeLong(((Long) v).longValue());
				} else if (v instanceof Float) {
					out.writeByte(FLOAT);
					out.writeFloat(((Float) v).floatValue());
				} else if (v instanceof Double) {
					out.writeByte(DOUBLE);
					out.writeDouble(((Double) v).doubleValue());
				} else if (v instanceof BigDecimal) {
					out.writeByte(DECIMAL);
					// Kept as its text, so precision and scale come back unchanged through new
					// BigDecimal.
					out.writeUTF(v.toString());
				} else if (v instanceof String) {
					out.writeByte(STRING);
					// Strings use a length-prefixed UTF-8 form rather than writeUTF, whose length
					// field limits text to 65535 bytes.
					writeBytes(out, ((String) v).getBytes("UTF-8"));
				} else if (v instanceof byte[]) {
					out.writeByte(BYTES);
					writeBytes(out, (byte[]) v);
				} else if (v instanceof Timestamp) {
					// The order of these checks decides the tag a value gets when it is an
					// instance of more than one of these types.
					out.writeByte(TIMESTAMP);
					out.writeLong(((Timestamp) v).getTime());
					// Nanoseconds are kept only for java.sql.Timestamp values; other timestamps
					// store 0.
					out.writeInt(v instanceof java.sql.Timestamp ? ((java.sql.Timestamp) v).getNanos() : 0);
				} else if (v instanceof Time) {
					out.writeByte(TIME);
					out.writeLong(((Time) v).getTime());
				} else if (v instanceof Date) {
					out.writeByte(DATE);
					out.writeLong(((Date) v).getTime());
				} else if (v instanceof Blob) {
					out.writeByte(BLOB);
					writeBytes(out, ((Blob) v).getBytes(1, (int) ((Blob) v).length()));
				} else if (v instanceof Clob) {
					out.writeByte(CLOB);
					writeBytes(out, ((Clob) v).getSubString(1, (int) ((Clob) v).length()).getBytes("UTF-8"));
				} else if (v instanceof Array) {
					out.writeByte(ARRAY);
					writeBytes(out, ArrayTool.array2Bytes((Array) v));
				} else if (v instanceof IRelationData) {
					out.writeByte(RELATION);
					// The relation stays in the pool's list and the row stores its index, so
					// decode hands back the same object, not a copy.
					out.writeInt(pool.keepRelation((IRelationData) v));
				} else {
					throw new DSException("cannot keep a value of " + v.getClass().getName());
				}
			}
			out.flush();
		} catch (IOException e) {
			throw new DSException(e.getMessage(), e);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads the layout encode writes, one tagged entry per slot in the same order.
	 */
	private void decode(byte[] data) throws DSException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (int i = 0; i < values.length; i++) {
				switch (in.readByte()) {
				case NULL:
					values[i] = null;
					break;
				case BOOLEAN:
					values[i] = Boolean.valueOf(in.readBoolean());
					break;
				case BYTE:
					values[i] = new Byte(in.readByte());
					break;
				case SHORT:
					values[i] = new Short(in.readShort());
					break;
				case INT:
					values[i] = new Integer(in.readInt());
					break;
				case LONG:
					values[i] = new Long(in.readLong());
					break;
				case FLOAT:
					values[i] = new Float(in.readFloat());
					break;
				case DOUBLE:
					values[i] = new Double(in.readDouble());
					break;
				case DECIMAL:
					values[i] = new BigDecimal(in.readUTF());
					break;
				case STRING:
					values[i] = new String(readBytes(in), "UTF-8");
					break;
				case BYTES:
					values[i] = readBytes(in);
					break;
				case TIMESTAMP: {
					// Decoded values come back as Mirevo types, whatever class was encoded.
					MirevoTimeStamp t = new MirevoTimeStamp(in.readLong());
					t.setNanos(in.readInt());
					values[i] = t;
					break;
				}
				case TIME:
					values[i] = new MirevoTime(in.readLong());
					break;
				case DATE:
					values[i] = new MirevoDate(in.readLong());
					break;
				case BLOB:
					values[i] = new MirevoBlobBaseBytes(readBytes(in));
					break;
				case CLOB:
					values[i] = new MirevoClobBaseString(new String(readBytes(in), "UTF-8"));
					break;
				case ARRAY:
					values[i] = ArrayTool.bytes2Array(readBytes(in));
					break;
				case RELATION:
					values[i] = pool.getKeptRelation(in.readInt());
					break;
				default:
					// A tag outside the known set means the bytes do not match this layout.
					throw new DSException("a stored row is damaged");
				}
			}
		} catch (IOException e) {
			throw new DSException(e.getMessage(), e);
		}
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		// Four-byte length first, so readBytes knows how many bytes follow; e.g. a 3-byte array is
		// written as 0 0 0 3 and then its bytes.
		out.writeInt(b.length);
		out.write(b);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		// readFully throws EOFException if the row ends before the announced length, which decode
		// reports as DSException.
		in.readFully(b);
		return b;
	}
}
