package jet.formula;

/**
 * Groups strings by their first characters: length characters make the group, counted from
 * where the interval type says; the group name is formed as convertGroupName says.
 */
public class SpecFormulaString extends SpecFormulaInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * 0 takes the first characters, any other value the last ones.
	 */
	private int intervalType;
	/**
	 * Strings shorter than this make their whole text the key.
	 */
	private int length;
	/**
	 * 0 as it is, 1 upper case, 2 lower case; any other value as 0.
	 */
	private int convertGroupName;
	/**
	 * false: keys are upper-cased, so case does not split groups.
	 */
	private boolean caseSensitive;

	public int getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(int type) {
		intervalType = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getConvertGroupName() {
		return convertGroupName;
	}

	public void setConvertGroupName(int format) {
		convertGroupName = format;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean b) {
		caseSensitive = b;
	}
}
