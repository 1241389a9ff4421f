/*
 * Adapts a JRecord to ITuple with columns counted from 1. init sets the row ID and then refreshes,
 * so the cells hold that row before any getter reads them. Every typed getter goes through get,
 * which stores the column's null flag for wasNull and yields the cell's object, or null. The
 * numeric getters convert through number, and the metadata is built from the record model on the
 * first request and then kept.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * Reads the current values of a data buffer record as a tuple: column n of the tuple is cell
 * n - 1 of the record. init moves the record to a row ID and reloads it. The typed getters read
 * the cells that cell gives.
 */
public class TupleAdapterRecord implements ITuple {

	private JRecord record;

	private JRelationMetaData metaData;

	/**
	 * Null flag of the last column read through get; isNull leaves it as it is.
	 */
	private boolean wasNull = false;

	public TupleAdapterRecord(JRecord record) {
		this.record = record;
	}

	public void init(int rowID) throws DSException {
		// The row ID is set first so that the refresh that follows works on the new row.
		record.setRowID(rowID);
		record.refresh();
	}

	public JRelationMetaData getMetaData() {
		if (metaData == null)
			metaData = MetaDataTool.convert2RelationMetaData(record.getRecordModel());
		return metaData;
	}

	public boolean wasNull() {
		return wasNull;
	}

	/** The cell of the column, from 1. */
	protected DbValue cell(int column) {
		// Column 1 reads cell 0.
		return record.getCell(column - 1);
	}

	public boolean isNull(int column) {
		return cell(column).bNull;
	}

	private Object get(int column) {
		DbValue cell = cell(column);
		wasNull = cell.bNull;
		return wasNull ? null : cell.getObject();
	}

	private Number number(int column) {
		Object v = get(column);
		// A null cell reads as 0 in every numeric getter; wasNull tells it apart from a stored
		// zero.
		if (v == null)
			return new Integer(0);
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return new Integer(((Boolean) v).booleanValue() ? 1 : 0);
		// Any other value is parsed from its trimmed text, so " 12.5 " becomes 12.5; text that is
		// not a number throws NumberFormatException.
		return new BigDecimal(v.toString().trim());
	}

	public boolean getBoolean(int column) {
		Object v = get(column);
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		// A number is true when its int value is not zero, so 0.5 is false. Text is true only for
		// "true" in any letter case after trimming.
		return v != null && Boolean.valueOf(v.toString().trim()).booleanValue();
	}

	public byte getByte(int column) {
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
		return new BigDecimal(v.toString().trim());
	}

	public String getString(int column) {
		Object v = get(column);
		if (v instanceof byte[])
			return new String((byte[]) v);
		return v == null ? null : v.toString();
	}

	public Date getDate(int column) {
		Object v = get(column);
		// The cell must hold a java.util.Date; its milliseconds are carried over.
		return v == null ? null : new MirevoDate(((java.util.Date) v).getTime());
	}

	public Time getTime(int column) {
		Object v = get(column);
		return v == null ? null : new MirevoTime(((java.util.Date) v).getTime());
	}

	public Timestamp getTimeStamp(int column) {
		Object v = get(column);
		if (v == null)
			return null;
		MirevoTimeStamp t = new MirevoTimeStamp(((java.util.Date) v).getTime());
		// getTime gives only milliseconds, so the nanoseconds of a java.sql.Timestamp are copied
		// over separately.
		if (v instanceof java.sql.Timestamp)
			t.setNanos(((java.sql.Timestamp) v).getNanos());
		return t;
	}

	public Blob getBlob(int column) {
		Object v = get(column);
		return v == null ? null : new MirevoBlobBaseBytes((byte[]) v);
	}

	public Clob getClob(int column) {
		Object v = get(column);
		return v == null ? null : new MirevoClobBaseString(v.toString());
	}
}
