package jet.report.table;

import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.VisualBox;
import jet.report.JetRptObject;

/**
 * A column of a table: its width, whether it is hidden, and the data (a column of the data
 * set) its cells are bound to. Column type 3 is a plain column; the group, detail and summary
 * columns are 0, 1 and 2.
 */
public class JetRptTableColumn extends JetRptObject implements VisualBox {

	public static final int GROUP_COLUMN = 0;
	public static final int DETAIL_COLUMN = 1;
	public static final int SUMMARY_COLUMN = 2;
	public static final int PLAIN_COLUMN = 3;

	public JetUnitNumber colWidth;
	public JetBoolean hide;
	public JetBoolean suppressed;
	public JetString bindDataName;

	public JetRptTableColumn() {
		colWidth = new JetUnitNumber(this, "ColumnWidth");
		// Stored under the property name Invisible, which is what getInvisible and isInvisible
		// read.
		hide = new JetBoolean(this, "Invisible", false);
		suppressed = new JetBoolean(this, "Suppressed", false);
		bindDataName = new JetString(this, "BindDataName");
	}

	public String getInstancePrefix() {
		return "TableColumn";
	}

	/**
	 * Subclasses override this; the base column reports PLAIN_COLUMN.
	 */
	public int getTableColumnType() {
		return PLAIN_COLUMN;
	}

	public JetUnitNumber getWidth() {
		return colWidth;
	}

	public JetBoolean getInvisible() {
		return hide;
	}

	public JetBoolean getSuppressed() {
		return suppressed;
	}

	public boolean isInvisible() {
		return hide.get();
	}

	public String getBindDataName() {
		return bindDataName.get();
	}

	public void setBindDataName(String name) {
		bindDataName.set(name);
	}
}
