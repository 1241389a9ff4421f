/*
 * Ties a result set to the catalog query engine that produced it, so that one close releases both.
 * The only state is the two references the constructor stores. Every ResultSet method except close
 * forwards its arguments unchanged to the inner result set and returns its answer, so the driver's
 * behaviour, exceptions and cursor are what callers see. close is the one method that adds work:
 * it closes the inner result set first, then ends the engine in a finally block and drops the
 * reference to it. The engine is ended through this object only if a caller closes it.
 */
package jet.dataengine8.core.queryengine.impl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import jet.universe.engine.UQueryEngine;

/**
 * The result set of a catalog query engine opened for a dynamic query. It reads as the engine's
 * result set does, and closing it ends the engine too, so the engine's statement and connection
 * are released with the result set.
 */
public class DynamicQueryResultSet implements ResultSet {

	/**
	 * Every reading, moving and updating call goes to this result set. It is set once in the
	 * constructor and never replaced, so close and all the getters act on the same object.
	 */
	private ResultSet resultSet;

	/**
	 * This is the engine to end on close. It may be null from the start, in which case close only
	 * closes the result set. It is cleared by the first close, so this wrapper ends it at most
	 * once.
	 */
	private UQueryEngine engine;

	/**
	 * Both references are stored as given; nothing is opened, checked or read here. Any work the
	 * engine does to produce rows has already happened by the time this wrapper exists.
	 */
	public DynamicQueryResultSet(ResultSet resultSet, UQueryEngine engine) {
		this.resultSet = resultSet;
		this.engine = engine;
	}

	/** Closes the result set, then ends the engine, even when closing the result set fails. */
	public void close() throws SQLException {
		// The result set is closed before the engine is ended, so its cursor is released before
		// the engine ends, and the engine stays running until the rows can no longer be read.
		try {
			resultSet.close();
		} finally {
			// If resultSet.close threw and end throws as well, Java's finally rule makes end's
			// SQLException the one the caller gets, and the first one is lost.
			if (engine != null) {
				UQueryEngine ended = engine;
				// The field is cleared before end is called. A second close therefore skips the
				// engine even if end threw the first time, and only closes the inner result set
				// again, which JDBC treats as a no-op on a closed result set.
				engine = null;
				ended.end();
			}
		}
	}

