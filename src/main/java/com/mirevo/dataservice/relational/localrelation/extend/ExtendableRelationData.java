/*
 * Adds extra columns after the columns of an input relation, and takes each extra value from the
 * provider by its position among the extra columns. Column numbers start at 1. For an input of 3
 * columns, column 4 reads provider value 0 and column 5 reads value 1. Each tuple from createTuple
 * wraps an input tuple, and reads of the input's own columns pass through to it. Apart from the
 * metadata, which this class holds itself, the relation-level calls go to the input.
 */
package com.mirevo.dataservice.relational.localrelation.extend;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.transform.ExtendedDataProviderimpl;

/**
 * The rows of an input relation with more columns after its own, whose values (the same for
 * every row) the provider gives. The metadata is that of all the columns.
 */
public class ExtendableRelationData implements IRelationData {

	private String name;

	private IRelationData input;

	private JRelationMetaData metaData;

	private ExtendedDataProviderimpl provider;

	public ExtendableRelationData(String name, IRelationData input, JRelationMetaData metaData,
			ExtendedDataProviderimpl provider) {
		this.name = name;
		this.input = input;
		this.metaData = metaData;
		this.provider = provider;
	}

	public IRelationData getInputRelationData() {
		return input;
	}

	public String getName() {
		return name;
	}

	public int getType() throws DSException {
		return input.getType();
	}

	public JRelationMetaData getMetaData() {
		return metaData;
	}

	public boolean isEmpty() throws DSException {
		return input.isEmpty();
	}

	public IRowID createRowID() throws DSException {
		return input.createRowID();
	}

	public ITuple createTuple() throws DSException {
		// The split point is the column count of the input's metadata, not of the wider metadata
		// this relation returns, so the extra columns start right after the input's own.
		return new ExtendedTuple(input.createTuple(), input.getMetaData().getColumnCount());
	}

	public void removeTuple(ITuple tuple) throws DSException {
		// The tuple must have come from createTuple, or the cast fails. The input gets back the
		// tuple it created, not the wrapper.
		input.removeTuple(((ExtendedTuple) tuple).inner);
	}

	public long getIOTime() {
		return input.getIOTime();
	}

	public void close() throws DSException {
		input.close();
	}

	public boolean isClosed() {
		return input.isClosed();
	}

	public ARelation createRelation() throws DSException {
		return ARelation.create(this);
	}

	/** A row of the input with the added values after its columns. */
	private class ExtendedTuple implements ITuple {

		private final ITuple inner;

		private final int innerColumns;

		/**
		 * Whether the last extra column read was null. It is set only by extra().
		 */
		private boolean wasNull;

		/**
		 * Whether the last getter read an extra column. This decides which null flag wasNull
		 * reports.
		 */
		private boolean extraRead;

		ExtendedTuple(ITuple inner, int innerColumns) {
			this.inner = inner;
			this.innerColumns = innerColumns;
		}

		public void init(int rowID) throws DSException {
			inner.init(rowID);
		}

		public JRelationMetaData getMetaData() {
			return metaData;
		}

		public boolean wasNull() throws DSException {
			// Follows the last getter called, so a read of an input column after an extra one
			// reports the input tuple's flag again.
			return extraRead ? wasNull : inner.wasNull();
		}

		/**
		 * Unlike the getters, this leaves extraRead and wasNull as they were.
		 */
		public boolean isNull(int column) throws DSException {
			if (column <= innerColumns)
				return inner.isNull(column);
			return provider.getValue(column - innerColumns - 1).isNull();
		}

		/**
		 * Each getter calls this first, so that wasNull follows the latest read, whichever side it
		 * was on.
		 */
		private boolean inner(int column) {
			extraRead = column > innerColumns;
			return !extraRead;
		}

		private Object extra(int column) {
			DbValue v = provider.getValue(column - innerColumns - 1);
			wasNull = v.isNull();
			return wasNull ? null : v.getObject();
		}

		/**
		 * A null extra value gives 0, with wasNull true. Text that is not a Number is parsed from
		 * its trimmed form, so " 12 " gives 12, and non-numeric text throws NumberFormatException.
		 */
		private Number number(int column) {
			Object v = extra(column);
			if (v == null)
				return new Integer(0);
			if (v instanceof Number)
				return (Number) v;
			return new BigDecimal(v.toString().trim());
		}

		public boolean getBoolean(int column) throws DSException {
			if (inner(column))
				return inner.getBoolean(column);
			Object v = extra(column);
			// A Boolean is returned as it is, and null gives false. Any other value is true when
			// its number is nonzero, so "2" gives true and "0" gives false. number() calls extra()
			// again, which reads the provider a second time.
			return v instanceof Boolean ? ((Boolean) v).booleanValue() : v != null && number(column).intValue() != 0;
		}

		public byte getByte(int column) throws DSException {
			return inner(column) ? inner.getByte(column) : number(column).byteValue();
		}

		public short getShort(int column) throws DSException {
			return inner(column) ? inner.getShort(column) : number(column).shortValue();
		}

		public int getInt(int column) throws DSException {
			return inner(column) ? inner.getInt(column) : number(column).intValue();
		}

		public long getLong(int column) throws DSException {
			return inner(column) ? inner.getLong(column) : number(column).longValue();
		}

		public float getFloat(int column) throws DSException {
			return inner(column) ? inner.getFloat(column) : number(column).floatValue();
		}

		public double getDouble(int column) throws DSException {
			return inner(column) ? inner.getDouble(column) : number(column).doubleValue();
		}

		public BigDecimal getBigDecimal(int column) throws DSException {
			if (inner(column))
				return inner.getBigDecimal(column);
			Object v = extra(column);
			return v == null ? null : new BigDecimal(v.toString().trim());
		}

		public String getString(int column) throws DSException {
			if (inner(column))
				return inner.getString(column);
			Object v = extra(column);
			return v == null ? null : v.toString();
		}

		public Date getDate(int column) throws DSException {
			if (inner(column))
				return inner.getDate(column);
			Object v = extra(column);
			// The extra value must be a java.util.Date. Only its milliseconds are carried over.
			return v == null ? null : new MirevoDate(((java.util.Date) v).getTime());
		}

		public Time getTime(int column) throws DSException {
			if (inner(column))
				return inner.getTime(column);
			Object v = extra(column);
			return v == null ? null : new MirevoTime(((java.util.Date) v).getTime());
		}

		public Timestamp getTimeStamp(int column) throws DSException {
			if (inner(column))
				return inner.getTimeStamp(column);
			Object v = extra(column);
			if (v == null)
				return null;
			MirevoTimeStamp t = new MirevoTimeStamp(((java.util.Date) v).getTime());
			// Milliseconds alone would drop the sub-millisecond part, so the nanoseconds of a
			// java.sql.Timestamp are copied as well.
			if (v instanceof java.sql.Timestamp)
				t.setNanos(((java.sql.Timestamp) v).getNanos());
			return t;
		}

		public Blob getBlob(int column) throws DSException {
			if (inner(column))
				return inner.getBlob(column);
			Object v = extra(column);
			// The extra value must be a byte array, or the cast fails.
			return v == null ? null : new MirevoBlobBaseBytes((byte[]) v);
		}

		public Clob getClob(int column) throws DSException {
			if (inner(column))
				return inner.getClob(column);
			Object v = extra(column);
			// Any non-null value is wrapped through its toString form.
			return v == null ? null : new MirevoClobBaseString(v.toString());
		}
	}
}
