package jet.reportLogic.objectInfo;

import jet.report.JetRptField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableGroup;

/**
 * What a new column of a table is made from: the column it goes beside and on which side, its
 * width and type, the field and label it holds, and the group of a group column.
 */
public class TableColumnParamsInfo {

	private JetRptTableGroup gcGroup;
	private JetRptNewTable table;
	private int refColumnIndex;
	// 99 and 97 put the column before the reference column.
	private int direction;
	private int columnwidth;
	private int columnType;
	private JetRptField field;
	private JetRptField label;

	/**
	 * The group and table are fixed here. The index, direction, width, type, field and label are
	 * set afterwards and stay 0 or null until then.
	 */
	public TableColumnParamsInfo(JetRptTableGroup gcGroup, JetRptNewTable table) {
		this.gcGroup = gcGroup;
		this.table = table;
	}

	public JetRptTableGroup getGcGroup() {
		return gcGroup;
	}

	/**
	 * The index of the column the new one goes beside; 0 until set.
	 */
	public int getRefColumnIndex() {
		return refColumnIndex;
	}

	public void setRefColumnIndex(int refColumnIndex) {
		this.refColumnIndex = refColumnIndex;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getColumnwidth() {
		return columnwidth;
	}

	public void setColumnwidth(int columnwidth) {
		this.columnwidth = columnwidth;
	}

	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public JetRptField getField() {
		return field;
	}

	public void setField(JetRptField field) {
		this.field = field;
	}

	public JetRptField getLabel() {
		return label;
	}

	public void setLabel(JetRptField label) {
		this.label = label;
	}
}
