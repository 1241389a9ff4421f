/*
 * Models a report table component: it declares the table's report properties, finds its grid,
 * columns, row objects, groups and cells by walking its child tree, and builds a Tabular model of
 * row heights, column widths and cell spans from them. Row positions come from collectRowObjects,
 * a depth-first walk that skips cell and grid subtrees and inline group headers bound to a column,
 * so the indexes used by getRowNum, getRowIndex, getTableRowObj and refreshTabular agree. Column
 * positions come from the grid's column group children. Constructors run initProperties before
 * applyDefaults, and afterInit rebuilds the Tabular once the child tree exists. The property index
 * map and the editable property-group description are static caches shared by every instance.
 */
package jet.report.table;

import guitools.toolkit.Unit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptLineWidth;
import jet.report.JetRptObject;
import jet.report.JetRptSection;
import jet.report.JetRptTitleTextField;
import jet.reportLogic.objectInfo.TableTemplateInfo;
import jet.reportLogic.objectLogic.tabularLogic.Columns;
import jet.reportLogic.objectLogic.tabularLogic.GridCell;
import jet.reportLogic.objectLogic.tabularLogic.GridColumn;
import jet.reportLogic.objectLogic.tabularLogic.GridRow;
import jet.reportLogic.objectLogic.tabularLogic.Rows;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportLogic.objectLogic.tabularLogic.TabularCell;
import jet.util.HashVector;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.TreeIterater;

/**
 * Each property field is a Jet value object registered under the name given in initProperties;
 * getIndecialMap numbers those names after the superclass's own properties.
 */
public class JetRptNewTable extends JetRptDataContainer {
    public JetBoolean                   horizontal;
    public JetBoolean                   cache;
    public JetBoolean                   suppressEmpty;
    /**
     * blSortBy and sortBy are both column vectors: sortBy is declared as JetVector but created as
     * a JetColumnVector in initProperties.
     */
    public JetBLColumnVector blSortBy;
    public JetVector    sortBy;
    public JetVector    sortOrder;
    public JetVector    branch;
    public JetEnumeration       selectType;
    /**
     * Created with -1 as its default in initProperties; selectStartPosition starts at 1.
     */
    public JetNumber selectN;
    public JetNumber    selectStartPosition;

    public JetBoolean FreezeField;
    public JetBoolean       borderCollapse;

    /**
     * Read and written as a pair through getBorderSpacing and setBorderSpacing; initProperties
     * sets both to 0.
     */
    public JetUnitNumber vBorderSpacing;
    public JetUnitNumber hBorderSpacing;

    /**
     * Defaults to true and is locked against change by BL, formats and others; it is reached only
     * through isAutoExpands and setAutoExpands.
     */
    private JetBoolean autoExpands;

    public JetString            styleFile;

    public JetBoolean styleInherit;
    public JetVector    styleList;
    private JetString summary;
    private JetQualifyReference       titleObject;

    /**
     * The CDN values default to true and -5760 and have all change-by flags disabled, yet
     * getPropGrpsDesc still lists them under Others.
     */
    private JetBoolean cdnUsed;
    private JetUnitNumber cdnWidth;
    private JetUnitNumber cdnHeight;

    private JetBoolean canExpandData;

    private JetBoolean runInFlash;

	/**
	 * Slot indexes into the array returned by getBorderSpacing.
	 */
	public static final int VBORDERSPACING = 0;
	public static final int HBORDERSPACING = 1;

    /**
     * Returns a new two-element array each call, vertical spacing at slot 0 and horizontal at slot
     * 1, each read with getUnit.
     */
    public int[] getBorderSpacing() {
        int[] ret = new int[2];

        ret[VBORDERSPACING] = vBorderSpacing.getUnit();
        ret[HBORDERSPACING] = hBorderSpacing .getUnit();

        return ret;
    }

    /**
     * initProperties calls this with (0, 0), so it has to run after both spacing fields are
     * created there.
     */
    public void setBorderSpacing(int vSpacing, int hSpacing) {

        vBorderSpacing.setUnitValue(vSpacing);
        hBorderSpacing.setUnitValue(hSpacing);
    }

    /**
     * Grid model of row heights, column widths and cell spans; null until createTabular or
     * refreshTabular runs and again after deleteTabular, while isMergable dereferences it.
     */
    private Tabular tabular = null;

    /**
     * initProperties must come first, since applyDefaults writes into the cache field it creates.
     */
    public JetRptNewTable() {
        initProperties ();
        setObjectType (262179);

        applyDefaults();
    }

    /**
     * Same setup as the no-argument constructor, then the default cell size and the Horizontal
     * flag follow the argument; true gives default rows LONG_SIZE high and columns SHORT_SIZE
     * wide.
     */
    public JetRptNewTable(boolean cacheHorizontal) {

        initProperties();
        setObjectType (262179);
        applyDefaults();
        setDefaultCellWH( cacheHorizontal);

        this.horizontal.set( cacheHorizontal);

    }

    /**
     * Sets the overall border width to one pixel converted to units and stops others from changing
     * Cache; setEditable applies the same one-pixel width again.
     */
    private void applyDefaults() {

        // Border Width
        borderWidth.setUnitValue( Unit.convertPixelToUnit(1));
        cache.setCanChangeByOthers(false);
    }

    /**
     * This method is used to create a tabular of the table.
     */

