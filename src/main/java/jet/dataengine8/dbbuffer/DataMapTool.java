/*
 * Copies values both ways between the DbValue cells of a data buffer and the columns of a pooled
 * record or tuple. dbValue2PooledRecord writes one cell as the next column of the record, and
 * pooledRecord2DbValue reads one column back into a cell of the same kind, so readers must use the
 * cell kinds and column order used when writing. The cell's class picks the branch in both
 * directions. The SQL type only separates BLOB columns from plain bytes and is handed on for
 * arrays. A cell of any other class raises a DSException.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.Record;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.datatypes.MirevoArrayBaseObject;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import jet.connect.DbArray;
import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbTinyInt;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;

/**
 * Moves values between the cells of a data buffer record and the columns of a pooled record. The
 * kind of the cell decides how the value is stored; the SQL type of the column tells large text
 * and binary objects from plain ones.
 */
public class DataMapTool {

	/** Puts the value of the cell, which must not be null, as the next column of the record. */
	public static void dbValue2PooledRecord(int sqlType, PooledRecord prec, DbValue dbv) throws DSException {
		// No column index is passed, so the columns are filled in the order of the calls, one
		// column per call, each with the put method matching the cell's kind.
		if (dbv instanceof DbInteger)
			prec.putInt(((DbInteger) dbv).value);
		else if (dbv instanceof DbChar)
			prec.putString(((DbChar) dbv).value);
		else if (dbv instanceof DbDecimal)
			prec.putBigDecimal(((DbDecimal) dbv).value);
		else if (dbv instanceof DbDouble)
			prec.putDouble(((DbDouble) dbv).value);
		else if (dbv instanceof DbBigInt)
			prec.putLong(((DbBigInt) dbv).value);
		else if (dbv instanceof DbReal)
			prec.putFloat(((DbReal) dbv).value);
		else if (dbv instanceof DbSmallInt)
			prec.putShort(((DbSmallInt) dbv).value);
		else if (dbv instanceof DbTinyInt)
			prec.putByte(((DbTinyInt) dbv).value);
		else if (dbv instanceof DbBit)
			prec.putBoolean(((DbBit) dbv).value);
		else if (dbv instanceof DbDate)
			prec.putDate(new MirevoDate(((DbDate) dbv).value));
		else if (dbv instanceof DbTime)
			prec.putTime(new MirevoTime(((DbTime) dbv).value));
		else if (dbv instanceof DbTimestamp) {
			// The timestamp is built from the millisecond value, and the nanoseconds are then set
			// on their own so the sub-millisecond part of the cell is kept.
			MirevoTimeStamp ts = new MirevoTimeStamp(((DbTimestamp) dbv).value);
			ts.setNanos(((DbTimestamp) dbv).getNanos());
			prec.putTimeStamp(ts);
		} else if (dbv instanceof DbBinary) {
			// Only java.sql.Types.BLOB columns get a blob object; any other SQL type stores the
			// raw byte array.
			if (sqlType == java.sql.Types.BLOB)
				prec.putBlob(new MirevoBlobBaseBytes(((DbBinary) dbv).get()));
			else
				prec.putBytes(((DbBinary) dbv).get());
		} else if (dbv instanceof DbArray) {
			DbArray a = (DbArray) dbv;
			Object values = a.getValue();
			// The backing array of a DbArray can be longer than its size. In that case only the
			// first size elements are copied into a new array of the same component type: a
			// backing array of length 10 with size 3 gives a 3-element array.
			if (java.lang.reflect.Array.getLength(values) != a.size()) {
				Object part = java.lang.reflect.Array.newInstance(values.getClass().getComponentType(), a.size());
				System.arraycopy(values, 0, part, 0, a.size());
				values = part;
			}
			// The column's SQL type, converted by Types.sqlTypeToType, is passed along with the
			// values.
			prec.putArray(new MirevoArrayBaseObject(Types.sqlTypeToType(sqlType), values));
		} else
			throw new DSException("cannot keep a value of " + dbv.getClass().getName());
	}

	/** Reads the column of the tuple into the cell. */
	public static void pooledRecord2DbValue(int sqlType, ITuple tuple, int column, DbValue cell) throws DSException {
		// The cell is updated in place rather than replaced, by the getter matching its class.
		if (cell instanceof DbInteger)
			((DbInteger) cell).value = tuple.getInt(column);
		else if (cell instanceof DbChar)
			((DbChar) cell).value = tuple.getString(column);
		else if (cell instanceof DbDecimal)
			((DbDecimal) cell).value = tuple.getBigDecimal(column);
		else if (cell instanceof DbDouble)
			((DbDouble) cell).value = tuple.getDouble(column);
		else if (cell instanceof DbBigInt)
			((DbBigInt) cell).value = tuple.getLong(column);
		else if (cell instanceof DbReal)
			((DbReal) cell).value = tuple.getFloat(column);
		else if (cell instanceof DbSmallInt)
			((DbSmallInt) cell).value = tuple.getShort(column);
		else if (cell instanceof DbTinyInt)
			((DbTinyInt) cell).value = tuple.getByte(column);
		else if (cell instanceof DbBit)
			((DbBit) cell).value = tuple.getBoolean(column);
		else if (cell instanceof DbDate) {
			// A null date, time or timestamp leaves the cell value 0; the null itself is recorded
			// from wasNull at the end.
			Date d = tuple.getDate(column);
			((DbDate) cell).value = d == null ? 0 : d.getTime();
		} else if (cell instanceof DbTime) {
			Time t = tuple.getTime(column);
			((DbTime) cell).value = t == null ? 0 : t.getTime();
		} else if (cell instanceof DbTimestamp) {
			// Nanoseconds come only from a java.sql.Timestamp; any other Timestamp, or null, sets
			// them to 0.
			Timestamp t = tuple.getTimeStamp(column);
			((DbTimestamp) cell).value = t == null ? 0 : t.getTime();
			((DbTimestamp) cell).setNanos(t instanceof java.sql.Timestamp ? ((java.sql.Timestamp) t).getNanos() : 0);
		} else if (cell instanceof DbBinary) {
			if (sqlType == java.sql.Types.BLOB) {
				// Blob bytes are read from position 1, as in JDBC, over the blob's whole length
				// cast to int.
				Blob b = tuple.getBlob(column);
				((DbBinary) cell).set(b == null ? null : b.getBytes(1, (int) b.length()));
			} else {
				((DbBinary) cell).set(((Record) tuple).getBytes(column));
			}
		} else if (cell instanceof DbArray) {
			// Plain binary and array columns cast the tuple to Record, so for these kinds the
			// tuple must be a Record.
			Array a = ((Record) tuple).getArray(column);
			// A null array gives a null value of size 0.
			Object values = a == null ? null : a.getArray();
			((DbArray) cell).setValue(values, values == null ? 0 : java.lang.reflect.Array.getLength(values));
		} else
			throw new DSException("cannot read a value into " + cell.getClass().getName());
		// wasNull reports on the last getter called, so this line must stay after every branch's
		// read of the column.
		cell.bNull = tuple.wasNull();
	}
}
