package jet.reportLogic.objectLogic;
import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.report.table.JetRptTableSummaryColumn;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportset.DataSet;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {
    // -----------------------------------------------------------------------------
    // Inner classes
    // -----------------------------------------------------------------------------
    private class TableRelatedData {
        private IReport report;
        private JetRptNewTable table;
        private DataSet dataSet;
        private DataSet detailDataSet;
        private boolean initialized = false;
    }


    /**
     * The arguments describe one column moving from columnIndex to columnIndex1. For example, 5 to
     * 2 passes range 2..4 with offset 1, then 5..5 with offset -3. Equal indices make only the
     * last call, with offset 0.
     */
    private void getBLName(JetRptNewTable table, int columnIndex, int columnIndex1) {
        if (columnIndex > columnIndex1) {
            getAvailableResourceEntitys(table, columnIndex1, columnIndex - 1, 1);
        } else if (columnIndex < columnIndex1) {
            getAvailableResourceEntitys(table, columnIndex + 1, columnIndex1, -1);
        }
        getAvailableResourceEntitys(table, columnIndex, columnIndex, columnIndex1 - columnIndex);
    }

    /**
     * This only acts when the two rows differ, and each row gets the offset to the other. For
     * example, 1 and 4 pass row 1 with offset 3, then row 4 with offset -3.
     */
    private void getBLQualifyName(JetRptNewTable jetRptNewTable, int rowIndex1, int rowIndex2) {
        if (rowIndex1 < rowIndex2 || rowIndex1 > rowIndex2) {
            getAvailableResourceEntitys(jetRptNewTable, rowIndex1, rowIndex1, rowIndex2 - rowIndex1);
            getAvailableResourceEntitys(jetRptNewTable, rowIndex2, rowIndex2, rowIndex1 - rowIndex2);
        }
    }

    /**
     * This always creates a JetRptTableGroupColumn. Location -1 appends after the last column.
     * columnBefore inserts at locationColumn, otherwise one after it.
     */
    private JetRptTableColumn getBasicComponentLogic(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth) {
        int columnNum = -1;
        if (locationColumn == -1) {
            locationColumn = table.getColumNum() - 1;
            columnBefore = false;
            columnNum = locationColumn + 1;
        } else {
            if (columnBefore) {
                columnNum = locationColumn;
            } else {
                columnNum = locationColumn + 1;
            }
        }

        JetRptTableColumn col = new JetRptTableGroupColumn();
        col.setEditable();
        getId(col.colWidth, String.valueOf(columnWidth), false);
        // The returned column is the one add hands back, not necessarily the object built here.
        col = (JetRptTableColumn) basicComponentLogic.add(table.getTableGrid().getTableColGroup(), col, columnNum);
        return col;
    }

    @Override
    public JetRptTableColumn insertColumn(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth, int columnType, Object column, boolean bind) {
        if (columnType == 0) {
            if (!(column instanceof JetRptTableGroup)) {
                if (JRLog.isTrace(6))
                    JRLog.trace(6, "insertColumn(...), wrong parameters.");
                return null;
            }

            JetRptTableGroup tg = (JetRptTableGroup) column;
            // gc location check.
            JetRptObject groupPanel = (JetRptObject) tg.getParent();  // group panel
            JetRptTableGroup genealogyGroup = exportToDHTML(tg);               // genealogy group
            int[] legalGcLocationRange = {0, table.getColumNum()};
            if (groupPanel instanceof JetRptTableGroup) {
                Vector gcInGroupPanel = table.getTableGroupColumns((JetRptTableGroup) groupPanel);
                if (gcInGroupPanel.size() > 0) {
                    legalGcLocationRange[0] = table.getColumnIndex((JetRptObject) gcInGroupPanel.elementAt(gcInGroupPanel.size() - 1)) + 1;
                }
            }
            // When the exportToDHTML result has group columns, its first one replaces the lower
            // bound set above.
            if (genealogyGroup != null) {
                Vector gcInDependencyGroup = table.getTableGroupColumns(genealogyGroup);
                if (gcInDependencyGroup.size() > 0) {
                    legalGcLocationRange[0] = table.getColumnIndex((JetRptObject) gcInDependencyGroup.elementAt(0));
                }
            }
            if (locationColumn < legalGcLocationRange[0] || locationColumn > legalGcLocationRange[1]) {
                locationColumn = legalGcLocationRange[1]; // append to current group panel.
            }
        }

        return getBindDataContainer(table, locationColumn, columnBefore, columnWidth, columnType, column, bind, true);
    }

    /**
     * basicLevel -1 means a type-0 call with a non-group object yields null.
     */
    private JetRptTableColumn getBindDataContainer(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth, int columnType, Object column, boolean bind, boolean setCopierDataEvaSetting) {
        JetRptTableColumn col = getBindGroupLevel(table, locationColumn, columnBefore, columnWidth, columnType, column, -1, bind, false);
        if (setCopierDataEvaSetting) {
            getOperator(table, true);
        }
        return col;
    }

    /**
     * Arguments map by position: locationColumn becomes the width, function the basic level,
     * isInitNull the bind flag, and bind the justAppendHeader flag.
     */
    private JetRptTableGroupColumn getBindDataName(JetRptNewTable jetRptNewTable, int columnIndex, boolean getLast, int locationColumn,
                                                   String sourceColumn, int function, boolean isInitNull, boolean bind) {
        return (JetRptTableGroupColumn) getBindGroupLevel(jetRptNewTable, columnIndex, getLast, locationColumn, 0, sourceColumn, function, isInitNull, bind);
    }

    /**
     * columnNum is the child index in the column group. With 4 columns, -1 gives 4, so the column
     * lands after the last one. The grid update below sees the rewritten location, the last column
     * with columnBefore false.
     */
    private JetRptTableColumn getBindGroupLevel(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth, int columnType, Object column, int basicLevel, boolean bind, boolean justAppendHeader) {
        int columnNum = -1;
        if (locationColumn == -1) {
            locationColumn = table.getColumNum() - 1;
            columnBefore = false;
            columnNum = locationColumn + 1;
        } else {
            if (columnBefore) {
                columnNum = locationColumn;
            } else {
                columnNum = locationColumn + 1;
            }
        }

        // restrict conditions.
        JetRptTableColumn col = null;
        // Type 0 needs either a JetRptTableGroup or a String with basicLevel >= 0. Anything else
        // leaves col null and returns before the table changes.
        if (columnType == 0) {
            if (column instanceof JetRptTableGroup) {
                col = getBlName(columnType, column);
            } else if (basicLevel >= 0) {
                col = new JetRptTableGroupColumn((String) column, basicLevel);
                col.setEditable();
            }
        } else {
            col = getBlName(columnType, column);
        }

        if (null == col) {
            return null;
        }

        // set width
        getId(col.colWidth, String.valueOf(columnWidth), false);

        col = (JetRptTableColumn) basicComponentLogic.add(table.getTableGrid().getTableColGroup(), col, columnNum);

        // An existing Tabular gets a grid column inserted. Otherwise one is created at the new
        // table size.
        Tabular tab = table.getTabular();
        if (null != tab) {
            getColDesc(tab, locationColumn, columnBefore);
        } else {
            getBottomBorder(table);
        }

        getJetRptFlyFormulaList(table, null);

        if (bind) {
            Vector inspValue = getInspValue(col);
            bindFields(table, inspValue);
        }
        if (justAppendHeader) {
            getInLineHeaders(col, "true", false);
        }
        return col;
    }

    /**
     * Type 0 needs a JetRptTableGroup, types 1 and 2 need a String, and unknown types return null.
     */
    private JetRptTableColumn getBlName(int columnType, Object obj) {
        JetRptTableColumn col = null;
        switch (columnType) {
            case 0:
                col = new JetRptTableGroupColumn((JetRptTableGroup) obj);
                break;
            case 1:
                col = new JetRptTableDetailColumn((String) obj);
                break;
            case 2:
                col = new JetRptTableSummaryColumn((String) obj);
                break;
            case 3:
                col = new JetRptTableColumn();
                break;
            default:
                break;
        }
        if (col != null) {
            col.setEditable();
        }
        return col;
    }

    /**
     * A Tabular is created only when missing and the table has a row or a column. It may still
     * return null.
     */
    private Tabular getBottomBorder(JetRptNewTable table) {
        int rows = table.getRowNum(); // row
        int columns = table.getColumNum(); // column

        Tabular tabular = table.getTabular();
        if (tabular == null && (rows > 0 || columns > 0)) {
            table.createTabular(rows, columns);
            tabular = table.getTabular();
        }

        return tabular;
    }

    private void getBreakFieldName(JetRptTableCell tc) {
        tc.top.set("None");
        tc.left.set("None");
    }

    private void getBusinessLogic(JetRptNewTable table) {
         table.bottom.set("None");
         table.right.set("None");
    }


    @Override
    public JetRptNewTable insertRow(JetRptNewTable jetRptNewTable, int rowIndex, int rowType, boolean value) {
        JetRptTableRowObject groupPanel = jetRptNewTable.getTableRowObj(rowIndex);
        JetRptTableRowObject row = getCSSFileName(jetRptNewTable, groupPanel.getParent(), rowIndex, rowType, value, jetRptNewTable.getDefaultRowHeight());
        if (row instanceof JetRptTableGroupHeader || row instanceof JetRptTableGroupFooter) {
            bindFields(jetRptNewTable, getBindableFields(row));
        }
        getOperands(jetRptNewTable, true);
        return jetRptNewTable;
    }

    /**
     * The target row is headerLocationRowTo: -1 means one past the last row, value true means
     * before rowIndex, otherwise after it. Against existing headers at rows 3..5, rowIndex 2 with
     * value true gives 2, so the row goes first. rowIndex 5 with value false gives 6, which leaves
     * the location at -1.
     */
    private JetRptTableRowObject getCSSFileName(JetRptNewTable table, JetContainable groupPanel, int rowIndex, int rowType, boolean value, int defaultRowHeight) {
        int headerLocationRowTo = -1;
        if (rowIndex == -1) {
            rowIndex = table.getRowNum() - 1;
            value = false;
            headerLocationRowTo = rowIndex + 1;
        } else {
            if (value) {
                headerLocationRowTo = rowIndex;
            } else {
                headerLocationRowTo = rowIndex + 1;
            }
        }
        JetRptTableRowObject row = getGroupNameRowLocation(rowType, getLabel((JetRptObject) groupPanel, rowType));
        getId(row.height, String.valueOf(defaultRowHeight), false);
        // Check location.
        Vector existedHeadersInTheGroupPanel = getHeaders((JetRptObject) groupPanel);
        int childrenInsertLocation = -1;
        if (null != existedHeadersInTheGroupPanel && existedHeadersInTheGroupPanel.size() > 0) {
            int rBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(0));
            int lBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(existedHeadersInTheGroupPanel.size() - 1));
            if (headerLocationRowTo < rBoundary) {
                childrenInsertLocation = 0;
            } else if (headerLocationRowTo <= lBoundary) {
                // The row at the target must lie under groupPanel. The walk climbs parents until
                // it reaches a direct child of groupPanel and uses that child's index, so a row
                // outside the panel would run out of parents.
                JetRptTableRowObject r = table.getTableRowObj(headerLocationRowTo);
                JetRptObject rc = r;
                if (rc.getParent() != groupPanel) {
                    rc = (JetRptObject) rc.getParent();
                    while (rc.getParent() != groupPanel) {
                        rc = (JetRptObject) rc.getParent();
                    }
                    childrenInsertLocation = rc.getIndexInChildren();
                } else {
                    childrenInsertLocation = r.getIndexInChildren();
                }
            }
        }
        row = (JetRptTableRowObject) basicComponentLogic.add(groupPanel, row, childrenInsertLocation);
        // change Tabular
        Tabular tabular = table.getTabular();
        if (null != tabular) {
            getChildren(tabular, rowIndex, value);
        } else {
            getBottomBorder(table);
        }

        getJetRptFlyFormulaList(table, null);
        return row;
    }

    /**
     * This uses the same target and boundary rules as getCSSFileName, but a target row in a nested
     * panel makes that row's own parent the container. It never touches the Tabular or the formula
     * list.
     */
    private JetRptTableRowObject getChangeByBL(JetRptNewTable table, JetContainable groupPanel, int rowIndex, int rowType, boolean value, int defaultRowHeight) {
        int headerLocationRowTo = -1;
        if (rowIndex == -1) {
            rowIndex = table.getRowNum() - 1;
            value = false;
            headerLocationRowTo = rowIndex + 1;
        } else {
            if (value) {
                headerLocationRowTo = rowIndex;
            } else {
                headerLocationRowTo = rowIndex + 1;
            }
        }

        JetRptTableRowObject row = getGroupNameRowLocation(rowType, getLabel((JetRptObject) groupPanel, rowType));
        getId(row.height, String.valueOf(defaultRowHeight), false);

        // Check location.
        Vector existedHeadersInTheGroupPanel = getHeaders((JetRptObject) groupPanel);
        int childrenInsertLocation = -1;
        if (null != existedHeadersInTheGroupPanel && existedHeadersInTheGroupPanel.size() > 0) {
            int rBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(0));
            int lBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(existedHeadersInTheGroupPanel.size() - 1));
            if (headerLocationRowTo < rBoundary) {
                childrenInsertLocation = 0;
            } else if (headerLocationRowTo <= lBoundary) {
                JetRptTableRowObject r = table.getTableRowObj(headerLocationRowTo);
                if (r.getParent() != groupPanel) {
                    groupPanel = r.getParent();
                }
                childrenInsertLocation = r.getIndexInChildren();
            }
        }

        row = (JetRptTableRowObject) basicComponentLogic.add(groupPanel, row, childrenInsertLocation);

        return row;
    }

    /**
     * Only a row object returned by getColumn(rowIndex) sets the location. In the same panel the
     * row goes at that row's index, plus one when inserting after. In another panel, inserting
     * after puts it first and inserting before leaves -1.
     */
    private JetRptTableRowObject getChangeByBLName(JetRptNewTable table, JetContainable groupPanel, int rowIndex, int rowType, boolean value, int defaultRowHeight) {
        JetRptTableRowObject row = getGroupNameRowLocation(rowType, getLabel((JetRptObject) groupPanel, rowType));
        getId(row.height, String.valueOf(defaultRowHeight), false);
        int childrenInsertLocation = -1;
        JetRptObject orientingFieldHolder = table.getColumn(rowIndex);
        if (orientingFieldHolder instanceof JetRptTableRowObject) {
            JetContainable _rowGroupPanel = orientingFieldHolder.getParent();
            if (_rowGroupPanel != groupPanel) {
                if (!value) {
                    //row contains orientingField is belong to the group header or footer.
                    //which there are some other headers or footers;
                    //We just add the row first.
                    childrenInsertLocation = 0;
                }
            } else {
                Vector children = _rowGroupPanel.getChildren();
                childrenInsertLocation = children.indexOf(orientingFieldHolder);
                if (!value) {
                    childrenInsertLocation++;
                }
            }
        }
        row = (JetRptTableRowObject) basicComponentLogic.add(groupPanel, row, childrenInsertLocation);

        return row;
    }

    /**
     * Types 3 and 4 need groupPanel to be a JetRptTableGroup when non-null, and they fall back to
     * blColumnName when groupBy is blank. Unknown types return null.
     */
    private String getLabel(JetRptObject groupPanel, int rowType) {
        String label = "";
        switch (rowType) {
            case 0:
                label = "TableHeader";
                break;
            case 1:
                label = "TableFooter";
                break;
            case 2:
                label = "Detail";
                break;
            case 3:
                if (null != groupPanel) {
                    String name = ((JetRptTableGroup) groupPanel).groupBy.getInspValue();
                    if (name == null || name.trim().length() == 0) {
                        name = ((JetRptTableGroup) groupPanel).blColumnName.getInspValue();
                    }
                    label = "GroupHeader(" + name + ")";
                } else {
                    label = "GroupHeader";
                }
                break;
            case 4:
                if (null != groupPanel) {
                    String name = ((JetRptTableGroup) groupPanel).groupBy.getInspValue();
                    if (name == null || name.trim().length() == 0) {
                        name = ((JetRptTableGroup) groupPanel).blColumnName.getInspValue();
                    }
                    label = "GroupFooter(" + name + ")";
                } else {
                    label = "GroupFooter";
                }
                break;
            default:
                return null;
        }

        return label;
    }

    private JetRptTableRowObject getChangeByFmtt(JetRptObject groupPanel, int rowIndex, int rowType, String label, boolean value) {
        JetRptTableRowObject row = getGroupNameRowLocation(rowType, label);

        JetRptTableRowObject objectInserted = getChangeByObject(groupPanel, rowIndex, row, value);

        return objectInserted;
    }

    /**
     * The rowType parameter is used as the child position passed to add, not as a row type.
     */
    private JetRptTableRowObject getChangeByObject(JetRptObject groupPanel, int rowType, JetRptTableRowObject row, boolean value) {
        JetRptNewTable table = getTable(groupPanel);
        JetObject objectInserted = basicComponentLogic.add((JetContainable) groupPanel, row, rowType);
        getChangeByObjectName(table, getHeaders(table).indexOf(objectInserted), (JetRptTableRowObject) objectInserted, value);
        return (JetRptTableRowObject) objectInserted;
    }

    /**
     * -1 means the row was not found among the table's headers, and only getHeaderInfos runs then.
     * Otherwise the grid gets a row, or a Tabular is created when rows and columns are both above
     * zero.
     */
    private void getChangeByObjectName(JetRptNewTable table, int i, JetRptTableRowObject row, boolean rowBefore) {
        int _conditionSize = -1;  // Initial to default condition stand for appending a new row.
        if (_conditionSize == i) {
            getHeaderInfos(table, row);
        } else {
            int rows = table.getRowNum(); // row
            int columns = table.getColumNum(); // column

            Tabular tabular = table.getTabular();
            if (null == tabular) {
                if (rows > 0 && columns > 0) {
                    table.createTabular(rows, columns);
                }
            } else {
                getChildren(tabular, i, rowBefore);
            }

            getJetRptFlyFormulaList(table, null);
        }
    }

    /**
     * Rows inside the grid use insertGridRow and each returned grid is split to its own height and
     * width. Append, also used for -1, returns null.
     */
    private int[] getChildren(Tabular tabular, int rowIndex, boolean rowBefore) {
        int[] indeciesInserted = null;
        if (rowIndex < tabular.getRowNum() && rowIndex != -1) {  // old model
            indeciesInserted = tabular.insertGridRow(rowIndex, rowBefore);
        } else {  // append a new row.
            tabular.appandRow();
        }

        // In order to change gird's definition.
        for (int i = 0; indeciesInserted != null && i < indeciesInserted.length; i++) {
            tabular.split(indeciesInserted[i], tabular.getGridHeight(indeciesInserted[i]), tabular.getGridWidth(indeciesInserted[i]));
        }

        return indeciesInserted;
    }

    /**
     * An index at or past the grid's column count appends and returns null. Only insertGridColumn
     * results are split.
     */
    private int[] getColDesc(Tabular tabular, int columnIndex, boolean columnBefore) {
        int[] indeciesInserted = null;
        if (columnIndex >= tabular.getColumnNum()) {  // append a new column.
            tabular.appandColumn();
        } else {
            indeciesInserted = tabular.insertGridColumn(columnIndex, columnBefore);
        }

        // In order to change gird's definition.
        for (int i = 0; indeciesInserted != null && i < indeciesInserted.length; i++) {
            tabular.split(indeciesInserted[i], tabular.getGridHeight(indeciesInserted[i]), tabular.getGridWidth(indeciesInserted[i]));
        }

        return indeciesInserted;
    }

    /**
     * This always takes the path that treats the row as appended.
     */
    private void getColIndex(JetRptNewTable table, JetRptTableRowObject row, boolean rowBefore) {
        getChangeByObjectName(table, -1, row, rowBefore);
    }

    /**
     * Matching is by identity, and -1 means obj is not among its parent's children.
     */
    private int getColNum(JetRptObject obj) {
        JetRptObject parent = (JetRptObject) obj.getParent();
        Vector children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (obj == children.elementAt(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public JetRptTableRowObject addRow(JetRptObject jetRptObject, int i) {
        return getColumNum(jetRptObject, i, getLabel(jetRptObject, i), getTable(jetRptObject). getDefaultRowHeight());
    }

    private JetRptTableRowObject getColumNum(JetRptObject container, int rowType, String label, int defaultRowHeight) {
        JetRptTableRowObject row = getGroupNameRowLocation(rowType, label);
        getId(row.height, String.valueOf(defaultRowHeight), false);
        return getColumWidth(container, row);
    }

    private JetRptTableRowObject getColumWidth(JetRptObject children, JetRptTableRowObject row) {
        JetRptNewTable table = null;
        JetRptObject groupPanel = null;
        if (children instanceof JetRptNewTable) {
            table = (JetRptNewTable) children;
        } else {
            // Row must be added to group panel or Table panel.
            table = getTable(children);
        }

        // Make sure the row is belong to the right place.
        return getGroupPanelBelongsto(table, children, row);
    }

    /**
     * The public overload runs getOperator, then getOperands, only when the group sits in a table.
     */
    @Override
    public JetRptTableGroup insertGroup(JetRptObject table, String groupName, String columnBlName, boolean showGroupHeader,
                                        int insertColumnLocation, boolean set, int gcDataSourceColumn, String gcFieldName) {
        JetRptTableGroup tg = insertGroup(table, groupName, columnBlName, showGroupHeader, insertColumnLocation, set,
                gcDataSourceColumn, gcFieldName, null);
        JetRptNewTable jetRptNewTable = getTable(tg);
        if (jetRptNewTable != null) {
            getOperator(jetRptNewTable, true);
            getOperands(jetRptNewTable, true);
        }
        return tg;
    }

    /**
     * The gc location is checked with the same adjustment made later. Location 3 with set false is
     * checked as 4. The range runs from just after the dependency group's last gc up to the
     * genealogy group's first gc.
     */
    private JetRptTableGroup insertGroup(JetRptObject dependency, String groupName, String columnBlName, boolean showGroupHeader, int insertColumnLocation,
                                         boolean set, int gcDataSourceColumn, String gcFieldName, DisplayFieldInfo reference) {
        JetRptNewTable jetRptNewTable = getTable(dependency);
        DataSet dataSet = getUsedDataSet(jetRptNewTable);
        // The same data set is passed for both arguments.
        TableRelatedData tableRelatedData = getParameterNameForSelectN(jetRptNewTable, dataSet, dataSet);
        if (insertColumnLocation != -1) {
            int adjustIndex = insertColumnLocation;
            if (!set) {
                adjustIndex++;
            }
            int[] legalGcLocationRange = {0, jetRptNewTable.getColumNum()};
            JetRptTableGroup genealogyGroup = exportToDHTML((JetContainable) dependency);               // genealogy group
            Vector gcInDependencyGroup = null;
            if (dependency instanceof JetRptTableGroup) {
                gcInDependencyGroup = jetRptNewTable.getTableGroupColumns((JetRptTableGroup) dependency);
                if (gcInDependencyGroup.size() > 0) {
                    legalGcLocationRange[0] = jetRptNewTable.getColumnIndex((JetRptObject) gcInDependencyGroup.elementAt(gcInDependencyGroup.size() - 1)) + 1;
                }
            }
            if (genealogyGroup != null) {
                gcInDependencyGroup = jetRptNewTable.getTableGroupColumns(genealogyGroup);
                if (gcInDependencyGroup.size() > 0) {
                    legalGcLocationRange[1] = jetRptNewTable.getColumnIndex((JetRptObject) gcInDependencyGroup.elementAt(0));
                }
            }
            // An out-of-range location falls back to -1 instead of failing the insert.
            if (adjustIndex < legalGcLocationRange[0] || adjustIndex > legalGcLocationRange[1]) {
                if (JRLog.isTrace(6))
                    JRLog.trace(6, "fault-tolerance:new gc location can not meet conditions " +
                            "of new group structure. Change gc ref-column index " +
                            insertColumnLocation + " to -1.");
                insertColumnLocation = -1;
            }
        }
        getSqlType(jetRptNewTable, dependency);
        JetRptTableGroup rg = insertGroup(tableRelatedData, dependency, groupName, columnBlName, false, !showGroupHeader);
        // This recomputes from the possibly reset value, so -1 stays -1 and is never incremented.
        int properColumnLocation = insertColumnLocation;
        if (insertColumnLocation != -1 && !set) {
            properColumnLocation++;
        }
        JetRptTableColumn newColumn = getStringForOrder(jetRptNewTable, rg, properColumnLocation);
        // A hidden header makes the new column bind its fields. It also sets the inline header
        // flag to true, the opposite of showGroupHeader.
        if (!showGroupHeader) {
            bindFields(jetRptNewTable, getInspValue(newColumn));
        }
        String g = "true";
        if (showGroupHeader) {
            g = "false";
        }
        getInLineHeaders(newColumn, g, false);
        getColumn(tableRelatedData, rg, (JetRptTableGroupColumn) newColumn, gcDataSourceColumn, gcFieldName, showGroupHeader, reference);
        // Must be applied at last.
        Vector declarations = new Vector();
        declarations.add(rg);
        getQueryName(tableRelatedData, declarations);

        return rg;
    }

    /**
     * i picks the row for the group value cell: 0 and 2 use the first group header, 1 uses the
     * group footer, and other values add nothing. The column name cell is always in the table
     * header row at the new column.
     */
    private void getColumn(TableRelatedData tableRelatedData, JetRptTableGroup rg, JetRptTableGroupColumn newColumn,
                           int i, String value, boolean showGroupHeader, DisplayFieldInfo reference) {
        JetRptNewTable jetRptNewTable = tableRelatedData.table;
        JetRptTableCell tdGroupValue = null;
        JetRptTableCell tdColumnName = null;
        switch (i) {
            case 0: {
                Vector groupHeaders = getTableColumnNum(rg);
                if (groupHeaders.size() > 0) {
                    JetRptTableGroupHeader groupHeader = (JetRptTableGroupHeader) groupHeaders.elementAt(0);
                    getColumnIndex(jetRptNewTable, groupHeader, rg.getFooters().size() > 0 ? (JetRptTableGroupFooter) rg.getFooters().elementAt(0) : null);
                    JetRptTableHeader tableHeader = jetRptNewTable.getTableHeader();
                    int columnIndex = jetRptNewTable.getColumnIndex(newColumn);
                    // When a column exists to the right, case 0 puts the group value there and
                    // turns on inline headers. The column name stays in the new column.
                    if (jetRptNewTable.getTableColumn(columnIndex + 1) != null) {
                        getInLineHeaders(newColumn, "true", false);
                        tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(groupHeader), columnIndex + 1);
                        tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(tableHeader), columnIndex);
                    } else {
                        tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(groupHeader), columnIndex);
                        tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(tableHeader), columnIndex);
                    }
                }
                break;
            }
            case 1: {
                JetRptTableRowObject groupFooter = getColumnNum(rg);
                if (groupFooter != null) {
                    int columnIndex = jetRptNewTable.getColumnIndex(newColumn);
                    tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(groupFooter), columnIndex);
                    tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(jetRptNewTable.getTableHeader()), columnIndex);
                }
                break;
            }
            case 2: {
                Vector groupHeaders = getTableColumnNum(rg);
                if (groupHeaders.size() > 0) {
                    JetRptTableGroupHeader groupHeader = (JetRptTableGroupHeader) groupHeaders.elementAt(0);
                    int columnIndex = jetRptNewTable.getColumnIndex(newColumn);
                    if (groupHeader != null) {
                        tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(groupHeader), columnIndex);
                        tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(jetRptNewTable.getTableHeader()), columnIndex);
                    }
                }
                break;
            }
        }

        if (tdGroupValue != null) {
            // create group value field.
            JetRptSystemField groupValue = addAll();
            // add it to td
            addField(tdGroupValue, groupValue);
            getComponentTitleInfo(tableRelatedData, rg.blColumnName.get(),
                rg.groupBy.get(), reference == null ? null : reference.getDisplayName(),
                groupValue,
                reference == null ? null : reference.getProperties(),
                reference == null ? null : reference.getMarks(),
                reference == null ? null : reference.getFlags());
            // Set gc implication
            groupValue.nameToProperty("LogicColumn").setUnitValue("2");
            if (!showGroupHeader || i == 0) {  // set group header implying gc's value is computed by operation of detail value.
                ((JetEnumeration) groupValue.nameToProperty("DataEvaluationSetting")).set(new Integer(1));
            }
            // create column name field.
            if (tdColumnName != null && value != null) {
                JetRptField columnName = this.simpleComponentLogic.createSimpleField("", "", 9, 0);
                ((JetRptTextField) columnName).text.set(value);
                bottomBorderWidth(columnName, isInstance(groupValue), new Hashtable(), null, false);
                addField(tdColumnName, columnName);
            }
        }
    }

}
