package jet.reportLogic.objectInfo;

/**
 * A crosstab info handed on together with the info of the title object that goes with it.
 */
public class TransferCTInfo {

	private CrosstableInfo crosstableInfo;
	private DisplayFieldInfo titleObjInfo;

	/**
	 * The title info stays null until setTitleObjInfo is called.
	 */
	public TransferCTInfo(CrosstableInfo crosstableInfo) {
		this.crosstableInfo = crosstableInfo;
	}

	public void setTitleObjInfo(DisplayFieldInfo titleObjInfo) {
		this.titleObjInfo = titleObjInfo;
	}
}
