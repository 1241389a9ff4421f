/*
 * Records, runs, undoes and redoes edits on a report table, and builds new tables. A caller first
 * runs one prepare method, which sets the action type (1 for create, 4 for edit), the edit code
 * and the argument list args. doAtomicAction then runs create or edit, and undo and redo replay
 * the matching undo or do method against the same args. Objects inside the table are kept in args
 * as positions from checkPos, resolved later with getObjAtPos, because many edits snapshot the
 * table with backupTable and undo replaces the table's children with the snapshot's. backupTable
 * appends three entries after the prepared arguments; each undo method reads them at those indices
 * and removes them, so a redo can append fresh ones.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.ireport.IReport;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.JetRptTitleTextField;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.JetRptConditionalFormatList;
import jet.report.onTheFlyFormula.Scope;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFunc.grpByRange.GroupByRange;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.TableColumnParamsInfo;
import jet.reportLogic.objectInfo.TableGroupParamsInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.TreeIterater;

/**
 * One instance holds one prepared action at a time: every prepare call replaces args, table,
 * titleInfo, actionCode and the undo flags. Preparing the same instance again therefore replaces
 * the state that an earlier action's undo would read.
 */
public class TableAction extends AtomicAction implements Creatable, Editable, UndoRedoable {
    /**
     * Edit codes 300 through 333, handed to begin and switched on in edit, undo and
     * fillResultInfo. CONVERT_GC_TO_DC is 327 and CONVERT_DC_TO_GC is 328, the reverse of their
     * declaration order, so they must be compared by name and not by order.
     */
    public static final int EDIT_TABLE_ADD_GROUP = 300;
    public static final int EDIT_TABLE_HIDE_COLUMN = 301;
    public static final int EDIT_TABLE_INSERT_COLUMN = 302;
    public static final int EDIT_TABLE_INSERT_COLUMN_WITH_DATA = 303;
    public static final int EDIT_TABLE_INSERT_GROUP = 304;
    public static final int EDIT_TABLE_INSERT_ROW = 305;
    public static final int EDIT_TABLE_MERGE_CELLS = 306;
    public static final int EDIT_TABLE_MOVE_COLUMN = 307;
    public static final int EDIT_TABLE_PIVOT_COLUMN = 308;
    public static final int EDIT_TABLE_PIVOT_GROUP = 309;
    public static final int EDIT_TABLE_REMOVE_COLUMN = 310;
    public static final int EDIT_TABLE_REMOVE_GROUP = 311;
    public static final int EDIT_TABLE_REMOVE_ROW = 312;
    public static final int EDIT_TABLE_SET_BORDER_WIDTH = 313;
    public static final int EDIT_TABLE_SET_COLUMN_WIDTH = 314;
    public static final int EDIT_TABLE_SET_HORIZONTAL = 315;
    public static final int EDIT_TABLE_SET_ROW_HEIGHT = 316;
    public static final int EDIT_TABLE_SHOW_COLUMN = 317;
    public static final int EDIT_TABLE_UNMERGE = 318;
    public static final int EDIT_TABLE_FORMAT = 319;
    public static final int EDIT_TABLE_DRILL_GROUP = 320;
    public static final int EDIT_TABLE_HIDE_COLUMNS = 321;
    public static final int EDIT_TABLE_SHOW_COLUMNS = 322;
    public static final int EDIT_TABLE_REMOVE_INLINE_PANEL = 323;
    public static final int EDIT_TABLE_INSERT_INLINE_PANEL = 324;
    public static final int EDIT_TABLE_CHANGE_INLINE_PANEL_STATUS = 325;
    public static final int EDIT_TABLE_FORMAT_GROUP = 326;
    public static final int EDIT_TABLE_CONVERT_DC_TO_GC = 328;
    public static final int EDIT_TABLE_CONVERT_GC_TO_DC = 327;
    public static final int EDIT_TABLE_MOVE_COLUMNS = 329;

    public static final int EDIT_TABLE_CHANGE_GROUP_HEADER_VERTICAL = 330;

    public static final int EDIT_TABLE_CHANGE_GROUP_COLUMN_HORIZONTAL = 331;
    public static final int EDIT_TABLE_AGGRAGATE_ON_DC = 332;
    public static final int EDIT_TABLE_MOVE_GROUP = 333;

    /**
     * Table being edited, or the table built by create. doAtomicAction, undo, redo and getCreation
     * all return it, and every do and undo method works on it.
     */
    private JetRptNewTable table;

    /**
     * Set only by doAtomicAction, undo and redo: an edit becomes undoable, an undo makes it
     * redoable and not undoable, and a redo reverses that again. reset clears both, and the create
     * path never sets either one.
     */
    private boolean redoable;
    private boolean undoable;
    /**
     * Which edit edit() and undo() run; it stays at its last value for a create, which never reads
     * it.
     */
    private int actionCode;

    /**
     * Positional arguments built by one prepare method. The do and undo methods read them by
     * index, and many append snapshots, cached old values or object positions that the matching
     * undo method reads at fixed indices and then removes.
     */
    private List args;

    /**
     * Style names read from the table when the edit begins. applyTableStyle gives them to new
     * cells when the table does not inherit its style and names a style sheet.
     */
    private Vector styleList;
    /**
     * Root that checkPos and getObjAtPos measure positions from, taken from the table in begin.
     */
    private JetObject rootGroup;

    /**
     * Title field description for create; when it is not null, a title text field is built from it
     * and attached to the new table.
     */
    private DisplayFieldInfo titleInfo;

    /**
     * Starts with action type -1; each prepare method sets the real type through reset.
     */
    public TableAction() {
        super(-1);
    }

    /**
     * Puts the instance back to a fresh, neither undoable nor redoable state for the given action
     * type, so a previous action's flags never carry over.
     */
    private void reset(int actionType) {
        this.actionType = actionType;
        redoable = false;
        undoable = false;
    }

    /**
     * Prepares a table with no title; see the five-argument overload.
     */
    public void prepareToCreate(int x, int y, int colNum, boolean horizontal) {
        prepareToCreate(x, y, colNum, horizontal, null);
    }

    /**
     * Create arguments are kept as [x, y, colNum, horizontal]; create tells this layout apart from
     * the TableInfo one by the type of args[0].
     */
    public void prepareToCreate(int x, int y, int colNum, boolean horizontal, DisplayFieldInfo titleInfo) {
        reset(1);
        args = new LinkedList();
        args.add(new Integer(x));
        args.add(new Integer(y));
        args.add(new Integer(colNum));
        args.add(new Boolean(horizontal));

        this.titleInfo = titleInfo;
    }

    public void prepareToCreate(TableInfo info) {
        prepareToCreate(info, null);
    }

    /**
     * Create arguments are the single TableInfo at args[0]; create checks for it with instanceof.
     */
    public void prepareToCreate(TableInfo info, DisplayFieldInfo titleInfo) {
        reset(1);
        args = new LinkedList();
        args.add(info);
        this.titleInfo = titleInfo;
    }

    /**
     * Every edit prepare method calls this first: it sets table and rootGroup, which the checkPos
     * calls and table lookups that follow in each prepare method depend on, and it marks the
     * action as an edit (type 4).
     */
    private void begin(int actionCode, Object table) {
        reset(4);
        this.actionCode = actionCode;
        this.table = (JetRptNewTable) table;
        // Takes the table's style list now, at prepare time, so that do and redo style new cells
        // with the list the table had when the edit was requested.
        this.styleList = this.table.styleList.get();
        this.rootGroup = getCheckPosRoot(this.table);
    }

    /**
     * Arguments: [0] position of the first cell, [1] groupBy, [2] blColumnName, [3] changebyfile,
     * [4] indent size. doAddGroup appends the new group's position at [5] and the old indent
     * values at [6].
     */
    public void prepareToAddGroup(Object table, Object firstCell, String groupBy, String blColumnName,
                                  boolean changebyfile, int indentSize) {
        begin(EDIT_TABLE_ADD_GROUP, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, (JetRptObject) firstCell));

