package jet.table;

import java.util.List;

import jet.datastream.TOCNode;
import jet.report.table.JetRptTableRowObject;

/**
 * One row of a table waiting to be laid out: the row template, the record it shows, its size and
 * its place in the stream of rows and group markers.
 */
public class RowInfo {
	// size of the row in units: its height, or its width in a horizontal table
	int width;
	int height;
	/**
	 * Must be set for repeated rows and group header rows; TableCreater reads it for both.
	 */
	TableGroupInfo groupInfo;
	/**
	 * Passed to fetchRecord to get the row's record.
	 */
	int recordIndex;
	// true for a detail row made from a record, false for a header or footer row
	boolean fromRecord;
	JetRptTableRowObject rowObject;
	// the formulas of the row
	List rowRecords;
	int blockIndex;
	/**
	 * Null for a row not repeated; when set, the row is repeated at the top of later pieces while
	 * its group is open.
	 */
	RepeatSign repeatSign;
	// the TOC node of the group the row starts, or null
	TOCNode tocNode;
	// position of the row in the stream of rows and group markers
	int setIndex;
}
