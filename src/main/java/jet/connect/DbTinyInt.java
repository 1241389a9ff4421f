/*
 * Holds a TINYINT column value as a byte, filled from result sets, text or other values; bNull
 * marks SQL NULL.
 */
package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A TINYINT value, kept as a Java byte.
 */
public class DbTinyInt extends DbNumber {
	public byte value;

	public DbTinyInt(DbColDesc desc) {
		super(desc);
	}

	public DbTinyInt(DbColDesc desc, byte value) {
		super(desc);
		set(value);
	}

	public byte get() {
		return value;
	}

	public void set(byte value) {
		this.value = value;
		bNull = false;
	}

	/**
	 * Another number kind is narrowed by a cast, so an int 300 becomes 44; a null source keeps the
	 * old byte but copies its null flag.
	 */
	public void set(DbValue v) {
		if (v instanceof DbTinyInt)
			value = ((DbTinyInt) v).value;
		else if (!v.bNull)
			value = (byte) ((DbNumber) v).intValue();
		bNull = v.bNull;
	}

	/**
	 * wasNull is read after getByte because getByte gives 0 for a NULL column.
	 */
	public void set(ResultSet rs, int col) throws SQLException {
		value = rs.getByte(col);
		bNull = rs.wasNull();
	}

	/**
	 * Text outside the byte range, such as "200", makes parseByte throw.
	 */
	public void setValue(String s) {
		if (s == null || s.trim().length() == 0) {
			bNull = true;
			return;
		}
		set(Byte.parseByte(s.trim()));
	}

	public Object getObject() {
		return bNull ? null : new Byte(value);
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public double doubleValue() {
		return value;
	}
}