        args.add(groupBy);
        args.add(blColumnName);
        args.add(new Boolean(changebyfile));
        args.add(new Integer(indentSize));
    }

    /**
     * Keeps the column index and whether the column was already hidden, so undo shows the column
     * again only if it was visible before.
     */
    public void prepareToHideColumn(Object table, int columnIndex) {
        begin(EDIT_TABLE_HIDE_COLUMN, table);
        args = new LinkedList();
        args.add(new Integer(columnIndex));
        args.add(new Boolean(ObjectLogicFactory.getTableLogic().isHiddenColumn(this.table, columnIndex)));
    }

    /**
     * Keeps only the index array; undoHideColumns shows every listed column, whatever state each
     * column had before.
     */
    public void prepareToHideColumn(Object table, int[] columnIndexes) {
        begin(EDIT_TABLE_HIDE_COLUMNS, table);
        args = new LinkedList();
        args.add(columnIndexes);
    }

    /**
     * The single TableColumnParamsInfo holds the reference column, direction, width and type; a
     * width of zero or less becomes the table's default width when the edit runs.
     */
    public void prepareToInsertClm(Object table, int columnIndex, int direction, int clmWidth, int columnType) {
        begin(EDIT_TABLE_INSERT_COLUMN, table);
        args = new LinkedList();

        TableColumnParamsInfo tableColInfo = new TableColumnParamsInfo(null, (JetRptNewTable) table);
        tableColInfo.setRefColumnIndex(columnIndex);
        tableColInfo.setDirection(direction);
        tableColInfo.setColumnwidth(clmWidth);
        tableColInfo.setColumnType(columnType);

        args.add(tableColInfo);
    }

    /**
     * Width and column type stay at the values TableColumnParamsInfo starts with; a width of zero
     * or less becomes the table's default width in doInsertColumnWithData.
     */
    public void prepareToInsertClmWithData(Object table, int refColIndex, int direction, JetRptField field, JetRptField label) {
        TableColumnParamsInfo tableColInfo = new TableColumnParamsInfo(null, (JetRptNewTable) table);
        tableColInfo.setRefColumnIndex(refColIndex);
        tableColInfo.setDirection(direction);
        tableColInfo.setField(field);
        tableColInfo.setLabel(label);

        prepareToInsertClmWithData(table, tableColInfo);
    }

    public void prepareToInsertClmWithData(Object table, int refColIndex, int direction, JetRptField field, JetRptField label,
                                           int clmWidth, int columnType) {
        TableColumnParamsInfo tableColInfo = new TableColumnParamsInfo(null, (JetRptNewTable) table);
        tableColInfo.setRefColumnIndex(refColIndex);
        tableColInfo.setDirection(direction);
        tableColInfo.setField(field);
        tableColInfo.setLabel(label);
        tableColInfo.setColumnwidth(clmWidth);
        tableColInfo.setColumnType(columnType);

        prepareToInsertClmWithData(table, tableColInfo);
    }

    /**
     * args[0] is the column info; doInsertColumnWithData appends a cache of old property values at
     * [1] and the positions of the added fields at [2].
     */
    public void prepareToInsertClmWithData(Object table, TableColumnParamsInfo tableColInfo) {
        begin(EDIT_TABLE_INSERT_COLUMN_WITH_DATA, table);
        args = new LinkedList();
        args.add(tableColInfo);
    }

    /**
     * args[1] holds the reference group's position, or null to insert the group on the table
     * itself; doInsertGroup's snapshot then goes to [2], [3] and [4].
     */
    public void prepareToInsertGroup(Object table, TableGroupParamsInfo tbGroupInfo) {
        begin(EDIT_TABLE_INSERT_GROUP, table);
        args = new LinkedList();
        args.add(tbGroupInfo);
        if (tbGroupInfo.getRefGroup() != null) {
            args.add(checkPos(rootGroup, tbGroupInfo.getRefGroup()));
        } else {
            args.add(null);
        }
    }

    /**
     * Arguments: [0] reference row, [1] rowE, [2] before flag. doInsertRow and undoInsertRow both
     * put the new row at rowCon when before is set, else at rowCon + 1.
     */
    public void prepareToInsertRow(Object table, int rowCon, int rowE, int mode) {
        begin(EDIT_TABLE_INSERT_ROW, table);
        args = new LinkedList();
        args.add(new Integer(rowCon));
        args.add(new Integer(rowE));
        // modes 99 and 97 place the new row before the reference
        args.add((mode == 99 || mode == 97) ? new Boolean(true) : new Boolean(false));
    }

    /**
     * Arguments: [0] position of the reference panel, [1] rowCon, [2] rowE, [3] before flag, using
     * the same 99/97 rule as prepareToInsertRow.
     */
    public void prepareToInsertInlineRow(Object table, Object refflatpanel, int rowCon, int rowE, int mode) {
        begin(EDIT_TABLE_INSERT_INLINE_PANEL, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, (JetRptTableGroup) refflatpanel));

        args.add(new Integer(rowCon));
        args.add(new Integer(rowE));
        args.add((mode == 99 || mode == 97) ? new Boolean(true) : new Boolean(false));
    }

    /**
     * Stores {x index, y index} pairs instead of the cells: doMergeCells takes a snapshot, and
     * undo replaces the table's cells with the snapshot's, so a redo must find the cells again by
     * coordinates.
     */
    public void prepareToMergeCells(Object table, Vector selectedCells) {
        begin(EDIT_TABLE_MERGE_CELLS, table);
        args = new LinkedList();

        Vector cellCoordList = new Vector(selectedCells.size());
        Object cellInfo = null;
        for (int i = 0; i < selectedCells.size(); i++) {
            JetRptTableCell cell = (JetRptTableCell) selectedCells.get(i);

            cellCoordList.add(new int[]{cell.getXIndex(), cell.getYIndex()});
        }

        args.add(cellCoordList);
    }

    /**
     * Arguments: [0] column1, [1] column2, [2] before flag; undoMoveColumn derives the reverse
     * move from these three values.
     */
    public void prepareToMoveColumn(Object table, int column1, int column2, int mode) {
        begin(EDIT_TABLE_MOVE_COLUMN, table);
        args = new LinkedList();
        args.add(new Integer(column1));
        args.add(new Integer(column2));
        args.add((mode == 99 || mode == 97) ? new Boolean(true) : new Boolean(false));
    }

    /**
     * Arguments: [0] indexes to move, [1] reference index, [2] before flag; the snapshot from
     * doMoveColumns lands at [3], [4] and [5].
     */
    public void prepareToMoveColumns(Object table, int[] moveIndexes, int refIndex, int mode) {
        begin(EDIT_TABLE_MOVE_COLUMNS, table);
        args = new LinkedList();
        args.add(moveIndexes);
        args.add(new Integer(refIndex));
        args.add(((mode == 99) || (mode == 97)) ? new Boolean(true) : new Boolean(false));
    }

    /**
     * Arguments: [0] dragged column, [1] target column; undo pivots again with the two swapped.
     */
    public void prepareToPivotColumn(Object table, int dragColumn, int targetColumn) {
        begin(EDIT_TABLE_PIVOT_COLUMN, table);
        args = new LinkedList();
        args.add(new Integer(dragColumn));
        args.add(new Integer(targetColumn));
    }

    /**
     * Keeps both groups as positions; undoPivotGroup swaps which is the reference and which is the
     * changed group.
     */
    public void prepareToPivotGroup(Object table, Object refcolumn, Object column) {
        begin(EDIT_TABLE_PIVOT_GROUP, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, (JetRptTableGroup) refcolumn));
        args.add(checkPos(rootGroup, (JetRptTableGroup) column));
    }

    /**
     * Arguments: [0] reference group position, [1] moved group position, [2] before flag; the
     * snapshot lands at [3], [4] and [5].
     */
    public void prepareToMoveGroup(Object table, Object refgroup, Object group, int mode) {
        begin(EDIT_TABLE_MOVE_GROUP, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, (JetRptTableGroup) refgroup));
        args.add(checkPos(rootGroup, (JetRptTableGroup) group));
        args.add((mode == 99 || mode == 97) ? new Boolean(true) : new Boolean(false));
    }

    /**
     * args[0] is the column index; doRemoveColumn's snapshot goes to [1], [2] and [3].
     */
    public void prepareToRemoveColumn(Object table, int columnIndex) {
        begin(EDIT_TABLE_REMOVE_COLUMN, table);
        args = new LinkedList();
        args.add(new Integer(columnIndex));
    }

    /**
     * args[0] is the index passed to table.getColumn; the snapshot goes to [1], [2] and [3].
     */
    public void prepareToRemoveInlinePanel(Object table, int rowIndex) {
        begin(EDIT_TABLE_REMOVE_INLINE_PANEL, table);
        args = new LinkedList();
        args.add(new Integer(rowIndex));
    }

    /**
     * Arguments: [0] position of the group's first cell, [1] columnNum, which doRemoveGroup uses
     * as the indent size. The snapshot goes to [2], [3] and [4].
     */
    public void prepareToRemoveGroup(Object table, Object firstCell, int columnNum) {
        begin(EDIT_TABLE_REMOVE_GROUP, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, (JetRptObject) firstCell));

        args.add(new Integer(columnNum));
    }

    public void prepareToRemoveRow(Object table, int rowIndex) {
        begin(EDIT_TABLE_REMOVE_ROW, table);
        args = new LinkedList();
        args.add(new Integer(rowIndex));
    }

    /**
     * Arguments: [0] new width, [1] the table's current width, read before the change so undo can
     * set it back.
     */
    public void prepareToSetBorderWidth(Object table, int borderWidth) {
        begin(EDIT_TABLE_SET_BORDER_WIDTH, table);
        args = new LinkedList();
        args.add(new Integer(borderWidth));
        args.add(new Integer(this.table.borderWidth.getUnit()));
    }

    /**
     * Unlike the row-height overload, this one defaults the flag to true.
     */
    public void prepareToSetColumnWidth(Object table, int column, int width) {
        prepareToSetColumnWidth(table, column, width, true);
    }

    /**
     * Arguments: [0] column, [1] new width, [2] the column's current width, read now for undo, [3]
     * isColumnProperty.
     */
    public void prepareToSetColumnWidth(Object table, int column, int width, boolean isColumnProperty) {
        begin(EDIT_TABLE_SET_COLUMN_WIDTH, table);
        args = new LinkedList();
        args.add(new Integer(column));
        args.add(new Integer(width));
        args.add(new Integer(this.table.getColumWidth(column).getUnit()));
        args.add(new Boolean(isColumnProperty));
    }

    /**
     * Arguments: [0] new horizontal flag, [1] the current value; doSetHorizontal's snapshot then
     * lands at [2], [3] and [4].
     */
    public void prepareToSetHorizontal(Object table, boolean horizontal) {
        begin(EDIT_TABLE_SET_HORIZONTAL, table);
        args = new LinkedList();
        args.add(new Boolean(horizontal));
        args.add(this.table.horizontal.getValue());
    }


    /**
     * Defaults isRowProperty to false, whereas the column-width overload defaults its flag to
     * true.
     */
    public void prepareToSetRowHeight(Object table, int row, int rowHeight) {
        prepareToSetRowHeight(table, row, rowHeight, false);
    }

    /**
     * Arguments: [0] row, [1] new height, [2] the row's current height for undo, [3]
     * isRowProperty.
     */
    public void prepareToSetRowHeight(Object table, int row, int rowHeight, boolean isRowProperty) {
        begin(EDIT_TABLE_SET_ROW_HEIGHT, table);
        args = new LinkedList();
        args.add(new Integer(row));
        args.add(new Integer(rowHeight));

        args.add(new Integer(this.table.getRowHeight(row).getUnit()));

        args.add(new Boolean(isRowProperty));
    }

    /**
     * Keeps whether the column is hidden now, so undo hides it again only if it was hidden before
     * the show.
     */
    public void prepareToShowColumn(Object table, int columnIndex) {
        begin(EDIT_TABLE_SHOW_COLUMN, table);
        args = new LinkedList();
        args.add(new Integer(columnIndex));
        args.add(new Boolean(ObjectLogicFactory.getTableLogic().isHiddenColumn(this.table, columnIndex)));
    }

    /**
     * Keeps only the index array; undoShowColumns hides every listed column, whatever state each
     * column had before.
     */
    public void prepareToShowColumn(Object table, int[] columnIndexes) {
        begin(EDIT_TABLE_SHOW_COLUMNS, table);
        args = new LinkedList();
        args.add(columnIndexes);
    }

    /**
     * args[0] is the {x, y} index pair of the merged cell; the snapshot goes to [1], [2] and [3].
     */
    public void prepareToUnMerge(Object table, Object firstCell) {
        begin(EDIT_TABLE_UNMERGE, table);
        args = new LinkedList();
        this.table = (JetRptNewTable) table;


        int[] coord = new int[]{((JetRptTableCell) firstCell).getXIndex(), ((JetRptTableCell) firstCell).getYIndex()};
        args.add(coord);
    }

    /**
     * All panel positions go into one Vector at args[0], so the snapshot from
     * doChangeInlinePanelStatus lands at [1], [2] and [3].
     */
    public void prepareToChangeInlinePanelStatus(Object table, Object[] refpanels) {
        begin(EDIT_TABLE_CHANGE_INLINE_PANEL_STATUS, table);
        args = new LinkedList();
        Vector pos = new Vector();
        for (int i = 0; i < refpanels.length; i++) {
            pos.add(checkPos(rootGroup, (JetRptTableRowObject) refpanels[i]));
        }
        args.add(pos);
    }

    /**
     * Header positions share one Vector at args[0]; the snapshot follows at [1], [2] and [3].
     */
    public void prepareToChangeTableGHToVertical(Object table, Object[] headers) {
        begin(EDIT_TABLE_CHANGE_GROUP_HEADER_VERTICAL, table);
        args = new LinkedList();
        Vector pos = new Vector();
        for (int i = 0; i < headers.length; i++) {
            pos.add(checkPos(rootGroup, (JetRptTableRowObject) headers[i]));
        }
        args.add(pos);
    }

    /**
     * Group column positions share one Vector at args[0]; the snapshot follows at [1], [2] and
     * [3].
     */
    public void prepareToChangeTableGCToHorizontal(Object table, Object[] groups) {
        begin(EDIT_TABLE_CHANGE_GROUP_COLUMN_HORIZONTAL, table);
        args = new LinkedList();
        Vector pos = new Vector();
        for (int i = 0; i < groups.length; i++) {
            pos.add(checkPos(rootGroup, (JetRptTableColumn) groups[i]));
        }
        args.add(pos);
    }

    /**
     * Runs applyGroup on each top-level group of the TableInfo before it is stored, dropping
     * groups that no longer match the data. Unlike prepareToFormat, it leaves the detail's display
     * fields untouched.
     */
    public void prepareToFormatGroup(Object table, TableInfo info) {
        begin(EDIT_TABLE_FORMAT_GROUP, table);


        Vector cols = info.getChildren();
        for (int i = 0; cols != null && i < cols.size(); i++) {
            Object col = cols.get(i);
            if (col instanceof GroupInfo) {
                applyGroup(info, (GroupInfo) col);
            }
        }

        args = new LinkedList();
        args.add(info);
    }

    /**
     * Cleans the TableInfo in place first; doFormat then puts its snapshot at [1] to [3] and its
     * cache of old property values at [4].
     */
    public void prepareToFormat(Object table, TableInfo info) {
        begin(EDIT_TABLE_FORMAT, table);
        prepareFormatInfo(info);
        args = new LinkedList();
        args.add(info);
    }

    /**
     * Drops detail display fields that no longer match the data, then runs applyGroup on each
     * top-level group. The loop walks backwards so that a removal does not shift entries not yet
     * visited.
     */
    private void prepareFormatInfo(TableInfo info) {
        DetailInfo detail = findDetail(info);

        if (detail != null) {
            Vector fields = detail.getDisplayInfos();

            if (fields != null) {
                for (int i = fields.size() - 1; i >= 0; i--) {
                    DisplayFieldInfo field = (DisplayFieldInfo) fields.get(i);
                    if (!field.isDataMatch()) {
                        detail.removeDisplayInfo(field);
                    }
                }
            }
        }

        Vector cols = info.getChildren();
        for (int i = 0; cols != null && i < cols.size(); i++) {
            Object col = cols.get(i);
            if (col instanceof GroupInfo) {
                applyGroup(info, (GroupInfo) col);
            }
        }
    }


    /**
     * Returns the first DetailInfo among the children, searching depth first. As soon as it meets
     * a child group it returns that group's result, so later siblings are never checked and the
     * result is null if that branch has no detail.
     */
    private DetailInfo findDetail(Object con) {
        Vector cols = null;
        if (con instanceof TableInfo) {
            cols = ((TableInfo) con).getChildren();
        } else if (con instanceof GroupInfo) {
            cols = ((GroupInfo) con).getChildren();
        }
        for (int i = 0; cols != null && i < cols.size(); i++) {
            Object col = cols.get(i);
            if (col instanceof DetailInfo) {
                return (DetailInfo) col;
            } else if (col instanceof GroupInfo) {
                return findDetail((GroupInfo) col);
            }
        }
        return null;
    }

    /**
     * Walks one GroupInfo and its subgroups. A group that no longer matches the data is dissolved
     * and its children are lifted into its parent. A matching group whose action status is 2 has
     * its group field's Format reset to the default for its resource.
     */
    private void applyGroup(TableInfo info, GroupInfo group) {
        Object groupCon = group.getParent();

        Vector cols = null;
        // A group that does not match has each child added to the parent before the group itself
        // is removed, so its columns and subgroups stay in the tree one level up.
        if (!group.isDataMatch()) {
            cols = group.getChildren();
            if (groupCon instanceof GroupInfo) {
                for (int j = 0; cols != null && j < cols.size(); j++) {
                    ((GroupInfo) groupCon).addChild(cols.get(j));
                }

                ((GroupInfo) groupCon).removeChild(group);
                // After the removal, the loop below runs over the parent's children, so the lifted
                // subgroups are also checked by applyGroup.
                cols = ((GroupInfo) groupCon).getChildren();
            } else if (groupCon instanceof TableInfo) {
                for (int j = 0; cols != null && j < cols.size(); j++) {
                    ((TableInfo) groupCon).addChild(cols.get(j));
                }

                ((TableInfo) groupCon).removeChild(group);
                cols = ((TableInfo) groupCon).getChildren();
            }
        } else {
            // Action status 2 marks a group whose Format must be recomputed; other statuses keep
            // the current format.
            if (group.getActionStatus() == 2) {
                DataSet dataSet = info.getDataSet();
                JetUResourceEntity resource = null;
                // Resource type 0 looks the group field up by name in the data set. Other types
                // resolve the business-view name through a Scope for the report and data set, and
                // use the node only if it is a DataElementInfo.
                if (dataSet.getDataResourceType() == 0) {
                    resource = ObjectLogicFactory.getDataSetLogic().getResourceByName((JetRptDataSet) dataSet, group.getGroupFieldName());
                } else {
                    IReport report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
                    Scope scope = new Scope(report, dataSet);
                    BLNode node = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().getBLNodeByBLQualifyName(scope,
                            group.getGroupFieldInfo().getBLName());

                    if (node instanceof DataElementInfo) {
                        resource = ObjectLogicFactory.getDataSetLogic().getResourceEntity(
                                dataSet.getCurrentUniverse(),
                                report,
                                dataSet.getDataSourceName(),
                                dataSet.getQueryName(),
                                dataSet.getBlName(),
                                dataSet.getDataResourceType(),
                                (DataElementInfo) node);
                    }
                }

                // getDefaultFormat is called even when no resource was found, in which case
                // resource is still null.
                group.getGroupFieldInfo().setProperty("Format", ObjectLogicFactory.getDataSetLogic().getDefaultFormat(resource, null));
            }

            cols = group.getChildren();
        }

        for (int i = 0; cols != null && i < cols.size(); i++) {
            Object col = cols.get(i);
            if (col instanceof GroupInfo) {
                applyGroup(info, (GroupInfo) col);
            }
        }
    }

    /**
     * Arguments: [0] group position, [1] format name, [2] format library, [3] current groupBy, [4]
     * current blColumnName, [5] a map from object positions to their property values.
     * undoDrillGroup drills back with [3] and [4] and then rewrites the values in [5].
     */
    public void prepareToDrillGroup(Object table, Object group, String formatName, String formatLib) {
        begin(EDIT_TABLE_DRILL_GROUP, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, ((JetRptTableGroup) group)));

        args.add(formatName);
        args.add(formatLib);

        // The group's current groupBy and blColumnName are saved before the drill changes them.
        args.add(((JetRptTableGroup) group).groupBy.toUnitString());
        args.add(((JetRptTableGroup) group).blColumnName.toUnitString());

        Vector children = new Vector();

        // Only the group-name system field is collected here, when the table logic finds one.
        JetRptSystemField rptField = ObjectLogicFactory.getTableLogic().getGroupName(((JetRptTableGroup) group));
        if (rptField != null) {
            children.add(rptField);
        }

        // Keys are positions, so undo finds the objects again even if the drill replaced them in
        // the tree.
        Hashtable store = new Hashtable();
        for (int i = 0; i < children.size(); i++) {
            JetRptObject temp = (JetRptObject) children.elementAt(i);
            store.put(checkPos(rootGroup, temp), propertyMap(temp));
        }

        // The table-header text field above the group's column is saved as well, so undo can
        // restore its text.
        JetRptTextField header = findHeaderField((JetRptNewTable) table, (JetRptTableGroup) group);
        if (header != null) {
            store.put(checkPos(rootGroup, header), propertyMap(header));
        }

        args.add(store);
    }

    /**
     * Finds the first text field in the table-header cell of the group's first group column.
     * Returns null when the group has no group column, when that cell does not exist, or when the
     * cell holds no text field.
     */
    private JetRptTextField findHeaderField(JetRptNewTable table, JetRptTableGroup group) {
        Vector gpCols = table.getTableGroupColumns(group);
        if (gpCols.size() <= 0) {
            return null;
        }

        JetRptTableHeader tbHeader = table.getTableHeader();
        int x = 0;
        int y = table.getRowIndex(tbHeader);
        x = table.getColumnIndex((JetRptObject) gpCols.elementAt(0));

        JetRptTableCell cell = ObjectLogicFactory.getTableLogic().getTableCell(table, y, x);

        Vector templates = null;
        if (cell != null) {
            templates = ObjectLogicFactory.getTableLogic().getObjectTemplate(cell);
        }

        for (int i = 0; templates != null && i < templates.size(); i++) {
            Object template = templates.get(i);
            if (template instanceof JetRptTextField) {
                return (JetRptTextField) template;
            }
        }

        return null;
    }

    /**
     * Copies an object's properties into a name-to-unit-string map, skipping properties whose unit
     * string is null; undoDrillGroup writes the strings back with setUnitValue.
     */
    private Hashtable propertyMap(JetRptObject obj) {
        Hashtable properties = new Hashtable();
        Hashtable temp = obj.getProperties();

        Enumeration enums = temp.keys();
        while (enums.hasMoreElements()) {
            String key = (String) enums.nextElement();

            JetProperty property = (JetProperty) temp.get(key);

            if (property.toUnitString() != null) {
                properties.put(key, property.toUnitString());
            }
        }

        return properties;
    }

    /**
     * Arguments: [0] group column position, [1] convertOther; the snapshot lands at [2], [3] and
     * [4].
     */
    public void prepareToConvertGCToDC(Object table, JetRptTableGroupColumn tbGrpColumn, boolean convertOther) {
        begin(EDIT_TABLE_CONVERT_GC_TO_DC, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, tbGrpColumn));
        args.add(Boolean.valueOf(convertOther));
    }

    /**
     * Arguments: [0] detail column position, [1] type, [2] convertOther; the snapshot lands at
     * [3], [4] and [5].
     */
    public void prepareToConvertDCToGC(Object table, JetRptTableDetailColumn tbDtlColumn, int type, boolean convertOther) {
        begin(EDIT_TABLE_CONVERT_DC_TO_GC, table);
        args = new LinkedList();
        args.add(checkPos(rootGroup, tbDtlColumn));
        args.add(new Integer(type));
        args.add(Boolean.valueOf(convertOther));
    }

    /**
     * Arguments: [0] newType, [1] the field object itself, kept as an object and not as a
     * position; the snapshot lands at [2], [3] and [4].
     */
    public void prepareToAggragateOnDC(Object table, int newType, Object column) {
        begin(EDIT_TABLE_AGGRAGATE_ON_DC, table);
        args = new LinkedList();
        args.add(Integer.valueOf(newType));
        args.add(column);
    }

    /**
     * Type 1 builds a table, type 4 runs the prepared edit and makes it undoable; any other type
     * does nothing and returns the current table.
     */
    protected Object doAtomicAction() {
        switch (actionType) {
            case 1:
                create();
                break;
            case 4:
                edit();
                undoable = true;
                break;
        }

        return table;
    }

    /**
     * Builds the table from whichever argument layout the prepare call stored and, when title info
     * was given, attaches a title field to it.
     */
    public void create() {
        if (args.get(0) instanceof TableInfo) {
            TableInfo info = (TableInfo) args.get(0);
            table = ObjectLogicFactory.getTableLogic().createTable(info);
        } else {
            table = ObjectLogicFactory.getTableLogic().createTable(
                    ((Integer) args.get(0)).intValue(),
                    ((Integer) args.get(1)).intValue(),
                    ((Integer) args.get(2)).intValue(),
                    ((Boolean) args.get(3)).booleanValue()
            );
        }

        if (titleInfo != null) {
            // The cast requires createField to return a JetRptTitleTextField for this title info.
            JetRptTitleTextField rptField = (JetRptTitleTextField) ObjectLogicFactory.getSimpleComponentLogic().createField(titleInfo);

            // The link is set both ways: the table gets the title object and the title records the
            // table it belongs to.
            table.setTitleObject(rptField);
            rptField.setBelongTo(table);
        }
    }

    public Object getCreation() {
        return table;
    }

    /**
     * Also the redo path: each do method runs again against args as they stood after the last undo
     * removed its appended entries. fillResultInfo always runs afterwards, even if no case
     * matched.
     */
    public void edit() {
        switch (actionCode) {
            case EDIT_TABLE_ADD_GROUP:
                doAddGroup();
                break;
            case EDIT_TABLE_HIDE_COLUMN:
                doHideColumn();
                break;
            case EDIT_TABLE_INSERT_COLUMN:
                doInsertColumn();
                break;
            case EDIT_TABLE_INSERT_COLUMN_WITH_DATA:
                doInsertColumnWithData();
                break;
            case EDIT_TABLE_INSERT_GROUP:
                doInsertGroup();
                break;
            case EDIT_TABLE_INSERT_ROW:
                doInsertRow();
                break;
            case EDIT_TABLE_MERGE_CELLS:
                doMergeCells();
                break;
            case EDIT_TABLE_MOVE_COLUMN:
                doMoveColumn();
                break;
            case EDIT_TABLE_PIVOT_COLUMN:
                doPivotColumn();
                break;
            case EDIT_TABLE_PIVOT_GROUP:
                doPivotGroup();
                break;
            case EDIT_TABLE_REMOVE_COLUMN:
                doRemoveColumn();
                break;
            case EDIT_TABLE_REMOVE_GROUP:
                doRemoveGroup();
                break;
            case EDIT_TABLE_REMOVE_ROW:
                doRemoveRow();
                break;
            case EDIT_TABLE_SET_BORDER_WIDTH:
                doSetBorderWidth();
                break;
            case EDIT_TABLE_SET_COLUMN_WIDTH:
                doSetColumnWidth();
                break;
            case EDIT_TABLE_SET_HORIZONTAL:
                doSetHorizontal();
                break;
            case EDIT_TABLE_SET_ROW_HEIGHT:
                doSetRowHeight();
                break;
            case EDIT_TABLE_SHOW_COLUMN:
                doShowColumn();
                break;
            case EDIT_TABLE_UNMERGE:
                doUnMerge();
                break;
            case EDIT_TABLE_FORMAT:
                doFormat();
                break;
            case EDIT_TABLE_DRILL_GROUP:
                doDrillGroup();
                break;
            case EDIT_TABLE_HIDE_COLUMNS:
                doHideColumns();
                break;
            case EDIT_TABLE_SHOW_COLUMNS:
                doShowColumns();
                break;
            case EDIT_TABLE_REMOVE_INLINE_PANEL:
                doRemoveInlinePanel();
                break;
            case EDIT_TABLE_INSERT_INLINE_PANEL:
                doInsertInlinePanel();
                break;
            case EDIT_TABLE_CHANGE_INLINE_PANEL_STATUS:
                doChangeInlinePanelStatus();
                break;
            case EDIT_TABLE_FORMAT_GROUP:
                doFormatGroup();
                break;
            case EDIT_TABLE_CONVERT_GC_TO_DC:
                doConvertGCToDC();
                break;
            case EDIT_TABLE_CONVERT_DC_TO_GC:
                doConvertDCToGC();
                break;
            case EDIT_TABLE_MOVE_COLUMNS:
                doMoveColumns();
                break;
            case EDIT_TABLE_CHANGE_GROUP_HEADER_VERTICAL:
                doChangeGHToVertical();
                break;
            case EDIT_TABLE_CHANGE_GROUP_COLUMN_HORIZONTAL:
                doChangeGCToHorizontal();
                break;
            case EDIT_TABLE_AGGRAGATE_ON_DC:
                doAggregateOnDC();
                break;
            case EDIT_TABLE_MOVE_GROUP:
                doMoveGroup();
                break;
        }
        // Rebuilds rstInfo for this edit code, so callers see what kind of change the table went
        // through.
        fillResultInfo(actionCode);
    }

    /**
     * Runs the undo method for the current edit code and then swaps the flags to redoable. For a
     * create action only fillResultInfo runs, and the table itself is left as it is.
     */
    public Object undo() {
        switch (actionType) {
            case 4:
                switch (actionCode) {
                    case EDIT_TABLE_ADD_GROUP:
                        undoAddGroup();
                        break;
                    case EDIT_TABLE_HIDE_COLUMN:
                        undoHideColumn();
                        break;
                    case EDIT_TABLE_INSERT_COLUMN:
                        undoInsertColumn();
                        break;
                    case EDIT_TABLE_INSERT_COLUMN_WITH_DATA:
                        undoInsertColumnWithData();
                        break;
                    case EDIT_TABLE_INSERT_GROUP:
                        undoInsertGroup();
                        break;
                    case EDIT_TABLE_INSERT_ROW:
                        undoInsertRow();
                        break;
                    case EDIT_TABLE_MERGE_CELLS:
                        undoMergeCells();
                        break;
                    case EDIT_TABLE_MOVE_COLUMN:
                        undoMoveColumn();
                        break;
                    case EDIT_TABLE_PIVOT_COLUMN:
                        undoPivotColumn();
                        break;
                    case EDIT_TABLE_PIVOT_GROUP:
                        undoPivotGroup();
                        break;
                    case EDIT_TABLE_REMOVE_COLUMN:
                        undoRemoveColumn();
                        break;
                    case EDIT_TABLE_REMOVE_GROUP:
                        undoRemoveGroup();
                        break;
                    case EDIT_TABLE_REMOVE_ROW:
                        undoRemoveRow();
                        break;
                    case EDIT_TABLE_SET_BORDER_WIDTH:
                        undoSetBorderWidth();
                        break;
                    case EDIT_TABLE_SET_COLUMN_WIDTH:
                        undoSetColumnWidth();
                        break;
                    case EDIT_TABLE_SET_HORIZONTAL:
                        undoSetHorizontal();
                        break;
                    case EDIT_TABLE_SET_ROW_HEIGHT:
                        undoSetRowHeight();
                        break;
                    case EDIT_TABLE_SHOW_COLUMN:
                        undoShowColumn();
                        break;
                    case EDIT_TABLE_UNMERGE:
                        undoUnMerge();
                        break;
                    case EDIT_TABLE_FORMAT:
                        undoFormat();
                        break;
                    case EDIT_TABLE_DRILL_GROUP:
                        undoDrillGroup();
                        break;
                    case EDIT_TABLE_HIDE_COLUMNS:
                        undoHideColumns();
                        break;
                    case EDIT_TABLE_SHOW_COLUMNS:
                        undoShowColumns();
                        break;
                    case EDIT_TABLE_REMOVE_INLINE_PANEL:
                        undoRemoveInlinePanel();
                        break;
                    case EDIT_TABLE_INSERT_INLINE_PANEL:
                        undoInsertInlinePanel();
                        break;
                    case EDIT_TABLE_CHANGE_INLINE_PANEL_STATUS:
                        undoChangeInlinePanelStatus();
                        break;
                    case EDIT_TABLE_FORMAT_GROUP:
                        undoFormatGroup();
                        break;
                    case EDIT_TABLE_CONVERT_GC_TO_DC:
                        undoConvertGCToDC();
                        break;
                    case EDIT_TABLE_CONVERT_DC_TO_GC:
                        undoConvertDCToGC();
                        break;
                    case EDIT_TABLE_MOVE_COLUMNS:
                        undoMoveColumns();
                        break;
                    case EDIT_TABLE_CHANGE_GROUP_HEADER_VERTICAL:
                        undoChangeGHToVertical();
                        break;
                    case EDIT_TABLE_CHANGE_GROUP_COLUMN_HORIZONTAL:
                        undoChangeGCToHorizontal();
                        break;
                    case EDIT_TABLE_AGGRAGATE_ON_DC:
                        undoAggregateOnDC();
                        break;
                    case EDIT_TABLE_MOVE_GROUP:
                        undoMoveGroup();
                        break;
                }
                break;
        }
        // rstInfo is rebuilt for the same code, so a view refresh after an undo looks like one
        // after the edit.
        fillResultInfo(actionCode);
        undoable = false;
        redoable = true;
        return table;
    }

    /**
     * Re-running edit lets do methods that call backupTable take a new snapshot of the table as it
     * is now, at the same indices the undo methods read.
     */
    public Object redo() {
        switch (actionType) {
            case 4:
                edit();
                break;
        }
        undoable = true;
        redoable = false;
        return table;
    }

    /**
     * No separate inverse action exists; undo and redo are handled inside this object.
     */
    public AtomicAction getConverse() {
        return null;
    }

    public boolean isUndoable() {
        return undoable;
    }

    public boolean isRedoable() {
        return redoable;
    }

    // ========= Edit methods ==========================

    private void doAddGroup() {
        // The first cell is resolved from its stored position, so a redo finds the cell again even
        // if the table's children were replaced.
        JetRptObject obj = (JetRptObject) getObjAtPos(rootGroup, (int[]) args.get(0));
        Vector groupPanels = null;

        // The table logic receives blColumnName (args[2]) before groupBy (args[1]), the reverse of
        // their order in args.
        JetRptTableGroup group = ObjectLogicFactory.getTableLogic().addGroup(obj, (String) args.get(2),
                (String) args.get(1), ((Boolean) args.get(3)).booleanValue());
        // The new group's position goes to args[5], where undoAddGroup looks for it.
        args.add(checkPos(rootGroup, group));

        JetRptNewTable parent = ObjectLogicFactory.getTableLogic().getTable(obj);

        if (parent != null) {
            // Old values of the indent properties are stored before setProperties applies the new
            // ones, and that map goes to args[6] for undoAddGroup.
            Hashtable props = ObjectLogicFactory.getTableLogic().getIndentSize(parent, ((Integer) args.get(4)).intValue());
            Hashtable old = new Hashtable(0);
            storeProperties(old, props);
            args.add(old);

            ObjectLogicFactory.getViewLogic().setProperties(table, props, true);
        }

        // Only the new group's headers and footers are styled; its other children are left alone.
        Vector children = group.getChildren() == null ? new Vector() : group.getChildren();
        Vector footerAndHeaders = new Vector(0);
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptTableGroupHeader || child instanceof JetRptTableGroupFooter) {
                footerAndHeaders.add(child);
            }
        }

        applyTableStyle(footerAndHeaders);
    }

    /**
     * Puts the old indent values back before removing the group, then drops [6] and then [5], so
     * args ends at its prepared five entries and a redo can append again.
     */
    private void undoAddGroup() {
        restoreProperties((Hashtable) args.get(6));

        JetRptTableGroup group = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(5));
        ObjectLogicFactory.getTableLogic().removeGroup(group);
        args.remove(6);
        args.remove(5);
    }

    /**
     * Drills the group to the stored format name and library.
     */
    private void doDrillGroup() {
        JetRptTableGroup group = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(0));

        ObjectLogicFactory.getTableLogic().drillTo(group, (String) args.get(1), (String) args.get(2));
    }

    /**
     * Drills back to the saved groupBy and blColumnName, then writes every saved property value
     * back onto the object found at each saved position.
     */
    private void undoDrillGroup() {
        JetRptTableGroup group = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(0));
        ObjectLogicFactory.getTableLogic().drillTo(group, (String) args.get(3), (String) args.get(4));

        Hashtable oldValue = (Hashtable) args.get(5);

        Enumeration enums = oldValue.keys();
        while (enums.hasMoreElements()) {
            int[] pos = (int[]) enums.nextElement();

            JetObject obj = getObjAtPos(rootGroup, pos);

            Hashtable props = (Hashtable) oldValue.get(pos);
            Enumeration em = props.keys();

            while (em.hasMoreElements()) {
                String propName = (String) em.nextElement();

                JetProperty property = obj.nameToProperty(propName);
                property.setUnitValue((String) props.get(propName));
            }
        }
    }

    /**
     * Snapshot entries go to args[1] to [3] before the format is applied, so undo can rebuild the
     * earlier table.
     */
    private void doFormatGroup() {
        backupTable();

        TableInfo info = (TableInfo) args.get(0);

        ObjectLogicFactory.getTableLogic().formatGroup(table, info);

        Hashtable props = ObjectLogicFactory.getTableLogic().getIndentSize(table, info);

        ObjectLogicFactory.getViewLogic().setProperties(table, props, true);
    }

    /**
     * Rebuilds the table from the snapshot and removes its three entries.
     */
    private void undoFormatGroup() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));
        removeLastArgs(3);
    }

    /**
     * Removes num entries from the end of args; undo methods use it to drop what their do method
     * appended.
     */
    private void removeLastArgs(int num) {
        for (int i = 0; i < num; i++) {
            args.remove(args.size() - 1);
        }
    }

    /**
     * Snapshot at [1] to [3]; the old values of the indent and style properties are collected in
     * one map appended at [4].
     */
    private void doFormat() {
        backupTable();

        TableInfo info = (TableInfo) args.get(0);

        ObjectLogicFactory.getTableLogic().format(table, info);

        Hashtable properties = new Hashtable();
        Hashtable props = ObjectLogicFactory.getTableLogic().getIndentSize(table, info);
        // Values are stored before setProperties so the map keeps the old values, not the new
        // ones.
        storeProperties(properties, props);

        ObjectLogicFactory.getViewLogic().setProperties(table, props, true);


        Hashtable styleProps = new Hashtable(0);
        try {
            // If the style sheet cannot be read, the error is traced and the style step goes on
            // with an empty map, so the format itself still applies.
            styleProps = getStyleProps(
                    ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table),
                    table,
                    info.getStyle(),
                    info.isStyleInherit(),
                    false
            );
        } catch (JCSSException e) {
            JRLog.trace(6, e);
        }
        storeProperties(properties, styleProps);

        ObjectLogicFactory.getViewLogic().setProperties(table, styleProps, true);


        // Appended last, at index 4, after the three snapshot entries.
        args.add(properties);
    }

    /**
     * Records a property's current unit string under the position of the object that owns it. It
     * must run before the property changes, so restoreProperties can put the old value back.
     */
    private void storeProperty(Hashtable properties, JetProperty property) {
        JetObject obj = property.getParent();
        Hashtable objProperties = (Hashtable) properties.get(obj);
        if (objProperties == null) {
            objProperties = new Hashtable(0);
            properties.put(checkPos(rootGroup, (JetRptObject) obj), objProperties);
        }

        objProperties.put(property, property.toUnitString());
    }

    /**
     * Records every JetProperty key of props; only the keys are read, not the new values.
     */
    private void storeProperties(Hashtable storeResult, Hashtable props) {
        Enumeration enums = props.keys();
        while (enums.hasMoreElements()) {
            storeProperty(storeResult, (JetProperty) enums.nextElement());
        }
    }

    /**
     * For each stored position, the map of properties and old strings is handed to the view
     * logic's setProperties for the table.
     */
    private void restoreProperties(Hashtable oldValues) {
        Enumeration enums = oldValues.keys();
        while (enums.hasMoreElements()) {
            int[] pos = (int[]) enums.nextElement();

            Hashtable props = (Hashtable) oldValues.get(pos);
            JetObject obj = null;
            if (rootGroup != null) {
                obj = getObjAtPos(rootGroup, pos);

                Enumeration em = props.keys();
                while (em.hasMoreElements()) {
                    String name = ((JetProperty) em.nextElement()).getName();
                    obj.nameToProperty(name);
                }
            }
            ObjectLogicFactory.getViewLogic().setProperties(table, props, true);
        }
    }

    /**
     * Rebuilds the table and removes the cache at [4] and the snapshot at [3], [2] and [1],
     * highest index first so each removal leaves the lower indices in place.
     */
    private void undoFormat() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));
        args.remove(1 + 3);
        args.remove(1 + 2);
        args.remove(1 + 1);
        args.remove(1);
    }

    private void doHideColumn() {
        ObjectLogicFactory.getTableLogic().hideColumn(table, ((Integer) args.get(0)).intValue());
    }

    /**
     * Only a column that was visible before the hide is shown again.
     */
    private void undoHideColumn() {
        boolean oldStatus = ((Boolean) args.get(1)).booleanValue();

        if (oldStatus == false) {
            ObjectLogicFactory.getTableLogic().showColumn(table, ((Integer) args.get(0)).intValue());
        }
    }

    private void doHideColumns() {
        ObjectLogicFactory.getTableLogic().hideColumns(table, (int[]) args.get(0));
    }

    /**
     * Shows every column in the array.
     */
    private void undoHideColumns() {
        ObjectLogicFactory.getTableLogic().showColumns(table, (int[]) args.get(0));
    }

    /**
     * A width of zero or less becomes the table's default width; direction 99 or 97 puts the new
     * column before the reference.
     */
    private void doInsertColumn() {
        TableColumnParamsInfo info = (TableColumnParamsInfo) args.get(0);

        int clmWidth = info.getColumnwidth();
        if (clmWidth <= 0) {
            clmWidth = table.getDefaultColumnWidth();
        }

        boolean before = (info.getDirection() == 99 ||
                info.getDirection() == 97) ? true : false;
        cloneColumn(info.getRefColumnIndex(), before, clmWidth, info.getColumnType());
    }

    /**
     * Inserts an empty column of the given type, then styles its cells. A refColumnIndex of -1
     * makes the new column the last one.
     */
    private void cloneColumn(int refColumnIndex, boolean before, int clmWidth, int columnType) {
        if (clmWidth > 0) {
            ObjectLogicFactory.getTableLogic().insertColumn(table, refColumnIndex, before, clmWidth, columnType, null, false);
        } else {
            ObjectLogicFactory.getTableLogic().insertColumn(table, refColumnIndex, before, table.getDefaultColumnWidth(), columnType, null, false);
        }

        // For example, reference 2 after gives index 3; reference -1 in a table that now has 5
        // columns gives 4.
        int editedIndex = before ? refColumnIndex : refColumnIndex + 1;
        if (refColumnIndex == -1) {
            editedIndex = table.getColumNum() - 1;
        }
        JetRptTableColumn column = table.getTableColumn(editedIndex);

        // Only cells spanning a single column are styled; merged cells reaching into neighbour
        // columns keep their style.
        Vector cells = table.getTableCells(column);
        for (int i = cells.size() - 1; i >= 0; i--) {
            JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
            if (cell.getColNum() != 1) {
                cells.remove(i);
            }
        }

        applyTableStyle(cells);
    }

    /**
     * Finds the inserted column with the same index rule as cloneColumn and removes it; with a
     * reference of -1 that is the current last column.
     */
    private void undoInsertColumn() {
        TableColumnParamsInfo info = (TableColumnParamsInfo) args.get(0);

        boolean before = (info.getDirection() == 99
                || info.getDirection() == 97) ? true : false;

        int editIndex = before ? info.getRefColumnIndex() : info.getRefColumnIndex() + 1;

        if (info.getRefColumnIndex() == -1) {
            editIndex = table.getColumNum() - 1;
        }

        removeInsertedColumn(editIndex);
    }

    private void removeInsertedColumn(int editIndex) {
        ObjectLogicFactory.getTableLogic().removeColumn(table, editIndex);
    }

    /**
     * Uses the same width default and direction rule as doInsertColumn, then fills the new column
     * through insertColumnWithFields.
     */
    private void doInsertColumnWithData() {
        TableColumnParamsInfo info = (TableColumnParamsInfo) args.get(0);

        int clmWidth = info.getColumnwidth();
        if (clmWidth <= 0) {
            clmWidth = table.getDefaultColumnWidth();
        }

        boolean before = (info.getDirection() == 99
                || info.getDirection() == 97) ? true : false;

        insertColumnWithFields(info.getRefColumnIndex(), before, clmWidth, (JetObject) info.getField(), (JetObject) info.getLabel(),
                info.getColumnType(), info.getGcGroup());
    }

    /**
     * Inserts a column and puts field and label into its cells, choosing the cells by column type.
     * Any field that is neither a database nor a parameter field forces type 3. A database field
     * supplies its business-view column name, or its plain column name when that is blank, as the
     * group the column follows; a parameter field supplies its parameter name.
     */
    private void insertColumnWithFields(int refColumnIndex, boolean before, int clmWidth, JetObject field, JetObject label, int columnType, JetRptTableGroup grp) {
        int type = columnType;
        String gcGroup = "";
        if (field instanceof JetRptDBField) {
            gcGroup = ((JetRptDBField) field).blColumnName.get();

            if (gcGroup == null || gcGroup.trim().length() == 0) {
                gcGroup = ((JetRptDBField) field).columnName.get();
            }
        } else if (field instanceof JetRptParameterField) {
            gcGroup = ((JetRptParameterField) field).param.get();
        } else {
            type = 3;
        }

        // Type 0 passes the group object to insertColumn; every other type passes the group name
        // found above.
        Object param = gcGroup;
        if (type == 0) {
            param = grp;
        }

        if (clmWidth > 0) {
            ObjectLogicFactory.getTableLogic().insertColumn(table, refColumnIndex, before, clmWidth, type, param, false);
        } else {
            ObjectLogicFactory.getTableLogic().insertColumn(table, refColumnIndex, before, table.getDefaultColumnWidth(), type, param, false);
        }

        // Same index rule as cloneColumn: reference 4 before gives 4, after gives 5, -1 gives the
        // last column.
        int editIndex = before ? refColumnIndex : refColumnIndex + 1;
        if (refColumnIndex == -1) {
            editIndex = table.getColumNum() - 1;
        }

        Hashtable oldTable = new Hashtable();
        Vector affectedCells = new Vector();

        // Type 1 fills the table header and detail and reveals a hidden detail row; type 2 places
        // the field in group rows; type 3 fills header and detail and leaves visibility alone.
        switch (type) {
            case 0:
                break;
            case 1:
                affectedCells.addAll(addHeaderAndDetailFields(editIndex, field, label, true, oldTable));
                break;
            case 2:
                affectedCells.addAll(addFieldsToColumn(editIndex, field, label, oldTable, true));
                break;
            case 3:
                affectedCells.addAll(addHeaderAndDetailFields(editIndex, field, label, false, oldTable));
                break;
            // Any other type made no column above (insertColumn gives null), so nothing is cached.
            default:
                return;
        }

        // The cache of old cell heights and visibility goes to args[1], the positions of the added
        // fields to args[2]; undoInsertColumnWithData reads both.
        args.add(oldTable);
        Vector objPos = new Vector();
        for (int i = 0; i < affectedCells.size(); i++) {
            objPos.add(checkPos(rootGroup, (JetRptObject) affectedCells.elementAt(i)));
        }
        args.add(objPos);

        // The whole new column is styled, including cells that span more than one column.
        Vector cells = ObjectLogicFactory.getTableLogic().getTableCells(table.getTableColumn(editIndex));
        applyTableStyle(cells);
    }

    /**
     * Chooses where a field goes. A database field with a business-view name goes into the group
     * rows at every level. One without it is looked up in the data set: a summary goes into the
     * group it summarizes, a formula of type 103 into the group its group-by names, any other
     * formula nowhere. Any other resource, and every non-database field, goes into header and
     * detail.
     */
    private Vector addFieldsToColumn(int editIndex, JetObject firstDC, JetObject label, Hashtable cache, boolean removeInvisible) {
        if (firstDC instanceof JetRptDBField) {
            String universeName = ((JetRptDBField) firstDC).columnName.get();
            String blName = ((JetRptDBField) firstDC).blColumnName.get();

            // without a business view column the field is resolved through the data set resource
            if (blName == null || blName.trim().length() == 0) {
                DataSet dataSet = ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(table);
                Object resource = dataSet.getResourceByName(universeName);

                if (resource instanceof JetUSummary) {
                    JetUSummary summaryRes = (JetUSummary) resource;

                    // The summary's group-by field and special function pick the group; the
                    // dynamic-summary flag makes the group-by be read as a level number.
                    return addFieldsToGroups(editIndex, firstDC, label, summaryRes.getGroupByFld(), summaryRes.getSpecFunc(),
                            cache, ReportTools.isUseDynamicSummary(summaryRes), removeInvisible);
                } else if (resource instanceof JetUFormula) {
                    if (ReportTools.getFormulaType(dataSet.getCurrentUniverse(),
                            dataSet.getDataSourceName(), (JetUFormula) resource) == 103) {
                        Object[] columnInfo = resolveFormulaGroup((JetUFormula) resource);
                        if (columnInfo == null) {
                            return new Vector();
                        }

                        String fieldExp = (String) columnInfo[0];
                        boolean isGroupByConstant = (Boolean) columnInfo[1];

                        if (fieldExp == null) {
                            return new Vector();
                        }

                        return addFieldsToGroups(editIndex, firstDC, label, fieldExp, null, cache, isGroupByConstant, removeInvisible);
                    } else {
                        // A formula of any other type adds nothing, so the result is empty.
                        return new Vector();
                    }
                }

                return addHeaderAndDetailFields(editIndex, firstDC, label, false, cache);
            } else {
                // A null container name means every group level on the path gets the field.
                return addFieldsToGroups(editIndex, firstDC, label, null, null, cache, false, removeInvisible);
            }
        }

        return addHeaderAndDetailFields(editIndex, firstDC, label, false, cache);
    }

    // Returns {innermost group name or group level, whether it is a level}, or null if a group-by entry is not a table group.
    private Object[] resolveFormulaGroup(JetUFormula formulaResource) {
        Object[] result = new Object[2];

        Vector grpBy = formulaResource.getGroupByVector();

        Vector rptGrps = table.getGroupPanels();
        Vector blNames = new Vector();
        for (Iterator iter = rptGrps.iterator(); iter.hasNext();) {
            JetRptGroupPanel panel = (JetRptGroupPanel) iter.next();
            blNames.add(panel.groupBy.get().toUpperCase());
        }

        boolean right = true;
        String innerMinName = null;
        int index = -1;

        boolean isConstantExist = false;
        int constantName = 0;
        // Each group-by entry is either a number (a level) or a group name. For example, with
        // group panels [REGION, CITY], ["REGION", "CITY"] gives {"CITY", false}, ["-2"] gives
        // {"-2", true} and ["3"] gives {"0", true}, since the smallest number starts at 0.
        for (int i = 0; i < grpBy.size(); i++) {
            String gp = (String) grpBy.get(i);

            try {
                int constant = Integer.parseInt(gp);

                if (!isConstantExist) {
                    isConstantExist = true;
                }

                if (constant < constantName) {
                    constantName = constant;
                }
            } catch (NumberFormatException e) {
                // Names count only if they are in the group-by list, which is upper-cased while gp
                // is not. Once a name is missing, right stays false and the method returns null.
                if (right && blNames.contains(gp)) {
                    int location = blNames.indexOf(gp);
                    if (location > index) {
                        innerMinName = gp;
                        index = location;
                    }
                } else {
                    right = false;
                }
            }
        }

        if (isConstantExist) {
            if (!right) {
                return null;
            }

            result[0] = String.valueOf(constantName);
            result[1] = true;
        } else {
            if (!right) {
                return null;
            }

            result[0] = innerMinName;
            result[1] = false;
        }

        return result;
    }

    /**
     * Puts the label in the table header cell of column editIndex, then adds the field to the
     * group rows chosen by containerName. A group name picks the first group on the path with that
     * name and range description; a level number picks that level and every deeper one; null picks
     * every level. Each placed field's cell value is collected for undo.
     */
    private Vector addFieldsToGroups(int editIndex, JetObject firstDC, JetObject label, String containerName, String displayBy,
                               Hashtable cache, boolean isGroupByConstant, boolean removeInvisible) {
        Vector undoResult = new Vector();

        int y = table.getRowNum();
        int x = editIndex;

        int tableHeaderRowIndex = -1;
        JetRptTableRowObject tableRow = table.getTableRowObj(0);
        // Finds the first table header row; without one, the label is skipped.
        for (int i = 0; i < y; i++) {
            if (tableRow instanceof JetRptTableHeader) {
                tableHeaderRowIndex = i;
                break;
            } else {
                tableRow = table.getTableRowObj(i + 1);
            }
        }

        if (label != null && tableHeaderRowIndex != -1) {
            JetObject obj = addFieldToCell(tableHeaderRowIndex, x, label, cache, false);
            if (obj != null) {
                undoResult.add(obj);
            }
        }

        // A null field means only the label is placed.
        if (firstDC == null) {
            return undoResult;
        }

        Vector templates = table.getAllRows();
        Vector parentTo = new Vector();
        parentTo.add(table);

        if (containerName != null) {
            boolean parentToKey = false;
            if (isGroupByConstant == false) {
                // an empty container name means the table itself
                parentToKey = containerName.trim().length() == 0;
                // The search goes down one chain: at each level it takes the first group (or the
                // table) in the child list, either uses it or sets i to -1 to restart on that
                // object's children. Non-group children are passed over.
                for (int i = 0; i < parentTo.size(); i++) {
                    Object parent = parentTo.elementAt(i);
                    if (parent instanceof JetRptTableGroup) {
                        if (!parentToKey && isSameName(containerName, ((JetRptTableGroup) parent).groupBy.get())
                                && isSameName(displayBy, getRangeDescription((JetRptTableGroup) parent))) {
                            Vector undo = addFieldToRows((JetRptObject) parent, x, firstDC, templates, cache, removeInvisible);
                            if (undo != null) {
                                undoResult.addAll(undo);
                            }

                            break;
                        } else {
                            parentTo = ((JetRptObject) parent).getChildren();
                            i = -1;
                            continue;
                        }
                    } else if (parent instanceof JetRptNewTable) {
                        if (parentToKey) {
                            Vector undo = addFieldToRows((JetRptObject) parent, x, firstDC, templates, cache, removeInvisible);
                            if (undo != null) {
                                undoResult.addAll(undo);
                            }

                            break;
                        } else {
                            parentTo = ((JetRptObject) parent).getChildren();
                            i = -1;
                            continue;
                        }
                    }
                }
            } else {
                // Levels are counted from 0 at the table. For example, "-1" skips the table and
                // adds the field to the first group and every deeper one, while "0" adds it
                // everywhere on the path. A positive number adds nothing.
                int level = Integer.parseInt(containerName);
                int dupLevel = 0;
                // the group level is given as a non-positive number
                if (level <= 0) {
                    level = -level;

                    for (int k = 0; k < parentTo.size(); k++) {
                        Object parent = parentTo.elementAt(k);
                        if (parent instanceof JetRptTableGroup || parent instanceof JetRptNewTable) {
                            if (dupLevel >= level) {
                                // A copy is made before the field is placed, so each level gets
                                // its own object: the given field goes into the first chosen level
                                // and copies into the ones below.
                                JetObject dupDC = firstDC.deepDupWithName();

                                Vector undo = addFieldToRows((JetRptObject) parent, x, firstDC, templates, cache, removeInvisible);
                                if (undo != null) {
                                    undoResult.addAll(undo);
                                }

                                firstDC = dupDC;
                            }
                            parentTo = ((JetRptObject) parent).getChildren();
                            k = -1;
                            dupLevel++;
                        }
                    }
                }
            }
        } else {
            // Every table and group on the chain gets the field, with a fresh copy for each level
            // after the first.
            for (int i = 0; i < parentTo.size(); i++) {
                Object parent = parentTo.elementAt(i);
                if (parent instanceof JetRptTableGroup || parent instanceof JetRptNewTable) {
                    JetObject dupDC = firstDC.deepDupWithName();

                    Vector undo = addFieldToRows((JetRptObject) parent, x, firstDC, templates, cache, removeInvisible);
                    if (undo != null) {
                        undoResult.addAll(undo);
                    }

                    parentTo = ((JetRptObject) parent).getChildren();
                    i = -1;

                    firstDC = dupDC;
                }
            }
        }

        return undoResult;
    }

    /**
     * Two blank or null names count as equal. Otherwise the names must both be non-null and equal
     * ignoring case, so a group with no range description matches only a blank displayBy.
     */
    private boolean isSameName(String formula1, String formula2) {
        if ((formula1 == null || formula1.trim().length() == 0) &&
                (formula2 == null || formula2.trim().length() == 0)) {
            return true;
        }

        return (formula1 != null && formula2 != null) ? formula1.equalsIgnoreCase(formula2) : false;
    }

    /**
     * Gives the short description of a range grouping, or null when the group has no GroupByRange
     * special function.
     */
    private String getRangeDescription(JetRptTableGroup g) {
        SpecialFunction func = g.getSpecialFunction();

        if (func != null && func instanceof GroupByRange) {
            return ((GroupByRange) func).getSimpleDescription();
        }

        return null;
    }

    /**
     * Puts copies of the field into the rows of a table or group that show its totals, at column
     * x. It returns null for any other container.
     */
    private Vector addFieldToRows(JetRptObject con, int x, JetObject firstField, Vector rows, Hashtable cache, boolean removeInvisible) {
        if (!(con instanceof JetRptNewTable) && !(con instanceof JetRptTableGroup)) {
            return null;
        }

        Vector cols = con.getChildren();
        Vector headerOrFooter = new Vector();
        Vector rptHeoF = new Vector();
        Vector hiddenOnes = new Vector();

        // Children are read from last to first. Table footers and visible group footers come
        // first; visible group headers and hidden group footers are kept as fallbacks.
        for (int i = cols.size() - 1; i >= 0; i--) {
            Object row = cols.elementAt(i);
            // Get footers
            if (row instanceof JetRptTableFooter) {
                headerOrFooter.add((JetRptTableRowObject) row);
            } else if (row instanceof JetRptTableGroupFooter) {
                if (!((JetRptTableRowObject) row).invisible.get()) {
                    headerOrFooter.add((JetRptTableRowObject) row);
                } else {
                    hiddenOnes.add((JetRptTableRowObject) row);
                }
            } else if (row instanceof JetRptTableGroupHeader &&
                    ((JetRptTableRowObject) row).invisible.get() == false) {
                rptHeoF.add((JetRptTableRowObject) row);
            }
        }

        // Fallback order: visible group headers, then hidden group footers. If none exists,
        // nothing is added.
        if (headerOrFooter.size() == 0) {
            if (rptHeoF.size() != 0) {
                headerOrFooter = rptHeoF;
            } else {
                headerOrFooter = hiddenOnes;
            }
        }

        Vector undo = new Vector();

        if (headerOrFooter.size() > 0) {
            for (int i = 0; i < headerOrFooter.size(); i++) {
                JetRptTableRowObject refRow = (JetRptTableRowObject) headerOrFooter.elementAt(i);

                JetObject newField = firstField.deepDupWithName();

                // rows is the table-wide row list, so indexOf turns the row object into the row
                // number that getTableCell expects.
                undo.add(addFieldToCell(rows.indexOf(refRow), x, firstField, cache, removeInvisible));

                firstField = newField;
            }
        }

        return undo;
    }

    /**
     * Adds a report object to the cell at row y, column x and returns the object. When
     * removeInvisible is set, it first positions the object: in a cell spanning several columns it
     * is placed at the end of the visible width up to column x; in a single-column cell that
     * already holds objects its position is set to 1. Non-template objects are returned without
     * being added.
     */
    private JetObject addFieldToCell(int y, int x, JetObject display, Hashtable cache, boolean removeInvisible) {
        JetRptTableCell refCell = ObjectLogicFactory.getTableLogic().getTableCell(table, y, x);

        if (display instanceof JRObjectTemplate) {
            if (removeInvisible) {
                if (refCell.getColNum() > 1) {
                    // For example, visible columns 0 and 1 of widths 100 and 80 with x = 1 give
                    // 180; a field 60 wide is placed at 120, and a negative result is clamped to
                    // 0.
                    int sum = 0;
                    for (int i = 0; i <= x; i++) {
                        JetRptTableColumn clm = table.getTableColumn(i);

                        if (clm.isInvisible() == false) {
                            sum += clm.getWidth().getUnit();
                        }
                    }
                    int shouldBeHeight = 0;

                    if (table.horizontal.get() == true) {
                        shouldBeHeight = ((JRObjectTemplate) display).height.getUnit();
                    } else {
                        shouldBeHeight = ((JRObjectTemplate) display).width.getUnit();
                    }
                    shouldBeHeight = sum - shouldBeHeight;
                    if (shouldBeHeight < 0) {
                        shouldBeHeight = 0;
                    }

                    if (table.horizontal.get() == true) {
                        ((JRObjectTemplate) display).y.setUnitValue(shouldBeHeight);
                    } else {
                        ((JRObjectTemplate) display).x.setUnitValue(shouldBeHeight);
                    }
                } else {
                    Vector objs = ObjectLogicFactory.getTableLogic().getObjectTemplate(refCell);
                    if (objs.size() > 0) {
                        ((JRObjectTemplate) display).position.set(Integer.valueOf(1));
                    }
                }
            }

            ObjectLogicFactory.getTableLogic().addField(refCell, (JRObjectTemplate) display);

            // The field's extent along the cell height is its height, or its width for a
            // horizontal table.
            int currentHeight = ((JRObjectTemplate) display).height.getUnit();

            if (table.horizontal.get() == true) {
                currentHeight = ((JRObjectTemplate) display).width.getUnit();
            }
            // When the field is larger than the cell, the cell's old height is cached before the
            // table logic may grow it, so undo can shrink it back.
            if (currentHeight > refCell.height.getUnit()) {
                storeProperty(cache, refCell.height);
            }
        }

        return display;
    }


    /**
     * Puts the label into the last table header row before the first detail row, and the field
     * into that detail row, both at column editIndex. With removeInvisible set, a hidden detail
     * row is made visible and its old state cached. Returns the objects placed, without
     * duplicates.
     */
    private Vector addHeaderAndDetailFields(int editIndex, JetObject row, JetObject clm1, boolean removeInvisible, Hashtable cache) {
        Vector undo = new Vector();

        int y = table.getRowNum();
        int x = editIndex;

        JetRptTableRowObject tableRow = table.getTableRowObj(0);
        int tableHeaderRowIndex = -1;
        int detailRowIndex = -1;
        // The scan stops at the first detail row, so tableRow ends on the detail row when one
        // exists.
        for (int i = 0; i < y; i++) {
            if (tableRow instanceof JetRptTableHeader) {
                tableHeaderRowIndex = i;
            } else if (tableRow instanceof JetRptTableDetail) {
                detailRowIndex = i;
                break;
            }
            tableRow = table.getTableRowObj(i + 1);
        }

        if (clm1 != null && tableHeaderRowIndex != -1) {
            JetObject obj = addFieldToCell(tableHeaderRowIndex, x, clm1, cache, false);
            if (obj != null && !undo.contains(obj)) {
                undo.add(obj);
            }
        }

        if (row != null && detailRowIndex != -1) {
            JetObject obj = addFieldToCell(detailRowIndex, x, row, cache, false);
            if (obj != null && !undo.contains(obj)) {
                undo.add(obj);
            }
        }

        // The old invisible value is cached before the change so the undo can hide the row again.
        if (removeInvisible && tableRow.invisible.get() == true) {
            storeProperty(cache, tableRow.invisible);

            tableRow.invisible.set(false);
            ObjectLogicFactory.getViewLogic().setProperty(tableRow, tableRow.invisible);
        }

        return undo;
    }

    /**
     * Styles the given objects. An inheriting table uses its parent's style list; otherwise the
     * style list taken in begin is used, unless the style sheet name is blank or the literal
     * None*.css, in which case nothing changes.
     */
    private void applyTableStyle(Vector cells) {
        String css = ObjectLogicFactory.getViewLogic().getCSSFileName(table);

        if (ObjectLogicFactory.getViewLogic().isStyleInherit(table)) {
            Vector parentStyle = ObjectLogicFactory.getViewLogic().getStyleNameList((JetRptObject) table.getParent());

            for (int i = 0; i < cells.size(); i++) {
                ObjectLogicFactory.getViewLogic().applyStyle(cells.elementAt(i), parentStyle, true);
            }
        } else if (css == null ||
                css.trim().length() == 0 ||
                css.equals("None*.css")) {

        } else {
            for (int i = 0; i < cells.size(); i++) {
                ObjectLogicFactory.getViewLogic().applyStyle(cells.elementAt(i), styleList, true);
            }
        }
    }

    private void resetRowHeight(JetRptTableRowObject row, int beforeHeight, Hashtable cache) {
        int beforeTableHeight = beforeHeight - row.height.getUnit();

        Vector cells = row.getChildren();
        for (int i = 0; i < cells.size(); i++) {
            Object cell = cells.elementAt(i);
            if (cell instanceof JetRptTableCell) {
                storeProperty(cache, ((JetRptTableCell) cell).height);
                ((JetRptTableCell) cell).height.setUnitValue(beforeHeight);
            }
        }

        storeProperty(cache, row.height);
        storeProperty(cache, table.height);

        setPropertyValue(row.height, String.valueOf(beforeHeight));
        setPropertyValue(table.height, String.valueOf(table.height.getUnit() + beforeTableHeight));
    }

    private void setPropertyValue(JetProperty property, String unitValue) {
        property.setUnitValue(unitValue);
        ObjectLogicFactory.getViewLogic().setProperty((JetRptObject) property.getParent(), property);
    }

    /**
     * Puts cached old property values back.
     */
    private void restoreCachedProperties(Hashtable cache) {
        restoreProperties(cache);
    }

    /**
     * Undoes an insert with data: cached heights and visibility come back first, then the placed
     * fields are removed, then the column itself, and finally the entries at [2] and [1] are
     * dropped so a redo can append them again.
     */
    private void undoInsertColumnWithData() {
        restoreCachedProperties((Hashtable) args.get(1));
        Vector pos = (Vector) args.get(2);
        // The fields are removed in reverse order of insertion. A field wrapped in a paragraph
        // replace element has its wrapper removed as well, after the field: a named field can
        // only leave a wrapper that is still in the report.
        for (int i = pos.size() - 1; i >= 0; i--) {
            int[] curPos = (int[]) pos.get(i);
            JetObject column = getObjAtPos(rootGroup, curPos);
            JetObject wrapper = (JetObject) column.getParent();
            ObjectLogicFactory.getBasicComponentLogic().remove(column);
            if (wrapper instanceof JetRptParaReplaceElement) {
                ObjectLogicFactory.getBasicComponentLogic().remove(wrapper);
            }
        }

        // Removing the column last uses the same index rule that placed it.
        undoInsertColumn();

        args.remove(2);
        args.remove(1);
    }

    /**
     * The snapshot goes to args[2] to [4] before anything changes.
     */
    private void doInsertGroup() {
        backupTable();

        TableGroupParamsInfo info = (TableGroupParamsInfo) args.get(0);

        JetRptObject reference = null;
        // args[1] is null when no reference group was given, and then the group goes directly on
        // the table.
        if (args.size() > 1) {
            reference = args.get(1) == null ? null : (JetRptObject) getObjAtPos(rootGroup, (int[]) args.get(1));
        }


        boolean before = (info.getDirection() == 99 ||
                info.getDirection() == 97) ? true : false;

        boolean beforeGp = (info.getGcRefLocDirection() == 99 ||
                info.getGcRefLocDirection() == 97) ? true : false;


        JetRptTableGroup group = null;

        // Only an insert relative to a reference group uses the before flag; both forms take the
        // group-column placement flag.
        if (reference != null) {
            group = ObjectLogicFactory.getTableLogic().insertGroup((JetRptTableGroup) reference, info.getByName(),
                    info.getBlName(), before, info.isCreateGC(), info.getGcRefLocation(), beforeGp, info.getGpNameLocation(),
                    info.getGcTitleName());

        } else {
            group = ObjectLogicFactory.getTableLogic().insertGroup(table, info.getByName(),
                    info.getBlName(), info.isCreateGC(), info.getGcRefLocation(), beforeGp, info.getGpNameLocation(),
                    info.getGcTitleName());
        }

        // In the studio environment the table logic does further processing on the new group.
        if (info.isStudioEnv()) {
            ObjectLogicFactory.getTableLogic().processStudioTableGroup(table, group);
        }

        JetRptNewTable parent = ObjectLogicFactory.getTableLogic().getTable(group);
        if (parent != null) {
            Hashtable props = ObjectLogicFactory.getTableLogic().getIndentSize(parent, info.getIndentSize());

            storeProperties(new Hashtable(0), props);

            ObjectLogicFactory.getViewLogic().setProperties(table, props, true);
        }

        Vector children = group.getChildren() == null ? new Vector() : group.getChildren();
        Vector footerAndHeaders = new Vector(0);
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptTableGroupHeader || child instanceof JetRptTableGroupFooter) {
                footerAndHeaders.add(child);
            }
        }

        // Cells of the new group's group columns are added to the headers and footers, skipping
        // ones already listed, so each object is styled once.
        Vector cols = parent.getTableGroupColumns(group);
        Vector cellsOfGC = new Vector();

        for (int i = 0; i < cols.size(); i++) {
            JetRptTableGroupColumn temp = (JetRptTableGroupColumn) cols.get(i);

            Vector cells = parent.getTableCells(temp);
            for (int j = 0; j < cells.size(); j++) {
                Object cell = cells.elementAt(j);
                if (!footerAndHeaders.contains(cell)) {
                    footerAndHeaders.add(cell);
                }
            }
        }

        applyTableStyle(footerAndHeaders);
    }

    /**
     * Rebuilds from the snapshot at [2] to [4] and drops those three entries.
     */
    private void undoInsertGroup() {
        restoreTable((JetRptNewTable) args.get(2), (Hashtable) args.get(3), (Hashtable) args.get(4));

        removeLastArgs(3);
    }

    /**
     * Inserts a row relative to rowCon and styles the new row's table row object.
     */
    private void doInsertRow() {
        ObjectLogicFactory.getTableLogic().insertRow(table, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(),
                ((Boolean) args.get(2)).booleanValue());

        // For example, rowCon 2 with before gives row 2; without before it gives row 3.
        int index = ((Boolean) args.get(2)).booleanValue() ? ((Integer) args.get(0)).intValue() : ((Integer) args.get(0)).intValue() + 1;

        Vector cells = new Vector(0);
        cells.add(ObjectLogicFactory.getTableLogic().getTableRow(table, index));

        applyTableStyle(cells);
    }

    /**
     * Removes the row at the index doInsertRow placed it at.
     */
    private void undoInsertRow() {
        ObjectLogicFactory.getTableLogic().removeRow(table, ((Boolean) args.get(2)).booleanValue() ?
                ((Integer) args.get(0)).intValue() : ((Integer) args.get(0)).intValue() + 1);
    }

    /**
     * Inserts an inline panel next to the reference panel with the table's default row height,
     * then styles the panel and the cells of the column it refers to.
     */
    private void doInsertInlinePanel() {
        Object refflatpanelObj = getObjAtPos(rootGroup, (int[]) args.get(0));
        JetRptTableRowObject flatpanel = ObjectLogicFactory.getTableLogic().insertInlinePanelRefCol(table, (JetContainable) refflatpanelObj,
                ((Integer) args.get(1)).intValue(), ((Integer) args.get(2)).intValue(),
                ((Boolean) args.get(3)).booleanValue(), table.getDefaultRowHeight());

        Vector undo = new Vector(0);

        undo.addAll(getRefColumnCells(flatpanel));
        undo.add(flatpanel);

        applyTableStyle(undo);
    }

    /**
     * Returns the cells of an inline panel's reference column, leaving out the panel's own cells.
     * A panel that is not inline gives an empty Vector.
     */
    private Vector getRefColumnCells(JetRptTableRowObject flatpanel) {
        if (flatpanel.isInline() == false) {
            return new Vector();
        }

        int refColumn = flatpanel.getRefXIndex();
        Vector cells = ObjectLogicFactory.getTableLogic().getTableCells(table.getTableColumn(refColumn));

        Vector invisbleCells = ObjectLogicFactory.getTableLogic().getTableCells(flatpanel);
        for (int i = cells.size() - 1; i >= 0; i--) {
            if (invisbleCells.contains(cells.elementAt(i))) {
                cells.remove(i);
            }
        }

        return cells;
    }

    /**
     * Finds the inserted panel with table.getColumn at rowCon or rowCon + 1, per the before flag.
     * If that is not a row object, it only writes a trace.
     */
    private void undoInsertInlinePanel() {
        JetRptObject refObj = table.getColumn(((Boolean) args.get(3)).booleanValue()
                ? ((Integer) args.get(1)).intValue()
                : ((Integer) args.get(1)).intValue() + 1);

        if (refObj instanceof JetRptTableRowObject) {
            ObjectLogicFactory.getTableLogic().removeInlinePanel((JetRptTableRowObject) refObj);
        } else {
            JRLog.trace(6, "undoInsertInlineRow error.");
        }
    }

    /**
     * Cells are found again from the stored coordinates, passing y as the row and x as the column,
     * before the snapshot is taken.
     */
    private void doMergeCells() {
        Vector cellCoordList = (Vector) args.get(0);
        Vector selectedCells = new Vector(cellCoordList.size());

        Object cellInfo = null;
        for (int i = 0; i < cellCoordList.size(); i++) {
            int coord[] = (int[]) cellCoordList.get(i);
            selectedCells.add(ObjectLogicFactory.getTableLogic().getTableCell(table, coord[1], coord[0]));
        }

        backupTable();

        ObjectLogicFactory.getTableLogic().merge(selectedCells);
    }

    /**
     * Rebuilds the unmerged table and drops [3], [2] and [1].
     */
    private void undoMergeCells() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));
        args.remove(1 + 2);
        args.remove(1 + 1);
        args.remove(1);
    }

    /**
     * Snapshot at [3] to [5], after the three prepared arguments.
     */
    private void doMoveColumns() {
        backupTable();

        ObjectLogicFactory.getTableLogic().moveColumns(table, (int[]) args.get(0), ((Integer) args.get(1)).intValue(),
                ((Boolean) args.get(2)).booleanValue());
    }

    private void undoMoveColumns() {
        restoreTable((JetRptNewTable) args.get(3), (Hashtable) args.get(4), (Hashtable) args.get(5));

        removeLastArgs(3);
    }

    /**
     * Moves column1 relative to column2 on the side given by the before flag.
     */
    private void doMoveColumn() {
        ObjectLogicFactory.getTableLogic().moveColumn(table, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(),
                ((Boolean) args.get(2)).booleanValue());
    }

    /**
     * Moves back by a reverse move with the opposite flag. For example, column1 5, column2 2 with
     * before moves column 3; without before it moves column 7.
     */
    private void undoMoveColumn() {
        int column2 = ((Integer) args.get(1)).intValue();
        int column1 = ((Integer) args.get(0)).intValue();
        boolean before = ((Boolean) args.get(2)).booleanValue();

        int temp = before ? column1 - column2 : column1 + column2;

        ObjectLogicFactory.getTableLogic().moveColumn(table, temp, column2, !before);
    }

    private void doPivotColumn() {
        ObjectLogicFactory.getTableLogic().pivotColumn(table, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    /**
     * Pivots again with the drag and target columns swapped.
     */
    private void undoPivotColumn() {
        ObjectLogicFactory.getTableLogic().pivotColumn(table, ((Integer) args.get(1)).intValue(), (Integer) args.get(0));
    }

    private void doPivotGroup() {
        JetRptTableGroup refGroup = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(0));
        JetRptTableGroup changedGroup = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(1));
        ObjectLogicFactory.getTableLogic().pivotGroup(refGroup, changedGroup);
    }

    /**
     * Swaps which stored position is the reference and which is the changed group.
     */
    private void undoPivotGroup() {
        JetRptTableGroup refGroup = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(1));
        JetRptTableGroup changedGroup = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(0));
        ObjectLogicFactory.getTableLogic().pivotGroup(refGroup, changedGroup);
    }

    /**
     * The snapshot goes to [3] to [5] before either group is resolved or moved.
     */
    private void doMoveGroup() {
        backupTable();
        JetRptTableGroup targetGroup = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(0));
        JetRptTableGroup refGroup = (JetRptTableGroup) getObjAtPos(rootGroup, (int[]) args.get(1));

        ObjectLogicFactory.getTableLogic().moveGroup(targetGroup, refGroup, (Boolean) args.get(2));
    }

    private void undoMoveGroup() {
        restoreTable((JetRptNewTable) args.get(3), (Hashtable) args.get(4), (Hashtable) args.get(5));

        removeLastArgs(3);
    }

    /**
     * The snapshot goes to [1] to [3] before the column is removed.
     */
    private void doRemoveColumn() {
        backupTable();
        removeColumnAt(((Integer) args.get(0)).intValue());
    }

    private void removeColumnAt(int removeIndex) {
        ObjectLogicFactory.getTableLogic().removeColumn(table, removeIndex);
    }

    private void undoRemoveColumn() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));

        args.remove(1 + 2);
        args.remove(1 + 1);
        args.remove(1);
    }

    /**
     * Snapshot at [2] to [4]. The table is read before the group is removed, so the indent sizes
     * can still be reset on it afterwards.
     */
    private void doRemoveGroup() {
        backupTable();

        int[] pos = (int[]) args.get(0);
        JetRptTableGroup group = (JetRptTableGroup) getObjAtPos(rootGroup, pos);

        JetRptNewTable parent = ObjectLogicFactory.getTableLogic().getTable(group);

        // The columnNum from prepareToRemoveGroup is used as the indent size.
        int indentSize = ((Integer) args.get(1)).intValue();

        ObjectLogicFactory.getTableLogic().removeGroup(group);

        if (parent != null) {
            Hashtable props = ObjectLogicFactory.getTableLogic().getIndentSize(parent, indentSize);
            ObjectLogicFactory.getViewLogic().setProperties(table, props, true);
        }
    }

    /**
     * Rebuilds the table and removes [4], [3] and [2], leaving the two prepared arguments.
     */
    private void undoRemoveGroup() {
        restoreTable((JetRptNewTable) args.get(2), (Hashtable) args.get(3), (Hashtable) args.get(4));
        args.remove(1 + 3);
        args.remove(1 + 2);
        args.remove(1 + 1);
    }

    /**
     * The snapshot goes to [1] to [3] before the row is removed.
     */
    private void doRemoveRow() {
        backupTable();

        ObjectLogicFactory.getTableLogic().removeRow(table, ((Integer) args.get(0)).intValue());
    }

    private void undoRemoveRow() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));
        args.remove(1 + 2);
        args.remove(1 + 1);
        args.remove(1);
    }

    /**
     * Reads args[0], the requested width, though the local is named oldValue.
     */
    private void doSetBorderWidth() {
        int oldValue = ((Integer) args.get(0)).intValue();

        ObjectLogicFactory.getTableLogic().setBorderWidth(table, oldValue);
    }

    /**
     * Sets the width saved at prepare time.
     */
    private void undoSetBorderWidth() {
        int oldValue = ((Integer) args.get(1)).intValue();

        ObjectLogicFactory.getTableLogic().setBorderWidth(table, oldValue);
    }

    /**
     * A missing flag means the width is set as a column property.
     */
    private void doSetColumnWidth() {
        boolean isColumnProperty = true;
        Object oldObj = args.get(3);
        if (oldObj != null) {
            isColumnProperty = ((Boolean) oldObj).booleanValue();
        }

        ObjectLogicFactory.getTableLogic().setColumnWidth(table, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(), isColumnProperty);
    }

    /**
     * Sets the column back to the width saved at prepare time, with the same flag.
     */
    private void undoSetColumnWidth() {
        boolean isColumnProperty = true;
        Object oldObj = args.get(3);
        if (oldObj != null) {
            isColumnProperty = ((Boolean) oldObj).booleanValue();
        }

        ObjectLogicFactory.getTableLogic().setColumnWidth(table, ((Integer) args.get(0)).intValue(), ((Integer) args.get(2)).intValue(), isColumnProperty);
    }

    /**
     * The snapshot goes to [2] to [4] before the layout flips.
     */
    private void doSetHorizontal() {
        backupTable();

        ObjectLogicFactory.getTableLogic().setHorizontal(table, ((Boolean) args.get(0)).booleanValue());
    }

    /**
     * Rebuilds the table and removes [4], [3] and [2], leaving the new and old flags.
     */
    private void undoSetHorizontal() {
        restoreTable((JetRptNewTable) args.get(2), (Hashtable) args.get(3), (Hashtable) args.get(4));
        args.remove(1 + 3);
        args.remove(1 + 2);
        args.remove(1 + 1);
    }

    /**
     * Writes saved unit strings back onto obj's properties. Ones that were driven by another
     * object get that object's name back through setChangeByObject; the rest get their value and,
     * if setView is set, a view update.
     */
    private void applyProperties(JetObject obj, Hashtable properties, Hashtable changeByObjectsMap, boolean setView) {
        if (properties == null) {
            return;
        }

        Enumeration names = properties.keys();
        int counterOfFormulaField = 0;
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();

            String unitValue = (String) properties.get(name);

            Boolean isRef = (Boolean) changeByObjectsMap.get(name);
            boolean isRefObj = isRef == null ? false : isRef.booleanValue();

            JetProperty property = obj.nameToProperty(name);

            if (isRefObj) {
                property.setChangeByObject(unitValue);
            } else {
                property.setUnitValue(unitValue);

                if (setView) {
                    ObjectLogicFactory.getViewLogic().setProperty((JetRptObject) property.getParent(), property);
                }
            }
        }
    }

    /**
     * A missing flag means the height is set as a row property.
     */
    private void doSetRowHeight() {
        boolean isRowProperty = true;
        Object oldObj = args.get(3);
        if (oldObj != null) {
            isRowProperty = ((Boolean) oldObj).booleanValue();
        }

        ObjectLogicFactory.getTableLogic().setRowHeight(table, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(), isRowProperty);
    }

    /**
     * Sets the row back to the height saved at prepare time.
     */
    private void undoSetRowHeight() {
        boolean isRowProperty = true;
        Object oldObj = args.get(3);
        if (oldObj != null) {
            isRowProperty = ((Boolean) oldObj).booleanValue();
        }

        ObjectLogicFactory.getTableLogic().setRowHeight(table, ((Integer) args.get(0)).intValue(), ((Integer) args.get(2)).intValue(), isRowProperty);
    }

    private void doShowColumn() {
        ObjectLogicFactory.getTableLogic().showColumn(table, ((Integer) args.get(0)).intValue());
    }

    /**
     * Only a column that was hidden before the show is hidden again.
     */
    private void undoShowColumn() {
        boolean oldStatus = ((Boolean) args.get(1)).booleanValue();

        if (oldStatus == true) {
            ObjectLogicFactory.getTableLogic().hideColumn(table, ((Integer) args.get(0)).intValue());
        }
    }

    private void doShowColumns() {
        ObjectLogicFactory.getTableLogic().showColumns(table, (int[]) args.get(0));
    }

    /**
     * Hides every column in the array.
     */
    private void undoShowColumns() {
        ObjectLogicFactory.getTableLogic().hideColumns(table, (int[]) args.get(0));
    }

    /**
     * The snapshot is taken first. The cell is then fetched a second time at its own row and
     * column index before it is unmerged.
     */
    private void doUnMerge() {
        backupTable();

        int[] pos = (int[]) args.get(0);
        JetRptTableCell refCell = ObjectLogicFactory.getTableLogic().getTableCell(table, pos[1], pos[0]);

        ObjectLogicFactory.getTableLogic().unMerge(ObjectLogicFactory.getTableLogic().getTableCell(table, refCell.getYIndex(), refCell.getXIndex()));
    }

    private Hashtable getCellStyleProps(JetRptTableCell cell) {
        Hashtable props = propertyMap(cell);

        Enumeration enums = props.keys();
        while (enums.hasMoreElements()) {
            String key = (String) enums.nextElement();

            if (cell.isTableCellKeyProp(key) || isDataRelative(cell.nameToProperty(key)) ||
                    key.equals(PropertyNameConstant.getNameByID(1823)) ||
                    key.equals(PropertyNameConstant.getNameByID(912)) ||
                    key.equals(PropertyNameConstant.getNameByID(639))) {
                props.remove(key);
            }
        }

        return props;
    }

    private boolean isDataRelative(JetProperty property) {
        return ObjectLogicFactory.getViewLogic().isDataRelative(property);
    }

    /**
     * Rebuilds the merged table and drops [3], [2] and [1].
     */
    private void undoUnMerge() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));
        args.remove(1 + 2);
        args.remove(1 + 1);
        args.remove(1);
    }

    /**
     * The snapshot is taken before the single-column check, so undoRemoveInlinePanel finds its
     * three entries even when nothing is removed.
     */
    private void doRemoveInlinePanel() {
        backupTable();

        if (ObjectLogicFactory.getTableLogic().getColumnNum(table) == 1) {
            return;
        }

        // The stored index is passed to table.getColumn, and the result must be a row object.
        Object refObj = table.getColumn(((Integer) args.get(0)).intValue());
        JetRptTableRowObject column = (JetRptTableRowObject) refObj;

        ObjectLogicFactory.getTableLogic().removeInlinePanel(column);
    }

    /**
     * Rebuilds the table and removes [3], [2] and [1].
     */
    private void undoRemoveInlinePanel() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));
        args.remove(1 + 2);
        args.remove(1 + 1);
        args.remove(1);
    }

    /**
     * Switches each stored panel's inline state. Panels that end up inline have their reference
     * column's cells styled, except cells belonging to the panel and cells spanning more than one
     * column.
     */
    private void doChangeInlinePanelStatus() {
        backupTable();
        Vector pos = (Vector) args.get(0);

        for (int i = 0; i < pos.size(); i++) {
            JetRptTableRowObject refpanel = (JetRptTableRowObject) getObjAtPos(rootGroup, (int[]) pos.elementAt(i));

            JetRptTableRowObject column = ObjectLogicFactory.getTableLogic().changeInlinePanelStatus(table, refpanel);
            if (column.isInline() == false) {
                continue;
            }

            int refColumn = column.getRefXIndex();
            Vector cells = ObjectLogicFactory.getTableLogic().getTableCells(table.getTableColumn(refColumn));

            Vector invisbleCells = ObjectLogicFactory.getTableLogic().getTableCells(column);
            for (int j = cells.size() - 1; j >= 0; j--) {
                if (invisbleCells.contains(cells.elementAt(j)) ||
                        ((JetRptTableCell) cells.elementAt(j)).getColNum() != 1) {
                    cells.remove(j);
                }
            }

            applyTableStyle(cells);
        }
    }

    /**
     * After the table is rebuilt, each panel at a stored position is initialised again, then [3],
     * [2] and [1] are dropped.
     */
    private void undoChangeInlinePanelStatus() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));
        Vector pos = (Vector) args.get(0);

        for (int i = 0; i < pos.size(); i++) {
            JetRptTableRowObject refpanel = (JetRptTableRowObject) getObjAtPos(rootGroup, (int[]) pos.elementAt(i));
            refpanel.afterInit();
        }
        args.remove(3);
        args.remove(2);
        args.remove(1);
    }

    /**
     * The snapshot goes to [1] to [3]; then every stored group header is changed to vertical.
     */
    private void doChangeGHToVertical() {
        backupTable();

        Vector pos = (Vector) args.get(0);

        for (int i = 0; i < pos.size(); i++) {
            JetRptTableGroupHeader header = (JetRptTableGroupHeader) getObjAtPos(rootGroup, (int[]) pos.elementAt(i));
            ObjectLogicFactory.getTableLogic().changeGHToVertical(table, header);
        }
    }

    /**
     * Rebuilds the table and drops the three snapshot entries.
     */
    private void undoChangeGHToVertical() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));

        removeLastArgs(3);
    }

    /**
     * The snapshot goes to [1] to [3]; then every stored group column is changed to horizontal.
     */
    private void doChangeGCToHorizontal() {
        backupTable();

        Vector pos = (Vector) args.get(0);

        for (int i = 0; i < pos.size(); i++) {
            JetRptTableGroupColumn gcColumn = (JetRptTableGroupColumn) getObjAtPos(rootGroup, (int[]) pos.elementAt(i));
            ObjectLogicFactory.getTableLogic().changeGCToHorizontal(table, gcColumn);
        }
    }

    /**
     * Rebuilds the table and drops the three snapshot entries.
     */
    private void undoChangeGCToHorizontal() {
        restoreTable((JetRptNewTable) args.get(1), (Hashtable) args.get(2), (Hashtable) args.get(3));

        removeLastArgs(3);
    }

    /**
     * The snapshot goes to [2] to [4] before the group column is converted.
     */
    private void doConvertGCToDC() {
        backupTable();

        JetRptTableGroupColumn gcColumn = (JetRptTableGroupColumn) getObjAtPos(rootGroup, (int[]) args.get(0));
        boolean convertOther = (Boolean) args.get(1);

        ObjectLogicFactory.getTableLogic().convertGCToDC(table, gcColumn, convertOther);
    }

    /**
     * Rebuilds the table and drops the three snapshot entries.
     */
    private void undoConvertGCToDC() {
        restoreTable((JetRptNewTable) args.get(2), (Hashtable) args.get(3), (Hashtable) args.get(4));

        removeLastArgs(3);
    }

    /**
     * The snapshot goes to [3] to [5] before the detail column is converted.
     */
    private void doConvertDCToGC() {
        backupTable();

        JetRptTableDetailColumn detailColumn = (JetRptTableDetailColumn) getObjAtPos(rootGroup, (int[]) args.get(0));
        int type = ((Integer) args.get(1)).intValue();
        boolean convertOther = ((Boolean) args.get(2)).booleanValue();

        ObjectLogicFactory.getTableLogic().convertDCToGC(table, detailColumn, type, convertOther);
    }

    /**
     * Rebuilds the table and drops the three snapshot entries.
     */
    private void undoConvertDCToGC() {
        restoreTable((JetRptNewTable) args.get(3), (Hashtable) args.get(4), (Hashtable) args.get(5));

        removeLastArgs(3);
    }

    /**
     * The snapshot goes to [2] to [4]. args[0] is passed as the column index and args[1] as the
     * field, with no label, revealing the chosen rows; the placed fields are then styled.
     */
    private void doAggregateOnDC() {
        backupTable();

        Vector undo = addFieldsToColumn(((Integer) args.get(0)).intValue(), (JetObject) args.get(1), null, new Hashtable(), true);
        Vector pos = new Vector();
        for (int i = 0; i < undo.size(); i++) {
            pos.add(checkPos(rootGroup, (JetRptObject) undo.elementAt(i)));
        }

        applyTableStyle(undo);
    }

    /**
     * Rebuilds the table and drops the three snapshot entries.
     */
    private void undoAggregateOnDC() {
        restoreTable((JetRptNewTable) args.get(2), (Hashtable) args.get(3), (Hashtable) args.get(4));
        removeLastArgs(3);
    }

    private void copyCellProperties(JetRptTableCell old, JetRptTableCell newOne) {
        old.alignment.setUnitValue(newOne.alignment.toUnitString());
        old.backColor.set(newOne.backColor.get());
        old.borderColor.set(newOne.borderColor.get());
        old.borderWidth.setUnitValue(newOne.borderWidth.getUnit());
        old.bottom.setUnitValue(newOne.bottom.toUnitString());
        old.bottomBorderColor.set(newOne.bottomBorderColor.get());
        old.bottomBorderWidth.setUnitValue(newOne.bottomBorderWidth.getUnit());
        old.bottomMargin.setUnitValue(newOne.bottomMargin.getUnit());
        old.bottomPadding.setUnitValue(newOne.bottomPadding.getUnit());

        old.columnIndex.set(newOne.columnIndex.get());
        old.display.setUnitValue(newOne.display.toUnitString());
        old.displayName.set(newOne.displayName.get());
        old.drawShadow.set(newOne.drawShadow.get());
        old.exportToCSV.set(newOne.exportToCSV.get());
        old.exportToXLS.set(newOne.exportToXLS.get());
        old.externalCSSClassValue.set(newOne.externalCSSClassValue.get());

        old.Float.setUnitValue(newOne.Float.toUnitString());

        old.invisible.set(newOne.invisible.get());

        old.left.setUnitValue(newOne.left.toUnitString());
        old.leftBorderColor.set(newOne.leftBorderColor.get());
        old.leftBorderWidth.setUnitValue(newOne.leftBorderWidth.getUnit());
        old.leftMargin.setUnitValue(newOne.leftMargin.getUnit());
        old.leftPadding.setUnitValue(newOne.leftPadding.getUnit());

        old.location.setUnitValue(newOne.location.toUnitString());

        old.objectIndex.set(newOne.objectIndex.get());

        old.position.setUnitValue(newOne.position.toUnitString());
        old.right.setUnitValue(newOne.right.toUnitString());
        old.rightBorderColor.set(newOne.rightBorderColor.get());
        old.rightBorderWidth.setUnitValue(newOne.rightBorderWidth.getUnit());
        old.rightMargin.setUnitValue(newOne.rightMargin.getUnit());
        old.rightPadding.setUnitValue(newOne.rightPadding.getUnit());

        old.rowIndex.set(newOne.rowIndex.get());
        old.rtfId.set(newOne.rtfId.get());

        old.shadowColor.set(newOne.shadowColor.get());
        old.style.setUnitValue(newOne.style.toUnitString());
        old.styleName.setUnitValue(newOne.styleName.toUnitString());
        old.suppressed.set(newOne.suppressed.get());
        old.suppressedIfNoRecords.set(newOne.suppressedIfNoRecords.get());

        old.top.setUnitValue(newOne.top.toUnitString());
        old.topBorderColor.set(newOne.topBorderColor.get());
        old.topBorderWidth.setUnitValue(newOne.topBorderWidth.getUnit());
        old.topMargin.setUnitValue(newOne.topMargin.getUnit());
        old.topPadding.setUnitValue(newOne.topPadding.getUnit());

        old.wstyleGrp.set(newOne.wstyleGrp.get());
        old.wstyleName.set(newOne.wstyleName.get());

        old.zOrder.set(newOne.zOrder.get());
    }

    // Appends a copy of the table and its property values to args so that undo can restore them.
    private void backupTable() {
        // The deep copy holds the current rows, cells and fields; undo moves its children back
        // into the live table.
        JetRptNewTable temp = (JetRptNewTable) table.deepDupWithName();

        // The table's own properties are saved as unit strings. A property driven by another
        // object saves that object's name instead and is flagged in changeByObjectsMap; null keys
        // or values are skipped.
        Hashtable dataSourcesMap = (Hashtable) table.getProperties().clone();
        Hashtable dataSourcesObj = new Hashtable();
        Hashtable changeByObjectsMap = new Hashtable();

        Enumeration names = dataSourcesMap.keys();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();

            JetProperty property = (JetProperty) dataSourcesMap.get(key);

            String value = property.toUnitString();

            if (key == null || value == null) {
                continue;
            }

            if (property.isChangeByOther()) {
                value = property.getChangeByObjectName();
            }

            dataSourcesObj.put(key, value);

            if (property.isChangeByOther()) {
                changeByObjectsMap.put(key, new Boolean(property.isChangeByOther()));
            }

        }

        // Each conditional format list in the copy is moved into temporary storage and cleared
        // from the copy.
        TreeIterater iterator = new TreeIterater(temp, true);
        JetObject obj = null;

        while ((obj = (JetObject) iterator.next()) != null) {
            if (obj instanceof jet.report.conditionalFormatting.ConditionalFormatable) {
                if (((ConditionalFormatable) obj).hasConditionalFormat()) {
                    JetRptConditionalFormatList conFormatList = ((ConditionalFormatable) obj).getConditionalFormatList();
                    ((ConditionalFormatable) obj).saveTemporaryConditionalFormatList(conFormatList);
                    ((ConditionalFormatable) obj).setConditionalFormatList(null);
                }
            }
        }


        // Appended in the order copy, values, flags, which is the order every undo method passes
        // to restoreTable.
        args.add(temp);
        args.add(dataSourcesObj);
        args.add(changeByObjectsMap);
    }

    /**
     * Puts the saved table properties back, removes every current child, moves all the snapshot's
     * children into the table and runs afterInit.
     */
    private void restoreTable(JetRptNewTable temp, Hashtable dataSourcesMap, Hashtable changeByObjectsMap) {
        boolean setView = true;
        applyProperties(table, dataSourcesMap, changeByObjectsMap, setView);

        Vector children = table.getChildren();
        int counter = children.size();
        BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();

        // Each removal shortens the list, so index 0 is always the next child; the count is taken
        // before the loop.
        for (int i = 0; i < counter; i++) {
            logic.remove((JetObject) children.get(0));
        }

        children = temp.getChildren();
        int size1 = children.size();
        // Each add takes the child out of the copy, so the next one is always first.
        for (int i = 0; i < size1; i++) {
            logic.add(table, (JetObject) children.get(0));
        }
        children = null;

        // afterInit runs once all children are back, so the table can re-initialise from them.
        table.afterInit();
    }

    /**
     * Clears rstInfo and, for some edit codes, adds one result for the table and its parent.
     * Property edits get type 3, and column moves, group pivots and group moves get type 15.
     */
    private void fillResultInfo(int actionCode) {
        rstInfo.clear();

        ActionResultInfo info = new ActionResultInfo(table);
        info.setParentcomponent((JetObject) table.getParent());

        switch (actionCode) {
            case EDIT_TABLE_HIDE_COLUMN:
            case EDIT_TABLE_MERGE_CELLS:
            case EDIT_TABLE_SET_BORDER_WIDTH:
            case EDIT_TABLE_SET_COLUMN_WIDTH:
            case EDIT_TABLE_SET_HORIZONTAL:
            case EDIT_TABLE_SET_ROW_HEIGHT:
            case EDIT_TABLE_SHOW_COLUMN:
            case EDIT_TABLE_UNMERGE:
            case EDIT_TABLE_HIDE_COLUMNS:
            case EDIT_TABLE_SHOW_COLUMNS:
                info.setActionType(3);
                break;
            case EDIT_TABLE_MOVE_COLUMN:
            case EDIT_TABLE_MOVE_COLUMNS:
                info.setActionType(15);
                break;
            case EDIT_TABLE_PIVOT_GROUP:
            case EDIT_TABLE_MOVE_GROUP:
                info.setActionType(15);
                break;
            // Any other code returns before the result is added, so rstInfo stays empty.
            default:
                return;
        }
        this.rstInfo.add(info);
    }
}