    public void createTabular(int rows, int columns) {
        // Replaces any existing model with an empty rows by columns one and gives every row and
        // column the same size; a vertical table gets short rows and long columns, a horizontal
        // one the reverse, so createTabular(2, 3) on a vertical table gives two rows of 1037 and
        // three columns of 6000.
        tabular = new Tabular(rows, columns);

        int rowHeight = SHORT_SIZE;
        int columnWidth = LONG_SIZE;

        if (horizontal.get()) {
            rowHeight = LONG_SIZE;
            columnWidth = SHORT_SIZE;
        }

        //recording rows' height
        for (int i = 0; i < rows; i++) {
            tabular.getRows().setGridRowHeightAt(i, rowHeight);
        }

        //recording columns' width
        for (int i = 0; i < columns; i++) {
            tabular.getColumns().setGridColumnWidthAt(i, columnWidth);
        }
    }

    /**
     * getTabular returns null afterwards until createTabular or refreshTabular rebuilds the model.
     */
    public void deleteTabular() {
        tabular = null;
    }

    public Tabular getTabular() {
        return tabular;
    }

    /**
     * Returns the first direct child that is a JetRptTableGrid, or null; column lookups such as
     * getColumNum and getTableColumns dereference the result, so they need a grid child to exist.
     */
    public JetRptTableGrid getTableGrid() {
        Vector v = getChildren();
        JetRptObject obj = null;

        for (int i = 0; i < v.size(); i++) {
            obj = (JetRptObject) v.elementAt(i);

            if (obj instanceof JetRptTableGrid) {
                return (JetRptTableGrid) obj;
            }
        }

        return null;
    }

    /**
     * This method is used to get the row num of the table.
     * @return int total row nums of the table.
     */
    public int getRowNum() {
        // Counts the list from collectRowObjects, so inline group headers bound to a column are
        // left out of the count.
        return collectRowObjects(this).size();
    }

    public int getColumNum() {
        // Throws NullPointerException when the table has no grid child.
        return getTableGrid().getTableColumnNum();
    }

    public Vector getInLineHeaders() {
        // Walks every group from getGroupPanels, nested ones included, and concatenates each
        // group's inline headers in that order.
        Vector v = getGroupPanels();
        Vector inLines = new Vector();

        for (int i = 0; i < v.size(); i++) {
            JetRptTableGroup group = (JetRptTableGroup) v.get(i);
            inLines.addAll(group.getInLineHeaders());
        }

        return inLines;
    }

    /**
     * This method is used to get the specific column width of the table.
     * @param index - column index of the table.
     * @return JetUnitNumber the specific column width of the table.
     */
    public JetUnitNumber getColumWidth(int index) {
        // Negative indexes give null without consulting the grid; other indexes are passed to
        // getTableColumn.
        if (index < 0 || index > getColumNum()) {
            return null;
        }

        return getTableColumn(index).colWidth;
    }

    public JetRptTableColumn getTableColumn(int index) {
        return getTableGrid().getTableColumn(index);
    }

    public JetRptObject getColumn(int index) {
        // Out-of-range indexes give null. An inline group header whose refXIndex equals the index
        // is returned in place of the column at that position, since such a header and its column
        // occupy the same slot.
        Vector columns = getTableColumns();

        if (index < 0 || index > columns.size() - 1) {
        	return null;
        }

        Vector inlines = getInlinePanels();
        for (int i = 0; i < inlines.size(); i++)
        {
        	if (((JetRptTableGroupHeader)inlines.elementAt(i)).getRefXIndex() == index)
        		return (JetRptTableGroupHeader)inlines.elementAt(i);
        }

        return (JetRptObject) columns.get(index);
    }

    public Vector getInlinePanels() {
        // Builds the same list as getInLineHeaders; getColumn scans it for a header standing in
        // for a column.
        Vector v = getGroupPanels();
        Vector inLines = new Vector();

        for (int i = 0; i < v.size(); i++) {
            JetRptTableGroup group = (JetRptTableGroup) v.get(i);
            inLines.addAll(group.getInLineHeaders());
        }

        return inLines;
    }

    public int getColumnIndex(JetRptObject rptTableRowObject) {
        // Maps a column to its position among the column group's children and an inline header to
        // its refXIndex; null, other types and columns not found all give -1.
        if (rptTableRowObject == null) {
            return -1;
        }

        Vector columns = getTableColumns();

        if (rptTableRowObject instanceof JetRptTableColumn) {
            return columns.indexOf(rptTableRowObject);
        } else if (rptTableRowObject instanceof JetRptTableGroupHeader) {
            return ((JetRptTableGroupHeader) rptTableRowObject).getRefXIndex();
        } else {
            return -1;
        }
    }

    public int getRowIndex(JetRptTableRowObject row) {
        // Inline rows and rows not reached by collectRowObjects give -1; otherwise the result is
        // the position used by getTableRowObj and by the tabular rows.
        if (row == null) {
            return -1;
        }

        if (row.isInline()) {
            return -1;
        }

        return collectRowObjects(this).indexOf(row);
    }

    /**
     * This method helps to get all columns in a table grid.
     *
     * @return Vector {@link JetRptTableColumn}
     */
    public Vector getTableColumns() {
        // Copies the column group's children into a new Vector, so callers can change the result
        // without altering the grid's child list.
        Vector columns = new Vector();

        columns.addAll(getTableGrid().getTableColGroup().getChildren());

        return columns;
    }

    public JetRptTableColGroup getTableColumnGroup() {
        return getTableGrid().getTableColGroup();
    }

