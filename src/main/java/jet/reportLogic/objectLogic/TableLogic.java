/*
 * Declares the operations on a table object (JetRptNewTable) and its parts. These cover building a
 * table from sizes, string arrays or a TableInfo; inserting, removing, moving, hiding and sizing
 * columns and rows; adding, moving, pivoting and removing groups; merging cells; borders; sort
 * containers; and reading back info objects. It extends DataContainerLogic, so an implementing
 * class also supplies the methods declared there. Columns and rows are addressed by int index and
 * groups by their JetRptTableGroup, and many editing methods return a JetRptNewTable.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSystemField;
import jet.report.filter.JetFilterExpression;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.TableCellInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectInfo.TransferTableInfo;
import jet.reportset.DataSet;
import jet.util.IntVector;

/**
 * Logic of the table object: create, format, insert, remove, move, pivot, hide and show its columns, rows and groups.
 */
public interface TableLogic extends DataContainerLogic {

	/**
	 * Six createTable overloads are declared: no arguments; header and values arrays, optionally
	 * with formats; row count, height, width and orientation; a TableInfo; or a single column
	 * count.
	 */
	JetRptNewTable createTable();

	JetRptNewTable createTable(String[] header, String[] values);

	JetRptNewTable createTable(String[] header, String[] values, String[] formats);

	void addField(JetContainable parent, JRObjectTemplate field);

	JetRptField hideProperties(JetRptField f);

	JetRptNewTable createTable(int rowNum, int height, int width, boolean isHorizontal);

	JetRptNewTable createTable(TableInfo tableInfo);

	void processStudioTableGroup(JetRptNewTable table, JetRptTableGroup group);

	Vector getTableCells(JetRptObject tableColumnOrRowObject);

	Vector getObjectTemplate(JetRptTableCell cell);

	void setFieldProps(JetRptField field, Hashtable pro, Hashtable styles, boolean isUpdate);

	JetRptNewTable createTable(int columCount);

	JetRptNewTable removeTable(JetRptNewTable table);

	JetRptNewTable setHorizontal(JetRptNewTable table, boolean isForceChange);

	/**
	 * The two insertColumn overloads differ in what they return: this one returns the table, the
	 * later one the new JetRptTableColumn. Both take the column argument as a bare Object.
	 */
	JetRptNewTable insertColumn(JetRptNewTable table, int ind, boolean isSelective, int product, Object schColumn, boolean active);

	JetRptTableRowObject insertInlinePanel(JetRptNewTable table, JetContainable parent, int product, int numberFormat, boolean active, int value);

	JetRptTableRowObject insertInlinePanelRefCol(JetRptNewTable table,JetContainable parent,int y,int no,boolean isGroup,int colWidth);

	/**
	 * changeGCToHorizontal and changeGHToVertical are opposite conversions: each takes a group
	 * column or a group header and returns the other kind.
	 */
	JetRptTableGroupHeader changeGCToHorizontal(JetRptNewTable table,JetRptTableGroupColumn entry);

	JetRptTableGroupColumn changeGHToVertical(JetRptNewTable table,JetRptTableGroupHeader header);

	JetRptTableRowObject changeInlinePanelStatus(JetRptNewTable table,JetRptTableRowObject object);

	JetRptTableRowObject removeInlinePanel(JetRptTableRowObject tableObject);

	JetRptTableColumn insertColumn(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth, int columnType, Object column, boolean bind);

	JetRptNewTable insertRow(JetRptNewTable jetRptNewTable, int rowIndex, int rowType, boolean value);

	JetRptTableRowObject addRow(JetRptObject jetRptObject, int i);

	/**
	 * insertGroup has two overloads. One starts from a JetRptObject table and an insert location;
	 * the other starts from an existing JetRptTableGroup, with insertAsSibling and outline-level
	 * arguments.
	 */
	JetRptTableGroup insertGroup(JetRptObject table, String groupName, String columnBlName, boolean showGroupHeader, int insertColumnLocation, boolean set, int gcDataSourceColumn, String gcFieldName);

	JetRptTableGroup insertGroup(JetRptTableGroup group, String groupBy, String blColumnName, boolean insertAsSibling, boolean isRowHeightAndColumnWidth, int groupLevel ,boolean isNeedLabelField, int columnMaxOutlineLevel, String labelColumnName );

	/**
	 * getGroupName returns one JetRptSystemField, while getGroupNames returns a raw List.
	 */
	JetRptSystemField getGroupName(JetRptTableGroup group);

	List getGroupNames(JetRptTableGroup group);

	/**
	 * Both pivotGroup and moveGroup take two JetRptTableGroup objects; the second parameter, named
	 * displayName, is a group and not a string.
	 */
	JetRptNewTable pivotGroup(JetRptTableGroup current, JetRptTableGroup displayName);

	JetRptNewTable moveGroup(JetRptTableGroup current, JetRptTableGroup displayName, boolean isExpandVertical);

	/**
	 * moveColumns works on an int array of indexes with a count and a forward flag, whereas
	 * moveColumn moves one column from src to dest with a backward flag.
	 */
	JetRptNewTable moveColumns(JetRptNewTable table, int[] indexs, int moveCount, boolean forward);

	JetRptTableGroup addGroup(JetRptObject referenceObj, String fieldname, String fieldAliasname, boolean showgrouprow);

	JetRptNewTable removeGroup(JetRptTableGroup group);

	JetRptNewTable removeRow(JetRptNewTable table, int rowIndex);

	/**
	 * The second setRowHeight overload adds a boolean caubht; setColumnWidth below is paired the
	 * same way through doSizeAdjustment.
	 */
	JetRptNewTable setRowHeight(JetRptNewTable table, int rowIndex, int y);

