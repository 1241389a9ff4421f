package jet.reportLogic.objectInfo;

/**
 * The info of one column of a table.
 */
public class ColumnInfo extends ObjectInfo {

	private int clmIndex;
	private String bindDataName;

	/**
	 * bindDataName stays null until set.
	 */
	public ColumnInfo(int clmIndex) {
		this.clmIndex = clmIndex;
	}

	public void setClmIndex(int clmIndex) {
		this.clmIndex = clmIndex;
	}

	public void setBindDataName(String bindDataName) {
		this.bindDataName = bindDataName;
	}
}
