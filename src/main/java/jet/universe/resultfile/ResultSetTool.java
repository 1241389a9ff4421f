package jet.universe.resultfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * Writes the rows of a result set to a stream and reads them back. The stream holds the column
 * count, then for each column its name, SQL type, precision, scale and nullability, then each row
 * after a true flag and, after the last row, a false flag. A value is written after a flag that
 * tells whether it is null, in the form of its type: numbers and booleans as such, dates and
 * times as milliseconds (a timestamp with its nanoseconds), decimals and texts as UTF-8 text,
 * binaries as bytes.
 */
public class ResultSetTool {

	/** Writes the rows of the result set from its current row on. */
	public static void writeResultSet(DataOutputStream out, ResultSet rs) throws SQLException, IOException {
		ResultSetMetaData md = rs.getMetaData();
		int count = md.getColumnCount();
		// Index 0 is left unused, so the array is indexed by the 1-based JDBC column number.
		int[] types = new int[count + 1];
		out.writeInt(count);
		for (int i = 1; i <= count; i++) {
			types[i] = md.getColumnType(i);
			// The label is written rather than the column name, so aliases survive; readResultSet
			// sets both the name and the label from it.
			writeText(out, md.getColumnLabel(i));
			out.writeInt(types[i]);
			out.writeInt(md.getPrecision(i));
			out.writeInt(md.getScale(i));
			out.writeInt(md.isNullable(i));
		}
		// Only rows after the current position are written, because the cursor is not moved back
		// first.
		while (rs.next()) {
			out.writeBoolean(true);
			for (int i = 1; i <= count; i++)
				writeValue(out, rs, i, types[i]);
		}
		// This false flag ends the rows; readResultSet stops at it, and a stream without it ends
		// in EOFException.
		out.writeBoolean(false);
	}

	/** Reads rows written by writeResultSet into a result set of their own. */
	public static ResultSet readResultSet(DataInputStream in) throws SQLException, IOException {
		int count = in.readInt();
		int[] types = new int[count + 1];
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(count);
		for (int i = 1; i <= count; i++) {
			String name = readText(in);
			types[i] = in.readInt();
			md.setColumnName(i, name);
			md.setColumnLabel(i, name);
			md.setColumnType(i, types[i]);
			// RowSetMetaDataImpl rejects a negative precision or scale with SQLException, but
			// drivers may report one, so it is raised to 0.
			md.setPrecision(i, Math.max(0, in.readInt()));
			md.setScale(i, Math.max(0, in.readInt()));
			md.setNullable(i, in.readInt());
		}
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		rows.setMetaData(md);
		while (in.readBoolean()) {
			// a row is inserted after the current one, so the rows keep their order
			rows.last();
			rows.moveToInsertRow();
			for (int i = 1; i <= count; i++) {
				Object value = readValue(in, types[i]);
				if (value == null)
					rows.updateNull(i);
				else
					rows.updateObject(i, value);
			}
			rows.insertRow();
			rows.moveToCurrentRow();
		}
		// The cursor is put back before the first row, so the caller's first next() gives the
		// first row read.
		rows.beforeFirst();
		return rows;
	}

	private static void writeValue(DataOutputStream out, ResultSet rs, int i, int type)
			throws SQLException, IOException {
		Object value;
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			// getBoolean, getInt, getLong and getDouble return false or 0 for SQL NULL; the
			// wasNull check below tells the two apart.
			value = Boolean.valueOf(rs.getBoolean(i));
			break;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			value = Integer.valueOf(rs.getInt(i));
			break;
		case Types.BIGINT:
			value = Long.valueOf(rs.getLong(i));
			break;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			value = Double.valueOf(rs.getDouble(i));
			break;
		case Types.DATE:
			value = rs.getDate(i);
			break;
		case Types.TIME:
			value = rs.getTime(i);
			break;
		case Types.TIMESTAMP:
			value = rs.getTimestamp(i);
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			value = rs.getBytes(i);
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			value = rs.getBigDecimal(i);
			break;
		default:
			value = rs.getString(i);
		}
		// wasNull refers to the last getter call, so nothing else may read from rs between the
		// getter and this line.
		boolean isNull = value == null || rs.wasNull();
		out.writeBoolean(isNull);
		if (isNull)
			return;
		if (value instanceof Boolean)
			out.writeBoolean(((Boolean) value).booleanValue());
		else if (value instanceof Integer)
			out.writeInt(((Integer) value).intValue());
		else if (value instanceof Long)
			out.writeLong(((Long) value).longValue());
		else if (value instanceof Double)
			out.writeDouble(((Double) value).doubleValue());
		else if (value instanceof Timestamp) {
			// getTime holds whole milliseconds only; the nanoseconds are written separately, and
			// setNanos restores them on read. For 12:00:00.123456789, getTime ends in 123 ms and
			// getNanos is 123456789.
			out.writeLong(((Timestamp) value).getTime());
			out.writeInt(((Timestamp) value).getNanos());
		} else if (value instanceof java.util.Date)
			out.writeLong(((java.util.Date) value).getTime());
		else if (value instanceof byte[]) {
			out.writeInt(((byte[]) value).length);
			out.write((byte[]) value);
		} else
			writeText(out, value.toString());
	}

	private static Object readValue(DataInputStream in, int type) throws IOException {
		// The value is read by its SQL type, while writeValue writes it by its Java type. The two
		// agree only because each SQL type maps to one Java type, so any change to one switch must
		// be mirrored in the other, or every later value is read out of step.
		if (in.readBoolean())
			return null;
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.valueOf(in.readBoolean());
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.valueOf(in.readInt());
		case Types.BIGINT:
			return Long.valueOf(in.readLong());
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.valueOf(in.readDouble());
		case Types.DATE:
			return new Date(in.readLong());
		case Types.TIME:
			return new Time(in.readLong());
		case Types.TIMESTAMP:
			Timestamp ts = new Timestamp(in.readLong());
			ts.setNanos(in.readInt());
			return ts;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			// A negative or oversized length throws before any bytes are read; a short stream
			// makes readFully throw EOFException.
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return bytes;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new BigDecimal(readText(in));
		default:
			return readText(in);
		}
	}

	private static void writeText(DataOutputStream out, String s) throws IOException {
		// The length is an int in bytes, not chars, so texts longer than the 65535 bytes writeUTF
		// allows still fit.
		byte[] bytes = s.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static String readText(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