	JetRptNewTable setRowHeight(JetRptNewTable table, int rowIndex, int y, boolean caubht);

	JetRptNewTable getTable(JetRptObject comp);

	JetRptNewTable removeColumn(JetRptNewTable table, int index);

	JetRptNewTable moveColumn( JetRptNewTable table, int src, int dest, boolean backward );

	int getColumnNum( JetRptNewTable table );

	int getRowNum( JetRptNewTable table );

	int getColumnWidth( JetRptNewTable table, int index );

	JetRptNewTable setColumnWidth( JetRptNewTable table, int index, int width );

	JetRptNewTable setColumnWidth( JetRptNewTable table, int index, int width, boolean doSizeAdjustment );

	int getTableRowHeight( JetRptNewTable table, int index );

	JetRptNewTable pivotColumn( JetRptNewTable table, int from, int to );

	/**
	 * Hidden state is handled per column index: isHiddenColumn reads it, and hideColumn and
	 * showColumn set it for one column, with array forms for several.
	 */
	boolean isHiddenColumn(JetRptNewTable table,int index);

	void hideColumn( JetRptNewTable table, int index );

	void showColumn( JetRptNewTable table, int index );

	void hideColumns( JetRptNewTable table, int[] indexes );

	void showColumns( JetRptNewTable table, int[] indexes );

	/**
	 * merge takes a raw Vector of cells and returns an int, whereas unMerge takes one cell and
	 * returns the table.
	 */
	int merge( Vector cells );

	JetRptNewTable unMerge( JetRptTableCell cell );

	JetRptNewTable drillTo( JetRptTableGroup grp, String dragExpression, String columnName );

	/**
	 * The first parameter is named table but is a JetRptTableGroup; unlike drillTo, this method
	 * also takes a JetFilterExpression.
	 */
	JetRptNewTable drilToByValueOnGroup( JetRptTableGroup table, String groupBy, String blName, JetFilterExpression filter);

	JetRptTableRowObject getTableRow(JetRptNewTable parent, int selectedRow);

	JetRptTableCell getTableCell(JetRptNewTable table, int row, int column);

	JetRptNewTable format(JetRptNewTable table, TableInfo tableInfo);

	JetRptNewTable formatGroup(JetRptNewTable table, TableInfo tableInfo);

	/**
	 * getIndentSize follows the same pattern as in SectionObjectLogic: one overload reads from a
	 * TableInfo, the other from an int, and both return a raw Hashtable.
	 */
	Hashtable getIndentSize(JetRptNewTable table, TableInfo tableInfo);

	Hashtable getIndentSize(JetRptNewTable table, int indentSize);

	void formatCellInfo(JetRptNewTable table, TableCellInfo cellInfo);

	/**
	 * The sort container is set, read and removed for the table as a whole; each of these calls
	 * returns a JetRptSortContainer.
	 */
	JetRptSortContainer setSortContainer(JetRptNewTable table, JetRptSortContainer container);

	JetRptSortContainer getSortContainer(JetRptNewTable table);

	JetRptSortContainer removeSortContainer(JetRptNewTable table);

	/**
	 * setBorderWidth covers the whole table and the next four cover one side each;
	 * getTableBorderWidth reads a width back through an int position.
	 */
	void setBorderWidth(JetRptNewTable table, int w);

	void setTopBorderWidth(JetRptNewTable table, int w);

	void setBottomBorderWidth(JetRptNewTable table, int w);

	void setLeftBorderWidth(JetRptNewTable table, int w);

	void setRightBorderWidth(JetRptNewTable table, int w);

	Vector getGroupPanelInstNames(JetRptNewTable table);

	String getGroupByName(JetRptNewTable table, String insName);

	/**
	 * Each direction of the group-column and detail-column conversion has two overloads;
	 * convertDCToGC takes an int column type in both.
	 */
	JetRptNewTable convertGCToDC(JetRptNewTable table, JetRptTableGroupColumn jrtTGColumn);

	JetRptNewTable convertGCToDC(JetRptNewTable table, JetRptTableGroupColumn jrtTGColumn, boolean bo);

	JetRptNewTable convertDCToGC(JetRptNewTable table, JetRptTableDetailColumn jrtTColumn, int index);

	JetRptNewTable convertDCToGC(JetRptNewTable table, JetRptTableDetailColumn column, int columnType, boolean isStudio);

	GroupInfo getGroupInfo(JetRptTableGroup group);

	DisplayFieldInfo getFieldDisplayInfo(DataSet dataSet, JetRptField field);

	JRObjectTemplate formatTitle(JRObjectTemplate jrObjTemplate, DisplayFieldInfo fieldDisp);

	TableInfo getTableInfo(JetRptNewTable table);

	void count(TableInfo target);

	/**
	 * getBlankClmIndex and getBlankRowIndex each return their indexes as an IntVector.
	 */
	IntVector getBlankClmIndex(JetRptNewTable table);

	IntVector getBlankRowIndex(JetRptNewTable table);

	List getAvailableRscListForConditionFM(JetRptField rptfield, boolean bUseBLQName);

	JetRptTableGroup getGroupPanelBelongsto(JetRptObject fld);

	int getTableBorderWidth(JetRptNewTable table, int nPos);

	void processGroups(JetRptNewTable table);

	/**
	 * getTableWidthHeight returns a bare int array, and its isCalculate flag selects how the
	 * values are obtained.
	 */
	int[] getTableWidthHeight(JetRptNewTable table, boolean isCalculate);

	DisplayFieldInfo getComponentTitleInfo(JetRptNewTable table);

	TransferTableInfo getTranferedTableInfo(JetRptNewTable table);
}