	/**
	 * The conversion to the requested class is done wholly by the inner driver; no type mapping is
	 * added here.
	 */
	public <T> T getObject(int p0, Class<T> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	public <T> T getObject(String p0, Class<T> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	/**
	 * unwrap answers for the inner result set only, so whether a class can be unwrapped is decided
	 * by that object, not by this wrapper's own type.
	 */
	public <T> T unwrap(Class<T> p0) throws SQLException {
		return resultSet.unwrap(p0);
	}

	/**
	 * The wrapper keeps no row position of its own. absolute, first, last, previous and relative
	 * work only when the inner result set is scrollable, as getType reports.
	 */
	public boolean absolute(int p0) throws SQLException {
		return resultSet.absolute(p0);
	}

	public boolean first() throws SQLException {
		return resultSet.first();
	}

	public boolean getBoolean(int p0) throws SQLException {
		return resultSet.getBoolean(p0);
	}

	public boolean getBoolean(String p0) throws SQLException {
		return resultSet.getBoolean(p0);
	}

	public boolean isAfterLast() throws SQLException {
		return resultSet.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		return resultSet.isBeforeFirst();
	}

	/**
	 * This reports only the inner result set's state; it says nothing about whether the engine has
	 * been ended.
	 */
	public boolean isClosed() throws SQLException {
		return resultSet.isClosed();
	}

	public boolean isFirst() throws SQLException {
		return resultSet.isFirst();
	}

	public boolean isLast() throws SQLException {
		return resultSet.isLast();
	}

	public boolean last() throws SQLException {
		return resultSet.last();
	}

	/**
	 * Reading to the last row does not end the engine; only close does. A caller that stops at the
	 * end without closing leaves the engine running.
	 */
	public boolean next() throws SQLException {
		return resultSet.next();
	}

	public boolean previous() throws SQLException {
		return resultSet.previous();
	}

	public boolean relative(int p0) throws SQLException {
		return resultSet.relative(p0);
	}

	public boolean rowDeleted() throws SQLException {
		return resultSet.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		return resultSet.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		return resultSet.rowUpdated();
	}

	/**
	 * wasNull refers to the last getter called on the inner result set. Every getter here forwards
	 * to that same object, so the pairing still holds through the wrapper.
	 */
	public boolean wasNull() throws SQLException {
		return resultSet.wasNull();
	}

	/**
	 * Like unwrap, this answers for the inner result set and does not name this wrapper's class.
	 */
	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return resultSet.isWrapperFor(p0);
	}

	public byte getByte(int p0) throws SQLException {
		return resultSet.getByte(p0);
	}

	public byte getByte(String p0) throws SQLException {
		return resultSet.getByte(p0);
	}

	public byte[] getBytes(int p0) throws SQLException {
		return resultSet.getBytes(p0);
	}

	public byte[] getBytes(String p0) throws SQLException {
		return resultSet.getBytes(p0);
	}

	public double getDouble(int p0) throws SQLException {
		return resultSet.getDouble(p0);
	}

	public double getDouble(String p0) throws SQLException {
		return resultSet.getDouble(p0);
	}

	public float getFloat(int p0) throws SQLException {
		return resultSet.getFloat(p0);
	}

	public float getFloat(String p0) throws SQLException {
		return resultSet.getFloat(p0);
	}

	public int findColumn(String p0) throws SQLException {
		return resultSet.findColumn(p0);
	}

	/**
	 * The concurrency of the inner result set decides whether the update methods further down can
	 * change rows or are refused by the driver.
	 */
	public int getConcurrency() throws SQLException {
		return resultSet.getConcurrency();
	}

	public int getFetchDirection() throws SQLException {
		return resultSet.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return resultSet.getFetchSize();
	}

	public int getHoldability() throws SQLException {
		return resultSet.getHoldability();
	}

	public int getInt(int p0) throws SQLException {
		return resultSet.getInt(p0);
	}

	public int getInt(String p0) throws SQLException {
		return resultSet.getInt(p0);
	}

	public int getRow() throws SQLException {
		return resultSet.getRow();
	}

	/**
	 * The type of the inner result set decides which of the cursor methods are allowed; a
	 * forward-only set accepts only next.
	 */
	public int getType() throws SQLException {
		return resultSet.getType();
	}

	public InputStream getAsciiStream(int p0) throws SQLException {
		return resultSet.getAsciiStream(p0);
	}

	public InputStream getAsciiStream(String p0) throws SQLException {
		return resultSet.getAsciiStream(p0);
	}

	public InputStream getBinaryStream(int p0) throws SQLException {
		return resultSet.getBinaryStream(p0);
	}

	public InputStream getBinaryStream(String p0) throws SQLException {
		return resultSet.getBinaryStream(p0);
	}

	/**
	 * This is passed through as it is; whether the driver still supports this stream is up to the
	 * driver.
	 */
	public InputStream getUnicodeStream(int p0) throws SQLException {
		return resultSet.getUnicodeStream(p0);
	}

	public InputStream getUnicodeStream(String p0) throws SQLException {
		return resultSet.getUnicodeStream(p0);
	}

	public Reader getCharacterStream(int p0) throws SQLException {
		return resultSet.getCharacterStream(p0);
	}

	public Reader getCharacterStream(String p0) throws SQLException {
		return resultSet.getCharacterStream(p0);
	}

	public Reader getNCharacterStream(int p0) throws SQLException {
		return resultSet.getNCharacterStream(p0);
	}

	public Reader getNCharacterStream(String p0) throws SQLException {
		return resultSet.getNCharacterStream(p0);
	}

	/**
	 * The column's object is returned as the driver built it, with no change for the dynamic
	 * query's own field types.
	 */
	public Object getObject(int p0) throws SQLException {
		return resultSet.getObject(p0);
	}

	public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	public Object getObject(String p0) throws SQLException {
		return resultSet.getObject(p0);
	}

	public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
		return resultSet.getObject(p0, p1);
	}

	public String getCursorName() throws SQLException {
		return resultSet.getCursorName();
	}

	public String getNString(int p0) throws SQLException {
		return resultSet.getNString(p0);
	}

	public String getNString(String p0) throws SQLException {
		return resultSet.getNString(p0);
	}

	public String getString(int p0) throws SQLException {
		return resultSet.getString(p0);
	}

	public String getString(String p0) throws SQLException {
		return resultSet.getString(p0);
	}

	public BigDecimal getBigDecimal(int p0) throws SQLException {
		return resultSet.getBigDecimal(p0);
	}

