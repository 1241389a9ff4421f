/*
 * Creates a tabular report object and runs reversible edits on it, such as adding, removing,
 * merging and splitting rows and columns, resizing, moving groups and changing borders. A caller
 * first calls one prepareTo method, which stores the target tabular and the operation code and
 * packs that operation's operands into the args list. The inherited action machinery then calls
 * doAtomicAction, which dispatches to create or edit. Undo and redo reuse the same args list. Some
 * undo methods replay an inverse call from stored operands. Others rely on snapshot, which appends
 * a deep copy and a child map to args, and restoreState, which uses that pair and then removes it.
 */
package jet.reportLogic.action;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jet.controls.JetObject;
import jet.report.tabular.JetRptColumnGroup;
import jet.report.tabular.JetRptRowGroup;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectInfo.TabularInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.IntVector;

public class TabulaAction extends AtomicAction implements Creatable, Editable,
		UndoRedoable {
	public static final int EDIT_TABULA_APPEND_COLUMN = 400;
	public static final int EDIT_TABULA_APPEND_ROW = 401;
	public static final int EDIT_TABULA_CHANGE_CELL_HEIGHT = 402;
	public static final int EDIT_TABULA_CHANGE_CELL_WIDTH = 403;
	public static final int EDIT_TABULA_CHANGE_TOTAL_HEIGHT = 404;
	public static final int EDIT_TABULA_CHANGE_TOTAL_WIDTH = 405;
	public static final int EDIT_TABULA_DELETE_COLUMN = 406;
	public static final int EDIT_TABULA_DELETE_COLUMN_GROUP = 407;
	public static final int EDIT_TABULA_DELETE_ROW = 408;
	public static final int EDIT_TABULA_DELETE_ROW_GROUP = 409;
	public static final int EDIT_TABULA_INSERT_COLUMN = 410;
	public static final int EDIT_TABULA_INSERT_ROW = 411;
	public static final int EDIT_TABULA_MERGE = 412;
	public static final int EDIT_TABULA_MOVE_COLUMN_GROUP = 413;
	public static final int EDIT_TABULA_MOVE_ROW_GROUP = 414;
	public static final int EDIT_TABULA_SET_COLUMN_GRID_WIDTH = 415;
	public static final int EDIT_TABULA_SET_ROW_GRID_HEIGHT = 416;
	public static final int EDIT_TABULA_SET_TABULA_BORDER_SPACING = 417;
	public static final int EDIT_TABULA_SET_TABULA_BORDER_WIDTH = 418;
	public static final int EDIT_TABULA_SPLIT = 419;

	private JetRptTabular tabular;
	private boolean undoable, redoable;
	private int editType;
	/**
	 * Positional operands for the prepared operation. The index of each entry is fixed by the
	 * prepareTo method that built it. Edits that take a snapshot append two more entries after
	 * those operands, and their undo methods read those entries back by index. So adding or
	 * removing an operand in a prepareTo method shifts the indices its undo must use.
	 */
	private List args;

	private static final int ACTION_NONE = 0; // none action
	private static final int ACTION_CREATE = 1; // create an object

	// prepare to Create
	public TabulaAction() {
		// Starts with action type -1, which neither doAtomicAction nor undo nor redo handles, so
		// nothing runs until a prepareTo method sets a type.
		super(-1);
	}

	/**
	 * Every prepareTo method goes through here, so each new preparation starts with both the undo
	 * and redo flags cleared.
	 */
	private void setActionType(int type) {
		actionType = type;
		redoable = undoable = false;
	}

	/**
	 * Index 0 is FALSE, which tells create to build the tabular from the column and row counts at
	 * indices 1 and 2.
	 */
	public void prepareToCreate(int columns, int rows) {
		setActionType(ACTION_CREATE);
		args = new LinkedList();
		args.add(Boolean.FALSE);
		args.add(new Integer(columns));
		args.add(new Integer(rows));
	}

	/**
	 * Index 0 is TRUE, which tells create to build the tabular from the TabularInfo at index 1.
	 */
	public void prepareToCreate(TabularInfo info) {
		setActionType(ACTION_CREATE);
		args = new LinkedList();
		args.add(Boolean.TRUE);
		args.add(info);
	}

	// prepare to Edit
	private void prepareEdit(int Type, Object obj) {
		// Type 4 is the value that doAtomicAction, undo and redo all test for to route to the edit
		// paths.
		setActionType(4);
		editType = Type;
		tabular = (JetRptTabular) obj;
	}

	public void prepareToAppendColumn(Object tabular) {
		prepareEdit(EDIT_TABULA_APPEND_COLUMN, tabular);
	}

	public void prepareToAppendRow(Object tabular) {
		prepareEdit(EDIT_TABULA_APPEND_ROW, tabular);
	}

	public void prepareToChangeCellHeight(Object tabular, int maxHeight,
			int minHeight) {
		// The default passed here for isProperLine is true, while the matching width overload
		// passes false.
		prepareToChangeCellHeight(tabular, maxHeight, minHeight, true);
	}

	public void prepareToChangeCellHeight(Object tabular, int maxHeight,
			int minHeight, boolean isProperLine) {
		prepareEdit(EDIT_TABULA_CHANGE_CELL_HEIGHT, tabular);
		// The layout is 0 for the cell index, 1 for the minimum size and 2 for the flag.
		// changeCellHeight later appends the measured delta at index 3.
		args = new LinkedList();
		args.add(new Integer(maxHeight));
		args.add(new Integer(minHeight));
		args.add(isProperLine);
	}

	public void prepareToChangeCellWidth(Object tabular, int maxWidth,
			int minWidth) {
		prepareToChangeCellWidth(tabular, maxWidth, minWidth, false);
	}

	public void prepareToChangeCellWidth(Object tabular, int maxWidth,
			int minWidth, boolean isProperLine) {
		prepareEdit(EDIT_TABULA_CHANGE_CELL_WIDTH, tabular);
		args = new LinkedList();
		args.add(new Integer(maxWidth));
		args.add(new Integer(minWidth));
		args.add(isProperLine);
	}

	public void prepareToChangeTotalHeight(Object tabular, int deltaHeight) {
		prepareEdit(EDIT_TABULA_CHANGE_TOTAL_HEIGHT, tabular);
		args = new LinkedList();
		args.add(new Integer(deltaHeight));
	}

	public void prepareToChangeTotalWidth(Object tabular, int deltaWidth) {
		prepareEdit(EDIT_TABULA_CHANGE_TOTAL_WIDTH, tabular);
		args = new LinkedList();
		args.add(new Integer(deltaWidth));
	}

	public void prepareToDeleteColumn(Object tabular, int column) {
		prepareEdit(EDIT_TABULA_DELETE_COLUMN, tabular);
		args = new LinkedList();
		args.add(new Integer(column));
	}

	public void prepareToDeleteColumnGroup(Object tabular, IntVector columns) {
		prepareEdit(EDIT_TABULA_DELETE_COLUMN_GROUP, tabular);
		args = new LinkedList();
		args.add(columns);
	}

	public void prepareToDeleteRow(Object tabular, int row) {
		prepareEdit(EDIT_TABULA_DELETE_ROW, tabular);
		args = new LinkedList();
		args.add(new Integer(row));
	}

	public void prepareToDeleteRowGroup(Object tabular, IntVector rows) {
		prepareEdit(EDIT_TABULA_DELETE_ROW_GROUP, tabular);
		args = new LinkedList();
		args.add(rows);
	}

	public void prepareToInsertColumn(Object tabular, int column, int align,
			boolean group) {
		prepareEdit(EDIT_TABULA_INSERT_COLUMN, tabular);
		args = new LinkedList();
		args.add(new Integer(column));
		// The align code is reduced to one Boolean, true only for the two values tested here.
		// Index 0 is the position and index 2 is the group flag, so snapshot's copy and child map
		// land at indices 3 and 4.
		args.add(new Boolean(align == 99
				|| align == 97));
		args.add(Boolean.valueOf(group));
	}

	public void prepareToInsertRow(Object tabular, int row, int align,
			boolean group) {
		prepareEdit(EDIT_TABULA_INSERT_ROW, tabular);
		args = new LinkedList();
		args.add(new Integer(row));
		args.add(new Boolean(align == 99
				|| align == 97));
		args.add(Boolean.valueOf(group));
	}

	public void prepareToMerge(Object tabular, IntVector cells) {
		prepareToMerge(tabular, cells, false);
	}

	public void prepareToMerge(Object tabular, IntVector cells, boolean Split) {
		prepareEdit(EDIT_TABULA_MERGE, tabular);
		args = new LinkedList();
		// With two operands stored here, snapshot's entries land at indices 2 and 3, which is
		// where undoMerge reads them.
		args.add(cells);
		args.add(Boolean.valueOf(Split));
	}

	public void prepareToMoveColumnGroup(Object tabular, Object groupFrom,
			Object groupTo) {
		prepareEdit(EDIT_TABULA_MOVE_COLUMN_GROUP, tabular);
		args = new LinkedList();
		// Only the instance names are stored. The move and its undo look up the group objects from
		// the report root by name each time they run.
		args.add(((JetRptColumnGroup) groupFrom).getInstName());
		args.add(((JetRptColumnGroup) groupTo).getInstName());
	}

	public void prepareToMoveRowGroup(Object tabular, Object groupFrom,
			Object groupTo) {
		prepareEdit(EDIT_TABULA_MOVE_ROW_GROUP, tabular);
		args = new LinkedList();
		args.add(((JetRptRowGroup) groupFrom).getInstName());
		args.add(((JetRptRowGroup) groupTo).getInstName());
	}

	public void prepareToSetColumnGridWidth(Object tabular, int pos, int width) {
		prepareEdit(EDIT_TABULA_SET_COLUMN_GRID_WIDTH, tabular);
		args = new LinkedList();
		args.add(new Integer(pos));
		args.add(new Integer(width));
		// The current width is read at prepare time and kept at index 2 as the value undo
		// restores. For that reason this must be called before the tabular changes.
		args.add(new Integer(this.tabular.getGridCellWidthAt(pos)));
	}

	public void prepareToSetRowGridHeight(Object tabular, int pos, int height) {
		prepareEdit(EDIT_TABULA_SET_ROW_GRID_HEIGHT, tabular);
		args = new LinkedList();
		args.add(new Integer(pos));
		args.add(new Integer(height));
		args.add(new Integer(this.tabular.getGridCellHeightAt(pos)));
	}

	public void prepareToSetBorderSpacing(Object tabular, int vspacing,
			int hspacing) {
		prepareEdit(EDIT_TABULA_SET_TABULA_BORDER_SPACING, tabular);
		args = new LinkedList();
		args.add(new Integer(vspacing));
		args.add(new Integer(hspacing));
		// Indices 2 and 3 keep the current vertical and horizontal spacing units.
		// undoSetTabularBorderSpacing passes them back in the same order.
		args.add(new Integer(this.tabular.vBorderSpacing.getUnit()));
		args.add(new Integer(this.tabular.hBorderSpacing.getUnit()));
	}

	public void prepareToSetBorderWidth(Object tabular, int borderWidth) {
		prepareEdit(EDIT_TABULA_SET_TABULA_BORDER_WIDTH, tabular);
		args = new LinkedList();
		args.add(new Integer(borderWidth));
		// Index 1 keeps the current border width unit for undoSetTabularBorder.
		args.add(new Integer(this.tabular.borderWidth.getUnit()));
	}

	// 0: split into a number of columns and rows, 1: split by ratios
	private int splitByRatio = 0;

	public void prepareToSplit(Object tabular, int cellIndex, int columns,
			int rows) {
		prepareEdit(EDIT_TABULA_SPLIT, tabular);
		args = new LinkedList();
		args.add(new Integer(cellIndex));
		args.add(new Integer(columns));
		args.add(new Integer(rows));
		// Three operands are stored, so snapshot's entries land at indices 3 and 4.
		splitByRatio = 0;
	}

	public void prepareToSplit(Object tabular, int cellIndex,
			double[] columnWidths, double[] rowHeights) {
		prepareEdit(EDIT_TABULA_SPLIT, tabular);
		args = new LinkedList();
		args.add(new Integer(cellIndex));
		args.add(columnWidths);
		args.add(rowHeights);
		splitByRatio = 1;
	}

	// do action
	protected Object doAtomicAction() {
		// Only the edit path marks the action undoable. A creation leaves undoable false, and undo
		// has no creation branch.
		switch (actionType) {
		case ACTION_CREATE:
			create();
			break;
		case 4:
			edit();
			undoable = true;
			break;
		}
		return tabular;
	}

	// create
	public void create() {
		// The Boolean at index 0, set by the matching prepareToCreate overload, selects which
		// createTabular overload is called and how the remaining entries are cast.
		if (((Boolean) args.get(0)).booleanValue()) {
			tabular = ObjectLogicFactory.getTabularLogic().createTabular(
					(TabularInfo) args.get(1));
		} else {
			tabular = ObjectLogicFactory.getTabularLogic().createTabular(
					((Integer) args.get(1)).intValue(),
					((Integer) args.get(2)).intValue());
		}
	}

	public Object getCreation() {
		return tabular;
	}

	// edit
	public void edit() {
		switch (editType) {
		case EDIT_TABULA_APPEND_COLUMN:
			appendColumn();
			break;
		case EDIT_TABULA_APPEND_ROW:
			appendRow();
			break;
		case EDIT_TABULA_CHANGE_CELL_HEIGHT:
			changeCellHeight();
			break;
		case EDIT_TABULA_CHANGE_CELL_WIDTH:
			changeCellWidth();
			break;
		case EDIT_TABULA_CHANGE_TOTAL_HEIGHT:
			changeTotalHeight();
			break;
		case EDIT_TABULA_CHANGE_TOTAL_WIDTH:
			changeTotalWidth();
			break;
		case EDIT_TABULA_DELETE_COLUMN:
			deleteColumn();
			break;
		case EDIT_TABULA_DELETE_COLUMN_GROUP:
			deleteColumnGroup();
			break;
		case EDIT_TABULA_DELETE_ROW:
			deleteRow();
			break;
		case EDIT_TABULA_DELETE_ROW_GROUP:
			deleteRowGroup();
			break;
		case EDIT_TABULA_INSERT_COLUMN:
			insertColumn();
			break;
		case EDIT_TABULA_INSERT_ROW:
			insertRow();
			break;
		case EDIT_TABULA_MERGE:
			merge();
			break;
		case EDIT_TABULA_MOVE_COLUMN_GROUP:
			moveColumnGroup();
			break;
		case EDIT_TABULA_MOVE_ROW_GROUP:
			moveRowGroup();
			break;
		case EDIT_TABULA_SET_COLUMN_GRID_WIDTH:
			setColumnGridWidth();
			break;
		case EDIT_TABULA_SET_ROW_GRID_HEIGHT:
			setRowGridHeight();
			break;
		case EDIT_TABULA_SET_TABULA_BORDER_SPACING:
			setTabularBorderSpacing();
			break;
		case EDIT_TABULA_SET_TABULA_BORDER_WIDTH:
			setTabularBorder();
			break;
		case EDIT_TABULA_SPLIT:
			split();
			break;
		}
		// The result is recorded after every edit, and also after redo because redo calls this
		// method.
		recordResult(editType);
	}

	// undo
	public Object undo() {
		// For any action type other than 4, only the undo and redo flags are changed and no model
		// change is reversed.
		switch (actionType) {
		case 4:
			switch (editType) {
			case EDIT_TABULA_APPEND_COLUMN:
				undoAppendColumn();
				break;
			case EDIT_TABULA_APPEND_ROW:
				undoAppendRow();
				break;
			case EDIT_TABULA_CHANGE_CELL_HEIGHT:
				undoChangeCellHeight();
				break;
			case EDIT_TABULA_CHANGE_CELL_WIDTH:
				undoChangeCellWidth();
				break;
			case EDIT_TABULA_CHANGE_TOTAL_HEIGHT:
				undoChangeTotalHeight();
				break;
			case EDIT_TABULA_CHANGE_TOTAL_WIDTH:
				undoChangeTotalWidth();
				break;
			case EDIT_TABULA_DELETE_COLUMN:
				undoDeleteColumn();
				break;
			case EDIT_TABULA_DELETE_COLUMN_GROUP:
				undoDeleteColumnGroup();
				break;
			case EDIT_TABULA_DELETE_ROW:
				undoDeleteRow();
				break;
			case EDIT_TABULA_DELETE_ROW_GROUP:
				undoDeleteRowGroup();
				break;
			case EDIT_TABULA_INSERT_COLUMN:
				undoInsertColumn();
				break;
			case EDIT_TABULA_INSERT_ROW:
				undoInsertRow();
				break;
			case EDIT_TABULA_MERGE:
				undoMerge();
				break;
			case EDIT_TABULA_MOVE_COLUMN_GROUP:
				undoMoveColumnGroup();
				break;
			case EDIT_TABULA_MOVE_ROW_GROUP:
				undoMoveRowGroup();
				break;
			case EDIT_TABULA_SET_COLUMN_GRID_WIDTH:
				undoSetColumnGridWidth();
				break;
			case EDIT_TABULA_SET_ROW_GRID_HEIGHT:
				undoSetRowGridHeight();
				break;
			case EDIT_TABULA_SET_TABULA_BORDER_SPACING:
				undoSetTabularBorderSpacing();
				break;
			case EDIT_TABULA_SET_TABULA_BORDER_WIDTH:
				undoSetTabularBorder();
				break;
			case EDIT_TABULA_SPLIT:
				undoSplit();
				break;
			}

			recordResult(editType);
			break;
		}
		// These flags are set even when no branch ran, so isRedoable reports true after any undo
		// call.
		redoable = true;
		undoable = false;
		return tabular;
	}

	// redo
	public Object redo() {
		switch (actionType) {
		case 4:
			// Redo runs the full edit again. Snapshot-based edits take a fresh snapshot, which
			// works because their undo removed the previous pair from args.
			edit();
			break;
		}
		undoable = true;
		redoable = false;
		return tabular;
	}

	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() {
		return undoable;
	}

	public boolean isRedoable() {
		return redoable;
	}

	// append a column at the rightside of the tabular
	private void appendColumn() {
		ObjectLogicFactory.getTabularLogic().appendColumn(tabular);
	}

	private void undoAppendColumn() {
		// The column to remove is the last element of the last IntVector in the tabular tree. This
		// is the entry taken to be the one appendColumn just added.
		int column = ((IntVector) tabular.getTabularTree().lastElement())
				.lastElement();
		ObjectLogicFactory.getTabularLogic().deleteColumn(tabular, column);
	}

	// append a row at the tail of the tabular
	private void appendRow() {
		ObjectLogicFactory.getTabularLogic().appendRow(tabular);
	}

	private void undoAppendRow() {
		// The row index is found the same way as in undoAppendColumn, from the last element of the
		// last IntVector in the tabular tree.
		int row = ((IntVector) tabular.getTabularTree().lastElement())
				.lastElement();
		ObjectLogicFactory.getTabularLogic().deleteRow(tabular, row);
	}

	// Change a cell's maxHeight at particular row
	private void changeCellHeight() {
		int csHight = ((Integer) args.get(0)).intValue();
		int minHight = ((Integer) args.get(1)).intValue();
		boolean isProperLine = ((Boolean) args.get(2)).booleanValue();
		// The cell height is measured before and after the change, and the difference is appended
		// at index 3. For example, if the height goes from 50 to 80, the stored value is -30.
		int delta = tabular.getTabularCellHeight(csHight);
		ObjectLogicFactory.getTabularLogic().changeTabularCellHeight(tabular,
				csHight, minHight, isProperLine);
		delta -= tabular.getTabularCellHeight(csHight);
		args.add(new Integer(delta));
	}

	private void undoChangeCellHeight() {
		// Index 3 holds the old height minus the new one, the change taken back as a delta.
		ObjectLogicFactory.getTabularLogic().changeTabularCellHeight(tabular,
				((Integer) args.get(0)).intValue(),
				((Integer) args.get(3)).intValue(),
				((Boolean) args.get(2)).booleanValue());
		// Index 3 is removed so that a later redo, which runs changeCellHeight again, appends a
		// fresh delta at the same position.
		args.remove(3);
	}

	// Change a cell's maxWidth at particular col
	private void changeCellWidth() {
		int csWidth = ((Integer) args.get(0)).intValue();
		int minWidth = ((Integer) args.get(1)).intValue();
		boolean isProperLine = ((Boolean) args.get(2)).booleanValue();
		// This works the same way as changeCellHeight: the width before the change minus the width
		// after it is appended as index 3.
		int delta = tabular.getTabularCellWidth(csWidth);
		ObjectLogicFactory.getTabularLogic().changeTabularCellWidth(tabular,
				csWidth, minWidth, isProperLine);
		delta -= tabular.getTabularCellWidth(csWidth);
		args.add(new Integer(delta));
	}

	private void undoChangeCellWidth() {
		// Index 3 holds the old width minus the new one, the change taken back as a delta.
		ObjectLogicFactory.getTabularLogic().changeTabularCellWidth(tabular,
				((Integer) args.get(0)).intValue(),
				((Integer) args.get(3)).intValue(),
				((Boolean) args.get(2)).booleanValue());
		// Index 3 is dropped so that a redo can append a new delta at the same index.
		args.remove(3);
	}

	// change the total height of tabular
	private void changeTotalHeight() {
		ObjectLogicFactory.getTabularLogic().changeTotalHeight(tabular,
				(Integer) args.get(0));
	}

	private void undoChangeTotalHeight() {
		ObjectLogicFactory.getTabularLogic().changeTotalHeight(tabular,
				-((Integer) args.get(0)).intValue());
	}

	private void changeTotalWidth() {
		ObjectLogicFactory.getTabularLogic().changeTotalWidth(tabular,
				(Integer) args.get(0));
	}

	private void undoChangeTotalWidth() {
		ObjectLogicFactory.getTabularLogic().changeTotalWidth(tabular,
				-((Integer) args.get(0)).intValue());
	}

	// delete spec column
	private void deleteColumn() {
		// The snapshot must be taken before the deletion so that the copy holds the pre-delete
		// layout. It lands at args indices 1 and 2, after the column at index 0.
		snapshot();
		ObjectLogicFactory.getTabularLogic().deleteColumn(tabular,
				(Integer) args.get(0));
	}

	private void undoDeleteColumn() {
		restoreState((JetRptTabular) args.get(1), (Hashtable) args.get(2));
		// The higher index is removed first. Removing index 1 first would shift the map down to
		// index 1, and the second removal would then miss it.
		args.remove(2);
		args.remove(1);
	}

	// delete spec column group
	private void deleteColumnGroup() {
		// The IntVector at index 0 is followed by the snapshot at indices 1 and 2.
		snapshot();
		ObjectLogicFactory.getTabularLogic().deleteColumnGroup(tabular,
				(IntVector) args.get(0));
	}

	private void undoDeleteColumnGroup() {
		restoreState((JetRptTabular) args.get(1), (Hashtable) args.get(2));
		args.remove(2);
		args.remove(1);
	}

	// delete spec row
	private void deleteRow() {
		// The row at index 0 is followed by the snapshot at indices 1 and 2, taken before the row
		// is removed.
		snapshot();
		ObjectLogicFactory.getTabularLogic().deleteRow(tabular,
				(Integer) args.get(0));
	}

	private void undoDeleteRow() {
		restoreState((JetRptTabular) args.get(1), (Hashtable) args.get(2));
		args.remove(2);
		args.remove(1);
	}

	// delete spec row group
	private void deleteRowGroup() {
		// The same layout as deleteColumnGroup applies: the group indices are at index 0 and the
		// snapshot at indices 1 and 2.
		snapshot();
		ObjectLogicFactory.getTabularLogic().deleteRowGroup(tabular,
				(IntVector) args.get(0));
	}

	private void undoDeleteRowGroup() {
		restoreState((JetRptTabular) args.get(1), (Hashtable) args.get(2));
		args.remove(2);
		args.remove(1);
	}

	private void insertColumn() {
		// The three operands occupy indices 0 to 2, so the snapshot is appended at indices 3 and
		// 4.
		snapshot();
		ObjectLogicFactory.getTabularLogic().insertColumn(tabular,
				((Integer) args.get(0)).intValue(),
				((Boolean) args.get(1)).booleanValue(),
				((Boolean) args.get(2)).booleanValue());
	}

	private void undoInsertColumn() {
		restoreState((JetRptTabular) args.get(3), (Hashtable) args.get(4));
		args.remove(4);
		// The map at index 4 is removed before the copy at index 3 so that each removal hits the
		// intended entry.
		args.remove(3);
	}

	private void insertRow() {
		// The three operands fill indices 0 to 2, so snapshot adds its copy at index 3 and its map
		// at index 4.
		snapshot();
		ObjectLogicFactory.getTabularLogic().insertRow(tabular,
				((Integer) args.get(0)).intValue(),
				((Boolean) args.get(1)).booleanValue(),
				((Boolean) args.get(2)).booleanValue());
	}

	private void undoInsertRow() {
		restoreState((JetRptTabular) args.get(3), (Hashtable) args.get(4));
		args.remove(4);
		args.remove(3);
	}

	// merge and unmerge the spec cells
	private void merge() {
		// Undo restores merges and unmerges alike from this snapshot. The Boolean at index 1 only
		// decides which way the merge call goes.
		snapshot();
		ObjectLogicFactory.getTabularLogic().merge(tabular,
				(IntVector) args.get(0),
				((Boolean) args.get(1)).booleanValue());
	}

	private void undoMerge() {
		restoreState((JetRptTabular) args.get(2), (Hashtable) args.get(3));
		args.remove(3);
		args.remove(2);
	}

	private void moveColumnGroup() {
		// Both group names are resolved through the report root at the moment of the call. Undo
		// swaps the order of the two names.
		ObjectLogicFactory.getTabularLogic().moveColumnGroup(
				tabular,
				(JetRptColumnGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(0)),
				(JetRptColumnGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(1)));
	}

	private void undoMoveColumnGroup() {
		// The from and to names are used in reverse, so the group is moved back from its target to
		// its source position.
		ObjectLogicFactory.getTabularLogic().moveColumnGroup(
				tabular,
				(JetRptColumnGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(1)),
				(JetRptColumnGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(0)));
	}

	private void moveRowGroup() {
		// The names are resolved from the report root each time. undoMoveRowGroup passes the same
		// two names in reverse order.
		ObjectLogicFactory.getTabularLogic().moveRowGroup(
				tabular,
				(JetRptRowGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(0)),
				(JetRptRowGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(1)));
	}

	private void undoMoveRowGroup() {
		ObjectLogicFactory.getTabularLogic().moveRowGroup(
				tabular,
				(JetRptRowGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(1)),
				(JetRptRowGroup) JetObject.getRoot(tabular).nameToObject(
						(String) args.get(0)));
	}

	private void setColumnGridWidth() {
		ObjectLogicFactory.getTabularLogic().setColumnGridWidth(tabular,
				(Integer) args.get(0), (Integer) args.get(1));
	}

	private void undoSetColumnGridWidth() {
		// Index 2 holds the width captured in prepareToSetColumnGridWidth, which is restored at
		// the position in index 0.
		ObjectLogicFactory.getTabularLogic().setColumnGridWidth(tabular,
				(Integer) args.get(0), (Integer) args.get(2));
	}

	private void setRowGridHeight() {
		ObjectLogicFactory.getTabularLogic().setRowGridHeight(tabular,
				(Integer) args.get(0), (Integer) args.get(1));
	}

	private void undoSetRowGridHeight() {
		// This restores the height that prepareToSetRowGridHeight read before the change.
		ObjectLogicFactory.getTabularLogic().setRowGridHeight(tabular,
				(Integer) args.get(0), (Integer) args.get(2));
	}

	private void setTabularBorderSpacing() {
		ObjectLogicFactory.getTabularLogic().setTabularBorderSpacing(tabular,
				(Integer) args.get(0), (Integer) args.get(1));
	}

	private void undoSetTabularBorderSpacing() {
		ObjectLogicFactory.getTabularLogic().setTabularBorderSpacing(tabular,
				(Integer) args.get(2), (Integer) args.get(3));
	}

	private void setTabularBorder() {
		// The constant 4 is passed unchanged on both the edit and its undo. Only the width at
		// index 0 or index 1 differs between them.
		ObjectLogicFactory.getTabularLogic().setTabularBorder(tabular,
				(Integer) args.get(0), 4);
	}

	private void undoSetTabularBorder() {
		ObjectLogicFactory.getTabularLogic().setTabularBorder(tabular,
				(Integer) args.get(1), 4);
	}

	private void split() {
		// The snapshot is taken before either kind of split so that both variants undo through the
		// same restore at indices 3 and 4.
		snapshot();
		if (splitByRatio == 0)
			ObjectLogicFactory.getTabularLogic().split(tabular,
					((Integer) args.get(0)).intValue(),
					((Integer) args.get(1)).intValue(),
					((Integer) args.get(2)).intValue());
		else
			ObjectLogicFactory.getTabularLogic().split(tabular,
					((Integer) args.get(0)).intValue(),
					(double[]) args.get(1), (double[]) args.get(2));
	}

	private void undoSplit() {
		restoreState((JetRptTabular) args.get(3), (Hashtable) args.get(4));
		args.remove(4);
		args.remove(3);
	}

	// keep a copy of the tabular and the children of each cell for undo
	private void snapshot() {
		// The copy's cells are paired with the live cells by array position. This assumes the deep
		// copy returns its cells in the same order and count.
		JetRptTabular clone = (JetRptTabular) tabular.deepDupWithName();
		Hashtable t = new Hashtable();
		JetRptTabularCell[] cells = tabular.getTabularCells();
		JetRptTabularCell[] cellsClone = clone.getTabularCells();
		for (int i = 0; i < cells.length; i++) {
			// The copy's cells are emptied, and the live cells' current children are kept in a map
			// keyed by the copied cell. Undo therefore puts back the same child objects rather
			// than duplicates.
			cellsClone[i].getChildren().clear();
			Vector v = new Vector();
			v.addAll(cells[i].getChildren());
			t.put(cellsClone[i], v);
		}
		args.add(clone);
		args.add(t);
	}

	private void restoreState(JetRptTabular clone, Hashtable t) {
		// Properties are copied from the snapshot into the live tabular object, so callers keep
		// their reference to it.
		JetObject.copyProperties(tabular, clone); // this may retrieve obj's
		// children and components

		// remove all children
		Vector v = tabular.getChildren();
		int size = v.size();
		BasicComponentLogic basicLogic = ObjectLogicFactory
				.getBasicComponentLogic();
		// Index 0 is read on every pass. This clears the list only if each remove also takes the
		// child out of this same vector.
		for (int i = 0; i < size; i++) {
			basicLogic.remove((JetObject) v.get(0));
		}

		// a copy: each child added leaves the clone's own list
		v = new Vector(clone.getChildren());
		size = v.size();
		for (int i = 0; i < size; i++) {
			basicLogic.add(tabular, (JetObject) v.get(i));
		}

		// The Hashtable gives no key order, so cells are refilled in an arbitrary order. Within
		// each cell, children are added back in the order that snapshot recorded.
		for (Enumeration e = t.keys(); e.hasMoreElements();) {
			JetRptTabularCell cell = (JetRptTabularCell) e.nextElement();
			v = (Vector) t.get(cell);
			size = v.size();
			for (int i = 0; i < size; i++) {
				basicLogic.add(cell, (JetObject) v.get(i));
			}
		}
		// afterInit runs only after the properties, the direct children and the cell contents have
		// all been restored.
		tabular.afterInit();
	}

	private void recordResult(int type) {
		// Earlier result entries are cleared first. The four delete operations have no case below,
		// so they leave rstInfo empty.
		rstInfo.clear();
		ActionResultInfo info = new ActionResultInfo(tabular);
		info.setParentcomponent((JetObject) tabular.getParent());
		switch (type) {
		case EDIT_TABULA_APPEND_COLUMN:
		case EDIT_TABULA_APPEND_ROW:
		case EDIT_TABULA_CHANGE_CELL_HEIGHT:
		case EDIT_TABULA_CHANGE_CELL_WIDTH:
		case EDIT_TABULA_CHANGE_TOTAL_HEIGHT:
		case EDIT_TABULA_CHANGE_TOTAL_WIDTH:
		case EDIT_TABULA_INSERT_COLUMN:
		case EDIT_TABULA_INSERT_ROW:
		case EDIT_TABULA_MERGE:
		case EDIT_TABULA_MOVE_COLUMN_GROUP:
		case EDIT_TABULA_MOVE_ROW_GROUP:
		case EDIT_TABULA_SET_COLUMN_GRID_WIDTH:
		case EDIT_TABULA_SET_ROW_GRID_HEIGHT:
		case EDIT_TABULA_SET_TABULA_BORDER_SPACING:
		case EDIT_TABULA_SET_TABULA_BORDER_WIDTH:
		case EDIT_TABULA_SPLIT:
			// Every listed operation reports the tabular and its parent with result type 3.
			info.setActionType(3);
			rstInfo.add(info);
			break;
		}
	}
}
