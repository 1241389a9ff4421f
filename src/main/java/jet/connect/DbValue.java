package jet.connect;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import jet.util.DbValueable;

/**
 * A typed database value: the descriptor of the column it belongs to, a null flag, and the value
 * kept by each kind (DbInteger, DbChar, DbDate ...). Values are reused row after row: readers
 * fill them with set(...), and bNull tells whether the current row holds SQL NULL.
 */
public abstract class DbValue implements DbValueable, Cloneable, Serializable {
	/**
	 * Shared by every value made without a column, so a change to one of them reaches all such
	 * values.
	 */
	public static final DbColDesc INTEGER_DESC = new DbColDesc(null, Types.INTEGER, 10, 0, 2);
	public static final DbColDesc CHAR_DESC = new DbColDesc(null, Types.VARCHAR, 255, 0, 2);
	public static final DbColDesc DATE_DESC = new DbColDesc(null, Types.DATE, 10, 0, 2);
	public static final DbColDesc TIME_DESC = new DbColDesc(null, Types.TIME, 8, 0, 2);

	public DbColDesc desc;
	/**
	 * A new value is null until one of the set methods fills it.
	 */
	public boolean bNull = true;

	protected DbValue(DbColDesc desc) {
		this.desc = desc;
	}

	/**
	 * Makes an empty (null) value of the kind the descriptor's SQL type needs; an array column
	 * gives a DbArray of its element type.
	 */
	public static DbValue makeDbValue(DbColDesc desc) {
		// Checked before the type switch, so an array column gives a DbArray whatever its SQL
		// type.
		if (desc.isArray())
			return new DbArray(desc);
		// BIT and BOOLEAN share DbBit, FLOAT and REAL share DbReal; every type not listed, CHAR
		// and VARCHAR among them, becomes a DbChar.
		switch (desc.sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return new DbBit(desc);
		case Types.TINYINT:
			return new DbTinyInt(desc);
		case Types.SMALLINT:
			return new DbSmallInt(desc);
		case Types.INTEGER:
			return new DbInteger(desc);
		case Types.BIGINT:
			return new DbBigInt(desc);
		case Types.FLOAT:
		case Types.REAL:
			return new DbReal(desc);
		case Types.DOUBLE:
			return new DbDouble(desc);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return new DbDecimal(desc);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return new DbBinary(desc);
		case Types.DATE:
			return new DbDate(desc);
		case Types.TIME:
			return new DbTime(desc);
		case Types.TIMESTAMP:
			return new DbTimestamp(desc);
		default:
			return new DbChar(desc);
		}
	}

	public DbColDesc getColDesc() {
		return desc;
	}

	public void setColDesc(DbColDesc desc) {
		this.desc = desc;
	}

	public int getSqlType() {
		return desc.sqlType;
	}

	public int getPrecision() {
		return desc.precision;
	}

	public int getScale() {
		return desc.scale;
	}

	public boolean isCurrency() {
		return desc.isCurrency();
	}

	public boolean isNull() {
		return bNull;
	}

	public void setNull() {
		bNull = true;
	}

	/** Copies the value and the null flag of a value of the same kind. */
	public abstract void set(DbValue value);

	/** Reads column col (1-based) of the current row. */
	public abstract void set(ResultSet rs, int col) throws SQLException;

	/**
	 * Parses the text form of the value; an empty or null text makes the value null (a DbChar
	 * keeps the empty text).
	 */
	public abstract void setValue(String value);

	/** The value as a plain Java object, null when the value is null. */
	public abstract Object getObject();

	/** Compares two non-null values of this kind. */
	protected abstract int compareValue(DbValue value);

	public void setValue(DbValue value) {
		set(value);
	}

	/** takes the value of another value; null makes this value null. Compiled formulas set their fields so. */
	public void setfoo(DbValue value) {
		// Unlike set(DbValue), a null argument is accepted; the old value stays behind the null
		// flag.
		if (value == null)
			bNull = true;
		else
			set(value);
	}

	/**
	 * Orders null before any value; two nulls are equal.
	 */
	public int compareTo(DbValue value) {
		// The argument itself must not be null; only its flag is read.
		if (bNull)
			return value.bNull ? 0 : -1;
		if (value.bNull)
			return 1;
		return compareValue(value);
	}

	public boolean equals(Object o) {
		if (o == this)
			return true;
		// Only values of the exact same class compare, so a DbSmallInt 5 never equals a DbInteger
		// 5.
		if (!(o instanceof DbValue) || o.getClass() != getClass())
			return false;
		DbValue v = (DbValue) o;
		if (bNull || v.bNull)
			return bNull == v.bNull;
		return compareValue(v) == 0;
	}

	public int hashCode() {
		// Null values hash to 0, matching equals, which treats all nulls of a class as equal.
		Object o = getObject();
		return o == null ? 0 : o.hashCode();
	}

	public Object clone() {
		try {
			// A shallow copy: primitive fields are copied, while the descriptor and other object
			// fields are shared.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** The text of the value, "" when it is null. */
	public String toString() {
		Object o = getObject();
		// A null value and an empty DbChar both print as "".
		return bNull || o == null ? "" : o.toString();
	}
}