    public Vector getTableSummaryColumns() {
        // Filters getTableColumns by class and keeps grid order; the detail and group variants
        // below do the same for their types.
        Vector res = new Vector();
        Vector columns = getTableColumns();

        for (int i = 0; i < columns.size(); i++) {
            Object tableColumn = columns.elementAt(i);

            if (tableColumn instanceof JetRptTableSummaryColumn) {
                res.add((JetRptTableSummaryColumn) tableColumn);
            }
        }

        return res;
    }

    public Vector getTableDetailColumns() {
        Vector res = new Vector();
        Vector columns = getTableColumns();

        for (int i = 0; i < columns.size(); i++) {
            Object tableColumn = columns.elementAt(i);

            if (tableColumn instanceof JetRptTableDetailColumn) {
                res.add((JetRptTableDetailColumn) tableColumn);
            }
        }

        return res;
    }

    public Vector getTableGroupColumns() {
        Vector res = new Vector();
        Vector columns = getTableColumns();

        for (int i = 0; i < columns.size(); i++) {
            Object tableColumn = columns.elementAt(i);

            if (tableColumn instanceof JetRptTableGroupColumn) {
                res.add((JetRptTableGroupColumn) tableColumn);
            }
        }

        return res;
    }

    /**
     * This method is used to get the specific column height of the table.
     * @param index - column index of the table.
     * @return JetUnitNumber the specific column height of the table.
     */
    public JetUnitNumber getColumHeight(int index) {
        // Only horizontal tables report a column height, equal to that column's width; vertical
        // tables give null.
        if (horizontal.get()) {
            return getColumWidth(index);
        }

        return null;
    }

    public JetUnitNumber getRowHeight(int index) {
        // Valid indexes run from 0 to getRowNum() - 1; the height comes from the row object at
        // that position in collectRowObjects order.
        if (index < 0 || index >= getRowNum()) {
            return null;
        }

        return getTableRowObj(index).height;
    }

    public JetUnitNumber getRowWidth(int index) {
        // Only horizontal tables report a row width, equal to that row's height; vertical tables
        // give null.
        if (horizontal.get()) {
            return getRowHeight(index);
        }

        return null;
    }

    public Vector getTableHeaders() {
        // Looks at direct children only, so headers nested inside groups are not collected;
        // getTableFooters follows the same rule.
        Vector headers = new Vector();
        Vector children = getChildren();
        JetRptObject obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = (JetRptObject) children.elementAt(i);

            if (obj instanceof JetRptTableHeader) {
                headers.add((JetRptTableHeader) obj);
            }
        }

