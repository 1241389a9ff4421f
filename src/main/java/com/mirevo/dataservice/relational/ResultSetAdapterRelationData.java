/*
 * Presents a relation through the JDBC ResultSet interface. The constructor takes the relation's
 * metadata, one row ID cursor and one tuple. Navigation only moves the cursor. Each value getter
 * goes through row(), which loads the cursor's current row ID into that single tuple, and then
 * checkNull copies the tuple's null flag for wasNull. getMetaData gives a view that reports column
 * types as SQL types, close hands the tuple back to the relation, and updates, streams and the
 * other object kinds throw SQLFeatureNotSupportedException.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import jet.dataengine.api.DSException;

/**
 * Reads a relation as a read-only, scrollable java.sql.ResultSet. Rows are visited in the order of
 * the relation's row IDs; column numbers are those of its metadata. Closing the result set does
 * not close the relation.
 */
public class ResultSetAdapterRelationData implements ResultSet {

	/**
	 * The relation read; it made the tuple and takes it back in close.
	 */
	private IRelationData data;

	/**
	 * Taken once in the constructor; findColumn, getObject and the MetaData view all read it.
	 */
	private JRelationMetaData metaData;

	/**
	 * Created once, so the rows and their order are fixed when the result set is made; every move
	 * goes to this cursor.
	 */
	private IRowID rowIDs;

	/**
	 * A single tuple reused for every row: each getter re-inits it to the current row, so nothing
	 * read earlier stays in it.
	 */
	private ITuple tuple;

	/**
	 * Set by close; row() checks it, so every value getter fails after close.
	 */
	private boolean closed = false;

	/**
	 * Null flag of the last column read, copied from the tuple right after each value is taken.
	 */
	private boolean wasNull = false;

	/**
	 * Metadata, cursor and tuple are all taken here; with a LocalConvertRelationData, createRowID
	 * and createTuple wait until its engine has set the real data.
	 */
	public ResultSetAdapterRelationData(IRelationData data) throws DSException {
		this.data = data;
		this.metaData = data.getMetaData();
		this.rowIDs = data.createRowID();
		this.tuple = data.createTuple();
	}

	private static SQLException sqlException(DSException e) {
		// The DSException is kept as cause so its details reach the JDBC caller, and its message
		// becomes the SQL message.
		return new SQLException(e.getMessage(), e);
	}

