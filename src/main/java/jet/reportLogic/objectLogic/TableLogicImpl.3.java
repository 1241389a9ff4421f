package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemField;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.report.table.JetRptTableSummaryColumn;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportset.DataSet;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.IntKeyHashtable;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

    /**
     * State for one update of a table. The initialized flag is read in addDisplayInfo: existing
     * fields that are kept have their column widths re-applied only when it is set.
     */
    private class TableRelatedData {
        private DataSet dataSet;
        private DataSet detailDataSet;
        private IReport report;
        private JetRptNewTable table;
        private boolean initialized = false;
    }

    // Groups the display field infos by their y position.
    private IntKeyHashtable groupByRow(Vector fieldInfos) {
        IntKeyHashtable rows = new IntKeyHashtable();
        int size = fieldInfos.size();
        for (int index = 0; index < size; index++) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(index);
            int y = info.getY();
            Vector rowInfos = (Vector) rows.get(y);
            if (rowInfos == null) {
                // A y value seen for the first time starts its own row list. Within a row, infos
                // keep the order they had in the input vector.
                rowInfos = new Vector<>(0);
                rows.put(y, rowInfos);
            }
            rowInfos.add(info);
        }
        return rows;
    }

    private JetRptSystemField add(TableRelatedData data, DisplayFieldInfo info) {
        JetRptSystemField field = addAll();
        // With a null info the bare field from addAll is returned, with no title information
        // applied.
        if (info != null) {
            getComponentTitleInfo(data, info.getBLName(), info.getFieldName(), info.getDisplayName(), field,
                    info.getProperties(), info.getMarks(), info.getFlags());
        }
        return field;
    }

    private JetRptSystemField addAll() {
        JetRptSystemField field = simpleComponentLogic.createSystemField(9);
        field.position.set(EnumerationConstant.FLOW_POSITION[2]);
        return field;
    }

    private JetRptField addChild(DisplayFieldInfo info) {
        String displayName = info.getDisplayName();
        String fieldName = info.getFieldName();
        String emptyText = "";
        String fieldKey;
        // Fields of type 9 are keyed by their display name, all others by their field name. Only
        // the others get the display name set separately.
        if (info.getFieldType() == 9) {
            fieldKey = displayName;
        } else {
            fieldKey = fieldName;
        }
        JetRptField field = simpleComponentLogic.createSimpleField(fieldKey, info.getBLName(), info.getFieldType(),
                info.getRenderType());
        if (info.getFieldType() != 9) {
            field.setDisplayName(info.getDisplayName());
        }
        getId(field.width, String.valueOf(info.getWidth()), false);
        getId(field.height, String.valueOf(info.getHeight()), false);
        getId(field.x, String.valueOf(info.getX()), false);
        getId(field.y, String.valueOf(info.getY()), false);
        bottomBorderWidth(field, info.getProperties(), info.getMarks(), info.getFlags(), false);
        // A blank or whitespace-only break field name counts as none, so gotoDetail stays unset.
        if (info.isSummary() && info.getBreakFieldName() != null && info.getBreakFieldName().trim().length() != 0) {
            field.gotoDetail.set(true);
        }
        return field;
    }

    /**
     * Brings one table row in line with the given infos. Status 1 adds a field, status 2 updates
     * an existing one, and any other status keeps or renames it. Infos of type 9 and 37 are
     * skipped. Listed fields already in the table are moved into list order. Afterwards, DB and
     * parameter fields whose names are no longer listed are removed.
     */
    private void addDisplayInfo(TableRelatedData data, JetRptTableRowObject rowObject, Vector fieldInfos, int level,
            boolean inlineHeader) {
        IReport report = data.report;
        JetRptNewTable table = data.table;
        Vector addedObjects = new Vector<>();
        Vector adjustedCells = new Vector<>();
        int rowIndex = table.getRowIndex(rowObject);
        int size = fieldInfos.size();
        DataSet usedDataSet = getUsedDataSet(table);
        Hashtable fieldsByName = booleanValue(rowObject);
        Vector instNames = bottom(fieldInfos);
        Vector existingFields = borderWidth(rowObject, instNames);
        Vector handledFields = new Vector<>();
        int lastIndex = -1;
        int xIndex;
        // New columns start at the first listed field already in the row. If there is none, they
        // start past the last column, so they are appended.
        if (existingFields.size() > 0) {
            xIndex = getViewLogic((JetObject) existingFields.elementAt(0)).getXIndex();
        } else {
            xIndex = table.getColumNum();
        }
        for (int infoIndex = 0; infoIndex < size; infoIndex++) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(infoIndex);
            if (info.getFieldType() != 9 && info.getFieldType() != 37) {
                if (info.getActionStatus() == 1) {
                    // a new field: place it between its neighbours that already exist in the table
                    int previousColumn = append(fieldInfos, infoIndex - 1, fieldsByName);
                    int nextColumn = appandRow(fieldInfos, infoIndex + 1, fieldsByName);
                    // When the nearest existing neighbours on both sides share a column, the new
                    // field joins that cell and no column is created. When the next neighbour lies
                    // left of the previous one, nothing is added. Otherwise a new column is
                    // inserted at xIndex.
                    if (nextColumn != -1 && nextColumn <= previousColumn) {
                        if (nextColumn == previousColumn) {
                            JetRptField field = addChild(info);
                            basicComponentLogic.add(getTableCell(table, rowIndex, previousColumn), field);
                        }
                    } else {
                        String fieldName = info.getFieldName();
                        // For data resource types other than 0, the column is bound by BL name
                        // instead of field name.
                        if (usedDataSet.getDataResourceType() != 0) {
                            fieldName = info.getBLName();
                        }
                        addField(usedDataSet, report, info);
                        JetRptField field = addChild(info);
                        JetRptField titleField = null;
                        // A separate title is built only when the info's title attaching place is
                        // not the info itself. It is placed only when that place is a HeaderInfo;
                        // otherwise titleField stays null.
                        if (info.getTitleAttachingPlace() != info) {
                            DisplayFieldInfo titleInfo = new DisplayFieldInfo(null, null, info.getDisplayName(), null,
                                    info.getWidth(), info.getHeight(), info.getX(), info.getY());
                            titleInfo.setFieldType(9);
                            titleInfo.setProperties(isInline(info));
                            if (info.getTitleAttachingPlace() instanceof HeaderInfo) {
                                titleField = addChild(titleInfo);
                            }
                        }
                        JetRptTableColumn bindDataContainer = getBindDataContainer(table, xIndex, true, info.getWidth(),
                                1, fieldName, false, false);
                        addedObjects.addAll(getInspValue(bindDataContainer));
                        addHeaderInfo(table, xIndex, field, titleField);
                        addedObjects.add(field);
                        addedObjects.add(titleField);
                        // The inline-header flag is set to true only if no cell of the new column
                        // outside header, footer and detail rows holds children. If such a cell
                        // exists, the flag is left untouched.
                        if (inlineHeader) {
                            Vector columnCells = getInstNameDirectly(bindDataContainer);
                            int cellIndex;
                            for (cellIndex = 0; cellIndex < columnCells.size(); cellIndex++) {
                                JetRptTableCell cell = (JetRptTableCell) columnCells.elementAt(cellIndex);
                                JetContainable parent = cell.getParent();
                                if (!(parent instanceof JetRptTableHeader) && !(parent instanceof JetRptTableFooter)
                                        && !(parent instanceof JetRptTableDetail) && cell.getChildren().size() != 0) {
                                    break;
                                }
                            }
                            // cellIndex reaches the end only when the loop above found no such
                            // cell.
                            if (cellIndex == columnCells.size()) {
                                getInLineHeaders(bindDataContainer, "true", false);
                            }
                        } else {
                            getInLineHeaders(bindDataContainer, "false", false);
                        }
                        // The next new field goes into the following column.
                        xIndex++;
                    }
                } else if (info.getActionStatus() == 2) {
                    // A field missing from the template is logged and skipped, and xIndex is left
                    // unchanged.
                    JetRptField field = (JetRptField) fieldsByName.get(info.getInstName());
                    if (field == null) {
                        JRLog.trace(6,
                                new Exception("GroupInfo operation is not to add, " + info.toString()
                                + " .Template has no corresponding field."));
                    } else {
                        JetRptTableCell fieldCell = getViewLogic(field);
                        if (fieldCell != null) {
                            info.setRefClmIndex(fieldCell.getXIndex());
                        }
                        if (field instanceof JetRptDBField || field instanceof JetRptParameterField) {
                            // Style defaults are overwritten only when the info's SQL type differs
                            // from what getWidth reports for the field. applyStyle replaces
                            // existing values, unlike backColor, which new fields go through.
                            if (info.getSqlType() != getWidth(data, field)) {
                                JetUResourceEntity entity = null;
                                String aggFunction = "";
                                if (usedDataSet.getDataResourceType() != 0) {
                                    String blName = info.getBLName();
                                    BLNode dataElement = ObjectLogicFactory.getDataSetLogic()
                                            .getRefDataElementByBLQualifyName(usedDataSet.getCurrentUniverse(), report,
                                            usedDataSet.getDataSourceName(), usedDataSet.getQueryName(),
                                            usedDataSet.getBlName(), usedDataSet.getDataResourceType(), blName);
                                    if (dataElement != null && dataElement instanceof DataElementInfo) {
                                        entity = ObjectLogicFactory.getDataSetLogic()
                                                .getResourceEntity(usedDataSet.getCurrentUniverse(), report,
                                                usedDataSet.getDataSourceName(), usedDataSet.getQueryName(),
                                                usedDataSet.getBlName(), usedDataSet.getDataResourceType(),
                                                (DataElementInfo) dataElement);
                                    }
                                    // The aggregate function comes only from a MeasureInfo. Here
                                    // it stays an empty string otherwise, whereas addField passes
                                    // null.
                                    if (dataElement instanceof MeasureInfo) {
                                        aggFunction = ((MeasureInfo) dataElement).getAggFunction();
                                    }
                                } else {
                                    // For resource type 0 the entity is looked up by field name in
                                    // the universe's database.
                                    entity = usedDataSet.getCurrentUniverse()
                                            .getDatabase(usedDataSet.getDataSourceName())
                                            .getResourceByName(info.getFieldName());
                                }
                                applyStyle(info, entity, aggFunction);
                            }
                            if (field instanceof JetRptDBField) {
                                ((JetRptDBField) field).columnName.set(info.getFieldName());
                                ((JetRptDBField) field).displayName.set(info.getDisplayName());
                                ((JetRptDBField) field).blColumnName.set(info.getBLName());
                            } else {
                                ((JetRptParameterField) field).param.set(info.getFieldName());
                                ((JetRptParameterField) field).displayName.set(info.getDisplayName());
                            }
                            bottomBorderWidth(field, info.getProperties(), info.getMarks(), info.getFlags(), true);
                            JetRptTableCell boundCell = getViewLogic(field);
                            if (boundCell instanceof JetRptTableCell) {
                                JetRptTableColumn tableColumn = table.getTableColumn(boundCell.getXIndex());
                                // Only detail columns are rebound and resized. Group and summary
                                // columns keep their binding.
                                if (tableColumn instanceof JetRptTableDetailColumn) {
                                    String fieldName = info.getFieldName();
                                    if (usedDataSet.getDataResourceType() != 0) {
                                        fieldName = info.getBLName();
                                    }
                                    ((JetRptTableDetailColumn) tableColumn).setBindDataName(fieldName);
                                    colWidth(table, boundCell.getXIndex(), info);
                                }
                            }
                        }
                        handledFields.add(field);
                        // the field is out of order: move its columns to the current position
                        if (existingFields.indexOf(field) > handledFields.indexOf(field)) {
                            JetRptTableCell movedCell = getViewLogic(field);
                            // A cell at column 5 spanning 2 columns gives the indexes 5 and 6.
                            int[] columnIndexes = new int[movedCell.getColNum()];
                            for (int column = 0; column < movedCell.getColNum(); column++) {
                                columnIndexes[column] = movedCell.getXIndex() + column;
                            }
                            // The offset is the distance from the cell's column back to xIndex. A
                            // cell at 5 with xIndex 2 gives 3.
                            moveColumns(table, columnIndexes, movedCell.getXIndex() - xIndex, true);
                            // Moving columns changes the table order, so existingFields must be
                            // recomputed before the next comparison.
                            existingFields = borderWidth(rowObject, instNames);
                        }
                        JetRptTableCell cell = addElement(info, fieldsByName);
                        if (cell != null) {
                            // The next field continues after the full span of this field's cell.
                            xIndex = cell.getXIndex() + cell.getColNum();
                        } else {
                            JRLog.trace(6, new Exception("Can not find table cell, check table structure."));
                            xIndex = -1;
                        }
                    }
                } else {
                    JetRptField field = (JetRptField) fieldsByName.get(info.getInstName());
                    if (field != null) {
                        // A field whose data no longer matches and that has no old field name is
                        // removed from its container. Otherwise it is renamed and kept.
                        if (!info.isDataMatch() && info.getOldFieldName() == null) {
                            addGridCell(field);
                        } else {
                            field.setDisplayName(info.getDisplayName());
                            if (data.initialized) {
                                JetRptTableCell fieldCell = getViewLogic(field);
                                if (fieldCell != null) {
                                    // Several fields can share one cell. Only the first of them
                                    // adjusts the width. The continue also skips reordering and
                                    // the xIndex update for the later ones.
                                    if (adjustedCells.contains(fieldCell)) {
                                        continue;
                                    }
                                    adjustedCells.add(fieldCell);
                                    if (table.getTableColumn(fieldCell.getXIndex()) instanceof JetRptTableDetailColumn) {
                                        colWidth(table, fieldCell.getXIndex(), info);
                                    }
                                }
                            }
                            handledFields.add(field);
                            if (existingFields.indexOf(field) > handledFields.indexOf(field)) {
                                JetRptTableCell movedCell = getViewLogic(field);
                                int[] columnIndexes = new int[movedCell.getColNum()];
                                for (int column = 0; column < movedCell.getColNum(); column++) {
                                    columnIndexes[column] = movedCell.getXIndex() + column;
                                }
                                moveColumns(table, columnIndexes, movedCell.getXIndex() - xIndex, true);
                                existingFields = borderWidth(rowObject, instNames);
                            }
                            JetRptTableCell cell = addElement(info, fieldsByName);
                            if (cell != null) {
                                xIndex = cell.getXIndex() + cell.getColNum();
                            } else {
                                JRLog.trace(6, new Exception("Can not find table cell, check table structure."));
                                xIndex = -1;
                            }
                        }
                    }
                }
            }
        }
        // fields no longer listed: remove their detail columns, or the field itself from group/summary columns
        Enumeration enumeration = fieldsByName.keys();
        Vector columnsToRemove = new Vector<>();
        while (enumeration.hasMoreElements()) {
            String instName = (String) enumeration.nextElement();
            Object value = fieldsByName.get(instName);
            // Only DB and parameter fields that are no longer listed go on to be removed. Every
            // other entry is kept.
            if (!(value instanceof JetRptDBField) && !(value instanceof JetRptParameterField)
                    || instNames.contains(instName)) {
                continue;
            }
            JetRptTableCell fieldCell = getViewLogic((JetRptField) value);
            if (fieldCell instanceof JetRptTableCell) {
                JetRptTableColumn tableColumn = table.getTableColumn(fieldCell.getXIndex());
                if (!(tableColumn instanceof JetRptTableGroupColumn)
                        && !(tableColumn instanceof JetRptTableSummaryColumn)) {
                    int columnIndex = fieldCell.getXIndex();
                    // Several removed fields may share a column. Each column index is collected
                    // once; the int autoboxes, so contains compares values.
                    if (!columnsToRemove.contains(columnIndex)) {
                        columnsToRemove.add(Integer.valueOf(columnIndex));
                    }
                    continue;
                }
                // In group and summary columns only the field itself is removed, never the column.
                addGridCell((JetRptField) value);
            }
        }
        // Columns are removed from the highest index down, so a removal does not shift the indexes
        // still pending. For example, 1 and 4 are removed as 4, then 1.
        Integer[] sortedColumns = (Integer[]) columnsToRemove.toArray(new Integer[0]);
        Arrays.sort(sortedColumns);
        for (int index = sortedColumns.length - 1; index >= 0; index--) {
            removeColumn(table, sortedColumns[index]);
        }
        getTableInfo(table, addedObjects);
    }

    /**
     * Returns the cell holding the field with the info's instance name. A missing field is logged
     * and gives null.
     */
    private JetRptTableCell addElement(DisplayFieldInfo info, Hashtable fieldsByName) {
        JetRptField field = (JetRptField) fieldsByName.get(info.getInstName());
        if (field == null) {
            JRLog.trace(6,
                    new Exception("GroupInfo operation is not to add, " + info.toString()
                    + " .Template has no corresponding field."));
            return null;
        }
        return getViewLogic(field);
    }

    /**
     * Fills only the style properties that are still unset on the info. The aggregate function
     * stays null unless the element is a MeasureInfo.
     */
    private void addField(DataSet set, IReport report, DisplayFieldInfo info) {
        info.getFieldName();
        JetUResourceEntity entity = null;
        String aggFunction = null;
        if (set.getDataResourceType() != 0) {
            String blName = info.getBLName();
            BLNode dataElement = ObjectLogicFactory.getDataSetLogic()
                    .getRefDataElementByBLQualifyName(set.getCurrentUniverse(), report, set.getDataSourceName(),
                    set.getQueryName(), set.getBlName(), set.getDataResourceType(), blName);
            if (dataElement != null && dataElement instanceof DataElementInfo) {
                entity = ObjectLogicFactory.getDataSetLogic()
                        .getResourceEntity(set.getCurrentUniverse(), report, set.getDataSourceName(),
                        set.getQueryName(), set.getBlName(), set.getDataResourceType(),
                        (DataElementInfo) dataElement);
            }
            if (dataElement instanceof MeasureInfo) {
                aggFunction = ((MeasureInfo) dataElement).getAggFunction();
            }
        } else {
            entity = set.getCurrentUniverse().getDatabase(set.getDataSourceName())
                    .getResourceByName(info.getFieldName());
        }
        backColor(info, entity, aggFunction);
    }

    /**
     * The style is written straight onto the field. fieldName is used for the lookup with resource
     * type 0, and blName for all other types.
     */
    private void addFooterInfo(DataSet set, IReport report, String fieldName, String blName, JetRptField field) {
        String resourceName = fieldName;
        JetUResourceEntity entity = null;
        String aggFunction = null;
        if (set.getDataResourceType() != 0) {
            BLNode dataElement = ObjectLogicFactory.getDataSetLogic()
                    .getRefDataElementByBLQualifyName(set.getCurrentUniverse(), report, set.getDataSourceName(),
                    set.getQueryName(), set.getBlName(), set.getDataResourceType(), blName);
            if (dataElement != null && dataElement instanceof DataElementInfo) {
                entity = ObjectLogicFactory.getDataSetLogic()
                        .getResourceEntity(set.getCurrentUniverse(), report, set.getDataSourceName(),
                        set.getQueryName(), set.getBlName(), set.getDataResourceType(),
                        (DataElementInfo) dataElement);
            }
            if (dataElement instanceof MeasureInfo) {
                aggFunction = ((MeasureInfo) dataElement).getAggFunction();
            }
        } else {
            entity = set.getCurrentUniverse().getDatabase(set.getDataSourceName()).getResourceByName(fieldName);
        }
        ObjectLogicFactory.getDataSetLogic().setFieldStyle(entity, aggFunction, field);
    }

    // Removes the object, deleting the whole replace element when it sits inside a paragraph.
    private JetObject addGridCell(JetObject object) {
        JetContainable parent = object.getParent();
        if (parent instanceof JetRptParaReplaceElement) {
            // The replace element's own parent is taken to be the paragraph. The whole replace
            // element is deleted, not just the object.
            return ObjectLogicFactory.getParagraphLogic()
                    .deleteParagraphReplaceElement((JetRptParagraph) ((JetObject) parent).getParent(),
                    (JetRptParaReplaceElement) parent);
        }
        return basicComponentLogic.remove(object);
    }

    // Puts the title into the last header row and the field into the first detail row of the column.
    private Vector addHeaderInfo(JetRptNewTable table, int column, JetObject field, JetObject title) {
        Vector added = new Vector<>();
        int rowNum = table.getRowNum();
        int row = 0;
        int headerRow = -1;
        int detailRow = -1;
        // The scan stops at the first detail row, so headerRow is the last header row before it.
        // Without a detail row the field is not placed, and without a header row before it the
        // title is not placed.
        JetRptTableRowObject tableRowObj = table.getTableRowObj(row);
        while (row < rowNum) {
            if (tableRowObj instanceof JetRptTableHeader) {
                headerRow = row;
            } else if (tableRowObj instanceof JetRptTableDetail) {
                detailRow = row;
                break;
            }
            row++;
            tableRowObj = table.getTableRowObj(row);
        }
        if (title != null && headerRow != -1) {
            JetObject placed = appandColumn(table, headerRow, column, title);
            if (placed != null && !added.contains(placed)) {
                added.add(placed);
            }
        }
        if (field != null && detailRow != -1) {
            JetObject placed = appandColumn(table, detailRow, column, field);
            if (placed != null && !added.contains(placed)) {
                added.add(placed);
            }
        }
        return added;
    }

    private JetObject appandColumn(JetRptNewTable table, int row, int column, JetObject object) {
        JetRptTableCell tableCell = getTableCell(table, row, column);
        if (object instanceof JRObjectTemplate) {
            addField(tableCell, (JRObjectTemplate) object);
            // Rows only grow to fit the object and never shrink. In a horizontal table the
            // object's width is used, still compared against the cell's height.
            int unit = ((JRObjectTemplate) object).height.getUnit();
            if (table.horizontal.get()) {
                unit = ((JRObjectTemplate) object).width.getUnit();
            }
            if (unit > tableCell.height.getUnit()) {
                setRowHeight(table, row, unit, false);
            }
        }
        return object;
    }

    // Column of the first existing field at or after the given position, or -1.
    private int appandRow(Vector fieldInfos, int start, Hashtable fieldsByName) {
        for (int index = start; index < fieldInfos.size(); index++) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(index);
            // The search stops at the first info that is not of type 9 or 37 and is not being
            // added. If its field is missing, the result is -1 rather than a further search.
            if (info.getFieldType() != 9 && info.getFieldType() != 37 && info.getActionStatus() != 1) {
                JetRptTableCell cell = addElement(info, fieldsByName);
                if (cell != null) {
                    return cell.getXIndex();
                }
                return -1;
            }
        }
        return -1;
    }

    // Column of the last existing field at or before the given position, or -1.
    private int append(Vector fieldInfos, int start, Hashtable fieldsByName) {
        for (int index = start; index >= 0; index--) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(index);
            // Same stopping rule as appandRow: the first eligible info decides, even if its field
            // is missing.
            if (info.getFieldType() != 9 && info.getFieldType() != 37 && info.getActionStatus() != 1) {
                JetRptTableCell cell = addElement(info, fieldsByName);
                if (cell != null) {
                    return cell.getXIndex();
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Overwrites the properties receiving the default format, horizontal alignment and vertical
     * alignment, even if they are already set.
     */
    private void applyStyle(DisplayFieldInfo info, JetUResourceEntity entity, String aggFunction) {
        info.setProperty(PropertyNameConstant.getNameByID(800),
                ObjectLogicFactory.getDataSetLogic().getDefaultFormat(entity, aggFunction));
        info.setProperty(PropertyNameConstant.getNameByID(979),
                ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(entity, aggFunction));
        info.setProperty(PropertyNameConstant.getNameByID(1760),
                ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(entity, aggFunction));
    }

    // Like applyStyle, but only fills the properties that are not set yet.
    private void backColor(DisplayFieldInfo info, JetUResourceEntity entity, String aggFunction) {
        if (info.getProperty(PropertyNameConstant.getNameByID(800)) == null) {
            info.setProperty(PropertyNameConstant.getNameByID(800),
                    ObjectLogicFactory.getDataSetLogic().getDefaultFormat(entity, aggFunction));
        }
        if (info.getProperty(PropertyNameConstant.getNameByID(979)) == null) {
            info.setProperty(PropertyNameConstant.getNameByID(979),
                    ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(entity, aggFunction));
        }
        if (info.getProperty(PropertyNameConstant.getNameByID(1760)) == null) {
            info.setProperty(PropertyNameConstant.getNameByID(1760),
                    ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(entity, aggFunction));
        }
    }

    // Whether the first DB or parameter field of the container is the given field.
    private boolean basicComponentLogic(JetContainable containable, JetRptField field) {
        Vector children;
        if (containable instanceof JetRptTableCell) {
            children = getObjectTemplate((JetRptTableCell) containable);
        } else {
            children = containable.getChildren();
        }
        JetRptField match = null;
        int index = 0;
        // Non-field children are skipped until the first DB or parameter field. If that field is
        // any other one, the result is false. Null children also give false. Cells are read
        // through getObjectTemplate instead of getChildren.
        while (children != null && index < children.size()) {
            Object child = children.get(index);
            if (!(child instanceof JetRptParameterField) && !(child instanceof JetRptDBField)) {
                index++;
                continue;
            }
            if (child.equals(field)) {
                match = field;
            }
            break;
        }
        if (match != null) {
            return true;
        }
        return false;
    }
}
