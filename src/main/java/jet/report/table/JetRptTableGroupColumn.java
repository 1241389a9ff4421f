package jet.report.table;

import jet.controls.JetNumber;

/**
 * A column of a table showing the group values of one group level of the table, bound to that
 * level (0 the outermost group).
 */
public class JetRptTableGroupColumn extends JetRptTableColumn {

	public JetNumber bindGroupLevel;

	public JetRptTableGroupColumn() {
		bindGroupLevel = new JetNumber(this, "BindGroupLevel", 0);
	}

	/** A column for the group's level, bound to its group-by field. */
	public JetRptTableGroupColumn(JetRptTableGroup group) {
		// The level is taken once, when the column is made; moving the group later does not update
		// the column.
		this(group.groupBy.get(), group.getGroupLevel());
	}

	public JetRptTableGroupColumn(String bindDataName, int groupLevel) {
		// this() must run first so that the BindGroupLevel property exists before it is set.
		this();
		setBindDataName(bindDataName);
		bindGroupLevel.set(groupLevel);
	}

	public String getInstancePrefix() {
		return "TableGroupColumn";
	}

	public int getTableColumnType() {
		return GROUP_COLUMN;
	}

	public int getBindGroupLevel() {
		return bindGroupLevel.get();
	}

	public void setBindGroupLevel(int level) {
		bindGroupLevel.set(level);
	}
}
