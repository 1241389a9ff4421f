package jet.reportLogic.objectInfo;

import jet.report.table.JetRptTableGroup;

/**
 * What a new group of a table is made from: the field it breaks on, the group it goes beside and
 * on which side, and its group column and group name.
 */
public class TableGroupParamsInfo {

	private String byName;
	private String blName;
	private JetRptTableGroup refGroup;
	// 99 and 97 put the group before the reference group.
	private int direction;
	private boolean createGC;
	private int gcRefLocation;
	private int gcRefLocDirection;
	private int gpNameLocation;
	private String gcTitleName;
	private int indentSize;
	private boolean studioEnv;

	/**
	 * Every value is fixed here and the info has no setters, so a changed choice means a new info.
	 * The strings are kept as passed, and null is not checked.
	 */
	public TableGroupParamsInfo(String byName, String blName, JetRptTableGroup refGroup, int direction,
			boolean createGC, int gcRefLocation, int gcRefLocDirection, int gpNameLocation, String gcTitleName,
			int indentSize, boolean studioEnv) {
		this.byName = byName;
		this.blName = blName;
		this.refGroup = refGroup;
		this.direction = direction;
		this.createGC = createGC;
		this.gcRefLocation = gcRefLocation;
		this.gcRefLocDirection = gcRefLocDirection;
		this.gpNameLocation = gpNameLocation;
		this.gcTitleName = gcTitleName;
		this.indentSize = indentSize;
		this.studioEnv = studioEnv;
	}

	public String getByName() {
		return byName;
	}

	public String getBlName() {
		return blName;
	}

	/**
	 * The group the new group goes beside, or null to put it in the table itself.
	 */
	public JetRptTableGroup getRefGroup() {
		return refGroup;
	}

	public int getDirection() {
		return direction;
	}

	public boolean isCreateGC() {
		return createGC;
	}

	public int getGcRefLocation() {
		return gcRefLocation;
	}

	public int getGcRefLocDirection() {
		return gcRefLocDirection;
	}

	public int getGpNameLocation() {
		return gpNameLocation;
	}

	public String getGcTitleName() {
		return gcTitleName;
	}

	public int getIndentSize() {
		return indentSize;
	}

	/**
	 * True when the table is edited in the studio, whose groups are laid out further.
	 */
	public boolean isStudioEnv() {
		return studioEnv;
	}
}
