package jet.export.excel.reLayout;

/**
 * Where a table laid out for a sheet goes: the row and column of the object holding it, the row
 * of that object it starts at, and the sheet (its number and name) for formulas and links.
 */
public class ExcelInfo {
	/**
	 * Every index starts at 0 and sheetName starts as null until it is set.
	 */
	private int objectRowIndex;
	private int objectColIndex;
	private int currentRow;
	private int sheetNo;
	private String sheetName;

	public void setOjectRowIndex(int objectRowIndex) {
		this.objectRowIndex = objectRowIndex;
	}

	public int getObjectRowIndex() {
		return objectRowIndex;
	}

	public void setObjectColIndex(int objectColIndex) {
		this.objectColIndex = objectColIndex;
	}

	public int getObjectColIndex() {
		return objectColIndex;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	/**
	 * The number and the name are set together so that they always name the same sheet.
	 */
	public void setCurSheet(int sheetNo, String sheetName) {
		this.sheetNo = sheetNo;
		this.sheetName = sheetName;
	}

	public int getSheetNo() {
		return sheetNo;
	}

	public String getSheetName() {
		return sheetName;
	}
}