	/**
	 * The scale argument goes to the driver unchanged; rounding, if any, is the driver's.
	 */
	public BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
		return resultSet.getBigDecimal(p0, p1);
	}

	public BigDecimal getBigDecimal(String p0) throws SQLException {
		return resultSet.getBigDecimal(p0);
	}

	public BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
		return resultSet.getBigDecimal(p0, p1);
	}

	public URL getURL(int p0) throws SQLException {
		return resultSet.getURL(p0);
	}

	public URL getURL(String p0) throws SQLException {
		return resultSet.getURL(p0);
	}

	public Array getArray(int p0) throws SQLException {
		return resultSet.getArray(p0);
	}

	public Array getArray(String p0) throws SQLException {
		return resultSet.getArray(p0);
	}

	public Blob getBlob(int p0) throws SQLException {
		return resultSet.getBlob(p0);
	}

	public Blob getBlob(String p0) throws SQLException {
		return resultSet.getBlob(p0);
	}

	public Clob getClob(int p0) throws SQLException {
		return resultSet.getClob(p0);
	}

	public Clob getClob(String p0) throws SQLException {
		return resultSet.getClob(p0);
	}

	public Date getDate(int p0) throws SQLException {
		return resultSet.getDate(p0);
	}

	public Date getDate(int p0, Calendar p1) throws SQLException {
		return resultSet.getDate(p0, p1);
	}

	public Date getDate(String p0) throws SQLException {
		return resultSet.getDate(p0);
	}

	public Date getDate(String p0, Calendar p1) throws SQLException {
		return resultSet.getDate(p0, p1);
	}

	public NClob getNClob(int p0) throws SQLException {
		return resultSet.getNClob(p0);
	}

	public NClob getNClob(String p0) throws SQLException {
		return resultSet.getNClob(p0);
	}

	public Ref getRef(int p0) throws SQLException {
		return resultSet.getRef(p0);
	}

	public Ref getRef(String p0) throws SQLException {
		return resultSet.getRef(p0);
	}

	/**
	 * The metadata describes the inner result set's columns as the driver reports them. No column
	 * is renamed, added or removed here.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet.getMetaData();
	}

	public RowId getRowId(int p0) throws SQLException {
		return resultSet.getRowId(p0);
	}

	public RowId getRowId(String p0) throws SQLException {
		return resultSet.getRowId(p0);
	}

	public SQLWarning getWarnings() throws SQLException {
		return resultSet.getWarnings();
	}

	public SQLXML getSQLXML(int p0) throws SQLException {
		return resultSet.getSQLXML(p0);
	}

	public SQLXML getSQLXML(String p0) throws SQLException {
		return resultSet.getSQLXML(p0);
	}

	/**
	 * This returns the inner result set's own statement, not a wrapper. Closing that statement
	 * directly does not go through close here, so the engine is not ended that way.
	 */
	public Statement getStatement() throws SQLException {
		return resultSet.getStatement();
	}

	public Time getTime(int p0) throws SQLException {
		return resultSet.getTime(p0);
	}

	public Time getTime(int p0, Calendar p1) throws SQLException {
		return resultSet.getTime(p0, p1);
	}

	public Time getTime(String p0) throws SQLException {
		return resultSet.getTime(p0);
	}

	public Time getTime(String p0, Calendar p1) throws SQLException {
		return resultSet.getTime(p0, p1);
	}

	public Timestamp getTimestamp(int p0) throws SQLException {
		return resultSet.getTimestamp(p0);
	}

	public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
		return resultSet.getTimestamp(p0, p1);
	}

	public Timestamp getTimestamp(String p0) throws SQLException {
		return resultSet.getTimestamp(p0);
	}

	public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
		return resultSet.getTimestamp(p0, p1);
	}

	public long getLong(int p0) throws SQLException {
		return resultSet.getLong(p0);
	}

	public long getLong(String p0) throws SQLException {
		return resultSet.getLong(p0);
	}

	public short getShort(int p0) throws SQLException {
		return resultSet.getShort(p0);
	}

	public short getShort(String p0) throws SQLException {
		return resultSet.getShort(p0);
	}

	/**
	 * afterLast and beforeFirst, like the other position changes, need a scrollable inner result
	 * set.
	 */
	public void afterLast() throws SQLException {
		resultSet.afterLast();
	}

	public void beforeFirst() throws SQLException {
		resultSet.beforeFirst();
	}

	/**
	 * Discards updates made to the current row before updateRow is called; after updateRow it has
	 * nothing left to undo.
	 */
	public void cancelRowUpdates() throws SQLException {
		resultSet.cancelRowUpdates();
	}

	public void clearWarnings() throws SQLException {
		resultSet.clearWarnings();
	}

	/**
	 * Deleting, inserting and updating rows acts on the inner result set's data source. The driver
	 * decides whether this is allowed, and any refusal reaches the caller as an SQLException.
	 */
	public void deleteRow() throws SQLException {
		resultSet.deleteRow();
	}

	public void insertRow() throws SQLException {
		resultSet.insertRow();
	}

	public void moveToCurrentRow() throws SQLException {
		resultSet.moveToCurrentRow();
	}

	/**
	 * moveToInsertRow and moveToCurrentRow bracket the building of a new row: the update calls
	 * made in between fill the row that insertRow sends.
	 */
	public void moveToInsertRow() throws SQLException {
		resultSet.moveToInsertRow();
	}

	public void refreshRow() throws SQLException {
		resultSet.refreshRow();
	}

	public void setFetchDirection(int p0) throws SQLException {
		resultSet.setFetchDirection(p0);
	}

	/**
	 * The fetch size is only a hint to the driver; this wrapper keeps no buffer or row count of
	 * its own.
	 */
	public void setFetchSize(int p0) throws SQLException {
		resultSet.setFetchSize(p0);
	}

	/**
	 * Each update method from here on forwards the same arguments. It changes only the current or
	 * insert row of the inner result set until updateRow or insertRow sends the change.
	 */
	public void updateArray(int p0, Array p1) throws SQLException {
		resultSet.updateArray(p0, p1);
	}

	public void updateArray(String p0, Array p1) throws SQLException {
		resultSet.updateArray(p0, p1);
	}

	public void updateAsciiStream(int p0, InputStream p1) throws SQLException {
		resultSet.updateAsciiStream(p0, p1);
	}

	/**
	 * The overloads with an int or long length pass that length through unchanged, so the driver
	 * reads that many bytes from the stream.
	 */
	public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	public void updateAsciiStream(String p0, InputStream p1) throws SQLException {
		resultSet.updateAsciiStream(p0, p1);
	}

	public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateAsciiStream(p0, p1, p2);
	}

	public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException {
		resultSet.updateBigDecimal(p0, p1);
	}

	public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException {
		resultSet.updateBigDecimal(p0, p1);
	}

	public void updateBinaryStream(int p0, InputStream p1) throws SQLException {
		resultSet.updateBinaryStream(p0, p1);
	}

	public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	public void updateBinaryStream(String p0, InputStream p1) throws SQLException {
		resultSet.updateBinaryStream(p0, p1);
	}

	public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBinaryStream(p0, p1, p2);
	}

	public void updateBlob(int p0, InputStream p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	public void updateBlob(int p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBlob(p0, p1, p2);
	}

	public void updateBlob(int p0, Blob p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	public void updateBlob(String p0, InputStream p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	public void updateBlob(String p0, InputStream p1, long p2) throws SQLException {
		resultSet.updateBlob(p0, p1, p2);
	}

	public void updateBlob(String p0, Blob p1) throws SQLException {
		resultSet.updateBlob(p0, p1);
	}

	public void updateBoolean(int p0, boolean p1) throws SQLException {
		resultSet.updateBoolean(p0, p1);
	}

	public void updateBoolean(String p0, boolean p1) throws SQLException {
		resultSet.updateBoolean(p0, p1);
	}

	public void updateByte(int p0, byte p1) throws SQLException {
		resultSet.updateByte(p0, p1);
	}

	public void updateByte(String p0, byte p1) throws SQLException {
		resultSet.updateByte(p0, p1);
	}

	public void updateBytes(int p0, byte[] p1) throws SQLException {
		resultSet.updateBytes(p0, p1);
	}

	public void updateBytes(String p0, byte[] p1) throws SQLException {
		resultSet.updateBytes(p0, p1);
	}

	public void updateCharacterStream(int p0, Reader p1) throws SQLException {
		resultSet.updateCharacterStream(p0, p1);
	}

	public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	public void updateCharacterStream(String p0, Reader p1) throws SQLException {
		resultSet.updateCharacterStream(p0, p1);
	}

	public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateCharacterStream(p0, p1, p2);
	}

	public void updateClob(int p0, Reader p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	public void updateClob(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateClob(p0, p1, p2);
	}

	public void updateClob(int p0, Clob p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	public void updateClob(String p0, Reader p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	public void updateClob(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateClob(p0, p1, p2);
	}

	public void updateClob(String p0, Clob p1) throws SQLException {
		resultSet.updateClob(p0, p1);
	}

	public void updateDate(int p0, Date p1) throws SQLException {
		resultSet.updateDate(p0, p1);
	}

	public void updateDate(String p0, Date p1) throws SQLException {
		resultSet.updateDate(p0, p1);
	}

	public void updateDouble(int p0, double p1) throws SQLException {
		resultSet.updateDouble(p0, p1);
	}

	public void updateDouble(String p0, double p1) throws SQLException {
		resultSet.updateDouble(p0, p1);
	}

	public void updateFloat(int p0, float p1) throws SQLException {
		resultSet.updateFloat(p0, p1);
	}

	public void updateFloat(String p0, float p1) throws SQLException {
		resultSet.updateFloat(p0, p1);
	}

	public void updateInt(int p0, int p1) throws SQLException {
		resultSet.updateInt(p0, p1);
	}

	public void updateInt(String p0, int p1) throws SQLException {
		resultSet.updateInt(p0, p1);
	}

	public void updateLong(int p0, long p1) throws SQLException {
		resultSet.updateLong(p0, p1);
	}

	public void updateLong(String p0, long p1) throws SQLException {
		resultSet.updateLong(p0, p1);
	}

	public void updateNCharacterStream(int p0, Reader p1) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1);
	}

	public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1, p2);
	}

	public void updateNCharacterStream(String p0, Reader p1) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1);
	}

	public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNCharacterStream(p0, p1, p2);
	}

	public void updateNClob(int p0, Reader p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	public void updateNClob(int p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNClob(p0, p1, p2);
	}

	public void updateNClob(int p0, NClob p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	public void updateNClob(String p0, Reader p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	public void updateNClob(String p0, Reader p1, long p2) throws SQLException {
		resultSet.updateNClob(p0, p1, p2);
	}

	public void updateNClob(String p0, NClob p1) throws SQLException {
		resultSet.updateNClob(p0, p1);
	}

	public void updateNString(int p0, String p1) throws SQLException {
		resultSet.updateNString(p0, p1);
	}

	public void updateNString(String p0, String p1) throws SQLException {
		resultSet.updateNString(p0, p1);
	}

	/**
	 * The column is set to SQL NULL on the inner row; no default value is substituted here.
	 */
	public void updateNull(int p0) throws SQLException {
		resultSet.updateNull(p0);
	}

	public void updateNull(String p0) throws SQLException {
		resultSet.updateNull(p0);
	}

	public void updateObject(int p0, Object p1) throws SQLException {
		resultSet.updateObject(p0, p1);
	}

	public void updateObject(int p0, Object p1, int p2) throws SQLException {
		resultSet.updateObject(p0, p1, p2);
	}

	public void updateObject(String p0, Object p1) throws SQLException {
		resultSet.updateObject(p0, p1);
	}

	public void updateObject(String p0, Object p1, int p2) throws SQLException {
		resultSet.updateObject(p0, p1, p2);
	}

	public void updateRef(int p0, Ref p1) throws SQLException {
		resultSet.updateRef(p0, p1);
	}

	public void updateRef(String p0, Ref p1) throws SQLException {
		resultSet.updateRef(p0, p1);
	}

	/**
	 * This sends the changes made by the update calls to the current row. cancelRowUpdates is the
	 * way to drop them instead.
	 */
	public void updateRow() throws SQLException {
		resultSet.updateRow();
	}

	public void updateRowId(int p0, RowId p1) throws SQLException {
		resultSet.updateRowId(p0, p1);
	}

	public void updateRowId(String p0, RowId p1) throws SQLException {
		resultSet.updateRowId(p0, p1);
	}

	public void updateSQLXML(int p0, SQLXML p1) throws SQLException {
		resultSet.updateSQLXML(p0, p1);
	}

	public void updateSQLXML(String p0, SQLXML p1) throws SQLException {
		resultSet.updateSQLXML(p0, p1);
	}

	public void updateShort(int p0, short p1) throws SQLException {
		resultSet.updateShort(p0, p1);
	}

	public void updateShort(String p0, short p1) throws SQLException {
		resultSet.updateShort(p0, p1);
	}

	public void updateString(int p0, String p1) throws SQLException {
		resultSet.updateString(p0, p1);
	}

	public void updateString(String p0, String p1) throws SQLException {
		resultSet.updateString(p0, p1);
	}

	public void updateTime(int p0, Time p1) throws SQLException {
		resultSet.updateTime(p0, p1);
	}

	public void updateTime(String p0, Time p1) throws SQLException {
		resultSet.updateTime(p0, p1);
	}

	public void updateTimestamp(int p0, Timestamp p1) throws SQLException {
		resultSet.updateTimestamp(p0, p1);
	}

	/**
	 * Like every method here except close, this touches no field of the wrapper and does not act
	 * on the engine.
	 */
	public void updateTimestamp(String p0, Timestamp p1) throws SQLException {
		resultSet.updateTimestamp(p0, p1);
	}
}
