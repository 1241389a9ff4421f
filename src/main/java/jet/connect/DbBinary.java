package jet.connect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A BINARY, VARBINARY, LONGVARBINARY or BLOB value, kept as bytes. Bytes compare unsigned, a
 * shorter prefix first.
 */
public class DbBinary extends DbValue {
	public byte[] value;

	/** A null value of a BINARY column, as compiled formulas make their values. */
	public DbBinary() {
		this(new DbColDesc(null, java.sql.Types.BINARY, 255, 0, 2));
	}

	public DbBinary(DbColDesc desc) {
		super(desc);
	}

	public byte[] get() {
		return value;
	}

	public void set(byte[] value) {
		this.value = value;
		bNull = value == null;
	}

	public void set(DbValue v) {
		if (v instanceof DbBinary)
			value = ((DbBinary) v).value;
		else
			value = v.bNull ? null : v.toString().getBytes();
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		value = rs.getBytes(col);
		// A driver may give null without wasNull reporting it, so both are checked.
		bNull = rs.wasNull() || value == null;
	}

	public void setValue(String s) {
		set(s == null ? null : s.getBytes());
	}

	public Object getObject() {
		return bNull ? null : value;
	}

	/**
	 * Compares bytes unsigned, so 0x80 (128) sorts after 0x7f and not before it as a signed -128.
	 * With an equal prefix the shorter array sorts first, so {1} comes before {1, 0}.
	 */
	protected int compareValue(DbValue v) {
		byte[] other = ((DbBinary) v).value;
		int n = Math.min(value.length, other.length);
		for (int i = 0; i < n; i++) {
			int d = (value[i] & 0xff) - (other[i] & 0xff);
			if (d != 0)
				return d;
		}
		return value.length - other.length;
	}

	public int hashCode() {
		return bNull ? 0 : java.util.Arrays.hashCode(value);
	}

	public String toString() {
		return bNull || value == null ? "" : new String(value);
	}
}
