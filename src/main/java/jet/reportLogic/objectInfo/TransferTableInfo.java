package jet.reportLogic.objectInfo;

/**
 * A table info handed on together with the info of the title object that goes with it.
 */
public class TransferTableInfo {

	private TableInfo tableInfo;
	private DisplayFieldInfo titleObjInfo;

	/**
	 * The title info stays null until setTitleObjInfo is called.
	 */
	public TransferTableInfo(TableInfo tableInfo) {
		this.tableInfo = tableInfo;
	}

	public void setTitleObjInfo(DisplayFieldInfo titleObjInfo) {
		this.titleObjInfo = titleObjInfo;
	}
}