        return headers;
    }

    public Vector getTableFooters() {
        Vector footers = new Vector();
        Vector children = getChildren();
        JetRptObject obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = (JetRptObject) children.elementAt(i);

            if (obj instanceof JetRptTableFooter) {
                footers.add((JetRptTableFooter) obj);
            }
        }

        return footers;
    }

    public Vector getSections() {
        Vector obj = new Vector();
        // Walks the whole subtree but skips the contents of each table cell; the cell itself is
        // still tested below because the check runs on the same node after skipBranch.
        TreeIterater itr = new TreeIterater(this, false);
        Object next = null;

        while ((next = itr.next()) != null) {
            // Skip only cell of row, not group column.
            if (next instanceof JetRptTableCell) {
                itr.skipBranch();
            }

            if (next instanceof JetRptSection) {
                obj.add((JetRptSection) next);
            }
        }
        return obj;
    }

    public JetRptTableHeader getTableHeader() {
        // Returns the first direct header child, unlike getTableHeaders which collects all of
        // them; null when there is none. getTableFooter mirrors this for footers.
        Vector children = getChildren();
        JetRptObject obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = (JetRptObject) children.elementAt(i);

            if (obj instanceof JetRptTableHeader) {
                return (JetRptTableHeader) obj;
            }
        }

        return null;
    }

    public JetRptTableFooter getTableFooter() {
        Vector children = getChildren();
        JetRptObject obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = (JetRptObject) children.elementAt(i);

            if (obj instanceof JetRptTableFooter) {
                return (JetRptTableFooter) obj;
            }
        }

        return null;
    }

    public Vector getGroups() {
        // Top-level groups only; getGroupPanels also includes nested groups.
        Vector groups = new Vector();
        Vector children = getChildren();
        JetRptObject obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = (JetRptObject) children.elementAt(i);

            if (obj instanceof JetRptTableGroup) {
                groups.add((JetRptTableGroup) obj);
            }
        }

        return groups;
    }

    public void setDefaultCellWH(boolean horizontal) {
        // Sets the values reported by getDefaultRowHeight and getDefaultColumnWidth, swapping the
        // short and long sizes by orientation the same way createTabular sizes a new grid.
        if (horizontal) {
            defaultRowHeight = LONG_SIZE;
            defaultColumnWidth = SHORT_SIZE;
        } else {
            defaultRowHeight = SHORT_SIZE;
            defaultColumnWidth = LONG_SIZE;
        }
    }

    public int getDefaultColumnWidth() {
        return defaultColumnWidth;
    }

    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    /**
     * Default cell sizes; a vertical table starts with short rows and long columns.
     */
    private static final int SHORT_SIZE = 1037;
    private static final int LONG_SIZE = 6000;
    private int defaultRowHeight = SHORT_SIZE;
    private int defaultColumnWidth = LONG_SIZE;

    @Override
    public void afterInit() {
    	// After the superclass's own step, rebuilds the tabular from the loaded child tree and
    	// reapplies the default cell size from the loaded Horizontal flag.
    	super.afterInit();
        refreshTabular();
        setDefaultCellWH(horizontal.get());
    }

    public void refreshTabular() {
        // Rebuilds the model from scratch: one GridRow per row object with its height, one
        // GridColumn per grid column with its width, then one TabularCell per table cell holding a
        // GridCell for every grid position the cell covers. Row count and row list both come from
        // collectRowObjects, so the row loop stays within tableRows.
        tabular = new Tabular();

        Rows rows = tabular.getRows();
        Columns columns = tabular.getColumns();
        int rowNum = getRowNum();
        int columNum = getColumNum();

        //recording rows' height
        Vector tableRows = collectRowObjects(this);

        for (int i = 0; i < rowNum; i++) {
            rows.add(new GridRow(((JetRptTableRowObject) tableRows.get(i)).height
                .getUnit()));
        }

        //recording columns' width
        for (int i = 0; i < columNum; i++) {
            columns.add(new GridColumn(getColumWidth(i).getUnit()));
        }

        // Cells come from getTableCells, which walks the whole subtree and keys them by id; cell
        // order here follows that table's elements.
        Vector cells = getTableCells().elements();

        for (int i = 0; i < cells.size(); i++) {
            Object cell = cells.elementAt(i);

            if (cell instanceof JetRptTableCell) {
                removeTocProperty((JetRptTableCell) cell); // Need to remove TOC property first.

                TabularCell tCell = new TabularCell(((JetRptTableCell) cell).getId());
                // The new cell's address is marked in the model before its grid cells are attached
                // and before it is added.
                tabular.markAddress(tCell.getAddress());

                //adding this cell's corresponding GridCells to tabular cell
                Vector gCells = getGridCells((JetRptTableCell) cell);

                for (int j = 0; j < gCells.size(); j++) {
                    tCell.addGridCell((GridCell) gCells.elementAt(j));
                }

                //adding each tabular cell to tabular
                tabular.addTabularCell(tCell);
            }
        }
    }

    public Vector getGridCells(JetRptTableCell cell) {
        // Lists one GridCell per covered position, column by column: a cell at x=1, y=2 spanning 2
        // columns and 3 rows yields (1,2), (1,3), (1,4), (2,2), (2,3), (2,4). A span of zero in
        // either direction yields an empty Vector.
        Vector gCells = new Vector();

        int xIndex = cell.getXIndex();
        int yIndex = cell.getYIndex();
        int colNum = cell.getColNum();
        int rowNum = cell.getRowNum();

        for (int j = xIndex; j < xIndex + colNum; j++) {
            for (int k = yIndex; k < yIndex + rowNum; k++) {
                gCells.add(new GridCell(j, k));
            }
        }

        return gCells;
    }

    private Vector collectRowObjects(JetRptObject root) {
        // Depth-first walk from root; cell and grid subtrees are skipped, so rows nested in them
        // are never collected, while groups are entered so the rows inside them are. Every row
        // index in this class is a position in this list.
        Vector rows = new Vector();
        TreeIterater itr = new TreeIterater(root, false);
        Object next = null;

        while ((next = itr.next()) != null) {
            // Skip only cell of row, not group column.
            if (next instanceof JetRptTableCell || next instanceof JetRptTableGrid) {
                itr.skipBranch();
            }

            /*
             * 如果GroupHeader 是inline 的, 那么它和对应的Column Group
             * 是一个对象, 计算行数的时候, 不能把Header算进去.
             */
            if (next instanceof JetRptTableGroupHeader) {
                JetRptTableGroupHeader gh = (JetRptTableGroupHeader) next;

                // A header whose refXIndex is -1 is bound to no column, so it still counts as a
                // row even when inline.
                if (gh.isInline() && gh.getRefXIndex() != -1) {
                    continue;
                }
            }

            if (next instanceof JetRptTableRowObject) {
                rows.add((JetRptTableRowObject) next);
            }
        }
        return rows;
    }

    private void removeTocProperty(JetRptTableCell cell) {
        // Removes the TOC property group from each direct child of the cell only; deeper
        // descendants keep theirs.
        Vector children = cell.getChildren();

        for (int i = 0; i < children.size(); i++) {
            ((JetObject) children.elementAt(i)).removePropertyGroup("TOC");
        }
    }

    public Vector getAllDbField() {
        // Walks the full subtree, cell contents included, and keeps each DB field once; the
        // contains check drops repeats.
        Vector ret = new Vector();
        TreeIterater itr = new TreeIterater(this, false);
        JetObject comp = null;

        while ((comp = (JetObject) itr.next()) != null) {
            if ((comp instanceof JetRptDBField) && !ret.contains(comp)) {
                ret.add((JetRptDBField) comp);
            }
        }

        return ret;
    }

    public Vector getGroupPanels() {
        // Flattens groups in pre-order: each top-level group is followed by its nested groups,
        // depth-first, before the next top-level group, so children G1(G2(G3)) and G4 give [G1,
        // G2, G3, G4].
        Vector groups = new Vector();
        Vector children = getChildren();
        Object obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = children.elementAt(i);

            if (obj instanceof JetRptTableGroup) {
                groups.addElement((JetRptTableGroup) obj);
                collectNestedGroups((JetRptTableGroup) obj, groups);
            }
        }

        return groups;
    }

    private void collectNestedGroups(JetRptTableGroup group, Vector groups) {
        Vector children = group.getChildren();
        Object obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = children.elementAt(i);

            if (obj instanceof JetRptTableGroup) {
                groups.addElement((JetRptTableGroup) obj);
                collectNestedGroups((JetRptTableGroup) obj, groups);
            }
        }
    }

    public JetRptTableGroup getTableGroup(int groupLevel) {
        // Follows a single chain: the first top-level group is level 0, its first nested group
        // level 1, and so on. With G1(G2(G3)), groupLevel 2 returns G3; a level past the chain's
        // end or a negative level gives null, and later top-level or sibling groups are never
        // examined.
        Vector children = getChildren();
        Object obj = null;
        int cLevel = -1;

        for (int i = 0; i < children.size(); i++) {
            obj = children.elementAt(i);

            if (obj instanceof JetRptTableGroup) {
                cLevel++;

                return findGroup((JetRptTableGroup) obj, cLevel, groupLevel);
            }
        }

        return null;
    }

    private JetRptTableGroup findGroup(JetRptTableGroup group,
                                     int cLevel, int groupLevel) {
        // cLevel is the level of group itself; each step down adds one, and only the first nested
        // group is followed.
        if (cLevel == groupLevel) {
            return group;
        }

        Vector children = group.getChildren();
        Object obj = null;

        for (int i = 0; i < children.size(); i++) {
            obj = children.elementAt(i);

            if (obj instanceof JetRptTableGroup) {
                cLevel++;

                return findGroup((JetRptTableGroup) obj, cLevel, groupLevel);
            }
        }

        return null;
    }

    public boolean isSecurity() {
        // True when any group, nested ones included, reports isSecurity; the scan runs from the
        // last panel back and stops at the first match.
        Vector panels = getGroupPanels();

        for (int i = panels.size() - 1; i >= 0; i--) {
            JetRptTableGroup group = (JetRptTableGroup) panels.elementAt(i);

            if (group.isSecurity()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getInstancePrefix() {
        return "TableComp";
    }

    @Override
    public void setEditable() {
        // After the superclass step, recreates the BorderWidth property if it is missing, or
        // otherwise resets it to one pixel in units, the value applyDefaults also sets.
        super.setEditable();

        if (borderWidth == null) {
            borderWidth = new JetRptLineWidth( this, "BorderWidth");
        }
        else
        {
            borderWidth.setUnitValue( Unit.convertPixelToUnit(1));
        }
    }

    public IntVector getShowColumns()
    {
        // Collects indexes of grid columns whose Invisible flag is false, in ascending order;
        // unlike isInvisible, a flag changed by others or by BL does not count as hidden here.
        IntVector columns = new IntVector();
        JetRptTableGrid grid = getTableGrid();

        int colNum = grid.getTableColumnNum();

        for (int i = 0; i < colNum; i++) {
            if (! grid.getTableColumn(i).getInvisible().get())
                columns.addElement( i);
        }

        return columns;

    }

    public JetRptTableRowObject getTableRowObj(int i) {
       // Indexes outside the collected row list give null instead of throwing.
       Vector vt = collectRowObjects(this);

       if( i >= 0 && i < vt.size())
       {

           return (JetRptTableRowObject)vt.get( i);
       }
       else
           return null;
    }

    public JetRptTableCell getTableCell( int i) {
        // The argument is passed as the key of the id-keyed table from getTableCells, not as a
        // position.
        return (JetRptTableCell)getTableCells().get( i);
    }

	public IntKeyHashtable getTableCells()
	{
		IntKeyHashtable cells = new IntKeyHashtable();
		// Unlike the row walks, this iterator is built with true and nothing is skipped, so cells
		// anywhere in the subtree are found.
		TreeIterater itr = new TreeIterater(this,true);
		JetObject obj ;
		while ( (obj = (JetObject) itr.next()) != null)
		{
			if (obj instanceof JetRptTableCell)

			{
				cells.put( ((JetRptTableCell)obj).getId(), obj);
			}
		}

		return cells;
	}

    public Vector getTableCells(JetRptTableRowObject row) {
        // Keeps only direct children of the row that are cells; other child types are ignored.
        Vector cells = new Vector();
        Vector children = row.getChildren();

        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptTableCell) {
                cells.addElement( (JetRptTableCell) children.elementAt(i));
            }
        }

        return cells;
    }

	public Vector getTableCells(JetRptTableColumn column) {
		Vector cells = new Vector();
		// Matches cells whose starting X index equals the column's index; cells that begin further
		// left and span into the column are left out, while getRelatedTableCells includes them.
		int columnIndex = getColumnIndex(column);

		Vector tableCells = getTableCells().elements();
		for (int i = 0; i < tableCells.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) tableCells.elementAt(i);
			if (columnIndex == cell.getXIndex()) {
				cells.add(cell);
			}
		}
		return cells;
	}

    public Vector getRelatedTableCells(JetRptTableRowObject row) {
        // Keeps cells whose vertical span covers the row, that is yIndex <= rowIndex < yIndex +
        // rowNum; a cell at y=1 spanning 3 rows is returned for rows 1, 2 and 3. A null row gives
        // an empty Vector, and an inline row has index -1 and matches no cell starting at 0 or
        // above.
        Vector cells = new Vector();

        if (row == null) {
            return cells;
        }

        int rowIndex = getRowIndex(row);
        Vector tableCells = getTableCells().elements();

        for (int i = 0; i < tableCells.size(); i++) {
            JetRptTableCell cell = (JetRptTableCell) tableCells.elementAt(i);
            int curRowIndex = cell.getYIndex();
            int rowNum = cell.getRowNum();

            if ( (rowIndex >= curRowIndex) && (rowIndex < (curRowIndex + rowNum))) {
                cells.add(cell);
            }
        }

        return cells;
    }

	public Vector getRelatedTableCells(JetRptTableColumn column) {
		// Same span test along X: a cell at x=2 spanning 2 columns is returned for columns 2 and
		// 3. A null column gives an empty Vector.
		Vector cells = new Vector();

		if (column == null) {
			return cells;
		}

		int colIndex = getColumnIndex(column);

		Vector tableCells = getTableCells().elements();

		for (int i = 0; i < tableCells.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) tableCells.elementAt(i);

			int curColIndex = cell.getXIndex();
			int colNum = cell.getColNum();

			if ( (colIndex >= curColIndex) && (colIndex < (curColIndex + colNum))) {
				cells.add(cell);
			}

		}
		return cells;
	}

	public boolean isMergable(int[] rows)
	{
		// Relies on a model already built by refreshTabular or createTabular, since getTabular
		// returns null before that; the row indexes are copied into an IntVector for the model's
		// check.
		Tabular tab = this.getTabular();

		IntVector rows_ = new IntVector();

		for (int i=0; i<rows.length; i++)
		{
			rows_.addElement(rows[i]);
		}

		boolean b = tab.isMergable(rows_);

		return b;
	}

    public boolean isAutoExpands() {
        return autoExpands.get();
    }

    public void setAutoExpands(boolean x) {
        autoExpands.set(x);
    }

    /**
     * Property-name to index map shared by all instances, built once on first use.
     */
    private static HashMap indecialMapCache = null;

    @Override
    public HashMap getIndecialMap() {

        // Copies the superclass map, then appends this class's names with indexes continuing from
        // the superclass size: with 40 superclass entries, Summary gets 40,
        // HorizontalBorderSpacing 41 and RunInFlash 64. Reordering or inserting names shifts every
        // later index.
        if (indecialMapCache == null) {
        	synchronized(getClass())
        	{
	            // The second null check inside the lock stops two threads that both saw null from
	            // building the map twice.
	            if (indecialMapCache == null) {
	                HashMap indecialMap = new HashMap();
	                HashMap supermap = super.getIndecialMap();
	                Iterator itr = supermap.keySet().iterator();
	                String colName = null;

	                while (itr.hasNext()) {
	                    colName = (String) itr.next();
	                    indecialMap.put(colName, supermap.get(colName));
	                }

		                int i = supermap.size();
		                indecialMap.put("Summary", new Integer(i++));
	                indecialMap.put("HorizontalBorderSpacing",
	                                new Integer(i++));
	                indecialMap.put("FreezeField", new Integer(i++));
	                indecialMap.put("border-collapse", new Integer(i++));
	                indecialMap.put("SelectStartPosition", new Integer(i++));
	                indecialMap.put("StyleInherit", new Integer(i++));

	                indecialMap.put("Branch", new Integer(i++));
	                indecialMap.put("Horizontal", new Integer(i++));

	                indecialMap.put("SortOrder", new Integer(i++));
	                indecialMap.put("StyleFile", new Integer(i++));
	                indecialMap.put("VerticalBorderSpacing", new Integer(i++));

	                indecialMap.put("StyleList", new Integer(i++));
	                indecialMap.put("SuppressEmpty", new Integer(i++));
	                indecialMap.put("SelectType", new Integer(i++));

	                indecialMap.put("BLSortBy", new Integer(i++));
	                indecialMap.put("Cache", new Integer(i++));
	                indecialMap.put("SortBy", new Integer(i++));
	                indecialMap.put("SelectN", new Integer(i++));

	                indecialMap.put("TitleObject", new Integer(i++));
	                indecialMap.put("AutoExpands", new Integer(i++));

	                indecialMap.put("CDNUsed", new Integer(i++));
	                indecialMap.put("CDNHeight", new Integer(i++));
	                indecialMap.put("CDNWidth", new Integer(i++));

	                indecialMap.put("canExpandData", new Integer(i++));

	                indecialMap.put("RunInFlash", new Integer(i++));

	                indecialMapCache = indecialMap;
	            }
        	}
        }
        return indecialMapCache;

    }

    /**
     * Creates every property field with its registration name and default, then applies table
     * defaults; every accessor in this class dereferences these fields, so this has to run first.
     */
    private void initProperties () {

        horizontal = new JetBoolean (this, "Horizontal");

        cache = new JetBoolean (this, "Cache", true);

        suppressEmpty = new JetBoolean(this, "SuppressEmpty", false);

       blSortBy = new JetBLColumnVector( this, "BLSortBy");
       sortBy = new JetColumnVector( this, "SortBy");
       sortOrder = new JetVector (this, "SortOrder");
       branch = new JetVector (this, "Branch");

        selectType = new JetEnumeration(this, "SelectType", 87);

        selectN = new JetNumber(this, "SelectN", -1);
        selectStartPosition = new JetNumber(this, "SelectStartPosition", 1);

        FreezeField = new JetBoolean( this, "FreezeField", false);

        borderCollapse   = new JetBoolean(this, "border-collapse", false);
        vBorderSpacing  = new JetUnitNumber( this, "VerticalBorderSpacing");
        hBorderSpacing  = new JetUnitNumber( this, "HorizontalBorderSpacing");
        styleFile = new JetString(this, "StyleFile");
        styleInherit = new JetBoolean(this, "StyleInherit", true);
        styleList = new JetVector(this, "StyleList");

        summary = new JetString( this, "Summary");

        // Each border side is set to 70 units here; applyDefaults later sets the overall border
        // width separately.
        bottomBorderWidth.setUnitValue(70);
        rightBorderWidth.setUnitValue(70);
        topBorderWidth.setUnitValue(70);
        leftBorderWidth.setUnitValue(70);
        anchor.set(true);
        selectType.set( new Integer(0));
        // Runs only after vBorderSpacing and hBorderSpacing are created a few lines above, since
        // it writes to both.
        this.setBorderSpacing(0,0);
        styleFile.setCanChangeByOthers( false);
        horizontal.setCanChangeByOthers(false);

        titleObject = new JetQualifyReference( this, "TitleObject");
        autoExpands = new JetBoolean( this, "AutoExpands", true);
        // AutoExpands, the CDN values, FreezeField and RunInFlash are all locked against outside
        // change here.
        autoExpands.setCanChangeByBL( false);
        autoExpands.setCanChangeByFmtt( false);
        autoExpands.setCanChangeByOthers( false);
        cdnUsed = new JetBoolean( this, "CDNUsed", true);
        cdnHeight = new JetUnitNumber( this, "CDNHeight", -5760);
        cdnWidth = new JetUnitNumber( this, "CDNWidth", -5760);
        cdnUsed.enableAllChangeBys( false);
        cdnHeight.enableAllChangeBys( false);
        cdnWidth.enableAllChangeBys( false);

        canExpandData = new JetBoolean(this, "canExpandData", false);

        this.FreezeField.enableAllChangeBys( false);

        runInFlash = new JetBoolean( this, "RunInFlash", false);
        runInFlash.enableAllChangeBys( false);

    }

    /**
     * Shared across instances and built on the first call from an editable instance.
     */
    private static HashVector propGrpsDescCache = null;

    @Override
    public HashVector getPropGrpsDesc() {
        // Non-editable instances get null. The first editable call duplicates the superclass
        // description, appends names to Others, adds a TOC group with two entries, drops the Excel
        // group and puts Accessibility back with three more names; later calls return that same
        // cached object.
        if (bEditable) {
                if (propGrpsDescCache != null) {
                    return propGrpsDescCache;
                }

                propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());

                if (propGrpsDescCache == null) {
                    propGrpsDescCache = new HashVector();
                }

                List others = (List) propGrpsDescCache.get("Others");
                others.add("Horizontal");
                others.add("Cache");
                others.add("SuppressEmpty");
                others.add("AutoExpands");
                others.add("CDNUsed");
                others.add("CDNHeight");
                others.add("CDNWidth");

                String propertyGrpName = "TOC";
                List value = new Vector();
                propGrpsDescCache.put(propertyGrpName, value);
                value.add("TOCAnchor");
                value.add("AnchorDispValue");

                propertyGrpName = "Excel";
                propGrpsDescCache.remove(propertyGrpName);

                propertyGrpName = "Accessibility";
                List accList = (List) propGrpsDescCache.get(propertyGrpName);
                accList.add("ExternalID");
                accList.add("ExternalStyle");
                accList.add("Summary");

                propGrpsDescCache.remove(propertyGrpName);
                propGrpsDescCache.put(propertyGrpName, accList);

                return propGrpsDescCache;
        }

        return null;
    }

	public Vector getAllRows()
	{
        // Same walk as collectRowObjects but keeps inline group headers bound to a column, so its
        // size can exceed getRowNum and its positions are not row indexes.
        Vector rows = new Vector();
        TreeIterater itr = new TreeIterater(this, false);
        Object next = null;

        while ((next = itr.next()) != null) {
            // Skip only cell of row, not group column.
            if (next instanceof JetRptTableCell || next instanceof JetRptTableGrid) {
                itr.skipBranch();
            }

            if (next instanceof JetRptTableRowObject) {
                rows.add((JetRptTableRowObject) next);
            }
        }
        return rows;

	}

	/**
	 * Gets the group columns bound to the level of the specified group.
	 */
	public Vector getTableGroupColumns(JetRptTableGroup group)
	{
		// Matches by level rather than by group identity, so every group at the same level gets
		// the same columns.
		int groupLevel = group.getGroupLevel();

		Vector columns = getTableGroupColumns();
		Vector result = new Vector();

		for ( int i = 0; i < columns.size(); i++)
		{
			Object obj = columns.elementAt(i);

			if (obj instanceof JetRptTableGroupColumn)
			{
				if (((JetRptTableGroupColumn)obj).getBindGroupLevel() == groupLevel)
				{
					result.add((JetRptTableColumn)obj);
				}
			}
		}

		return result;
	}

    public TableTemplateInfo getTemplateInfo() {
    	// Walks children in tree order, adding rows directly and groups recursively with their own
    	// rows and subgroups; columns are added afterwards in grid order.
    	TableTemplateInfo info = new TableTemplateInfo();
    	Vector children = this.getChildren();
    	for (int i = 0; i < children.size(); i++) {
    		Object child = children.elementAt(i);
    		if (child instanceof JetRptTableRowObject) {
    			addRowToTemplate(info, (JetRptTableRowObject) child);
    		} else if (child instanceof JetRptTableGroup) {
    			addGroupToTemplate(info, (JetRptTableGroup) child);
    		}
    	}
    	Vector columns = this.getTableColumns();
    	for (int i = 0; i < columns.size(); i++) {
    		info.addColumn((JetRptTableColumn) columns.elementAt(i));
    	}
    	return info;
    }

    private void addGroupToTemplate(TableTemplateInfo info, JetRptTableGroup group) {
    	info.addGroup(group);
    	Vector children = group.getChildren();
    	for (int i = 0; i < children.size(); i++) {
    		Object child = children.elementAt(i);
    		if (child instanceof JetRptTableRowObject) {
    			addRowToTemplate(info, (JetRptTableRowObject) child);
    		} else if (child instanceof JetRptTableGroup) {
    			addGroupToTemplate(info, (JetRptTableGroup) child);
    		}
    	}
    }

    private void addRowToTemplate(TableTemplateInfo info, JetRptTableRowObject row) {
    	// Every child of the row is cast to a cell, so a row passed here has to hold only cells.
    	info.addRow(row);
    	Vector cellList = row.getChildren(); // Take all the cells in one row, maybe simple or merge cell
    	for (int i = 0; i < cellList.size(); i++) {
    		JetRptTableCell cell = (JetRptTableCell) cellList.elementAt(i);
    		info.putCell(cell.getId(), cell);
    		addCellToTemplate(info, cell);
    	}
    }

    private void addCellToTemplate(TableTemplateInfo info, JetRptTableCell cell) {
    	// Registers the cell against each column it spans and each row and column position it
    	// covers: a cell at x=0, y=1 spanning 2 columns and 2 rows registers columns 0 and 1 and
    	// positions (1,0), (2,0), (1,1), (2,1), given as row then column.
    	int colBase = cell.getXIndex();
    	int rowBase = cell.getYIndex();
    	int longOfRow = cell.getColNum(); // How long this cell will expand in X axis
    	int longOfCol = cell.getRowNum(); // How far this cell will expand in Y axis
    	int cellId = cell.getId();
    	for (int i = colBase; i < colBase + longOfRow; i++) {
    		info.putColRelatedCells(i, cellId);
    		for (int j = rowBase; j < rowBase + longOfCol; j++) {
    			info.putRowRelatedCells(j, i, cellId);
    		}
    	}
    }

    @Override
    public String toString() {
        // Prints a count line, then one line per row from getAllRows listing its cells separated
        // by " -- "; inline header rows are printed too, so there can be more lines than the
        // reported row count.
        String s = "row :: " + getRowNum() + "    column :: " + getColumNum() + "\n";
        Vector v = this.getAllRows();
        for (int i = 0; i < v.size(); i++) {
            JetRptTableRowObject row = (JetRptTableRowObject)v.elementAt(i);
            Vector vv = row.getChildren();
            for (int j = 0; j < vv.size(); j++) {
                JetRptTableCell cell = (JetRptTableCell)vv.elementAt(j);
                s += cell.toString() + " -- ";
            }
            s += "\n";
        }

        return s;
    }

    public boolean isRunInFlash() {
        return runInFlash.booleanValue();
    }

    public void setRunInFlash(boolean b){
    	runInFlash.set( b);
    }

    @Override
    public JetRptTitleTextField getTitleObject() {
        return (JetRptTitleTextField)titleObject.getObject();
    }

    @Override
    public void setTitleObject(JetRptTitleTextField objRef) {
        titleObject.setObject(objRef);
    }

    @Override
    public void clearTitleObject() {
        titleObject.set((String)null);
    }

    public int getLastVisibleClmIndex(JetRptTableCell cell) {
        // Scans the cell's columns from the rightmost back to its X index and returns the first
        // visible one, or -1 when all are hidden; a cell at x=2 spanning 3 columns with column 4
        // hidden returns 3. Columns are read straight from the list, so the span must lie within
        // the grid.
        Vector columns = getTableColumns();
        int clmIndex = cell.getXIndex();
        int clmNum = cell.getColNum();
        for (int i = clmNum - 1; i >= 0; i--) {
            int temp = clmIndex + i;
            JetRptTableColumn tblClm = (JetRptTableColumn)columns.get(temp);
            if (!isInvisible(tblClm.getInvisible())) {
                return temp;
            }
        }
        return -1;
    }

    public int getLastVisibleRowIndex(JetRptTableCell cell) {
        // Same backward scan over the row objects from collectRowObjects, so the cell's vertical
        // span must lie within that list.
        Vector v = collectRowObjects(this);
        int rowIndex = cell.getYIndex();
        int rowNum = cell.getRowNum();
        for (int i = rowNum - 1; i >= 0; i--) {
            int temp = rowIndex + i;
            JetRptTableRowObject tblRow = (JetRptTableRowObject)v.get(temp);
            if (!isInvisible(tblRow.invisible)) {
                return temp;
            }
        }
        return -1;
    }

    // A flag changed by others or by BL counts as invisible.
    private boolean isInvisible(JetBoolean invisible) {
        // Only when neither change flag is set does the flag's own value decide.
        if (invisible.isChangeByOther() || invisible.isChangeByBL()) {
            return true;
        } else {
            return invisible.get();
        }
    }

    public int getCellVisibleWidth(JetRptTableCell cell) {
        // Sums the widths of spanned columns that isInvisible reports as shown: widths 100, 200
        // and 300 with the middle one hidden give 400, and a fully hidden span gives 0.
        int clmIndex = cell.getXIndex();
        int clmNum = cell.getColNum();

        int width = 0;

        for (int i = 0; i < clmNum; i++) {
            JetRptTableColumn tblClm = getTableColumn(clmIndex + i);
            if (!isInvisible(tblClm.getInvisible())) {
                width += tblClm.getWidth().getUnit();
            }
        }

        return width;
    }

    public int getCellVisibleHeight(JetRptTableCell cell) {
        // Same sum over row heights; getTableRowObj gives null outside the row list, so the span
        // must stay within it.
        int rowIndex = cell.getYIndex();
        int rowNum = cell.getRowNum();

        int height = 0;

        for (int i = 0; i < rowNum; i++) {
            JetRptTableRowObject tblRow = getTableRowObj(rowIndex + i);
            if (!isInvisible(tblRow.invisible)) {
                height += tblRow.height.getUnit();
            }
        }

        return height;
    }
}
