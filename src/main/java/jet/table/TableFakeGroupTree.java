package jet.table;

import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupEnd;
import jet.report.table.JetRptNewTable;

/**
 * The group tree of a table that has no data: one leaf group without record, whose header and
 * footer rows are shown all the same. It is empty as the end mark is, but counts as one
 * available group.
 */
public class TableFakeGroupTree extends GroupEnd {
	// the table the tree stands in for
	private JetRptNewTable table;

	public TableFakeGroupTree(JetRptNewTable table) {
		this.table = table;
	}

	/** 1, a leaf group. */
	public int getGroupType() {
		return 1;
	}

	/**
	 * No group is numbered, though totalGroupNumber counts one, so the fake leaf is still laid out
	 * as a group.
	 */
	public int groupNumber() {
		return 0;
	}

	public int availGroupNumber() {
		return 0;
	}

	/**
	 * One group in total even though groupNumber and availGroupNumber return 0.
	 */
	public int totalGroupNumber() {
		return 1;
	}

	public boolean isAvail() {
		return true;
	}

	/**
	 * True with the record left as it is, so the leaf counts as having a first record although no
	 * cell holds data.
	 */
	public boolean peekFirstRecord(JRecord record) {
		return true;
	}

	/** True: the header rows are shown, on the record as it is. */
	public boolean peekFirstAvailRecord(JRecord record) {
		return true;
	}

	/** True: the footer rows are shown, on the record as it is. */
	public boolean peekLastRecord(JRecord record) {
		return true;
	}
}
