/*
 * Lays out a tabular report object, a grid of template cells, as a series of fragments that each
 * fit on one page. init reads the template properties. initGrid builds the RuntimeTabular grid and
 * derives page-break positions and keep-together ranges from the row groups, or from the column
 * groups when the tabular is horizontal. Each doLayout call walks the grid row by row (crossPage)
 * or column by column, starting from the saved startRow/startCol. It runs one child creator per
 * cell index, grows cell sizes from the results and returns a DSTabular fragment, or null. State
 * shared across calls lets the next call resume: creators, pendingRecordItems, appendedCells, the
 * heightPending/widthPass/resetPending flags, the consumable cur* break lists and the saved
 * position. init must run before doLayout, and every doLayout swaps the engine's current group in
 * and restores it before returning.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSParagraph;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.tabular.JetRptColumnGroup;
import jet.report.tabular.JetRptRowGroup;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.ParagraphTextTools;
import jet.rptengine.layoutManager.RuntimeGridCell;
import jet.rptengine.layoutManager.RuntimeTabular;
import jet.rptengine.layoutManager.RuntimeTabularCell;
import jet.rptengine.layoutManager.TabularManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.JRInterruptedException;

public class TabularCreator extends ContainerCreator {

    /**
     * Timing marks for trace logging only; -1 until a trace level sets them.
     */
    long startMillis = -1, endMillis = -1;

    /**
     * The fragment built by the current doLayout call; it is recreated at the start of each call,
     * and addCellsToTabular, layoutChildren and computeTabularSize fill it.
     */
    private DSTabular tabularResult = null;

    /**
     * Grid model built by initGrid: row heights, column widths, the index-to-template map,
     * per-fragment geometry and the page-break lists together with their consumable cur* copies.
     */
    private RuntimeTabular runtimeTabular;

    /**
     * cells list which already calculated but can't fit into this page
     */
    private IntKeyHashtable pendingRecordItems = new IntKeyHashtable();

    /**
     * Snapshot of the pendingRecordItems keys taken by restoreCells; shouldLayoutCell removes each
     * index on first use, so a restored cell is laid out again exactly once.
     */
    private IntVector pendingCellIds = new IntVector();

    /**
     * Repeat-content cells that finished in the previous fragment, keyed by cell index; doLayout
     * clones their children into the next fragment instead of running the cell's creator again.
     */
    private IntKeyHashtable appendedCells = new IntKeyHashtable();

    //ids of the cells whose content is repeated
    private IntVector repeatCellIds = new IntVector();

    /**
     * When both autosize flags are false, allFit, isRangeDone and isTabularFull all return false
     * at once; logic-page mode forces both to true.
     */
    boolean horizontalAutoSize = false;
    boolean verticalAutoSize = false;

    /**
     * True when the template's "Horizontal" property is false; it selects the row-major walk and
     * the row groups, otherwise the column-major walk and the column groups.
     */
    boolean crossPage = true;

    /**
     * Vertical and horizontal border spacing, read from getBorderSpacing() indexes 0 and 1 in init
     * and handed to the grid.
     */
    private int vSpacing = 0;

    private int hSpacing = 0;

    /**
     * Copies of the spacing taken by reInit.
     */
    private int savedVSpacing = 0;
    private int savedHSpacing = 0;

    /**
     * Resume row for the next doLayout call; lastRow is the inclusive last row, rowNumber - 1.
     */
    int startRow = 0;

    int lastRow = 0;

    /**
     * Resume column for the next doLayout call; lastCol is the inclusive last column, columnNumber
     * - 1.
     */
    int startCol = 0;

    int lastCol = 0;

    JetRptTabularCell[] tabularCells = null;

    /**
     * Row groups when crossPage, column groups otherwise; initGrid turns them into page breaks and
     * keep-together ranges.
     */
    Vector groups = null;

    TabularManager tabularManager;

    boolean childrenLaidOut = false;

    /**
     * Index of the fragment being built. It keys the per-fragment data in runtimeTabular, and
     * after a fragment is emitted it becomes processedMaxTabularIndex + 1.
     */
    int tabularIndex = 0;

    JetRptTabular engine;

    IntKeyHashtable errorCells = new IntKeyHashtable();

    /**
     * Container size read at the start of each doLayout and passed to the max-cell-space queries.
     */
    int pageWidth = 0;

    int pageHeight = 0;

    /**
     * Creator per cell index, kept across calls so an unfinished cell continues where it stopped;
     * clearFinishedCells empties it only once no creator reports state 3.
     */
    IntKeyHashtable creators = new IntKeyHashtable();

    public JRecord record;

    boolean ready = true;

    /**
     * Record id used for DHTML output, "groupQueryId_position"; it stays empty in other cases and
     * is passed to setRecID on each fragment.
     */
    String recId = "";
    private boolean logicPage = false;

    /**
     * Set when a call stops with cells still pending; the next call then skips the begin-break
     * check for its first line, pops the range head and returns to widthPass.
     */
    private boolean heightPending = false;
    /**
     * True when the walk stopped early at a page break or a full tabular; it decides which
     * completion check runs after the loop.
     */
    private boolean advanced = false;

    /**
     * False while walking inside a keep-together range. Results found then are also put in
     * pendingRecordItems, so the range can be emitted whole or retried on the next page.
     */
    private boolean widthPass = true;
    /**
     * Set when the next call must restart at the saved startRow/startCol; it blocks the one-step
     * advance that otherwise follows a successful allFit.
     */
    private boolean resetPending = false;

    //position kept for a result that is returned by a later layout call
    private int savedX = -1;
    /**
     * -1 in both means no position is held; every reader resets both to -1 after using them.
     */
    private int savedY = -1;

    /**
     * Record of the enclosing layout, captured in init; the fragments use it for TOC info and
     * formula values.
     */
    public JRecord parentRecord;

    private boolean columnGroups = true;

    /**
     * setColumnSpanGroup makes groupTree the engine's current group at the start of doLayout, and
     * restoreGroup puts parentGroup back; both do nothing when groupTree is null.
     */
    Group parentGroup = null;
    Group groupTree = null;

    public TabularCreator(JetRptTabular engine, ExecuteEnv env) {
        this.engine = engine;
        this.env = env;
    }

    @Override
    public void init(LayoutManager layoutManager) throws JRScheduleException, JRStopEngineException {
        if (JRLog.isTrace(5))
            this.startMillis = System.currentTimeMillis();
        // State 3 marks the creator as still having content to lay out; doLayout later sets 0 when
        // done or 2 at the final end break.
        this.stateCode = 3;
        creators.clear();
        startRow = 0;
        startCol = 0;

        //all cells in this tabular
        tabularCells = engine.getTabularCells();

        // In logic-page mode both autosize flags are forced on, and initGrid adds no page breaks
        // or ranges.
        logicPage = env.isLogicPage();
        if (logicPage) {
            horizontalAutoSize = true;
            verticalAutoSize = true;
        } else {
            horizontalAutoSize = ((Boolean) engine.getPropertyByName("HorizontalAutoSize").getObject()).booleanValue();
            verticalAutoSize = ((Boolean) engine.getPropertyByName("VerticalAutoSize").getObject()).booleanValue();
        }

        vSpacing = engine.getBorderSpacing()[0];
        hSpacing = engine.getBorderSpacing()[1];
        crossPage = !((Boolean) engine.getPropertyByName("Horizontal").getObject()).booleanValue();

        if (crossPage) {
            groups = engine.getRowGroups();
        } else {
            groups = engine.getColumnGroups();
        }

        //build the runtime grid
        initGrid();

        // The manager gets the same env and grid, and it answers the max-cell-space and fullness
        // queries made during layout.
        tabularManager = new TabularManager();
        tabularManager.setExecuteEnv(env);
        tabularManager.setRuntimeTabular(runtimeTabular);

        this.layoutManager = tabularManager;

        // The bare name here is the method parameter, which shadows the field, so this reads the
        // enclosing manager's record rather than the new TabularManager's.
        parentRecord = layoutManager.getCurrentRecord();

        // Data, groups and formulas are bound before the TOC node is created for this tabular.
        initData(layoutManager);
        env.createTOCNode(layoutManager, this.layoutManager, engine);
        if (JRLog.isTrace(6)) {
            this.endMillis = System.currentTimeMillis();
            JRLog.trace(6, 5300023, String.valueOf(endMillis - startMillis));
        }
    }

    /**
     * Installs this tabular's group tree, fetches its record and sets it on the tabular's manager.
     * When the data set is not inherited and a record exists, it registers the record under recId
     * for DHTML and runs the PL formulas. Formula value storage is initialised last in every case.
     */
    public void initData(LayoutManager layoutManager) throws JRScheduleException, JRStopEngineException {
        boolean isInheritDataSet = ReportTools.getDataContainerLogic(engine).isInheritDataSet(engine);

        parentGroup = env.engine.getCurrentGroup();
        groupTree = env.getGroupTree(engine, false, null, layoutManager);
        // With no group tree the engine keeps its current group and the manager gets none.
        if (groupTree != null) {
            env.engine.setCurrentGroup(groupTree);
            this.layoutManager.setGroupTree(groupTree);
        }

        record = env.getRecord(layoutManager, engine);
        this.layoutManager.setCurrentRecord(record);
        if (!isInheritDataSet && record != null) {
            // Fake records are not registered in the record map.
            if (env.engine.isDHTML() && !(record instanceof FakeRecord)) {
                try {
                    this.recId = env.getGroupQueryId(engine) + "_" + record.getPosition();
                } catch (JRScheduleException e1) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, 2300002, e1);
                    }
                }
                env.addRecordItemInRecMap(this.recId, record);
            }
            try {
                env.calculatePLFormula(layoutManager, engine, this);
                // Re-read so that record matches whatever current record the formula step leaves
                // on the manager.
                record = this.layoutManager.getCurrentRecord();
            } catch (JRInterruptedException e1) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, "get JRInterruptedException ", e1);
                }
                throw e1;
            } catch (Exception e1) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, 2300003, e1);
                }
            }
        }

        env.initialFormulaValueStorage(this, layoutManager);
    }

    /**
     * Builds the runtime grid from the template. Example: columnNumber 4 and rowNumber 3 give
     * lastCol 3 and lastRow 2 and a 3 by 4 RuntimeTabular. Each template cell gets a generated
     * index, and one RuntimeGridCell is added for every grid position it covers. Outside
     * logic-page mode it then derives begin breaks, end breaks and keep-together ranges from the
     * groups.
     */
    private void initGrid() {
        RuntimeTabularCell rtCell = null;
        int index = 0;

        int columnSpan, rowSpan, colIndex, rowIndex = 0;
        colIndex = ((JetNumber) engine.getPropertyByName("columnNumber")).get();
        lastCol = colIndex - 1;
        rowIndex = ((JetNumber) engine.getPropertyByName("rowNumber")).get();
        lastRow = rowIndex - 1;

        tabularIndex = 0;

        runtimeTabular = new RuntimeTabular(rowIndex, colIndex);
        // Each row height and column width is added to both a working list and an init list, as
        // separate IntVector instances.
        IntVector heightList = new IntVector(rowIndex);
        IntVector widthList = new IntVector(colIndex);
        IntVector initHeightList = new IntVector(rowIndex);
        IntVector initWidthList = new IntVector(colIndex);
        int gridHeight = 0;
        int gridWidth = 0;
        for (int i = 0; i < rowIndex; i++) {
            gridHeight = engine.getGridCellHeightAt(i);
            heightList.addElement(gridHeight);
            initHeightList.addElement(gridHeight);
        }
        for (int i = 0; i < colIndex; i++) {
            gridWidth = engine.getGridCellWidthAt(i);
            widthList.addElement(gridWidth);
            initWidthList.addElement(gridWidth);
        }
        runtimeTabular.setVSpacing(this.vSpacing);
        runtimeTabular.setHSpacing(this.hSpacing);
        runtimeTabular.setHeightList(heightList);
        runtimeTabular.setWidthList(widthList);
        runtimeTabular.setInitHeightList(initHeightList);
        runtimeTabular.setInitWidthList(initWidthList);
        runtimeTabular.setVReport(crossPage);

        runtimeTabular.setVAutoSize(verticalAutoSize);
        runtimeTabular.setHAutoSize(horizontalAutoSize);

        JetRptTabularCell tableCell = null;
        RuntimeGridCell gridLine = null;
        for (int i = 0; i < tabularCells.length; i++) {
            tableCell = tabularCells[i];

            //generate index of tabular cell
            index = runtimeTabular.generateCellIndex();

            rtCell = new RuntimeTabularCell(index);

            // Cells flagged repeatContent are remembered by index; collectAppendedCells only
            // considers these.
            if (((Boolean) tableCell.getPropertyByName("repeatContent").getObject()).booleanValue()) {
                repeatCellIds.addElement(index);
            }

            colIndex = tableCell.startX.get();
            rowIndex = tableCell.startY.get();
            columnSpan = tableCell.gridWidth.get();
            rowSpan = tableCell.gridHeight.get();
            // A cell starting at (1,2) with gridWidth 2 and gridHeight 1 covers (1,2) and (2,2),
            // so findTabularCellByGridCell maps both positions to the same index.
            for (int j = 0; j < columnSpan; j++)
                for (int k = 0; k < rowSpan; k++) {
                    gridLine = new RuntimeGridCell(colIndex + j, rowIndex + k);
                    rtCell.addCell(gridLine);
                }
            // Lets doLayout fetch the template for the index it finds at a grid position.
            runtimeTabular.jetCells.put(index, tableCell);
            runtimeTabular.addTabularCell(rtCell);
        }

        //pagebreak
        JetRptRowGroup rowGroup = null;
        JetRptColumnGroup columnGroup = null;
        int[] containTabularCellIds = null;
        if (!logicPage) {
            // Each onNewPage group adds one begin break at the smallest start line among its
            // cells. Example: cells starting at rows 3 and 5 give a break at 3; a group with no
            // cells adds Integer.MAX_VALUE.
            for (int i = 0; i < groups.size(); i++) {
                if (crossPage) {
                    rowGroup = (JetRptRowGroup) groups.get(i);
                    if (rowGroup.onNewPage.booleanValue()) {
                        containTabularCellIds = rowGroup.getContainTabularCellIds();
                        int pagebreakRow = Integer.MAX_VALUE;

                        for (int j = 0; j < containTabularCellIds.length; j++) {
                            tableCell = engine.getTabularCell(containTabularCellIds[j]);

                            index = runtimeTabular.getCellIndex(tableCell);
                            int minY = runtimeTabular.getMinY(index);
                            if (minY < pagebreakRow) {
                                pagebreakRow = minY;
                            }
                        }
                        runtimeTabular.pagebreakAtBegin.addElement(pagebreakRow);
                    }
                } else {
                    columnGroup = (JetRptColumnGroup) groups.get(i);
                    if (columnGroup.onNewPage.booleanValue()) {
                        containTabularCellIds = columnGroup.getContainTabularCellIds();
                        int pagebreakCol = Integer.MAX_VALUE;
                        for (int j = 0; j < containTabularCellIds.length; j++) {
                            tableCell = engine.getTabularCell(containTabularCellIds[j]);

                            index = runtimeTabular.getCellIndex(tableCell);
                            int minX = runtimeTabular.getMinX(index);
                            if (minX < pagebreakCol) {
                                pagebreakCol = minX;
                            }
                        }
                        runtimeTabular.pagebreakAtBegin.addElement(pagebreakCol);
                    }
                }

            }
            // Each fillWholePage group adds an end break at the largest end line of its cells. A
            // begin break on the following line is dropped because the end break already starts a
            // new page there. Example: end row 6 removes a begin break at 7.
            for (int i = 0; i < groups.size(); i++) {
                if (crossPage) {
                    rowGroup = (JetRptRowGroup) groups.get(i);
                    if (rowGroup.fillWholePage.booleanValue()) {
                        containTabularCellIds = rowGroup.getContainTabularCellIds();
                        int pagebreakRow = Integer.MIN_VALUE;
                        for (int j = 0; j < containTabularCellIds.length; j++) {
                            tableCell = engine.getTabularCell(containTabularCellIds[j]);

                            index = runtimeTabular.getCellIndex(tableCell);
                            int maxY = runtimeTabular.getMaxY(index);
                            if (maxY > pagebreakRow) {
                                pagebreakRow = maxY;
                            }
                        }
                        runtimeTabular.pagebreakAtEnd.addElement(pagebreakRow);
                        if (runtimeTabular.pagebreakAtBegin.contains(pagebreakRow + 1))
                            runtimeTabular.pagebreakAtBegin.removeElement(pagebreakRow + 1);
                    }
                } else {
                    columnGroup = (JetRptColumnGroup) groups.get(i);
                    if (columnGroup.fillWholePage.booleanValue()) {
                        containTabularCellIds = columnGroup.getContainTabularCellIds();
                        int pagebreakCol = Integer.MIN_VALUE;
                        for (int j = 0; j < containTabularCellIds.length; j++) {
                            tableCell = engine.getTabularCell(containTabularCellIds[j]);

                            index = runtimeTabular.getCellIndex(tableCell);
                            int maxX = runtimeTabular.getMaxX(index);
                            if (maxX > pagebreakCol) {
                                pagebreakCol = maxX;
                            }
                        }
                        runtimeTabular.pagebreakAtEnd.addElement(pagebreakCol);
                        if (runtimeTabular.pagebreakAtBegin.contains(pagebreakCol + 1))
                            runtimeTabular.pagebreakAtBegin.removeElement(pagebreakCol + 1);
                    }
                }

            }
            // The cur* copies are consumed by the take* methods during layout, and reInit restores
            // them from the originals.
            runtimeTabular.curPagebreakAtBegin = (IntVector) runtimeTabular.pagebreakAtBegin.clone();

            runtimeTabular.curPagebreakAtEnd = (IntVector) runtimeTabular.pagebreakAtEnd.clone();

            int[] container = null;
            // Each group that may not cross a page yields a [first, last] line range, appended in
            // group order. atRangeMin, atRangeMax and popRange only look at element 0, so ranges
            // are handled strictly in that order.
            for (int i = 0; i < groups.size(); i++) {
                if (crossPage) {
                    rowGroup = (JetRptRowGroup) groups.get(i);
                    if (rowGroup.canCrossPage.booleanValue()) {
                        continue;
                    }
                    containTabularCellIds = rowGroup.getContainTabularCellIds();
                    int pagebreakRow = Integer.MIN_VALUE;
                    int rowBegin = Integer.MAX_VALUE;
                    for (int j = 0; j < containTabularCellIds.length; j++) {
                        tableCell = engine.getTabularCell(containTabularCellIds[j]);
                        index = runtimeTabular.getCellIndex(tableCell);
                        int maxY = runtimeTabular.getMaxY(index);
                        if (maxY > pagebreakRow) {
                            pagebreakRow = maxY;
                        }

                        //minY..
                        int minY = runtimeTabular.getMinY(index);
                        if (minY < rowBegin) {
                            rowBegin = minY;
                        }

                    }
                    container = new int[2];
                    container[0] = rowBegin;
                    container[1] = pagebreakRow;
                    runtimeTabular.canCrossPage.add(container);
                } else {
                    columnGroup = (JetRptColumnGroup) groups.get(i);
                    if (columnGroup.canCrossPage.booleanValue()) {
                        continue;
                    }
                    containTabularCellIds = columnGroup.getContainTabularCellIds();
                    int pagebreakColumn = Integer.MIN_VALUE;
                    int colBegin = Integer.MAX_VALUE;
                    for (int j = 0; j < containTabularCellIds.length; j++) {
                        tableCell = engine.getTabularCell(containTabularCellIds[j]);
                        index = runtimeTabular.getCellIndex(tableCell);
                        int maxX = runtimeTabular.getMaxX(index);
                        if (maxX > pagebreakColumn) {
                            pagebreakColumn = maxX;
                        }
                        int minX = runtimeTabular.getMinX(index);
                        if (minX < colBegin) {
                            colBegin = minX;
                        }
                    }
                    container = new int[2];
                    container[0] = colBegin;
                    container[1] = pagebreakColumn;
                    runtimeTabular.canCrossPage.add(container);
                }

            }

            runtimeTabular.curCanCrossPage = (Vector) runtimeTabular.canCrossPage.clone();

        }

    }

    /**
     * Restores the consumable break lists and range list from their originals so a new pass over
     * the grid sees every break again, and keeps a copy of the spacing.
     */
    public void reInit() {
        runtimeTabular.curPagebreakAtBegin = (IntVector) runtimeTabular.pagebreakAtBegin.clone();

        runtimeTabular.curPagebreakAtEnd = (IntVector) runtimeTabular.pagebreakAtEnd.clone();

        runtimeTabular.curCanCrossPage = (Vector) runtimeTabular.canCrossPage.clone();

        savedHSpacing = this.hSpacing;
        savedVSpacing = this.vSpacing;
    }

    /**
     * Moves each pending cell into visibleCells as a new DSTabularCell with the same template and
     * cloned children, so the new fragment does not share child objects with the earlier one. The
     * keys are snapshotted into pendingCellIds before removal, so shouldLayoutCell still lays
     * these cells out, and pendingRecordItems ends up empty.
     */
    private void restoreCells(IntKeyHashtable visibleCells) {
        DSTabularCell currentCell = null;
        JetRptTabularCell currentTemplate = null;
        DSTabularCell newCell = null;

        Vector children = null;
        JRObjectResult child;
        if (pendingRecordItems.size() > 0) {
            pendingCellIds = pendingRecordItems.keys();
            for (int i = 0; i < pendingCellIds.size(); i++) {
                int index = pendingCellIds.elementAt(i);
                currentCell = (DSTabularCell) pendingRecordItems.get(index);
                currentTemplate = (JetRptTabularCell) currentCell.getTemplate();
                newCell = new DSTabularCell();
                newCell.setTemplate(currentTemplate);
                // Covers cells with no template, whose template index is then left unset.
                if (currentTemplate != null) {
                    newCell.setTemplateIndex((short) currentTemplate.getTemplateIndex());
                }
                children = currentCell.getChildren();
                if (children != null) {
                    for (int j = 0; j < children.size(); j++) {
                        child = (JRObjectResult) children.get(j);
                        newCell.add((JRObjectResult) child.clone());
                    }
                }
                visibleCells.put(index, newCell);

                pendingRecordItems.remove(index);
            }
        }
    }

    /**
     * Drops every cell held in pendingRecordItems from visibleCells, so cells kept for a retry are
     * not also emitted in this fragment.
     */
    private void removeRecordCells(IntKeyHashtable visibleCells) {
        if (pendingRecordItems.size() > 0) {
            IntVector keys = pendingRecordItems.keys();
            for (int i = 0; i < keys.size(); i++) {
                visibleCells.remove(keys.elementAt(i));
            }
        }
    }

    /**
     * Appends the visible cells to the current fragment in the order of visibleCells.keys().
     */
    private void addCellsToTabular(IntKeyHashtable visibleCells) {
        if (visibleCells.size() > 0) {
            IntVector keys = visibleCells.keys();
            DSTabularCell cell = null;
            for (int i = 0; i < keys.size(); i++) {
                cell = (DSTabularCell) visibleCells.get(keys.elementAt(i));
                tabularResult.add(cell);
            }
        }
    }

    /**
     * A cell spanning columns 0 and 1 is found at both j = 0 and j = 1. At j = 1 it is already in
     * visibleCells, so it is laid out once. A restored pending cell is in visibleCells too, but
     * its entry in pendingCellIds lets it through a single time.
     */
    private boolean shouldLayoutCell(int index, IntKeyHashtable visibleCells) {
        if (pendingCellIds.contains(index)) {
            pendingCellIds.removeElement(index);
            return true;
        } else if (!visibleCells.containsKey(index)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records x, y, width and height of every visible cell as int[4] under the current
     * tabularIndex. It then marks tabularIndex as the highest processed fragment, even when
     * nothing is visible.
     */
    private void storeCellSizes(IntKeyHashtable visibleCells) {
        if (visibleCells.size() > 0) {
            IntVector keys = visibleCells.keys();
            IntKeyHashtable doneCells = new IntKeyHashtable();
            for (int i = 0; i < keys.size(); i++) {
                int index = keys.elementAt(i);

                JRVisiableResult vResult = (JRVisiableResult) visibleCells.get(index);
                int[] size = new int[4];
                size[0] = vResult.getX();
                size[1] = vResult.getY();
                size[2] = vResult.getWidth();
                size[3] = vResult.getHeight();
                doneCells.put(index, size);
            }
            runtimeTabular.dsTabular.put(tabularIndex, doneCells);
        }
        runtimeTabular.setProcessedMaxTabularIndex(tabularIndex);
    }

    /**
     * Produces the next fragment, or null when the tabular is suppressed, a child must continue on
     * the final pass, or nothing became visible. The walk starts at startRow/startCol and lays out
     * each cell index once per call. It stops at begin and end page breaks, at a finished
     * keep-together range or a full tabular, and saves where to resume. stateCode becomes 0 once
     * every creator has finished, or 2 when the final end break on the last line is reached.
     */
    @Override
    public JRVisiableResult doLayout(boolean finalPass) throws UserException, JRScheduleException, DSException,
            JRStopEngineException {
        if (JRLog.isTrace(6)) {
            this.startMillis = System.currentTimeMillis();
            JRLog.trace(6, 5300024, new Integer(this.hashCode()));
        }
        // With no records and suppressedIfNoRecords set, the tabular produces nothing and counts
        // as finished.
        if (this.env != null && this.env.isNoRecord()
                && this.engine.suppressedIfNoRecords.get()) {
            this.stateCode = 0;
            return null;
        }

        // Every return after this line calls restoreGroup, so the enclosing layout gets its group
        // back.
        setColumnSpanGroup();

        long start = System.currentTimeMillis();

        tabularResult = new DSTabular();
        tabularResult.setTemplate(engine);
        tabularResult.setTemplateIndex((short) engine.getTemplateIndex());
        tabularResult.setRecID(recId);

        // A fresh call, with nothing left pending, starts outside any range in width mode.
        if (!heightPending) {
            advanced = false;
            widthPass = true;
            resetPending = false;
        }

        JetRptTabularCell currentCell = null;

        int index = 0;

        pageWidth = this.layoutManager.spaceManager.getContainerWidth();
        pageHeight = this.layoutManager.spaceManager.getContainerHeight();

        Vector children = null;
        Object currentChild;

        JRVisiableResult result = null;

        IntKeyHashtable visibleCells = new IntKeyHashtable();
        // Pending cells from the previous call go into visibleCells before the walk, so they come
        // first in this fragment.
        restoreCells(visibleCells);
        boolean lastBeforeOrLast = false;

        Hashtable allCompLevelValues = null;

        DSTabularCell appendedCell = null;

        if (crossPage) {
            // Row-major walk. lastBeforeOrLast records that the last row was reached, which the
            // completion checks after the loop rely on.
            outer: for (int i = startRow; i <= lastRow; i++) {
                if (i == lastRow) {
                    lastBeforeOrLast = true;
                }

                if (!logicPage) {
                    if (!heightPending) {
                        // A begin break at row i ends the fragment before row i once something is
                        // already laid out. Because the break is consumed, the next call starting
                        // at row i passes it. Example: begin breaks {4}, rows 0 to 3 laid out, the
                        // call returns them and resumes at 4.
                        if (takeRowBegin(i)) {

                            if (atRangeMin(i)) {
                                popRange();
                            }
                            onCellAdded();
                            if (visibleCells.size() > 0) {
                                storeCellSizes(visibleCells);
                                resetPending = true;

                                startRow = i;
                                advanced = true;
                                lastBeforeOrLast = false;
                                break outer;
                            }
                        }
                        // Entering a keep-together range switches off widthPass, so results from
                        // here on are also held as pending.
                        if (atRangeMin(i)) {
                            widthPass = false;
                        }
                    } else {
                        popRange();
                        widthPass = true;
                        heightPending = false;
                    }
                }

                inner: for (int j = startCol; j <= lastCol; j++) {
                    index = runtimeTabular.findTabularCellByGridCell(j, i);

                    if (shouldLayoutCell(index, visibleCells)) {
                        currentCell = (JetRptTabularCell) runtimeTabular.jetCells.get(index);
                        result = null;
                        DSTabularCell appendedResult = null;

                        AbstractCreator creator = null;
                        // A cell met before already has a creator, either from an earlier row it
                        // spans or from an earlier call.
                        if (creators.containsKey(index)) {
                            creator = (AbstractCreator) creators.get(index);
                            //deal with the situation that the cell is appended..
                            if (appendedCells.containsKey(index)) {
                                // A finished repeat cell is copied, not laid out again. Formulas
                                // are recalculated, a new cell gets its comp-level values as
                                // cloned DbValues, and the children of the last appended result
                                // are cloned in. If that result has no children, the whole call
                                // returns null.
                                env.calculatePLFormulaM(creator.layoutManager, currentCell, this);
                                appendedResult = new DSTabularCell();
                                appendedResult.setTemplate(currentCell);
                                appendedResult.setTemplateIndex((short) currentCell.getTemplateIndex());
                                appendedCell = (DSTabularCell) this.appendedCells.get(index);
                                env.prepareFormulaValue(creator, appendedResult, creator.layoutManager
                                        .getCurrentRecord());
                                allCompLevelValues = appendedResult.getAllCompLevelValues();
                                if (allCompLevelValues != null) {
                                    Hashtable newAllCompLevelValues = new Hashtable();
                                    for (Enumeration e = allCompLevelValues.keys(); e.hasMoreElements();) {
                                        String key = (String) e.nextElement();
                                        newAllCompLevelValues.put(key, ((DbValue) allCompLevelValues.get(key)).clone());
                                    }
                                    appendedResult.setAllCompLevelValues(newAllCompLevelValues);
                                }

                                children = appendedCell.getChildren();
                                if (children == null) {
                                    restoreGroup();
                                    return null;
                                }
                                for (int k = 0; k < children.size(); k++) {
                                    currentChild = children.get(k);
                                    appendedResult.add((JRObjectResult) ((JRObjectResult) currentChild).clone());
                                }
                            } else {
                                // A finished cell already visible is skipped. In a range pass
                                // without vertical autosize it is also kept pending so it is
                                // restored on the next call.
                                if (creator.getStateCode() == 0) {
                                    result = (JRVisiableResult) visibleCells.get(index);
                                    if (result != null) {
                                        if (logicPage || widthPass || verticalAutoSize) {
                                            continue inner;
                                        } else {
                                            pendingRecordItems.put(index, result);
                                            continue inner;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The first time an index is met, its creator comes from the factory
                            // and is initialised inside the tabular's manager; the casts require a
                            // TabularCellCreator.
                            creator = CreatorFactory.getCreator(currentCell, env);
                            creator.init(this.layoutManager);
                            ((TabularCellCreator) creator).setHAutoSize(horizontalAutoSize);
                            ((TabularCellCreator) creator).setVAutoSize(verticalAutoSize);
                            creator.setPossibleMaxHeight(getPossibleMaxHeight());
                            creator.setPossibleMaxWidth(getPossibleMaxWidth());
                        }
                        if (appendedResult != null) {
                            result = appendedResult;
                        } else {
                            // The child's space is the cell's max runtime space less borders and
                            // padding on both sides. Example: width 200 with borders 1+1 and
                            // padding 2+2 leaves 194.
                            int[] maxSpace = tabularManager.getMaxRuntimeCellSpace(tabularIndex, index, pageWidth,
                                    pageHeight);

                            int leftB = ((JetUnitNumber) currentCell.getPropertyByName("border-left-width"))
                                    .getUnit();

                            int rightB = ((JetUnitNumber) currentCell.getPropertyByName("border-right-width"))
                                    .getUnit();

                            int topB = ((JetUnitNumber) currentCell.getPropertyByName("border-top-width")).getUnit();

                            int bottomB = ((JetUnitNumber) currentCell.getPropertyByName("border-bottom-width"))
                                    .getUnit();

                            int paddingLeft = ((JetUnitNumber) currentCell.getPropertyByName("padding-left"))
                                    .getUnit();

                            int paddingRight = ((JetUnitNumber) currentCell.getPropertyByName("padding-right"))
                                    .getUnit();

                            int paddingTop = ((JetUnitNumber) currentCell.getPropertyByName("padding-top")).getUnit();

                            int paddingBottom = ((JetUnitNumber) currentCell.getPropertyByName("padding-bottom"))
                                    .getUnit();

                            creator.layoutManager.setAvailableSpace(0, 0, maxSpace[0]
                                    - (leftB + rightB + paddingLeft + paddingRight), maxSpace[1]
                                    - (topB + bottomB + paddingTop + paddingBottom));

                            creator.setIterateLastTime(isIterateLastTime());
                            // Inside a range a non-final call still lays the child out as final,
                            // so the range measures its real size.
                            if (!widthPass && !finalPass) {
                                result = creator.doLayout(true);
                            } else {
                                result = creator.doLayout(finalPass);
                            }

                            // On the final pass, a child that still needs more room stops the
                            // tabular. Its creator is kept, a placeholder and all visible cells go
                            // pending, the resume point becomes row i, column j with the current
                            // position saved, and null is returned.
                            if (finalPass && creator.getStateCode() == 3) {
                                creators.put(index, creator);

                                heightPending = true;

                                pendingRecordItems.put(index, new DSTabularCell());

                                IntVector completeKeys = visibleCells.keys();
                                JRVisiableResult vResult = null;

                                if (completeKeys != null) {
                                    for (int k = 0; k < completeKeys.size(); k++) {
                                        int completeIndex = completeKeys.elementAt(k);
                                        vResult = (JRVisiableResult) visibleCells.get(completeIndex);
                                        pendingRecordItems.put(completeIndex, vResult);
                                    }
                                }
                                this.startRow = i;
                                this.startCol = j;

                                savedX = this.layoutManager.spaceManager.getX();
                                savedY = this.layoutManager.spaceManager.getY();

                                restoreGroup();
                                return null;
                            }
                        }
                        creators.put(index, creator);

                        // Outside width mode the result is also held pending. The cell is then
                        // grown to fit, with all visible cells passed along.
                        if (result != null) {
                            if (logicPage || widthPass) {
                            } else {
                                pendingRecordItems.put(index, result);
                            }
                            visibleCells.put(index, result);
                            growCellSize(result, visibleCells.keys());
                        } else {
                            //1.the creator hasn't finished, go drawLayout in next page.
                            //first generate a cell in pendings.
                            if (!widthPass) {
                                // A child left unfinished inside a range keeps a placeholder, and
                                // the range's pending cells leave visibleCells. Any other visible
                                // cells are emitted now as a finished fragment; with none, the
                                // position is saved and null is returned.
                                if (creator.getStateCode() == 3) {
                                    heightPending = true;
                                    pendingRecordItems.put(index, new DSTabularCell());

                                    removeRecordCells(visibleCells);

                                    this.startRow = i;
                                    this.startCol = j;

                                    if (visibleCells.size() > 0) {
                                        storeCellSizes(visibleCells);

                                        addCellsToTabular(visibleCells);
                                        applyCellGeometry(visibleCells);

                                        computeTabularSize(visibleCells);
                                        layoutChildren();
                                        computeCellSpans(visibleCells);

                                        collectAppendedCells(visibleCells);

                                        allFit(visibleCells);

                                        // The next fragment's index follows the highest one stored
                                        // so far.
                                        tabularIndex = runtimeTabular.getProcessedMaxTabularIndex() + 1;

                                        // A position saved by an earlier null return wins over the
                                        // current one, so the fragment appears where the attempt
                                        // first began.
                                        if (savedX != -1 && savedY != -1) {
                                            tabularResult.setX(savedX);
                                            tabularResult.setY(savedY);
                                            savedX = -1;
                                            savedY = -1;
                                        } else {
                                            tabularResult.setX(layoutManager.spaceManager.getX());
                                            tabularResult.setY(layoutManager.spaceManager.getY());
                                        }

                                        env.setTOCNodeInfo(this.layoutManager, tabularResult, parentRecord);

                                        env.prepareFormulaValue(this, this.tabularResult, this.parentRecord);

                                        restoreGroup();
                                        return tabularResult;
                                    }

                                    savedX = this.layoutManager.spaceManager.getX();
                                    savedY = this.layoutManager.spaceManager.getY();

                                    restoreGroup();
                                    return null;
                                }
                            }

                        }
                    }

                }

                // Logic pages ignore breaks and fullness; each next row starts again at column 0.
                if (logicPage) {
                    startCol = 0;
                    continue outer;
                }

                // The fragment stops when the row is done or the tabular is full. Inside a range
                // the range is dropped, its cells are held back and a restart is requested.
                if (isRangeDone(i, lastCol) || isTabularFull(visibleCells)) {
                    if (!widthPass) {
                        popRange();
                        removeRecordCells(visibleCells);
                        resetPending = true;
                    }
                    this.startRow = i;
                    this.startCol = 0;

                    // On the final pass every visible cell is kept pending and null is returned,
                    // so the same cells come back on the next call.
                    if (finalPass) {

                        this.heightPending = true;
                        IntVector completeKeys = visibleCells.keys();
                        JRVisiableResult vResult = null;

                        if (completeKeys != null) {
                            for (int k = 0; k < completeKeys.size(); k++) {
                                int completeIndex = completeKeys.elementAt(k);

                                vResult = (JRVisiableResult) visibleCells.get(completeIndex);
                                pendingRecordItems.put(completeIndex, vResult);
                            }
                        }

                        savedX = this.layoutManager.spaceManager.getX();
                        savedY = this.layoutManager.spaceManager.getY();

                        restoreGroup();
                        return null;
                    }
                    storeCellSizes(visibleCells);
                    advanced = true;
                    break outer;
                }

                // Reaching the end of a range inside one fragment means it fit; its head is popped
                // and its held cells need no retry.
                if (atRangeMax(i)) {
                    widthPass = true;
                    popRange();
                    pendingRecordItems.clear();
                }

                // An end break after row i closes the fragment there. If a range starts at i+1 it
                // is dropped as well. On the last row the state becomes 2 and the loop simply
                // ends; otherwise the next call starts at i+1.
                if (takeRowEnd(i)) {
                    if (atRangeMin(i + 1)) {
                        popRange();
                    }

                    onColumnEnd();
                    storeCellSizes(visibleCells);
                    if (i == lastRow) {
                        this.stateCode = 2;
                        startCol = 0;
                        continue outer;
                    }

                    startRow = i + 1;
                    resetPending = true;
                    advanced = true;
                    break outer;
                }
                // Only the first resumed row starts at the saved column; later rows begin at
                // column 0.
                startCol = 0;

            }

            // The loop ran to the end without stopping. If no creator is unfinished the tabular is
            // done, and a state of 2 is kept. Otherwise the grid is walked again from row 0, with
            // the processed index reset to -1 and the break lists restored.
            if (!advanced) {
                if (clearFinishedCells()) {
                    if (stateCode != 2)
                        this.stateCode = 0;
                } else {
                    this.startRow = 0;
                    runtimeTabular.setProcessedMaxTabularIndex(-1);
                    reInit();
                    resetPending = true;
                }

            } else {
                // Stopped on the last row: if every cell has reached its full size and all
                // creators have finished, the tabular is done.
                if (lastBeforeOrLast) {
                    if (canAppend(visibleCells)) {
                        if (this.clearFinishedCells()) {
                            this.stateCode = 0;
                        }
                    }
                }

            }

        } else {
            // Column-major walk used when the tabular is horizontal. Rows and columns swap roles,
            // column groups supply the breaks and ranges, and horizontal autosize takes the place
            // of vertical autosize in the pending decisions.
            outer: for (int i = startCol; i <= lastCol; i++) {
                if (i == lastCol) {
                    lastBeforeOrLast = true;
                }

                if (!logicPage) {
                    if (!heightPending) {
                        // A begin break at column i ends the fragment before column i once cells
                        // are visible; the break is consumed so the next call passes it.
                        if (takeColBegin(i)) {
                            if (atRangeMin(i)) {
                                popRange();
                            }
                            onRowStart();

                            if (visibleCells.size() > 0) {
                                storeCellSizes(visibleCells);
                                startCol = i;
                                resetPending = true;
                                advanced = true;
                                lastBeforeOrLast = false;
                                break outer;
                            }
                        }

                        if (atRangeMin(i)) {
                            widthPass = false;
                        }
                    } else {
                        popRange();
                        widthPass = true;
                        heightPending = false;
                    }
                }

                //process rows..
                inner: for (int j = startRow; j <= lastRow; j++) {
                    //get current cell index.
                    index = runtimeTabular.findTabularCellByGridCell(i, j);

                    if (shouldLayoutCell(index, visibleCells)) {

                        //get JetRptTabularCell via index.
                        currentCell = (JetRptTabularCell) runtimeTabular.jetCells.get(index);
                        result = null;
                        DSTabularCell appendedResult = null;

                        AbstractCreator creator = null;
                        if (creators.containsKey(index)) {
                            creator = (AbstractCreator) creators.get(index);

                            //deal with the situation that the cell is appended..
                            if (appendedCells.containsKey(index)) {

                                env.calculatePLFormulaM(creator.layoutManager, currentCell, this);
                                appendedResult = new DSTabularCell();
                                appendedResult.setTemplate(currentCell);
                                appendedResult.setTemplateIndex((short) currentCell.getTemplateIndex());
                                appendedCell = (DSTabularCell) this.appendedCells.get(index);
                                env.prepareFormulaValue(creator, appendedResult, creator.layoutManager
                                        .getCurrentRecord());

                                allCompLevelValues = appendedResult.getAllCompLevelValues();
                                if (allCompLevelValues != null) {
                                    Hashtable newAllCompLevelValues = new Hashtable();
                                    for (Enumeration e = allCompLevelValues.keys(); e.hasMoreElements();) {
                                        String key = (String) e.nextElement();
                                        newAllCompLevelValues.put(key, ((DbValue) allCompLevelValues.get(key)).clone());
                                    }
                                    appendedResult.setAllCompLevelValues(newAllCompLevelValues);
                                }

                                children = appendedCell.getChildren();
                                if (children == null) {
                                    restoreGroup();
                                    return null;
                                }

                                for (int k = 0; k < children.size(); k++) {
                                    currentChild = children.get(k);
                                    appendedResult.add((JRObjectResult) ((JRObjectResult) currentChild).clone());
                                }
                            } else {
                                if (creator.getStateCode() == 0) {
                                    result = (JRVisiableResult) visibleCells.get(index);
                                    if (result != null) {
                                        // A finished visible cell is skipped; in a range pass
                                        // without horizontal autosize it is kept pending for the
                                        // next call.
                                        if (logicPage || widthPass || horizontalAutoSize) {
                                            continue inner;
                                        } else {
                                            pendingRecordItems.put(index, result);
                                            continue inner;
                                        }
                                    }
                                }
                            }
                        } else {
                            creator = CreatorFactory.getCreator(currentCell, env);
                            creator.init(this.layoutManager);
                            ((TabularCellCreator) creator).setHAutoSize(horizontalAutoSize);
                            ((TabularCellCreator) creator).setVAutoSize(verticalAutoSize);
                            creator.setPossibleMaxHeight(getPossibleMaxHeight());
                            creator.setPossibleMaxWidth(getPossibleMaxWidth());
                        }
                        if (appendedResult != null) {
                            result = appendedResult;
                        } else {
                            int[] maxSpace = tabularManager.getMaxRuntimeCellSpace(tabularIndex, index, pageWidth,
                                    pageHeight);

                            int leftB = ((JetUnitNumber) currentCell.getPropertyByName("border-left-width"))
                                    .getUnit();
                            int rightB = ((JetUnitNumber) currentCell.getPropertyByName("border-right-width"))
                                    .getUnit();

                            int topB = ((JetUnitNumber) currentCell.getPropertyByName("border-top-width")).getUnit();
                            int bottomB = ((JetUnitNumber) currentCell.getPropertyByName("border-bottom-width"))
                                    .getUnit();

                            int paddingLeft = ((JetUnitNumber) currentCell.getPropertyByName("padding-left"))
                                    .getUnit();
                            int paddingRight = ((JetUnitNumber) currentCell.getPropertyByName("padding-right"))
                                    .getUnit();
                            int paddingTop = ((JetUnitNumber) currentCell.getPropertyByName("padding-top")).getUnit();
                            int paddingBottom = ((JetUnitNumber) currentCell.getPropertyByName("padding-bottom"))
                                    .getUnit();

                            creator.layoutManager.setAvailableSpace(0, 0, maxSpace[0]
                                    - (leftB + rightB + paddingLeft + paddingRight), maxSpace[1]
                                    - (topB + bottomB + paddingTop + paddingBottom));

                            creator.setIterateLastTime(isIterateLastTime());
                            if (!widthPass && !finalPass) {
                                result = creator.doLayout(true);
                            } else {
                                result = creator.doLayout(finalPass);
                            }

                            // On the final pass an unfinished child stores pending cells, sets the
                            // resume point to row j, column i, saves the position and returns
                            // null.
                            if (finalPass && creator.getStateCode() == 3) {
                                creators.put(index, creator);
                                heightPending = true;

                                pendingRecordItems.put(index, new DSTabularCell());

                                IntVector completeKeys = visibleCells.keys();
                                JRVisiableResult vResult = null;
                                if (completeKeys != null) {
                                    for (int k = 0; k < completeKeys.size(); k++) {
                                        int completeIndex = completeKeys.elementAt(k);
                                        vResult = (JRVisiableResult) visibleCells.get(completeIndex);
                                        pendingRecordItems.put(completeIndex, vResult);
                                    }
                                }

                                this.startRow = j;
                                this.startCol = i;

                                savedX = this.layoutManager.spaceManager.getX();
                                savedY = this.layoutManager.spaceManager.getY();

                                restoreGroup();
                                return null;
                            }
                        }
                        creators.put(index, creator);

                        if (result != null) {
                            if (logicPage || widthPass) {
                            } else {
                                pendingRecordItems.put(index, result);
                            }
                            visibleCells.put(index, result);

                            growCellSize(result, visibleCells.keys());
                        } else {
                            //1.the creator hasn't finished, go drawLayout in next page.
                            //first generate a cell in pendings.
                            if (!widthPass) {
                                // A child left unfinished inside a range keeps a placeholder and
                                // withdraws the range's pending cells; any remaining visible cells
                                // are emitted at once.
                                if (creator.getStateCode() == 3) {
                                    heightPending = true;

                                    pendingRecordItems.put(index, new DSTabularCell());

                                    removeRecordCells(visibleCells);

                                    this.startRow = j;
                                    this.startCol = i;

                                    if (visibleCells.size() > 0) {
                                        addCellsToTabular(visibleCells);

                                        applyCellGeometry(visibleCells);

                                        computeTabularSize(visibleCells);

                                        layoutChildren();

                                        computeCellSpans(visibleCells);

                                        collectAppendedCells(visibleCells);

                                        // When every visible cell is complete and no restart is
                                        // requested, the resume point moves one step along the
                                        // walk axis.
                                        if (allFit(visibleCells) && !resetPending) {
                                            if (crossPage) {
                                                this.startRow++;
                                            } else {
                                                this.startCol++;
                                            }
                                        }
                                        tabularIndex = runtimeTabular.getProcessedMaxTabularIndex() + 1;

                                        if (savedX != -1 && savedY != -1) {
                                            tabularResult.setX(savedX);
                                            tabularResult.setY(savedY);
                                            savedX = -1;
                                            savedY = -1;
                                        } else {
                                            tabularResult.setX(layoutManager.spaceManager.getX());
                                            tabularResult.setY(layoutManager.spaceManager.getY());
                                        }

                                        env.setTOCNodeInfo(this.layoutManager, tabularResult, parentRecord);

                                        env.prepareFormulaValue(this, this.tabularResult, this.parentRecord);

                                        restoreGroup();
                                        return tabularResult;
                                    }

                                    savedX = this.layoutManager.spaceManager.getX();
                                    savedY = this.layoutManager.spaceManager.getY();

                                    restoreGroup();
                                    return null;
                                }
                            }
                        }
                    }

                }

                if (logicPage) {
                    startRow = 0;
                    continue outer;
                }

                // The fragment stops when this column is done or the tabular is full, with the
                // same range and final-pass handling as the row walk.
                if (isRangeDone(i, lastRow) || isTabularFull(visibleCells)) {
                    if (!widthPass) {
                        popRange();
                        removeRecordCells(visibleCells);
                        resetPending = true;
                    }
                    this.startCol = i;
                    this.startRow = 0;

                    if (finalPass) {

                        this.heightPending = true;
                        IntVector completeKeys = visibleCells.keys();
                        JRVisiableResult vResult = null;

                        if (completeKeys != null) {
                            for (int k = 0; k < completeKeys.size(); k++) {
                                int completeIndex = completeKeys.elementAt(k);

                                vResult = (JRVisiableResult) visibleCells.get(completeIndex);
                                pendingRecordItems.put(completeIndex, vResult);
                            }
                        }

                        savedX = this.layoutManager.spaceManager.getX();
                        savedY = this.layoutManager.spaceManager.getY();

                        restoreGroup();
                        return null;
                    }
                    storeCellSizes(visibleCells);
                    advanced = true;
                    break outer;
                }

                // Reaching the end of a range inside one fragment means it fit; its head is popped
                // and its held cells need no retry.
                if (atRangeMax(i)) {
                    widthPass = true;
                    popRange();
                    pendingRecordItems.clear();
                }

                // An end break after column i closes the fragment; on the last column the state
                // becomes 2, otherwise the next call starts at i+1.
                if (takeColEnd(i)) {
                    if (atRangeMin(i + 1)) {
                        popRange();
                    }

                    updatePageState();
                    storeCellSizes(visibleCells);
                    if (i == lastCol) {
                        this.stateCode = 2;
                        startRow = 0;
                        continue outer;
                    }

                    startCol = i + 1;
                    resetPending = true;
                    advanced = true;
                    break outer;
                }
                startRow = 0;

            }

            // Without an early stop the tabular is either done, keeping a state of 2, or walked
            // again from column 0 with the break lists restored.
            if (!advanced) {
                if (clearFinishedCells()) {
                    if (stateCode != 2)
                        this.stateCode = 0;
                } else {
                    this.startCol = 0;
                    runtimeTabular.setProcessedMaxTabularIndex(-1);
                    reInit();
                    resetPending = true;
                }

            } else {
                if (lastBeforeOrLast) {
                    if (canAppend(visibleCells)) {
                        if (this.clearFinishedCells()) {
                            this.stateCode = 0;
                        }
                    }
                }

            }
        }

        // Nothing visible: the processed index is set back to tabularIndex - 1, the position is
        // saved for the next attempt and null is returned.
        if (visibleCells.size() == 0) {
            runtimeTabular.setProcessedMaxTabularIndex(tabularIndex - 1);

            savedX = this.layoutManager.spaceManager.getX();
            savedY = this.layoutManager.spaceManager.getY();

            restoreGroup();
            return null;
        } else {
            // The order matters. Geometry is applied before the size sums that read it, children
            // are aligned once cells have their final boxes, and spans are derived from those
            // sizes.
            addCellsToTabular(visibleCells);

            applyCellGeometry(visibleCells);

            computeTabularSize(visibleCells);

            layoutChildren();

            computeCellSpans(visibleCells);

            int remainH = 0;
            int remainW = 0;

            int dsy = 0;
            int dsx = 0;
            // On the last line with the state still 3, the tabular finishes if the next fragment
            // would start exactly at the total extent. Example: height 500 and a next start offset
            // of 500 leave nothing to lay out.
            if (lastBeforeOrLast) {
                if (this.stateCode == 3) {
                    boolean pass = false;

                    if (crossPage) {
                        dsy = runtimeTabular.getDsTabularY(tabularIndex + 1);
                        remainH = runtimeTabular.getTabularHeight();
                        if (dsy == remainH) {
                            pass = true;
                        }
                    } else {
                        dsx = runtimeTabular.getDsTabularX(tabularIndex + 1);
                        remainW = runtimeTabular.getTabularWidth();
                        if (dsx == remainW) {
                            pass = true;
                        }
                    }
                    if (pass) {
                        if (this.clearFinishedCells()) {
                            this.stateCode = 0;
                        }
                    }
                }
            }

            // A finished tabular is placed and returned without collecting repeat cells or moving
            // the resume point.
            if (this.getStateCode() == 0) {
                if (savedX != -1 && savedY != -1) {
                    tabularResult.setX(savedX);
                    tabularResult.setY(savedY);
                    savedX = -1;
                    savedY = -1;
                } else {
                    tabularResult.setX(layoutManager.spaceManager.getX());
                    tabularResult.setY(layoutManager.spaceManager.getY());
                }

                env.setTOCNodeInfo(this.layoutManager, tabularResult, parentRecord);

                env.prepareFormulaValue(this, this.tabularResult, this.parentRecord);

                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, 6300030, new Object[] {
                            new Integer(tabularResult.getWidth()), new Integer(tabularResult.getHeight()) });
                    JRLog.trace(6, 6300031, new Integer(this.hashCode()));
                    this.endMillis = System.currentTimeMillis();
                    JRLog.trace(6, 6300032, String.valueOf(endMillis - startMillis));
                }
                restoreGroup();
                return tabularResult;
            }

            // More fragments follow: finished repeat cells are kept for copying, and the resume
            // point and fragment index move on.
            collectAppendedCells(visibleCells);

            if (allFit(visibleCells) && !resetPending) {
                if (crossPage) {
                    this.startRow++;
                } else {
                    this.startCol++;
                }

            }
            tabularIndex = runtimeTabular.getProcessedMaxTabularIndex() + 1;

            if (savedX != -1 && savedY != -1) {
                tabularResult.setX(savedX);
                tabularResult.setY(savedY);
                savedX = -1;
                savedY = -1;
            } else {
                tabularResult.setX(layoutManager.spaceManager.getX());
                tabularResult.setY(layoutManager.spaceManager.getY());
            }

            env.setTOCNodeInfo(this.layoutManager, tabularResult, parentRecord);

            env.prepareFormulaValue(this, this.tabularResult, this.parentRecord);

            if (JRLog.isTrace(6)) {
                JRLog.trace(6, 6300033, new Object[] {
                        new Integer(tabularResult.getWidth()), new Integer(tabularResult.getHeight()) });
                JRLog.trace(6, 6300034, new Integer(this.hashCode()));
                this.endMillis = System.currentTimeMillis();
                JRLog.trace(6, 6300035, String.valueOf(endMillis - startMillis));
            }

            long end = System.currentTimeMillis();
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, 6300036, new Object[] {
                        engine, new Long(end - start) });
            }

            restoreGroup();
            return tabularResult;
        }
    }

    /**
     * Returns false when any visible cell, together with what earlier fragments already laid out,
     * is still short of its full size along the flow axis. Example: 120 processed plus 60 now is
     * 180, under a cell height of 200, so false. Cells on an axis without autosize are not
     * checked, and no keys means true.
     */
    private boolean canAppend(IntKeyHashtable visibleCells) {
        IntVector keys = visibleCells.keys();
        DSTabularCell cell = null;
        int index;
        if (keys != null) {
            for (int j = 0; j < keys.size(); j++) {
                cell = (DSTabularCell) visibleCells.get(keys.elementAt(j));

                index = runtimeTabular.getCellIndex(cell.getTemplate());
                if (crossPage) {
                    if (verticalAutoSize) {
                        int processedHeight = runtimeTabular.getProHeight(tabularIndex, index);
                        if (cell.getHeight() + processedHeight < runtimeTabular.getCellHeight(index)) {
                            return false;
                        }
                    }
                } else {
                    if (horizontalAutoSize) {
                        int processedWidth = runtimeTabular.getProWidth(tabularIndex, index);
                        if (cell.getWidth() + processedWidth < runtimeTabular.getCellWidth(index)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void setColumnSpanGroup() {
        if (groupTree != null) {
            env.engine.setCurrentGroup(groupTree);
        }
    }

    private void restoreGroup() {
        if (groupTree != null) {
            env.engine.setCurrentGroup(parentGroup);
        }
    }

    /**
     * Turns pixel geometry into row and column indexes and spans relative to this fragment. In
     * crossPage mode, curY is the fragment's offset in the whole tabular, and the reused curX
     * holds the grid row at that offset. Each cell's absolute top and bottom are mapped to rows.
     * Example: if the top maps to row 5 and the bottom to row 6 with the fragment starting at row
     * 5, the cell gets row 0 and span 2. The horizontal branch does the same with columns.
     */
    private void computeCellSpans(IntKeyHashtable visibleCells) {
        DSTabularCell template = null;

        int bottom = 0;
        int rowIndex = 0;
        int colIndex = 0;

        int y = 0;
        int x = 0;

        int minX, maxX, minY, maxY;
        minX = maxX = minY = maxY = 0;

        int curY = 0;
        int curX = -1;

        IntVector keys = visibleCells.keys();
        if (crossPage) {
            curY = runtimeTabular.getDsTabularY(tabularIndex);

            curX = runtimeTabular.getRowIndex(curY, true);

            for (int i = 0; i < keys.size(); i++) {
                template = (DSTabularCell) visibleCells.get(keys.elementAt(i));

                y = template.getY();

                minY = y + curY;

                rowIndex = runtimeTabular.getRowIndex(minY, true);

                maxY = minY + template.getHeight();

                bottom = runtimeTabular.getRowIndex(maxY, false);

                y = rowIndex - curX;

                x = template.getX();
                minX = runtimeTabular.getColumnIndex(x, true);
                maxX = x + template.getWidth();
                colIndex = runtimeTabular.getColumnIndex(maxX, false);

                template.setRowIndex(y);
                template.setColumnIndex(minX);
                template.setRowSpan(bottom - rowIndex + 1);
                template.setColumnSpan(colIndex - minX + 1);

                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, 6300037, new Object[] {
                            template.getTemplate(), new Integer(template.getRowIndex()),
                            new Integer(template.getColumnIndex()), new Integer(template.getRowSpan()),
                            new Integer(template.getColumnSpan()) });
                }
            }
        } else {
            curX = runtimeTabular.getDsTabularX(tabularIndex);
            int startColIndex = runtimeTabular.getColumnIndex(curX, true);

            for (int i = 0; i < keys.size(); i++) {
                template = (DSTabularCell) visibleCells.get(keys.elementAt(i));

                x = template.getX();

                minX = x + curX;

                colIndex = runtimeTabular.getColumnIndex(minX, true);

                maxX = minX + template.getWidth();

                maxX = runtimeTabular.getColumnIndex(maxX, false);

                y = template.getY();
                minY = runtimeTabular.getRowIndex(y, true);
                maxY = y + template.getHeight();
                maxY = runtimeTabular.getRowIndex(maxY, false);

                template.setRowIndex(minY);
                template.setColumnIndex(colIndex - startColIndex);
                template.setRowSpan(maxY - minY + 1);
                template.setColumnSpan(maxX - colIndex + 1);

                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, 6300038, new Object[] {
                            template.getTemplate(), new Integer(template.getRowIndex()),
                            new Integer(template.getColumnIndex()), new Integer(template.getRowSpan()),
                            new Integer(template.getColumnSpan()) });
                }
            }
        }
    }

    /**
     * The three range helpers only look at element 0 of curCanCrossPage, the current range, as
     * [first line, last line].
     */
    private void popRange() {
        if (runtimeTabular.curCanCrossPage.size() > 0) {
            runtimeTabular.curCanCrossPage.remove(0);
        }

    }

    private boolean atRangeMin(int index) {
        if (runtimeTabular.curCanCrossPage.size() > 0) {
            int[] currentContainer = (int[]) runtimeTabular.curCanCrossPage.get(0);
            if (currentContainer[0] == index) {
                return true;
            }
        }
        return false;
    }

    private boolean atRangeMax(int index) {
        if (runtimeTabular.curCanCrossPage.size() > 0) {
            int[] currentContainer = (int[]) runtimeTabular.curCanCrossPage.get(0);
            if (currentContainer[1] == index) {
                return true;
            }
        }
        return false;
    }

    private void updatePageState() {

    }

    /**
     * Each take* helper consumes one matching break, so it fires once per pass until reInit
     * restores the lists.
     */
    private boolean takeColEnd(int i) {
        if (runtimeTabular.curPagebreakAtEnd.contains(i)) {
            runtimeTabular.curPagebreakAtEnd.removeElement(i);
            return true;
        }
        return false;

    }

    private void onRowStart() {

    }

    private boolean takeColBegin(int i) {
        if (runtimeTabular.curPagebreakAtBegin.contains(i)) {
            runtimeTabular.curPagebreakAtBegin.removeElement(i);
            return true;
        }
        return false;
    }

    private void onColumnEnd() {

    }

    private boolean takeRowEnd(int i) {
        if (runtimeTabular.curPagebreakAtEnd.contains(i)) {
            runtimeTabular.curPagebreakAtEnd.removeElement(i);
            return true;
        }
        return false;
    }

    private void onCellAdded() {

    }

    private boolean takeRowBegin(int i) {
        if (runtimeTabular.curPagebreakAtBegin.contains(i)) {
            runtimeTabular.curPagebreakAtBegin.removeElement(i);
            return true;
        }
        return false;
    }

    /**
     * Positions children inside the cell's content box, that is, the cell less borders and
     * padding. Paragraph lines are laid out again to the content width and placed at the left and
     * top insets. For other children only position types 0 and 1 are moved, type 1 adding its X or
     * Y offset. Example: width 100, borders 1, padding 2 and a child 40 wide give x 57 when
     * right-aligned and 30 when centred; a value below the left inset is raised to it.
     */
    private void layoutCellChildren(DSTabularCell cell, int halign, boolean crossPage) {
        Vector children = cell.getChildren();
        if (children == null) {
            return;
        }
        int cellWidth = cell.getWidth();
        int cellHeight = cell.getHeight();

        int leftB = ((JetUnitNumber) cell.getPropertyByName("border-left-width")).getUnit();

        int rightB = ((JetUnitNumber) cell.getPropertyByName("border-right-width")).getUnit();

        int topB = ((JetUnitNumber) cell.getPropertyByName("border-top-width")).getUnit();

        int bottomB = ((JetUnitNumber) cell.getPropertyByName("border-bottom-width")).getUnit();

        int paddingLeft = ((JetUnitNumber) cell.getPropertyByName("padding-left")).getUnit();

        int paddingRight = ((JetUnitNumber) cell.getPropertyByName("padding-right")).getUnit();

        int paddingTop = ((JetUnitNumber) cell.getPropertyByName("padding-top")).getUnit();

        int paddingBottom = ((JetUnitNumber) cell.getPropertyByName("padding-bottom")).getUnit();

        int yOffset = 0;
        int xOffset = 0;

        JRVisiableResult child = null;

        if (JRLog.isTrace(6))
            JRLog.trace(6, 6300039, new Object[] {
                    cell.getTemplate(), new Integer(cell.getX()), new Integer(cell.getY()),
                    new Integer(cell.getWidth()), new Integer(cell.getHeight()) });

        for (int i = 0; i < children.size(); i++) {
            child = (JRVisiableResult) children.get(i);

            //paragraph
            if (child.getObjectType() == 262178) {
                ParagraphTextTools.layoutMultiLineElements(((DSParagraph) child).getChildren(), 0, cellWidth
                        - leftB - paddingLeft - paddingRight - rightB, ((JetEnumeration) child
                        .getPropertyByName("HorizontalAlignment")).intValue());
                child.setX(leftB + paddingLeft);
                child.setY(topB + paddingTop + child.getY());
            } else {
                int posType = ((JetEnumeration) child.getPropertyByName("position")).intValue();
                if (posType == 0 || posType == 1) {
                    if (crossPage) {
                        if (posType == 1) {
                            xOffset = ((Integer) child.getPropertyByName("X").getObject()).intValue();
                        } else {
                            xOffset = 0;
                        }

                        switch (halign) {
                        case 0:
                            child.setX(leftB + paddingLeft + xOffset);
                            break;
                        case 1:

                            child.setX(cellWidth - child.getWidth() - rightB - paddingRight + xOffset);
                            if (child.getX() < leftB + paddingLeft) {
                                child.setX(leftB + paddingLeft);
                            }
                            break;
                        case 2:

                            child.setX((cellWidth - leftB - paddingLeft - paddingRight - rightB - child.getWidth())
                                    / 2 + leftB + paddingLeft + xOffset);
                            if (child.getX() < leftB + paddingLeft) {
                                child.setX(leftB + paddingLeft);
                            }
                            break;
                        default:
                            break;
                        }

                        child.setY(topB + paddingTop + child.getY());
                    } else {
                        if (posType == 1) {
                            yOffset = ((Integer) child.getPropertyByName("Y").getObject()).intValue();
                        } else {
                            yOffset = 0;
                        }

                        // In the horizontal layout halign holds the VerticalAlignment value; the
                        // formulas centre it for 0, put it at the top for 1 and at the bottom for
                        // 2.
                        switch (halign) {
                        case 0:

                            child.setY((cellHeight - topB - paddingTop - paddingBottom - bottomB - child
                                    .getHeight())
                                    / 2 + topB + paddingTop + yOffset);
                            if (child.getY() < topB + paddingTop) {
                                child.setY(topB + paddingTop);
                            }
                            break;
                        case 1:
                            child.setY(topB + paddingTop + yOffset);
                            break;
                        case 2:
                            child.setY(cellHeight - child.getHeight() - bottomB - paddingBottom + yOffset);
                            if (child.getY() < topB + paddingTop) {
                                child.setY(topB + paddingTop);
                            }
                            break;
                        default:
                            break;
                        }
                        child.setX(leftB + paddingLeft + child.getX());
                    }

                }
            }
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, 6300040, new Object[] {
                        child.getTemplate(), new Integer(child.getX()), new Integer(child.getY()),
                        new Integer(child.getWidth()), new Integer(child.getHeight()) });
            }

        }

    }

    /**
     * Sets each visible cell's position from the per-fragment grid geometry, and its size from the
     * current cell size capped by the max runtime space.
     */
    private void applyCellGeometry(IntKeyHashtable visibleCells) {
        IntVector keys = visibleCells.keys();
        int index = -1;

        DSTabularCell template = null;

        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                index = keys.elementAt(i);
                template = (DSTabularCell) visibleCells.get(index);

                template.setX(runtimeTabular.getDsCellX(tabularIndex, index));

                template.setY(runtimeTabular.getDsCellY(tabularIndex, index));
                int[] maxSpace = runtimeTabular
                        .getMaxRuntimeCellSpace(tabularIndex, index, pageWidth, pageHeight);

                template.setWidth(runtimeTabular.getCurDsCellWidth(tabularIndex,
                        template.getTemplate(), maxSpace[0]));

                template.setHeight(runtimeTabular.getCurDsCellHeight(tabularIndex,
                        template.getTemplate(), maxSpace[1]));
            }
        }
    }

    /**
     * Refreshes each emitted cell's box from the stored per-fragment geometry, then aligns its
     * children by horizontal alignment in crossPage mode or vertical alignment otherwise.
     */
    private void layoutChildren() {
        Vector children = this.tabularResult.getChildren();
        if (children != null) {
            DSTabularCell dsTabularCell = null;
            int index;
            int halign;
            for (int i = 0; i < children.size(); i++) {
                dsTabularCell = (DSTabularCell) children.get(i);

                index = runtimeTabular.getCellIndex(dsTabularCell.getTemplate());

                dsTabularCell.setX(runtimeTabular.getDsCellX(tabularIndex, index));

                dsTabularCell.setY(runtimeTabular.getDsCellY(tabularIndex, index));

                dsTabularCell.setWidth(runtimeTabular.getDsCellWidth(tabularIndex, index));

                dsTabularCell.setHeight(runtimeTabular.getDsCellHeight(tabularIndex, index));

                if (crossPage) {
                    halign = ((JetEnumeration) dsTabularCell.getPropertyByName("HorizontalAlignment"))
                            .intValue();
                } else {
                    halign = ((JetEnumeration) dsTabularCell.getPropertyByName("VerticalAlignment"))
                            .intValue();

                }
                layoutCellChildren(dsTabularCell, halign, crossPage);
            }
        }
    }

    /**
     * Width is the sum of widths of cells at the smallest y, height the sum of heights of cells at
     * the smallest x. The offset not searched stays 0, so in crossPage mode height counts cells at
     * x 0. Example: top cells 80 and 120 wide give width 200.
     */
    private void computeTabularSize(IntKeyHashtable visibleCells) {
        int width = 0;
        int height = 0;

        DSTabularCell template = null;

        int dsY = 0;
        int dsX = 0;

        IntVector keys = visibleCells.keys();
        int index = -1;
        if (crossPage) {
            dsY = Integer.MAX_VALUE;
            for (int i = 0; i < keys.size(); i++) {
                index = keys.elementAt(i);
                template = (DSTabularCell) visibleCells.get(index);
                if (template.getY() < dsY) {
                    dsY = template.getY();
                }
            }
        } else {
            dsX = Integer.MAX_VALUE;
            for (int i = 0; i < keys.size(); i++) {
                index = keys.elementAt(i);
                template = (DSTabularCell) visibleCells.get(index);
                if (template.getX() < dsX) {
                    dsX = template.getX();
                }
            }
        }

        for (int i = 0; i < keys.size(); i++) {
            index = keys.elementAt(i);
            template = (DSTabularCell) visibleCells.get(index);

            if (template.getY() == dsY) {
                width += template.getWidth();
            }

            if (template.getX() == dsX) {
                height += template.getHeight();
            }
        }

        this.runtimeTabular.setDsTabularWidthHeight(this.tabularIndex, width, height);

        this.tabularResult.setWidth(width);

        this.tabularResult.setHeight(height);

    }

    /**
     * Returns true when autosize is on, no visible cell's creator is unfinished, and every visible
     * cell's full extent fits within what has been processed. Example: processed height 400 and a
     * cell at y 350 with height 80 reach 430, so false.
     */
    private boolean allFit(IntKeyHashtable visibleCells) {
        AbstractCreator creator = null;
        boolean fit = true;

        if (!horizontalAutoSize && !verticalAutoSize) {
            return false;
        }

        IntVector keys = visibleCells.keys();
        int index = -1;
        if (keys != null) {
            for (int j = 0; j < keys.size(); j++) {
                index = keys.elementAt(j);
                creator = (AbstractCreator) creators.get(index);
                if (creator != null) {
                    if (creator.getStateCode() == 3) {
                        return false;
                    }
                }
            }

            if (fit) {
                int dsCellY = 0;
                int cellHeight = 0;

                int dsCellX = 0;
                int cellWidth = 0;
                if (crossPage) {
                    int processedHeight = runtimeTabular.getProcessedTabularHeight(tabularIndex);
                    for (int j = 0; j < keys.size(); j++) {
                        index = keys.elementAt(j);
                        dsCellY = runtimeTabular.getCellY(index);
                        cellHeight = runtimeTabular.getCellHeight(index);
                        if (dsCellY + cellHeight > processedHeight) {
                            fit = false;
                        }
                    }
                } else {
                    int processedWidth = runtimeTabular.getProcessedTabularWidth(tabularIndex);
                    for (int j = 0; j < keys.size(); j++) {
                        index = keys.elementAt(j);
                        dsCellX = runtimeTabular.getCellX(index);
                        cellWidth = runtimeTabular.getCellWidth(index);
                        if (dsCellX + cellWidth > processedWidth) {
                            fit = false;
                        }
                    }
                }
            }

        }
        return fit;
    }

    /**
     * When no creator reports state 3, all creators are dropped so the next layout starts fresh,
     * and true is returned; an empty map also returns true.
     */
    private boolean clearFinishedCells() {
        AbstractCreator creator = null;
        int index = -1;
        boolean allFinished = true;
        IntVector keys = creators.keys();
        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                index = keys.elementAt(i);
                creator = (AbstractCreator) creators.get(index);
                if (creator.getStateCode() == 3) {
                    allFinished = false;
                    break;
                }
            }
            if (allFinished) {
                for (int i = 0; i < keys.size(); i++) {
                    creators.remove(keys.elementAt(i));
                }
            }
        }
        return allFinished;
    }

    /**
     * Returns true only when no created cell on line pos reports a state other than 3, which
     * includes a line with no creators. It returns false at once when neither autosize flag is
     * set.
     */
    private boolean isRangeDone(int pos, int last) {
        AbstractCreator creator = null;
        boolean allFinished = true;
        if (!horizontalAutoSize && !verticalAutoSize) {
            return false;
        }

        int index = -1;

        if (crossPage) {
            for (int i = 0; i <= last; i++) {
                index = runtimeTabular.findTabularCellByGridCell(i, pos);
                if (creators.containsKey(index)) {
                    creator = (AbstractCreator) creators.get(index);
                    if (creator.getStateCode() != 3) {
                        return false;
                    }
                }

            }
        } else {
            for (int i = 0; i <= last; i++) {
                index = runtimeTabular.findTabularCellByGridCell(pos, i);
                if (creators.containsKey(index)) {
                    creator = (AbstractCreator) creators.get(index);
                    if (creator.getStateCode() != 3) {
                        allFinished = false;
                        break;
                    }
                }
            }
        }

        return allFinished;
    }

    /**
     * Grows a cell's runtime size to fit a result, leaving the other dimension as it is (-1).
     * Along the flow axis the result is added to the amount earlier fragments already showed.
     * Example: 100 processed plus 80 now exceeds 150, so the cell height becomes 180.
     */
    private void growCellSize(JRVisiableResult result, IntVector cellIndexes) {
        int index = runtimeTabular.getCellIndex(result.getTemplate());
        int processedHeight = 0;
        int processedWidth = 0;
        if (crossPage) {
            if (horizontalAutoSize) {
                if (result.getWidth() > runtimeTabular.getCellWidth(index)) {
                    runtimeTabular.changeTabularCellWidthHeight(index, result.getWidth(), -1, cellIndexes);
                }
            }

            if (verticalAutoSize) {
                processedHeight = runtimeTabular.getProHeight(tabularIndex, index);
                if (result.getHeight() + processedHeight > runtimeTabular.getCellHeight(index)) {
                    runtimeTabular.changeTabularCellWidthHeight(index, -1, result.getHeight()
                            + processedHeight, cellIndexes);
                }
            }
        } else {
            if (horizontalAutoSize) {
                processedWidth = runtimeTabular.getProWidth(tabularIndex, index);
                if (result.getWidth() + processedWidth > runtimeTabular.getCellWidth(index)) {
                    runtimeTabular.changeTabularCellWidthHeight(index, result.getWidth() + processedWidth,
                            -1, cellIndexes);
                }
            }

            if (verticalAutoSize) {
                if (result.getHeight() > runtimeTabular.getCellHeight(index)) {
                    runtimeTabular.changeTabularCellWidthHeight(index, -1, result.getHeight(), cellIndexes);

                }
            }

        }
    }

    /**
     * Updates the visible cells' geometry in place before asking the manager whether they fill the
     * tabular.
     */
    private boolean isTabularFull(IntKeyHashtable visibleCells) {
        if (!horizontalAutoSize && !verticalAutoSize) {
            return false;
        }
        applyCellGeometry(visibleCells);
        return this.tabularManager.isFull(visibleCells);
    }

    //the cell is repeat item and it has been appended.
    private void collectAppendedCells(IntKeyHashtable visibleCells) {
        // Rebuilt each time from only the repeat cells whose creator finished, state 0.
        this.appendedCells.clear();
        int index;
        AbstractCreator creator;

        IntVector keys = visibleCells.keys();
        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                index = keys.elementAt(i);

                if (this.repeatCellIds.contains(index)) {
                    creator = (AbstractCreator) creators.get(index);

                    if (creator != null && creator.getStateCode() == 0) {
                        this.appendedCells.put(index, visibleCells.get(index));
                    }
                }
            }
        }
    }

    /**
     * The tabular template this creator lays out.
     */
    @Override
    public JRObjectTemplate getTemplate() {
        return this.engine;
    }

}