	/** Loads the current row into the tuple. */
	private ITuple row() throws SQLException {
		// Checked before touching the cursor, so a closed result set fails with this message
		// rather than with a cursor error.
		if (closed)
			throw new SQLException("the result set is closed");
		try {
			// Thrown inside the try, but only DSException is caught, so this SQLException reaches
			// the caller unchanged; reading before the first or after the last row fails here.
			if (!rowIDs.currentRowIDIsAvailable())
				throw new SQLException("no current row");
			// Re-initialised on every call, even for several columns of the same row, because the
			// one tuple serves every position.
			tuple.init(rowIDs.getCurrentRowID());
			return tuple;
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	private <T> T checkNull(T value) throws SQLException {
		try {
			// Called with the value already read, so the tuple's flag belongs to that read; the
			// value is returned unchanged, and for primitives it is whatever the tuple gave for a
			// null.
			wasNull = tuple.wasNull();
		} catch (DSException e) {
			throw sqlException(e);
		}
		return value;
	}

	public boolean next() throws SQLException {
		try {
			// With an IntListRowID, moving past the last row leaves the cursor after it and
			// returns false, as ResultSet.next does.
			return rowIDs.next();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean previous() throws SQLException {
		try {
			return rowIDs.previous();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean first() throws SQLException {
		try {
			return rowIDs.first();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean last() throws SQLException {
		try {
			return rowIDs.last();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public void beforeFirst() throws SQLException {
		try {
			rowIDs.beforeFirst();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public void afterLast() throws SQLException {
		try {
			rowIDs.afterLast();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	/** Moves to the row with the number, from 1; a negative number counts from the end. */
	public boolean absolute(int row) throws SQLException {
		try {
			// With 5 rows: -1 becomes 5 (last row), -5 becomes 1, -6 becomes 0 (before first).
			if (row < 0)
				row = rowIDs.size() + 1 + row;
			// Out-of-range numbers are left to the cursor; IntListRowID clamps them to before
			// first (0) or after last (size + 1).
			rowIDs.setPosition(row);
			return rowIDs.currentRowIDIsAvailable();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean relative(int rows) throws SQLException {
		try {
			// -1 means before the first row and is taken as 0 below.
			long position = rowIDs.getPosition();
			// The sum is floored at 0 so moving back past the start lands before the first row;
			// without it absolute would count a negative sum from the end. On row 2, relative(-5)
			// gives absolute(0); from after the last of 5 rows (position 6), relative(-1) gives
			// row 5.
			return absolute((int) Math.max(0, (position < 0 ? 0 : position) + rows));
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean isBeforeFirst() throws SQLException {
		try {
			// A result with no rows is never before the first or after the last row, as ResultSet
			// asks, so the cursor's answer counts only when there are rows; isAfterLast does the
			// same.
			return rowIDs.isBeforeFirst() && rowIDs.size() > 0;
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean isAfterLast() throws SQLException {
		try {
			return rowIDs.isAfterLast() && rowIDs.size() > 0;
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean isFirst() throws SQLException {
		try {
			return rowIDs.isFirst();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean isLast() throws SQLException {
		try {
			return rowIDs.isLast();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public int getRow() throws SQLException {
		try {
			// The JDBC row number is 0 when not on a row, and the cursor's 1-based position
			// otherwise.
			return rowIDs.currentRowIDIsAvailable() ? (int) rowIDs.getPosition() : 0;
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public void close() throws SQLException {
		if (closed)
			return;
		// Set before removeTuple, so a second close returns at once even if giving back the tuple
		// failed.
		closed = true;
		try {
			// Gives the tuple back to the relation that made it; an ARelationData that still holds
			// it releases it through onRemoveTuple. The relation itself stays open.
			data.removeTuple(tuple);
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean wasNull() {
		return wasNull;
	}

	public int findColumn(String columnLabel) throws SQLException {
		try {
			// For a RelationMetaData this matches alias names ignoring case and gives -1 when none
			// matches.
			int column = metaData.findColumn(columnLabel);
			if (column < 1)
				throw new SQLException("no column " + columnLabel);
			return column;
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public String getString(int column) throws SQLException {
		try {
			return checkNull(row().getString(column));
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public boolean getBoolean(int column) throws SQLException {
		try {
			// Primitives are boxed only to pass through checkNull and unboxed again.
			return checkNull(Boolean.valueOf(row().getBoolean(column))).booleanValue();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public byte getByte(int column) throws SQLException {
		try {
			return checkNull(Byte.valueOf(row().getByte(column))).byteValue();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public short getShort(int column) throws SQLException {
		try {
			return checkNull(Short.valueOf(row().getShort(column))).shortValue();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public int getInt(int column) throws SQLException {
		try {
			return checkNull(Integer.valueOf(row().getInt(column))).intValue();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public long getLong(int column) throws SQLException {
		try {
			return checkNull(Long.valueOf(row().getLong(column))).longValue();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public float getFloat(int column) throws SQLException {
		try {
			return checkNull(Float.valueOf(row().getFloat(column))).floatValue();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public double getDouble(int column) throws SQLException {
		try {
			return checkNull(Double.valueOf(row().getDouble(column))).doubleValue();
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public BigDecimal getBigDecimal(int column) throws SQLException {
		try {
			return checkNull(row().getBigDecimal(column));
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public byte[] getBytes(int column) throws SQLException {
		// Called outside the try because it throws only SQLException.
		ITuple t = row();
		try {
			// A Record gives the bytes directly; any other tuple is read through its Blob, copying
			// the whole content from position 1, as Blob positions start at 1.
			if (t instanceof Record)
				return checkNull(((Record) t).getBytes(column));
			Blob b = checkNull(t.getBlob(column));
			return b == null ? null : b.getBytes(1, (int) b.length());
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public java.sql.Date getDate(int column) throws SQLException {
		try {
			Date d = checkNull(row().getDate(column));
			// Converted through the millisecond value from getTime; each call makes a new JDBC
			// object.
			return d == null ? null : new java.sql.Date(d.getTime());
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public java.sql.Time getTime(int column) throws SQLException {
		try {
			Time t = checkNull(row().getTime(column));
			return t == null ? null : new java.sql.Time(t.getTime());
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public java.sql.Timestamp getTimestamp(int column) throws SQLException {
		try {
			Timestamp t = checkNull(row().getTimeStamp(column));
			if (t == null)
				return null;
			// A value that already is a java.sql.Timestamp is returned as it is, keeping its
			// nanoseconds; any other is rebuilt from its getTime milliseconds.
			if (t instanceof java.sql.Timestamp)
				return (java.sql.Timestamp) t;
			return new java.sql.Timestamp(t.getTime());
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public java.sql.Blob getBlob(int column) throws SQLException {
		try {
			Blob b = checkNull(row().getBlob(column));
			// The content is copied into a SerialBlob, so the returned Blob does not depend on the
			// tuple, which moves on with the cursor.
			return b == null ? null : new SerialBlob(b.getBytes(1, (int) b.length()));
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	public java.sql.Clob getClob(int column) throws SQLException {
		try {
			Clob c = checkNull(row().getClob(column));
			// Same copy into a SerialClob: the whole text from position 1.
			return c == null ? null : new SerialClob(c.getSubString(1, (int) c.length()).toCharArray());
		} catch (DSException e) {
			throw sqlException(e);
		}
	}

	/** The value as the JDBC type of the column gives it. */
	public Object getObject(int column) throws SQLException {
		int type;
		try {
			// The relation's own type code, compared below with the constants of
			// com.mirevo.api.datatypes.Types, not with those of java.sql.Types.
			type = metaData.getColumnType(column);
		} catch (DSException e) {
			throw sqlException(e);
		}
		Object v;
		switch (type) {
		case Types.BIT:
			// The numeric cases box the primitive and fall to the end, where a null read turns it
			// into null; the object getters already give null and return at once.
			v = Boolean.valueOf(getBoolean(column));
			break;
		case Types.TINYINT:
			v = Byte.valueOf(getByte(column));
			break;
		case Types.SMALLINT:
			v = Short.valueOf(getShort(column));
			break;
		case Types.INTEGER:
			v = Integer.valueOf(getInt(column));
			break;
		case Types.BIGINT:
			v = Long.valueOf(getLong(column));
			break;
		case Types.FLOAT:
		case Types.REAL:
			v = Float.valueOf(getFloat(column));
			break;
		case Types.DOUBLE:
			v = Double.valueOf(getDouble(column));
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return getBigDecimal(column);
		case Types.DATE:
			return getDate(column);
		case Types.TIME:
			return getTime(column);
		case Types.TIMESTAMP:
			return getTimestamp(column);
		case Types.BLOB:
			return getBlob(column);
		case Types.CLOB:
			return getClob(column);
		case Types.BINARY:
			return getBytes(column);
		default:
			// Any other type: a Record gives its own object for the column, any other tuple its
			// string.
			ITuple t = row();
			try {
				return checkNull(t instanceof Record ? ((Record) t).getObject(column) : t.getString(column));
			} catch (DSException e) {
				throw sqlException(e);
			}
		}
		// An INTEGER column holding null gives whatever int the tuple returns, wasNull is then
		// true, and null is returned instead.
		return wasNull ? null : v;
	}

	public String getString(String columnLabel) throws SQLException {
		// Name lookups resolve the label with findColumn first, so an unknown name fails there
		// before any row is read.
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public java.sql.Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public java.sql.Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public java.sql.Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public java.sql.Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	/**
	 * A new view on each call; as an inner class it reads this result set's metaData.
	 */
	public ResultSetMetaData getMetaData() {
		return new MetaData();
	}

	public int getType() {
		// Scroll-insensitive since the rows come from a cursor created once in the constructor.
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public int getConcurrency() {
		// Read-only: every update method below throws.
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getHoldability() {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public int getFetchDirection() {
		return ResultSet.FETCH_FORWARD;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Only forward is accepted; any other direction throws even though the cursor can move
		// both ways.
		if (direction != ResultSet.FETCH_FORWARD)
			throw new SQLFeatureNotSupportedException();
	}

	public int getFetchSize() {
		return 0;
	}

	/** The rows are already at hand, so the fetch size is not used. */
	public void setFetchSize(int rows) {
	}

	public SQLWarning getWarnings() {
		// No warnings are collected, so this is null and clearWarnings has nothing to clear.
		return null;
	}

	public void clearWarnings() {
	}

	public Statement getStatement() {
		// Not made by a Statement, so there is none to return.
		return null;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object is offered; no other object is exposed through unwrap.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	/** The relation's metadata with JDBC types. */
	private class MetaData implements ResultSetMetaData {

		/**
		 * Same conversion as the outer sqlException, so errors from the view read alike.
		 */
		private SQLException wrap(DSException e) {
			return sqlException(e);
		}

		public int getColumnCount() throws SQLException {
			try {
				return metaData.getColumnCount();
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public String getColumnName(int column) throws SQLException {
			try {
				return metaData.getColumnName(column);
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public String getColumnLabel(int column) throws SQLException {
			// Label and name are both the attribute's alias name, as RelationMetaData gives it.
			return getColumnName(column);
		}

		public int getColumnType(int column) throws SQLException {
			try {
				// The relation's type code goes through Types.typeToSQLType to a java.sql.Types
				// code; isSigned and getColumnClassName switch on this converted code.
				return Types.typeToSQLType(metaData.getColumnType(column));
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public String getColumnTypeName(int column) throws SQLException {
			try {
				return metaData.getColumnTypeName(column);
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public int getPrecision(int column) throws SQLException {
			try {
				return metaData.getPrecision(column);
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public int getScale(int column) throws SQLException {
			try {
				return metaData.getScale(column);
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public int isNullable(int column) throws SQLException {
			try {
				return metaData.isNullable(column);
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public boolean isCurrency(int column) throws SQLException {
			try {
				return metaData.isCurrency(column);
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public boolean isCaseSensitive(int column) throws SQLException {
			try {
				return metaData.getAttribute(column).isCaseSensitive();
			} catch (DSException e) {
				throw wrap(e);
			}
		}

		public boolean isAutoIncrement(int column) {
			return false;
		}

		public boolean isSearchable(int column) {
			return true;
		}

		public boolean isSigned(int column) throws SQLException {
			switch (getColumnType(column)) {
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.BIGINT:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				return true;
			default:
				return false;
			}
		}

		public int getColumnDisplaySize(int column) throws SQLException {
			// Precision stands in for the display size.
			return getPrecision(column);
		}

		public String getSchemaName(int column) {
			return "";
		}

		public String getTableName(int column) {
			return "";
		}

		public String getCatalogName(int column) {
			return "";
		}

		public boolean isReadOnly(int column) {
			return true;
		}

		public boolean isWritable(int column) {
			return false;
		}

		public boolean isDefinitelyWritable(int column) {
			return false;
		}

		public String getColumnClassName(int column) throws SQLException {
			// Maps the SQL type to the class the outer getters return for it; any type not listed
			// reads as String.
			switch (getColumnType(column)) {
			case java.sql.Types.BIT:
				return Boolean.class.getName();
			case java.sql.Types.TINYINT:
				return Byte.class.getName();
			case java.sql.Types.SMALLINT:
				return Short.class.getName();
			case java.sql.Types.INTEGER:
				return Integer.class.getName();
			case java.sql.Types.BIGINT:
				return Long.class.getName();
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
				return Float.class.getName();
			case java.sql.Types.DOUBLE:
				return Double.class.getName();
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				return BigDecimal.class.getName();
			case java.sql.Types.DATE:
				return java.sql.Date.class.getName();
			case java.sql.Types.TIME:
				return java.sql.Time.class.getName();
			case java.sql.Types.TIMESTAMP:
				return java.sql.Timestamp.class.getName();
			case java.sql.Types.BLOB:
				return java.sql.Blob.class.getName();
			case java.sql.Types.CLOB:
				return java.sql.Clob.class.getName();
			case java.sql.Types.BINARY:
				return byte[].class.getName();
			default:
				return String.class.getName();
			}
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this))
				return iface.cast(this);
			throw new SQLException("not a wrapper of " + iface.getName());
		}

		public boolean isWrapperFor(Class<?> iface) {
			return iface.isInstance(this);
		}
	}

	// The rest of java.sql.ResultSet (updates, streams, other object kinds) is not supported.

	public void cancelRowUpdates() throws SQLException {
		// SQLFeatureNotSupportedException is a SQLException, so callers that catch SQLException
		// see these failures too.
		throw new SQLFeatureNotSupportedException();
	}

	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Array getArray(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Array getArray(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getAsciiStream(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getAsciiStream(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Only the scale-free getBigDecimal(int) and getBigDecimal(String) read values; these scaled
	 * forms throw.
	 */
	public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getBinaryStream(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getBinaryStream(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getCharacterStream(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getCharacterStream(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Calendar forms throw; getDate(int) builds its date from the tuple's milliseconds with no
	 * calendar.
	 */
	public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getNCharacterStream(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.Reader getNCharacterStream(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.NClob getNClob(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.NClob getNClob(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getNString(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getNString(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Typed and map-based getObject throw; getObject(int) picks the Java class from the column
	 * type.
	 */
	public <T> T getObject(String p0, Class<T> p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(String p0, java.util.Map p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T getObject(int p0, Class<T> p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(int p0, java.util.Map p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Ref getRef(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Ref getRef(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.RowId getRowId(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.RowId getRowId(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.net.URL getURL(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.net.URL getURL(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getUnicodeStream(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public java.io.InputStream getUnicodeStream(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * There is no insert row, so insertRow and moveToInsertRow throw.
	 */
	public void insertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToCurrentRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToInsertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void refreshRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Rows are never changed here, and the row status queries throw rather than report false.
	 */
	public boolean rowDeleted() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowInserted() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean rowUpdated() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Every update method throws, in line with CONCUR_READ_ONLY from getConcurrency.
	 */
	public void updateArray(String p0, java.sql.Array p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateArray(int p0, java.sql.Array p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String p0, java.io.InputStream p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int p0, java.io.InputStream p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(String p0, boolean p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(int p0, boolean p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(String p0, byte p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(int p0, byte p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBytes(String p0, byte[] p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBytes(int p0, byte[] p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String p0, java.sql.Clob p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int p0, java.sql.Clob p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(String p0, java.sql.Date p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(int p0, java.sql.Date p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(String p0, double p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(int p0, double p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(String p0, float p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(int p0, float p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(String p0, int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(int p0, int p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(String p0, long p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(int p0, long p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String p0, java.sql.NClob p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int p0, java.io.Reader p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int p0, java.sql.NClob p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(String p0, String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(int p0, String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(String p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(int p0) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String p0, Object p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int p0, Object p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String p0, Object p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int p0, Object p1, int p2) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(String p0, java.sql.Ref p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(int p0, java.sql.Ref p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * updateRow throws like the other update calls; the relation's rows cannot be written through
	 * this result set.
	 */
	public void updateRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(String p0, java.sql.RowId p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(int p0, java.sql.RowId p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(String p0, short p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(int p0, short p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(String p0, String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(int p0, String p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(String p0, java.sql.Time p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(int p0, java.sql.Time p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The last of the update methods; like all of them it throws without touching the cursor or
	 * the tuple.
	 */
	public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
