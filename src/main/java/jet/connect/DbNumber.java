package jet.connect;

import java.math.BigDecimal;

/**
 * A numeric value; each kind gives its value in the common Java number forms.
 */
public abstract class DbNumber extends DbValue {
	protected DbNumber(DbColDesc desc) {
		super(desc);
	}

	public abstract int intValue();

	public abstract long longValue();

	public abstract double doubleValue();

	public BigDecimal bigDecimalValue() {
		// Goes through the text of getObject. A null value gives the text "null" and so a
		// NumberFormatException.
		return new BigDecimal(String.valueOf(getObject()));
	}

	/** Numbers of different kinds compare by their decimal value. */
	protected int compareValue(DbValue value) {
		if (value instanceof DbNumber)
			return bigDecimalValue().compareTo(((DbNumber) value).bigDecimalValue());
		return toString().compareTo(value.toString());
	}

	public boolean equals(Object o) {
		// Different number kinds are equal by decimal value, whatever the scale, so DbInteger 2
		// equals DbDecimal 2.00.
		if (o instanceof DbNumber && o.getClass() != getClass()) {
			DbValue v = (DbValue) o;
			if (bNull || v.bNull)
				return bNull == v.bNull;
			return compareValue(v) == 0;
		}
		return super.equals(o);
	}

	/** Equal numbers of any kind hash alike. */
	public int hashCode() {
		// Stripping the trailing zeros makes 2.00 and 2 hash alike, as equals finds them equal.
		return bNull ? 0 : bigDecimalValue().stripTrailingZeros().hashCode();
	}
}
