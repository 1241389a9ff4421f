package jet.reportLogic.objectInfo;

/**
 * Which groups or records are shown: the top or bottom N (or N taken from a parameter), from
 * which position, and whether the rest are kept together under another name.
 */
public class AdvanceOption {

	// Null until a select type is given.
	private Integer selectType;
	private int selectStartPosition;
	private int selectN;
	private String parameterNameForSelectN;
	private boolean keepOthers;
	private String otherName;

	/**
	 * Null means no select type was set, so check before unboxing.
	 */
	public Integer getSelectType() {
		return selectType;
	}

	/**
	 * Once set, it cannot return to null: no setter clears it.
	 */
	public void setSelectType(int selectType) {
		this.selectType = Integer.valueOf(selectType);
	}

	public int getSelectStartPosition() {
		return selectStartPosition;
	}

	public void setSelectStartPosition(int selectStartPosition) {
		this.selectStartPosition = selectStartPosition;
	}

	public int getSelectN() {
		return selectN;
	}

	public void setSelectN(int selectN) {
		this.selectN = selectN;
	}

	/**
	 * The parameter N is taken from, or null when N is given by getSelectN.
	 */
	public String getParameterNameForSelectN() {
		return parameterNameForSelectN;
	}

	public void setParameterNameForSelectN(String parameterNameForSelectN) {
		this.parameterNameForSelectN = parameterNameForSelectN;
	}

	public boolean isKeepOthers() {
		return keepOthers;
	}

	public void setKeepOthers(boolean keepOthers) {
		this.keepOthers = keepOthers;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}
}
