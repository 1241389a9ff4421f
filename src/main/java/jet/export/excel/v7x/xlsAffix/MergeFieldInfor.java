package jet.export.excel.v7x.xlsAffix;

import jet.datastream.DSField;

/**
 * Fields merged into one cell: the first of them, whose look the cell takes, and their width.
 */
public class MergeFieldInfor {
	private DSField field;
	private int width;

	/**
	 * width starts at 0 until setWidth gives the width of the merged fields.
	 */
	public MergeFieldInfor(DSField field) {
		this.field = field;
	}

	public DSField getField() {
		return field;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
