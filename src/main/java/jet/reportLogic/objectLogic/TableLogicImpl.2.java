package jet.reportLogic.objectLogic;
import java.util.Hashtable;
import java.util.Vector;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableRowObject;
import jet.report.table.JetRptTableSummaryColumn;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

    private class TableRelatedData {
        private DataSet dataSet = null;
        private DataSet detailDataSet = null;
        private IReport report = null;
        private JetRptNewTable table = null;
        private boolean initialized = false;

    }

    /**
     * groupInfos.size(), rowCount and columnCount add up to totalCount; column references below it
     * are group or detail/other columns, references beyond it are summary columns.
     */
    private class TableContents {

        Vector groupInfos = new Vector();
        Vector detailInfos = new Vector();
        Vector columnInfos = new Vector();
        Vector headerInfos = new Vector();
        Vector footerInfos = new Vector();
        Vector titleInfos = new Vector();
        int rowCount = 0;
        int columnCount = 0;
        int depth = 0;
        boolean allDetailsInvisible = false;
        boolean firstGroupIsColumn = false;

    }

    // Shrinks the table so that it fits into the width and height given by the info
    private void fitTableToBounds(TableInfo info, JetRptNewTable table) {
        // Runs only for vertical tables that have columns, a positive target width, and a current
        // width above that target; a table that already fits is left unchanged.
        if (table.getColumNum() > 0 && !info.isHorizontal() && info.getWidth() > 0
                && table.width.getUnit() > info.getWidth()) {
            // Only the inner extent is scaled: borders are subtracted from both the target and the
            // current width, so they keep their size. The float cast keeps the ratio from
            // truncating to zero; e.g. target 500, width 620, borders 10 and 10 give 480 / 600 =
            // 0.8.
            scaleColumnWidths(table,
                    (float) (info.getWidth() - table.leftBorderWidth.getUnit() - table.rightBorderWidth.getUnit())
                    / (table.width.getUnit() - table.leftBorderWidth.getUnit() - table.rightBorderWidth.getUnit()));
        }
        if (table.getRowNum() > 0 && !info.isHorizontal() && info.getHeight() > 0
                && table.height.getUnit() > info.getHeight()) {
            // Same rule for height, using the top and bottom borders; horizontal tables are not
            // scaled here either.
            scaleRowHeights(table,
                    (float) (info.getHeight() - table.topBorderWidth.getUnit() - table.bottomBorderWidth.getUnit())
                    / (table.height.getUnit() - table.topBorderWidth.getUnit() - table.bottomBorderWidth.getUnit()));
        }
    }

    // Merges each group header/footer cell with its neighbouring cells in the same row
    private void mergeGroupRowCells(JetRptNewTable table, Vector cells) {
        for (int i = 0; i < cells.size(); i++) {
            JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
            JetRptObject parent = (JetRptObject) cell.getParent();
            if (parent instanceof JetRptTableGroupHeader || parent instanceof JetRptTableGroupFooter) {
                int xIndex = cell.getXIndex();
                int nextIndex = xIndex + cell.getRowNum();
                Vector rowCells = getRowCells((JetRptTableRowObject) parent);
                Vector mergeCells = new Vector();
                JetRptTableCell previousCell = null;
                // Collects the cell itself, the cell whose x index plus column count equals this
                // cell's x index, and the cell starting at nextIndex.
                for (int j = 0; j < rowCells.size(); j++) {
                    JetRptTableCell rowCell = (JetRptTableCell) rowCells.elementAt(j);
                    if (rowCell == cell) {
                        mergeCells.add(rowCell);
                    } else if (rowCell.getXIndex() + rowCell.getColNum() == xIndex) {
                        mergeCells.add(rowCell);
                        previousCell = rowCell;
                    } else if (rowCell.getXIndex() == nextIndex) {
                        mergeCells.add(rowCell);
                    }
                }
                Hashtable properties = new Hashtable();
                // Merges only when a neighbour was found; the left neighbour's properties, if any,
                // are reapplied to the merged cell, otherwise an empty set is applied.
                if (mergeCells.size() > 1) {
                    if (previousCell != null) {
                        properties = getCellProperties(previousCell);
                    }
                    applyCellProperties(table.getTableCell(merge(mergeCells)), properties);
                }
            }
        }
    }

    // Merges each cell of an inline row with the first adjacent cell above or below it
    private void mergeInlineRowCells(JetRptNewTable table, Vector cells) {
        for (int i = 0; i < cells.size(); i++) {
            JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
            JetRptObject parent = (JetRptObject) cell.getParent();
            if (parent instanceof JetRptTableRowObject && ((JetRptTableRowObject) parent).isInline()) {
                int yIndex = cell.getYIndex();
                int nextIndex = yIndex + cell.getRowNum();
                Vector rowCells = getRowCells((JetRptTableRowObject) parent);
                Vector mergeCells = new Vector();
                // found allows at most one neighbour, the first met in row order, ending at this
                // cell's y index or starting at nextIndex; its properties are reapplied after the
                // merge.
                int found = 0;
                Hashtable properties = new Hashtable();
                for (int j = 0; j < rowCells.size(); j++) {
                    JetRptTableCell rowCell = (JetRptTableCell) rowCells.elementAt(j);
                    if (rowCell == cell) {
                        mergeCells.add(rowCell);
                    } else if (found == 0 && rowCell.getYIndex() + rowCell.getRowNum() == yIndex) {
                        mergeCells.add(rowCell);
                        found = 1;
                        properties = getCellProperties(rowCell);
                    } else if (found == 0 && rowCell.getYIndex() == nextIndex) {
                        mergeCells.add(rowCell);
                        found = 1;
                        properties = getCellProperties(rowCell);
                    }
                }
                // Unlike group rows, merge is called even without a neighbour, with only the cell
                // itself and empty properties.
                applyCellProperties(table.getTableCell(merge(mergeCells)), properties);
            }
        }
    }

    private void applySortInfos(JetRptNewTable table, Vector sortInfos) {
        // Null leaves the current sort untouched; an empty vector clears it and still passes empty
        // settings on.
        if (sortInfos == null) {
            return;
        }
        table.sortBy.clear();
        table.sortOrder.clear();
        if (sortInfos.size() > 0) {
            for (int i = 0; i < sortInfos.size(); i++) {
                SortInfo info = (SortInfo) sortInfos.get(i);
                // sortBy and sortOrder stay parallel: index i of each comes from the same
                // SortInfo.
                table.sortBy.add(info.getFieldName());
                String stringForOrder = GroupConstant.getStringForOrder(info.getSortType());
                table.sortOrder.add(stringForOrder);
            }
        }
        // The table's own vectors are passed, field names first, then orders.
        Vector sortSettings = new Vector();
        sortSettings.add(table.sortBy);
        sortSettings.add(table.sortOrder);
        setSortProperties(sortSettings);
    }

    private void applyTableProperties(JetRptNewTable table, TableInfo info) {
        applyProperties(table, info.getProperties(), info.getMarks(), info.getFlags(), false);
        // Set after the generic properties so the horizontal flag always matches
        // info.isHorizontal().
        setPropertyValue(table.horizontal, String.valueOf(info.isHorizontal()), true);
    }

    private void applyDataSet(JetRptNewTable table, TableInfo info) {
        table.dataSet.setObject(info.getDataSet());
        table.dataInherit.set(info.isInheritDataSet());
    }

    private void applyFilter(JetRptNewTable table, TableInfo info) {
        IExpression filter = info.getFilter();
        if (filter != null) {
            setIExpression(table, filter);
        }
    }

    private void createHeaders(TableRelatedData data, JetRptNewTable table, TableInfo info, TableContents contents) {
        Vector headerInfos = info.getHeaderInfos();
        for (int i = 0; i < headerInfos.size(); i++) {
            createHeader(data, table, (HeaderInfo) headerInfos.elementAt(i), contents, false);
        }
    }

    private void createFooters(TableRelatedData data, JetRptNewTable table, TableInfo info, TableContents contents) {
        Vector footerInfos = info.getFooterInfos();
        for (int i = 0; i < footerInfos.size(); i++) {
            createFooter(data, table, (FooterInfo) footerInfos.elementAt(i), contents, false);
        }
    }

    private JetRptTableRowObject createHeader(TableRelatedData data, JetRptObject object, HeaderInfo info,
            TableContents contents, boolean merged) {
        JetRptNewTable table = data.table;
        JetRptTableRowObject row = null;
        if (object instanceof JetRptNewTable) {
            // Row type 0 for a table header, 3 for a group header.
            row = createRowObject(object, 0, getLabel(null, 0), table.getDefaultRowHeight());
        } else if (object instanceof JetRptTableGroup) {
            row = createRowObject(object, 3, getLabel(object, 3), table.getDefaultRowHeight());
        }
        applyProperties(row, info.getProperties(), info.getMarks(), info.getFlags(), false);
        // Height is set by the row's position among the table rows, so the row must already be
        // there after createRowObject.
        setRowHeight(table, getTableRows(table).indexOf(row), info.getHeight());
        fillRow(data, row, info.getDisplayInfos(), contents, merged);
        return row;
    }

    private Vector getRowCells(JetRptTableRowObject row) {
        Vector cells = new Vector();
        Vector children = row.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptTableCell) {
                cells.addElement((JetRptTableCell) children.elementAt(i));
            }
        }
        return cells;
    }

    @Override
    public Vector getTableCells(JetRptObject tableColumnOrRowObject) {

        if (tableColumnOrRowObject instanceof JetRptTableColumn) {
            return getColumnCells((JetRptTableColumn) tableColumnOrRowObject);
        } else if (tableColumnOrRowObject instanceof JetRptTableRowObject) {
            return getRowCells((JetRptTableRowObject) tableColumnOrRowObject);
        } else if (tableColumnOrRowObject instanceof JetRptNewTable) {
            // Return all
            return ((JetRptNewTable) tableColumnOrRowObject).getTableCells().elements();
        } else
            return new Vector();
    }

    private JetRptTableRowObject createFooter(TableRelatedData data, JetRptObject object, FooterInfo info,
            TableContents contents, boolean merged) {
        JetRptNewTable table = data.table;
        JetRptTableRowObject row = null;
        if (object instanceof JetRptNewTable) {
            // Row type 1 for a table footer, 4 for a group footer.
            row = createRowObject(object, 1, getLabel(null, 1), table.getDefaultRowHeight());
        } else if (object instanceof JetRptTableGroup) {
            row = createRowObject(object, 4, getLabel(object, 4), table.getDefaultRowHeight());
        }
        applyProperties(row, info.getProperties(), info.getMarks(), info.getFlags(), false);
        setRowHeight(table, getTableRows(table).indexOf(row), info.getHeight());
        fillRow(data, row, info.getDisplayInfos(), contents, merged);
        return row;
    }

    private void createDetail(TableRelatedData data, JetRptObject object, DetailInfo info, TableContents contents) {
        JetRptNewTable table = data.table;
        // Detail rows use row type 2 and are never merged.
        JetRptTableRowObject row = createRowObject(object, 2, getLabel(null, 2), table.getDefaultRowHeight());
        applyProperties(row, info.getProperties(), info.getMarks(), info.getFlags(), false);
        setRowHeight(table, getTableRows(table).indexOf(row), info.getHeight());
        fillRow(data, row, info.getDisplayInfos(), contents, false);
    }

    private void fillRow(TableRelatedData data, JetRptTableRowObject row, Vector displayInfos, TableContents contents,
            boolean merged) {
        if (data.table.horizontal.get()) {
            fillHorizontalRow(data, row, displayInfos, contents, merged);
        } else {
            fillVerticalRow(data, row, displayInfos, contents, merged);
        }
    }

    private void fillHorizontalRow(TableRelatedData data, JetRptTableRowObject row, Vector displayInfos,
            TableContents contents, boolean merge) {
        int fieldCount = displayInfos.size();
        // Must run before the loop: prepareColumns creates the referenced columns and rewrites a
        // negative refClmIndex to groupCount, which the index arithmetic below relies on.
        prepareColumns(data.table, displayInfos, contents);
        Vector cells = getRowCells(row);
        int notMerged = 0;
        int merged = 0;
        // Only group headers and footers collapse into one cell; every field then goes to the
        // first cell and the offsets stay zero.
        if (merge && (row instanceof JetRptTableGroupHeader || row instanceof JetRptTableGroupFooter)) {
            if (cells.size() > 1) {
                merge(cells);
            }
            merged = 1;
        } else {
            notMerged = 1;
        }
        int groupCount = contents.groupInfos.size();
        int rowCount = contents.rowCount;
        int columnCount = contents.columnCount;
        int totalCount = groupCount + rowCount + columnCount;
        int[] columnCounts = countColumnTypes(data.table);
        int detailOffset = 0;
        int groupOffset = 0;
        if (merged == 0) {
            detailOffset = columnCounts[1] + columnCounts[3];
            groupOffset = columnCounts[0];
        }
        int lastCellIndex = cells.size() - 1;
        for (int i = 0; i < fieldCount; i++) {
            DisplayFieldInfo info = (DisplayFieldInfo) displayInfos.elementAt(i);
            Object fieldObject = null;
            JetRptField field;
            // Type 37 fields are built as system fields from the table data, all others as plain
            // display fields.
            if (info.getFieldType() == 37) {
                field = createSystemField(data, info);
            } else {
                field = createDisplayField(info);
            }
            if (merged != 0) {
                addField((JetRptTableCell) cells.elementAt(0), field);
            } else if (info.getRefClmIndex() < groupCount) {
                if (info.getFieldType() == 37) {
                    addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                } else {
                    addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                }
            } else if (info.getShowSummaryColumn() == 0) {
                // Summary fields map past the non-summary index range: subtract the group, row and
                // column counts, then add the group and detail/other columns that exist. E.g. 2
                // groups, 1 row, 0 columns, with 2 group and 1 detail column: ref 3 gives 3 - 3 +
                // 2 + 1 = 3.
                int cellIndex = info.getRefClmIndex() - groupCount - rowCount - columnCount + groupOffset + detailOffset;
                // Summary fields are pinned to the top of their cell.
                setPropertyValue(field.y, String.valueOf(0), false);
                addField((JetRptTableCell) cells.elementAt(cellIndex), field);
            } else {
                if (notMerged != 0) {
                    setPropertyValue(field.y, String.valueOf(0), false);
                }
                // The index is shifted by the group columns present and clamped to totalCount - 1,
                // never below 0; e.g. groupCount 1, one group column, totalCount 3 and ref 5 give
                // 5 > 2, so the field lands in cell 2.
                int cellIndex = info.getRefClmIndex() - groupCount + groupOffset;
                int lastIndex = totalCount - 1;
                if (lastIndex < 0) {
                    lastIndex = 0;
                }
                if (cellIndex > lastIndex) {
                    addField((JetRptTableCell) cells.elementAt(lastIndex), field);
                } else {
                    addField((JetRptTableCell) cells.elementAt(cellIndex), field);
                }
            }
        }
    }

    private void fillVerticalRow(TableRelatedData data, JetRptTableRowObject row, Vector displayInfos,
            TableContents contents, boolean merge) {
        // Fields are handled per key, and the columns for every key are prepared before any field
        // is placed.
        IntKeyHashtable groupedInfos = groupDisplayInfos(displayInfos);
        prepareColumnGroups(data.table, groupedInfos, contents);
        Vector cells = getRowCells(row);
        int notMerged = 0;
        int merged = 0;
        if (merge && (row instanceof JetRptTableGroupHeader || row instanceof JetRptTableGroupFooter)) {
            if (cells.size() > 1) {
                merge(cells);
            }
            merged = 1;
        } else {
            notMerged = 1;
        }
        int lastCellIndex = cells.size() - 1;
        int groupCount = contents.groupInfos.size();
        int rowCount = contents.rowCount;
        int columnCount = contents.columnCount;
        int totalCount = groupCount + rowCount + columnCount;
        int[] columnCounts = countColumnTypes(data.table);
        // These offsets only matter for unmerged rows; in a merged row every field goes to the
        // first cell.
        int detailOffset = columnCounts[1];
        int groupOffset = columnCounts[0];
        if (merged == 0) {
            detailOffset = columnCounts[1] + columnCounts[3];
            groupOffset = columnCounts[0];
        }
        IntVector keys = groupedInfos.keys();
        for (int i = 0; keys != null && i < keys.size(); i++) {
            // Each key gets a fresh cellFields map, so side-by-side placement restarts for every
            // group of fields.
            Vector rowInfos = (Vector) groupedInfos.get(keys.elementAt(i));
            int infoCount = rowInfos.size();
            // Fields already placed in each cell, used to lay them out side by side
            Hashtable cellFields = new Hashtable();
            for (int j = 0; j < infoCount; j++) {
                DisplayFieldInfo info = (DisplayFieldInfo) rowInfos.elementAt(j);
                Object fieldObject = null;
                JetRptField field;
                if (info.getFieldType() == 37) {
                    field = createSystemField(data, info);
                } else {
                    field = createDisplayField(info);
                }
                if (merged != 0) {
                    addField((JetRptTableCell) cells.elementAt(0), field);
                } else if (info.getRefClmIndex() < groupCount) {
                    if (info.getFieldType() == 37) {
                        addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                    } else {
                        addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                    }
                } else if (info.getShowSummaryColumn() == 0) {
                    int cellIndex = info.getRefClmIndex() - groupCount - rowCount - columnCount + groupOffset
                            + detailOffset;
                    // Summary fields are pinned to the left edge of their cell.
                    setPropertyValue(field.x, String.valueOf(0), false);
                    addField((JetRptTableCell) cells.elementAt(cellIndex), field);
                } else {
                    int refClmIndex = info.getRefClmIndex();
                    int lastIndex = totalCount - 1;
                    if (lastIndex < 0) {
                        lastIndex = 0;
                    }
                    // References past totalCount - 1 pile into the last cell: each new field
                    // starts at the largest right edge (x + width) of the fields already placed
                    // there for this key. E.g. fields at x 0 width 80 and x 80 width 60 put the
                    // next one at x 140.
                    if (refClmIndex > lastIndex) {
                        JetRptTableCell cell = (JetRptTableCell) cells.elementAt(lastIndex);
                        int maxRight = 0;
                        Vector fields = (Vector) cellFields.get(cell);
                        for (int k = 0; fields != null && k < fields.size(); k++) {
                            Object item = fields.get(k);
                            if (item instanceof JRObjectTemplate) {
                                int right = ((JRObjectTemplate) item).x.getUnit() + ((JRObjectTemplate) item).width.getUnit();
                                if (maxRight < right) {
                                    maxRight = right;
                                }
                            }
                        }
                        setPropertyValue(field.x, String.valueOf(maxRight), false);
                        addField(cell, field);
                        if (fields == null) {
                            fields = new Vector(0);
                            cellFields.put(cell, fields);
                        }
                        fields.add(field);
                    } else {
                        JetRptTableCell cell = (JetRptTableCell) cells.elementAt(refClmIndex);
                        Vector fields = (Vector) cellFields.get(cell);
                        if (notMerged != 0) {
                            if (infoCount <= lastIndex && info.isSummary() && info.getRefClmIndex() != -1
                                    && info.getRefClmIndex() <= lastIndex) {
                                refClmIndex = info.getRefClmIndex();
                            }
                            cell = (JetRptTableCell) cells.elementAt(refClmIndex);
                            fields = (Vector) cellFields.get(cell);
                            int maxRight = 0;
                            for (int k = 0; fields != null && k < fields.size(); k++) {
                                Object item = fields.get(k);
                                if (item instanceof JRObjectTemplate) {
                                    int right = ((JRObjectTemplate) item).x.getUnit()
                                            + ((JRObjectTemplate) item).width.getUnit();
                                    if (maxRight < right) {
                                        maxRight = right;
                                    }
                                }
                            }
                            setPropertyValue(field.x, String.valueOf(maxRight), false);
                        }
                        addField((JetRptTableCell) cells.elementAt(refClmIndex), field);
                        // Only the latest field is kept for this cell, so the next field in the
                        // same cell is placed right after this one, not after the widest earlier
                        // one.
                        if (fields != null) {
                            fields.clear();
                        } else {
                            fields = new Vector(0);
                            cellFields.put(cell, fields);
                        }
                        fields.add(field);
                    }
                }
            }
        }
    }

    private void prepareColumnGroups(JetRptNewTable table, IntKeyHashtable groupedInfos, TableContents contents) {
        IntVector keys = groupedInfos.keys();
        for (int i = 0; keys != null && i < keys.size(); i++) {
            prepareColumns(table, (Vector) groupedInfos.get(keys.elementAt(i)), contents);
        }
    }

    // Creates the columns the display fields refer to and binds their data names
    private void prepareColumns(JetRptNewTable table, Vector displayInfos, TableContents contents) {
        int groupCount = contents.groupInfos.size();
        int rowCount = contents.rowCount;
        int columnCount = contents.columnCount;
        int totalCount = groupCount + rowCount + columnCount;
        int[] columnCounts = countColumnTypes(table);
        int summaryColumns = columnCounts[2];
        int detailColumns = columnCounts[1];
        int groupColumns = columnCounts[0];
        int otherColumns = columnCounts[3];
        int columnNum = table.getColumNum();
        boolean append = true;
        boolean notFirstGroupColumn = !contents.firstGroupIsColumn;
        for (int i = 0; i < displayInfos.size(); i++) {
            DisplayFieldInfo info = (DisplayFieldInfo) displayInfos.elementAt(i);
            String fieldName = info.getFieldName();
            // A non-blank BL name replaces the field name used for binding.
            if (info.getBLName() != null && info.getBLName().trim().length() != 0) {
                fieldName = info.getBLName();
            }
            int width = info.getWidth();
            // In a horizontal table the field's height, not its width, sets the column size.
            if (table.horizontal.get()) {
                width = info.getHeight();
            }
            // A negative reference defaults to the first index after the group columns; the info
            // is changed in place, so later placement uses this index.
            if (info.getRefClmIndex() < 0) {
                info.setRefClmIndex(groupCount);
            }
            if (info.getRefClmIndex() >= columnNum) {
                // Fills every missing index below the reference: group columns below groupCount,
                // detail columns up to totalCount, summary columns beyond it when this field shows
                // a summary column. columnNum advances for every index, whether or not a column
                // was created.
                for (int j = columnNum; j < info.getRefClmIndex(); j++) {
                    if (j < groupCount) {
                        createGroupColumn(table, -1, append, width, fieldName, j, notFirstGroupColumn,
                                !((GroupInfo) contents.groupInfos.elementAt(j)).isCreateGroupColumn());
                        groupColumns++;
                    } else if (j < totalCount) {
                        int detailType = 1;
                        // With no row fields but some column fields, only one type-3 column is
                        // ever created; otherColumns keeps it from being added twice.
                        if (rowCount == 0 && columnCount != 0) {
                            int otherType = 3;
                            if (otherColumns < 1) {
                                createColumn(table, -1, append, table.getDefaultColumnWidth(), otherType, null,
                                        notFirstGroupColumn, false);
                                otherColumns++;
                            }
                        } else {
                            createColumn(table, -1, append, table.getDefaultColumnWidth(), detailType, null,
                                    notFirstGroupColumn, false);
                            detailColumns++;
                        }
                    } else if (info.getShowSummaryColumn() == 0) {
                        createColumn(table, -1, append, table.getDefaultColumnWidth(), 2, null, notFirstGroupColumn,
                                false);
                        summaryColumns++;
                    }
                    columnNum++;
                }
                if (info.getRefClmIndex() < groupCount) {
                    // A new group column takes a bound name only from a system field (type 37).
                    if (info.getFieldType() != 37) {
                        fieldName = null;
                    }
                    int refClmIndex = info.getRefClmIndex();
                    createGroupColumn(table, refClmIndex, append, width, fieldName, refClmIndex, notFirstGroupColumn,
                            !((GroupInfo) contents.groupInfos.elementAt(refClmIndex)).isCreateGroupColumn());
                    groupColumns++;
                } else if (info.getShowSummaryColumn() == 0) {
                    createColumn(table, info.getRefClmIndex(), append, width, 2, fieldName, notFirstGroupColumn, false);
                    summaryColumns++;
                } else if (info.getRefClmIndex() < totalCount) {
                    int detailType = 1;
                    if (rowCount == 0 && columnCount != 0) {
                        int otherType = 3;
                        if (otherColumns < 1) {
                            createColumn(table, -1, append, table.getDefaultColumnWidth(), otherType, null,
                                    notFirstGroupColumn, false);
                            otherColumns++;
                        }
                    } else {
                        createColumn(table, info.getRefClmIndex(), append, width, detailType, fieldName,
                                notFirstGroupColumn, false);
                        detailColumns++;
                    }
                }
                columnNum++;
            } else if (info.getRefClmIndex() < groupCount) {
                if (info.getFieldType() == 37) {
                    JetRptTableGroupColumn tableColumn = (JetRptTableGroupColumn) table.getTableColumn(info.getRefClmIndex());
                    // An existing binding is kept; only an unbound group column takes the system
                    // field's name.
                    if (tableColumn.getBindDataName() == null || tableColumn.getBindDataName().trim().length() == 0) {
                        tableColumn.setBindDataName(fieldName);
                    }
                }
            } else if (info.getShowSummaryColumn() == 0) {
                JetRptTableSummaryColumn column = (JetRptTableSummaryColumn) table.getColumn(info.getRefClmIndex());
                if (column.getBindDataName() == null || column.getBindDataName().trim().length() == 0) {
                    column.setBindDataName(fieldName);
                }
                // A summary column only ever widens here, never shrinks.
                if (column.colWidth.getUnit() < width) {
                    setColumnWidth(table, info.getRefClmIndex(), width, false);
                }
            } else {
                JetRptTableColumn column = (JetRptTableColumn) table.getColumn(info.getRefClmIndex());
                Object firstDetail = contents.detailInfos.size() > 0 ? contents.detailInfos.elementAt(0) : null;
                // Only fields of the first detail row bind a detail column, and only while it has
                // no name, so the first binding wins.
                if (firstDetail != null && column instanceof JetRptTableDetailColumn && info.getParent() != null
                        && info.getParent().equals(firstDetail)
                        && (column.getBindDataName() == null || column.getBindDataName().trim().length() == 0)) {
                    column.setBindDataName(fieldName);
                }
            }
        }
    }

    // Counts group, detail, summary and other columns, in this order
    private int[] countColumnTypes(JetRptNewTable table) {
        // Index 0 group, 1 detail, 2 summary, 3 any other column type; callers read the counts by
        // these positions.
        int[] counts = new int[4];
        Vector tableColumns = table.getTableColumns();
        for (int i = 0; i < tableColumns.size(); i++) {
            JetRptTableColumn column = (JetRptTableColumn) tableColumns.elementAt(i);
            if (column instanceof JetRptTableGroupColumn) {
                counts[0]++;
            } else if (column instanceof JetRptTableDetailColumn) {
                counts[1]++;
            } else if (column instanceof JetRptTableSummaryColumn) {
                counts[2]++;
            } else {
                counts[3]++;
            }
        }
        return counts;
    }

}
