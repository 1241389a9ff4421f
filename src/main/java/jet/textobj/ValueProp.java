package jet.textobj;

/**
 * A prop holding an int, written as the keyword with the int as parameter. The displayed value is
 * the int divided by the adjust factor (the font size is kept in half points), or the mapping name
 * of the value template.
 */
public class ValueProp extends Prop {
	KwdTmpl valueTmpl;
	int adjFactor = 1;

	public ValueProp(String propName) {
		super(propName, VALUE);
	}

	public ValueProp(String propName, int inspType, int adjFactor, KwdTmpl valueTmpl) {
		super(propName, VALUE);
		this.inspType = inspType;
		// A factor below 1 is taken as 1, so getOrgValue never multiplies by zero or a negative.
		this.adjFactor = adjFactor < 1 ? 1 : adjFactor;
		this.valueTmpl = valueTmpl;
	}

	public final int getAdjFactor() {
		return adjFactor;
	}

	public final KwdTmpl getValueTmpl() {
		return valueTmpl;
	}

	/**
	 * The value of the mapping name, or the displayed number times the adjust factor; -1 when the
	 * value is neither or is negative.
	 */
	public int getOrgValue(String value) {
		if (value == null)
			return -1;
		if (valueTmpl != null) {
			// A mapping name is looked up before the text is read as a number.
			int id = valueTmpl.getIdByMappingName(value);
			if (id > -1)
				return id;
		}
		try {
			double d = Double.parseDouble(value.trim());
			// The displayed number is scaled back to the stored int. With factor 2, "10.5" gives
			// 21.
			long v = Math.round(d * adjFactor);
			// Results below zero or past Integer.MAX_VALUE give -1 instead of wrapping.
			return v < 0 || v > Integer.MAX_VALUE ? -1 : (int) v;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
