package jet.connect;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A CHAR, VARCHAR or LONGVARCHAR value. Comparison ignores case when the column says so.
 */
public class DbChar extends DbValue {
	public String value;

	/** A null value of a VARCHAR column, as compiled formulas make their values. */
	public DbChar() {
		this(CHAR_DESC);
	}

	public DbChar(DbColDesc desc) {
		super(desc);
	}

	public DbChar(DbColDesc desc, String value) {
		super(desc);
		set(value);
	}

	/** A text value of the plain VARCHAR column. */
	public DbChar(String value) {
		this(CHAR_DESC, value);
	}

	public String get() {
		return value;
	}

	public void set(String value) {
		this.value = value;
		bNull = value == null;
	}

	/**
	 * Sets the text from bytes in the column's encoding (the platform's when the column names
	 * none), as older caches stored it.
	 */
	public void setRaw(byte[] bytes) {
		// With no descriptor, no encoding name, or an encoding the platform lacks, the platform
		// default decodes the bytes.
		String enc = desc == null ? null : desc.getEncodingName();
		if (enc != null) {
			try {
				set(new String(bytes, enc));
				return;
			} catch (UnsupportedEncodingException e) {
				// fall back on the platform encoding
			}
		}
		set(new String(bytes));
	}

	/**
	 * Another kind is taken as its text. A null source sets value to null.
	 */
	public void set(DbValue v) {
		if (v instanceof DbChar)
			value = ((DbChar) v).value;
		else
			value = v.bNull ? null : v.toString();
		bNull = v.bNull;
	}

	public void set(ResultSet rs, int col) throws SQLException {
		value = rs.getString(col);
		bNull = rs.wasNull() || value == null;
	}

	public void setValue(String s) {
		set(s);
	}

	public Object getObject() {
		return bNull ? null : value;
	}

	protected int compareValue(DbValue v) {
		// Another kind compares by its text, so a number 10 against the text "9" sorts first,
		// since '1' comes before '9'.
		String other = v instanceof DbChar ? ((DbChar) v).value : v.toString();
		if (desc != null && desc.isIgnoreCase())
			return value.compareToIgnoreCase(other);
		return value.compareTo(other);
	}

	public boolean equals(Object o) {
		// Only a DbChar can equal a DbChar.
		return o instanceof DbChar && super.equals(o);
	}

	public int hashCode() {
		if (bNull || value == null)
			return 0;
		// Lower-cased when case is ignored, so "Ab" and "aB" hash alike, as they compare equal.
		return desc != null && desc.isIgnoreCase() ? value.toLowerCase().hashCode() : value.hashCode();
	}
}
