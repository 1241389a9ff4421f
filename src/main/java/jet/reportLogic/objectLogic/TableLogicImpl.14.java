package jet.reportLogic.objectLogic;
import com.mirevo.util.JRLog;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetColumnName;
import jet.controls.JetEnumeration;
import jet.controls.JetProperty;
import jet.ireport.IReport;
import jet.naming.EnumerationConstant;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.util.IntVector;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

    /**
     * Per-run state shared by the walks. initialized starts false and is only forwarded to
     * processStudioTableGroup and getDefaultRowHeight.
     */
    private class TableRelatedData {
        private DataSet     dataSet;
        private DataSet     detailDataSet;
        private IReport     report;
        private JetRptNewTable    table;
        private boolean initialized;

        private TableRelatedData ()
        {
            initialized = false;
        }
    }

    private void getResourceEntity(JetRptNewTable table, JetRptTableRowObject rowObject, HeaderInfo headerInfo)
    {
        if (rowObject == null)
            return;
        if (headerInfo == null)
            return;
        // Sizes are applied only when positive, so 0 keeps the current height or width.
        if (headerInfo.getHeight() > 0)
            getId(rowObject.height, String.valueOf(headerInfo.getHeight()), true);
        if (headerInfo.getWidth() > 0)
            getId(rowObject.width, String.valueOf(headerInfo.getWidth()), true);
        bottomBorderWidth(rowObject, headerInfo.getProperties(), headerInfo.getMarks(), headerInfo.getFlags(), true);
        JetRptObject parentRpt = (JetRptObject)rowObject.getParent();
        // Label code 0 is used when the row sits directly in the table and 3 when it sits in a
        // group. Footers use 1 and 4.
        rowObject.label.set(getLabel(parentRpt, 
                        parentRpt == table? 0: 3));
    }

    /**
     * Copies cellProps onto properties the cell already has. Key properties, names the cell lacks,
     * and properties for which getAggFunc holds are skipped.
     */
    private void getResourceNameInUpperCase(JetRptTableCell cell, Hashtable cellProps)
    {
        if (cell == null || cellProps == null)
            return;
        Hashtable properties = cell.getProperties();
        Enumeration enum1 = cellProps.keys();
        while (enum1.hasMoreElements()) {
            String propName = (String)enum1.nextElement();
            JetProperty jetProp = (JetProperty) properties.get(propName);
            if (!cell.isTableCellKeyProp(propName) && !this.getAggFunc(jetProp)) {
                if (properties.containsKey(propName)) {
                    Object cellPropObj = cellProps.get(propName);
                    if (cellPropObj instanceof String) {
                        getId(jetProp, (String)cellProps.get(propName), true);
                    } else if (cellPropObj instanceof JetProperty) {
                        if (((JetProperty)cellPropObj).isChangeByBL()) {
                            jetProp.setChangeByBL(((JetProperty)cellPropObj).getChangeByBL());
                        }
                        if (((JetProperty)cellPropObj).isChagneByFmtt()) {
                            jetProp.setChangeByFmtt(((JetProperty)cellPropObj).getChangeByFmtt());
                        }
                        if (((JetProperty)cellPropObj).isChangeByOther()) {
                            jetProp.setChangeByObject(((JetProperty)cellPropObj).getChangeByObject());
                        }
                        if (((JetProperty)cellPropObj).toUnitString() != null) {
                            getId(jetProp,  ((JetProperty)cellPropObj).toUnitString(), true);
                        }
                    }
                }
            }
        }
    }

    private void getRightBorder(JetRptNewTable table, JetRptTableRowObject rowObject, FooterInfo footerInfo)
    {
        if (rowObject == null)
            return;
        if (footerInfo == null)
            return;
        if (footerInfo.getHeight() > 0)
            getId(rowObject.height, String.valueOf(footerInfo.getHeight()), true);
        if (footerInfo.getWidth() > 0)
            getId(rowObject.width, String.valueOf(footerInfo.getWidth()), true);
        bottomBorderWidth(rowObject, footerInfo.getProperties(), footerInfo.getMarks(), footerInfo.getFlags(), true);
        JetRptObject parentRpt = (JetRptObject)rowObject.getParent();
        rowObject.label.set(getLabel(parentRpt, 
                        parentRpt == table? 1: 4));
    }

    /**
     * Unlike headers and footers, height and width are always applied, zero included. detailInfo
     * and its Invisible property must be non-null.
     */
    private void getRowGroup(TableRelatedData tableData, JetRptTableRowObject rowObject, DetailInfo detailInfo, int type)
    {
        if (rowObject == null)
            return;
        getId(rowObject.height, String.valueOf(detailInfo.getHeight()), true);
        getId(rowObject.width, String.valueOf(detailInfo.getWidth()), true);
        bottomBorderWidth(rowObject, detailInfo.getProperties(), detailInfo.getMarks(), detailInfo.getFlags(), true);
        this.addDisplayInfo(tableData, rowObject, detailInfo.getDisplayInfos(), type, detailInfo.getProperty("Invisible").equals("true"));
    }

    /**
     * Returns the direct child groups whose group name resolves. A BL group uses its BL column
     * name and any other group uses groupBy, with a change-by-other name taking precedence in both
     * cases. Groups with no name are logged and left out, so callers cannot match them.
     */
    private Vector getRowHeight(JetRptObject group)
    {
        Vector    groupObj = new Vector();
        Vector    tempVector = group.getChildren();
        for (int i = 0; i < tempVector.size(); i++) {
            JetRptObject groups = (JetRptObject)tempVector.elementAt(i);
            if (groups instanceof JetRptTableGroup) {
                Object objs = null;
                JetRptTableGroup jetTableGroup = (JetRptTableGroup)groups;
                String groupName = null;
                if (ObjectLogicFactory.getDataSetLogic().isFromBl(groups)) {
                    if (jetTableGroup.blColumnName.isChangeByOther()) {
                        groupName = jetTableGroup.blColumnName.getChangeByObjectName();
                    } else {
                        groupName = jetTableGroup.blColumnName.get();
                    }
                } else {
                    if (jetTableGroup.groupBy.isChangeByOther()) {
                        groupName = jetTableGroup.groupBy.getChangeByObjectName();
                    } else {
                        groupName = ((JetColumnName)jetTableGroup.groupBy).getDispName();
                    }
                }
                if (groupName != null) {
                    groupObj.add(groups);
                } else 
                    JRLog.trace(2, "NPE + group name can not be null");
            }
        }
        return groupObj;
    }

    /**
     * Maps each GroupInfo in the first-group chain to the template group with the same instance
     * name. Hashtable rejects null values, so the named group has to exist in the table.
     */
    private Hashtable getRowIndex (JetRptNewTable table, TableInfo tableInfo)
    {
        Vector children = getRowInfo(tableInfo.getChildren(), new Vector());
        Hashtable rowHT = new Hashtable();

        for (int i = 0; i < children.size(); i++) {
            GroupInfo group = (GroupInfo) children.elementAt(i);
            if (group.getInstName() != null) {
                JetRptTableGroup tableGroup = (JetRptTableGroup) table.nameToObject(group.getInstName());
                rowHT.put(group, tableGroup);
            }
        }
        return rowHT;
    }

    /**
     * Follows only the first GroupInfo at each level. Example: children [detail, G1, G2], where G1
     * holds G1a, gives [G1, G1a], and G2 is ignored.
     */
    private Vector getRowInfo(Vector child, Vector groupVec)
    {
        GroupInfo group;
        for (int i = 0; i < child.size(); i++) {
            Object lastObj = child.elementAt(i);
            if (lastObj instanceof GroupInfo) {
                group = (GroupInfo) lastObj;
                groupVec.add((GroupInfo) lastObj);
                getRowInfo(group.getChildren(), groupVec);
                break;
            }
        }
        return groupVec;
    }

    /**
     * First pass resolves or queues groups, second pass creates the queued ones, and border widths
     * are then applied along the first-group chain.
     */
    private void getRowNum (TableRelatedData tableData, JetRptNewTable table, JetRptObject group, 
                Vector child, Hashtable indexHT, int type)
    {
        Hashtable groupHT = new Hashtable();
        Vector rowWidth = new Vector();

        getSelectN(tableData, table, group, child, indexHT, groupHT, rowWidth, type);
        getSortType(tableData,  groupHT, rowWidth);
        getTableBorderWidth(table, getRowInfo(child, new Vector()));
    }

    private void getSelectN(TableRelatedData tableData, JetRptNewTable table, JetRptObject group, 
        Vector child, Hashtable indexHT, Hashtable groupHT, Vector rowWidth, int type)
    {
        GroupInfo groupObj;
        Vector detailGroup = new Vector();
        Vector groupALl = new Vector();
        createTable(child, detailGroup, groupALl, new Vector(), new Vector());
        getTableDetailColumns(tableData, group, detailGroup, type);
        
        Vector groupVec2 = getRowHeight(group);
        // group is reassigned on each pass, so every later GroupInfo is resolved from the node
        // returned for the one before it. groupVec2 still holds the child groups of the starting
        // node.
        for (int i = 0; i < groupALl.size(); i++) {
            groupObj = (GroupInfo)groupALl.elementAt(i);
            group = getSelectStartPosition(tableData, group, groupObj, groupVec2, indexHT, groupHT, rowWidth);
            getSelectN(tableData, table, group, groupObj.getChildren(), indexHT, groupHT, rowWidth, type);
        }
    }

    /**
     * Resolves one GroupInfo against the template and returns the node that the caller uses as
     * parent for the next GroupInfo. Infos with status 1 (add) only get queued here, in groupHT
     * and rowWidth, and are created later by getSortType or getSortInfos.
     */
    private JetRptObject getSelectStartPosition(TableRelatedData tableData, JetRptObject group, GroupInfo groupObj,
                Vector groupVector, Hashtable indexHT, Hashtable groupHT, Vector rowWidth)
    {
        JetRptNewTable table = tableData.table;
        JetRptTableGroup tableGroup = null;
        Object obj1 = null;
        JetRptTableGroup group2 = (JetRptTableGroup)indexHT.get(groupObj);

        if (groupObj.getActionStatus() != 1) {
            if (group2 == null) {
                JRLog.trace(6, new Exception("GroupInfo operation is not to add, " + groupObj.toString() +
                    " .Template has no corresponding group."));
                return group;
            }
            // The template group is a direct child group of the current node, so it is reused in
            // place.
            if (groupVector.contains(group2)) {
                getTableColumn(group2);
                tableGroup = clearTitleObject(group2, groupObj);
            } else {
                Vector returnVec = getSelectType(group2, groupObj);
                JetRptTableGroup tableGroup2 = null;
                Object groupObjl = null;

                // Only the first child group of the current node serves as the anchor for the walk
                // below.
                if (groupVector.size() > 0) {
                    tableGroup2 = (JetRptTableGroup) groupVector.elements().nextElement();
                    GroupInfo ownerInfo = (GroupInfo)getSimpleComponentLogic(indexHT, tableGroup2);
                }
                if (tableGroup2 != null) {
                    JetRptTableGroup newGroup = getDefaultRowHeight(table, group2, returnVec.size(), tableGroup2, true, tableData.initialized);
                    JetRptTableGroup parentGroup = tableGroup2;
                    // Walks up one parent from the anchor for each collected info, innermost info
                    // first. The innermost info maps to the anchor's parent, and groupObj maps to
                    // the topmost ancestor reached. When the node has no child groups, tableGroup
                    // stays null and null is returned as the new parent.
                    for (int i = returnVec.size()-1; i >= 0 ;i--) {
                        GroupInfo childInfo = (GroupInfo)returnVec.elementAt(i);
                        parentGroup = (JetRptTableGroup)parentGroup.getParent();
                        newGroup = parentGroup;
                        indexHT.put(childInfo, newGroup);
                    }
                    tableGroup = clearTitleObject(newGroup, groupObj);
                }
            }
            this.getPresentationName(tableData, tableGroup, groupObj);
            group = tableGroup;
        } else {
            // Bold text and the first horizontal alignment are set on the field info now, before
            // the group that will show it exists.
            DisplayFieldInfo dFieldInfo = groupObj.getGroupFieldInfo();
            dFieldInfo.setProperty("Bold", "true");
            dFieldInfo.setProperty("HorizontalAlignment", EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0]);
            // If the current node already has a queued info, this one is keyed by its parent
            // GroupInfo instead. Later, when the parent's table group is created, that GroupInfo
            // entry in rowWidth is replaced by the new group, so the nested group lands inside it.
            if (groupHT.get(group) != null) {
                groupHT.put(groupObj.getParent(), groupObj);
                rowWidth.add(groupObj.getParent());
            } else {
                groupHT.put(group, groupObj);
                rowWidth.add(group);
            }
        }
        return group;
    }

    /**
     * Collects group plus each following first-child GroupInfo for as long as its instance name
     * matches that of exportToDHTML(tableGroup). The same tableGroup is passed on every pass.
     */
    private Vector getSelectType(JetRptTableGroup tableGroup, GroupInfo group)
    {
        Vector firstChildGroup = new Vector();
        firstChildGroup.add(group);
        GroupInfo childGroup = getShowSummaryColumn(group);

        while (childGroup != null) {
            JetRptTableGroup newType = exportToDHTML(tableGroup);
            // The names are compared with ==, so a match needs the identical String object.
            if (newType != null && childGroup.getInstName() == newType.getInstNameDirectly())
                firstChildGroup.add(childGroup);
            else
                return firstChildGroup;
            childGroup = getShowSummaryColumn(childGroup);
        }
        return firstChildGroup;
    }
    
    private GroupInfo getShowSummaryColumn (GroupInfo group)
    {
        Vector groupChild = group.getChildren();
        for (int i = 0; i < groupChild.size(); i++) {
            if (groupChild.elementAt(i) instanceof GroupInfo)
                return (GroupInfo)groupChild.elementAt(i);
        }
        return null;
    }
    
    /**
     * Reverse lookup that returns the first key whose value equals obj, or null. With duplicate
     * values, the key returned depends on Hashtable order.
     */
    private Object getSimpleComponentLogic(Hashtable buffer, Object obj)
    {
        Enumeration enum1 = buffer.keys();
        while (enum1.hasMoreElements()) {
            Object key = enum1.nextElement();
            if (buffer.get(key).equals(obj))
                return key;
        }      
        return null;
    }

    private void getSortContainer(TableRelatedData tableData, JetRptNewTable table, JetRptObject groupNode, Vector child, Hashtable indexHT)
    {
        Hashtable groupHT = new Hashtable();
        Vector groupVector = new Vector();

        getSpecOption(tableData, groupNode, child, indexHT, groupHT, groupVector);
        getSortInfos(tableData,  groupHT, groupVector);
        getTableBorderWidth(table, getRowInfo(child, new Vector()));
    }
    
    private void getSortInfos(TableRelatedData tableData, Hashtable groupHT, Vector rowWidth)
    {
        Vector queryTypeVec = new Vector();
        for (int i = 0; i < rowWidth.size(); i++) {
            Object totalObj = rowWidth.get(i);
            if (totalObj instanceof JetRptObject) {
                GroupInfo groupObj = (GroupInfo) groupHT.get(totalObj);
                String fieldName = groupObj.getGroupFieldInfo().getDisplayName();
                // A blank display name falls back to the field name.
                if (fieldName == null || fieldName.trim().length() == 0) {
                    fieldName = groupObj.getGroupFieldInfo().getFieldName();
                }
                JetRptTableGroup specifiedTableGroup = insertGroup((JetRptObject)totalObj, 
                    ((GroupInfo) groupObj).getGroupFieldInfo().getFieldName(),
                    ((GroupInfo) groupObj).getGroupFieldInfo().getBLName(),
                    true, -1, true, groupObj.getGroupNameLocation(), fieldName, ((GroupInfo) groupObj).getGroupFieldInfo());
                if (tableData.initialized){
                    processStudioTableGroup(tableData.table, specifiedTableGroup);
                }
                queryTypeVec.add(specifiedTableGroup);
                // getQueryName is called with exactly one group each time, and the vector is
                // cleared afterwards.
                getQueryName(tableData, queryTypeVec);
                queryTypeVec.clear();
                getSumOnFieldName(specifiedTableGroup);
                clearTitleObject(specifiedTableGroup, groupObj);
                if (groupHT.get(groupObj) != null) {
                    groupHT.put(specifiedTableGroup, groupHT.get(groupObj));
                }
                int index = rowWidth.indexOf(groupObj);
                if (index != -1) {
                    rowWidth.remove(index);
                    rowWidth.add(index, specifiedTableGroup);
                }
            }
        }
    }

    private void getSortType(TableRelatedData tableData,  Hashtable groupHT, Vector rowWidth)
    {
        GroupInfo groupObj;
        Vector groupLayoutVec = new Vector();
        DataSet dataset = tableData.dataSet;
        JetRptTableGroup specifiedTableGroup = null;
        Object obj = null;
        JetRptTableRowObject rowObjects = null;
        Hashtable alterGroup = new Hashtable();

        // Parents must come before children in rowWidth. Example: new G1 under the table with new
        // G2 inside it gives rowWidth [table, G1info] and groupHT {table: G1info, G1info: G2info}.
        // Step 0 creates T1 and turns entry 1 into T1, so step 1 creates G2 under T1.
        for (int i = 0; i < rowWidth.size(); i++) {
            Object totalObj = rowWidth.get(i);
            if (totalObj instanceof JetRptObject) {
                groupObj = (GroupInfo) groupHT.get(totalObj);

                JetRptTableRowObject rowObject = (JetRptTableRowObject)groupObj.getFirstVisibleRow();
                specifiedTableGroup = getSpecifieldDescs(tableData, (JetRptObject)totalObj, groupObj, dataset, rowObject);
                // Carries any queued child info over to the new group, so the key still matches
                // once rowWidth holds the group instead of the GroupInfo.
                if (groupHT.get(groupObj) != null)
                    groupHT.put(specifiedTableGroup, groupHT.get(groupObj));
                // Groups whose name row location is 1 and that are created with a group name are
                // finished after the loop, once a reference header row exists.
                if (groupObj.getGroupNameRowLocation() == 1 && groupObj.doseCreateWithGroupName()) {
                    alterGroup.put(specifiedTableGroup, groupObj);
                } else {    
                    this.getPresentationName(tableData, specifiedTableGroup, groupObj);
                    groupLayoutVec.add(specifiedTableGroup);
                    getQueryName(tableData, groupLayoutVec);
                    groupLayoutVec.clear();
                }
                int index = rowWidth.indexOf(groupObj);
                if (index != -1) {
                    rowWidth.remove(index);
                    rowWidth.add(index, specifiedTableGroup);
                }
                if (tableData.initialized)
                    processStudioTableGroup(tableData.table, specifiedTableGroup);
            }
        }

        // The header row is taken from the last group created in the loop. It stays null when
        // nothing was created.
        rowObjects = null;
        if (specifiedTableGroup != null) {
            rowObjects = (JetRptTableRowObject)specifiedTableGroup.getHeaders().elementAt(0); 
        }
        
        // Hashtable key order is unspecified, so deferred groups are finished in no fixed order.
        Enumeration enum1 = alterGroup.keys();
        while (enum1.hasMoreElements()) {
            JetRptTableGroup group = (JetRptTableGroup)enum1.nextElement();
            groupObj = (GroupInfo)alterGroup.get(group);
            JetRptSystemField simpleField = createSimpleField(tableData, group, true, groupObj.getGroupFieldInfo(), rowObjects);
            // Evaluation setting 1 is set only when no real group column is created.
            if (simpleField != null && !groupObj.isCreateGroupColumn())
                ((JetEnumeration)simpleField.nameToProperty("DataEvaluationSetting")).set(new Integer(1));
            this.getPresentationName(tableData, group, groupObj);
            groupLayoutVec.add(group);
            getQueryName(tableData, groupLayoutVec);
            groupLayoutVec.clear();
            getSumOnFieldName(group);
        }
    }

    private void getSpecOption (TableRelatedData tableData, JetRptObject groupNode, Vector childGroup, Hashtable tagHT, Hashtable groupHT, Vector rowWidth)
    {
        Vector typeVec = getSpecialFunction(childGroup);
        GroupInfo groupObj;
        Vector groupLayoutVec = getRowHeight(groupNode);

        for (int i = 0; i < typeVec.size(); i++) {
            groupObj = (GroupInfo)typeVec.elementAt(i);
            // groupNode is reassigned, so each sibling is resolved from the node the previous one
            // returned.
            groupNode = getSelectStartPosition(tableData, groupNode, groupObj, groupLayoutVec, tagHT, groupHT, rowWidth);
            getSpecOption(tableData, groupNode, groupObj.getChildren(), tagHT, groupHT, rowWidth);
        }
    }
    
    /**
     * Unlike getRowInfo, this keeps every GroupInfo at this one level, in order.
     */
    private Vector getSpecialFunction (Vector group)
    {
        Vector newVec = new Vector();
        for (int i = 0; i < group.size(); i++) {
            Object groupObj = group.elementAt(i);
            if (groupObj instanceof GroupInfo) {
                newVec.add(groupObj);
            }
        }
        return newVec;
    }
    
    /**
     * The group column is a placeholder unless the info asks for a real group column.
     */
    private JetRptTableGroup getSpecifieldDescs(TableRelatedData tableData, JetRptObject totalObj, GroupInfo group, 
                DataSet dataset, JetRptTableRowObject refer)
    {
        JetRptTableColumn column;
        JetRptTableGroup newGroup = null; 
        getSqlType(tableData.table, totalObj);
        newGroup = getDataSet(totalObj, group.getGroupFieldName(), group.getBLName());
        column = getStringForOrder(tableData.table, newGroup, -1);
        String isPlaceHolder = "true";
        if (group.isCreateGroupColumn())
            isPlaceHolder = "false";
        getInLineHeaders(column, isPlaceHolder, false);

        getTable(tableData, tableData.table, newGroup, group, refer);
        // For name row location 1, this step is left to the deferred pass in getSortType.
        if (group.getGroupNameRowLocation() != 1)
            getSumOnFieldName(newGroup);
        return this.clearTitleObject(newGroup, group);
    }

    /**
     * The table itself is index 0, and a group uses its level plus one. For example, a level 2
     * group gives 3.
     */
    private void getSqlType(JetRptNewTable table, JetRptObject tableGroup)
    {
        int index;
        if (tableGroup.equals(table))
            index = 0;
        else
            index = ((JetRptTableGroup)tableGroup).getGroupLevel() + 1;
        getDetailColumnIndex(table, index, -1, 1);
    }

    /**
     * index is the position among all table columns of the last group column, or -1 if there are
     * no group columns.
     */
    private JetRptTableColumn getStringForOrder(JetRptNewTable table, JetRptTableGroup group, int columnIndex)
    {
        JetRptObject displayInfo = getDisplayInfo(group);
        Vector detailColumn = table.getTableColumns();
        Vector dragColumn = table.getTableGroupColumns();
        int index = -1;
        JetRptTableColumn newGroupColumn;
        if (dragColumn.size() > 0)
            index = detailColumn.indexOf(dragColumn.elementAt(dragColumn.size() - 1));

        if (displayInfo instanceof JetRptTableGroup) { //group type
            if (columnIndex >= 0) {
                newGroupColumn = getBindDataContainer(table, columnIndex, true, table.getDefaultColumnWidth(), 
                                                0, group, false, false);
            } else {
                Vector columns = table.getTableGroupColumns((JetRptTableGroup)displayInfo);
                JetRptObject tableGroupColumn = columns.size() > 0? (JetRptObject)columns.elementAt(0): null;
                int ColumnIndex = table.getColumnIndex(tableGroupColumn);
                // Places the column at the parent's first group column if that column is in the
                // table, otherwise after the last group column.
                if (ColumnIndex >= 0) {
                    newGroupColumn = getBindDataContainer(table, ColumnIndex, true, 
                                                   table.getDefaultColumnWidth(), 0, group, false, false);
                } else {
                    newGroupColumn = getBindDataContainer(table, index, false, table.getDefaultColumnWidth(), 
                                                    0, group, false, false);
                }

                int departIndex = detailColumn.indexOf((JetRptTableColumn)table.getTableGroupColumns((JetRptTableGroup)displayInfo).elementAt(0));
                IntVector intVec = new IntVector();
                Vector databases = new Vector();
                // The range is inclusive at both ends. Only group columns in it are collected, and
                // index + 1 is added for the new column, which goes at the front of the list.
                for (int j = departIndex; j <= index; j++) { //include the end column
                    if (detailColumn.elementAt(j) instanceof JetRptTableGroupColumn) {
                        intVec.addElement(j);
                        databases.add((JetRptTableGroupColumn)detailColumn.elementAt(j));
                    }
                }
                intVec.addElement(index + 1);
                databases.add(0, (JetRptTableGroupColumn)newGroupColumn);
                getDatabase(table, intVec, databases);
            }
        } else {
            if (columnIndex >= 0) {
                newGroupColumn = getBindDataContainer(table, columnIndex, true, table.getDefaultColumnWidth(), 0, group, false, false);
            } else if (index < 0) {
                newGroupColumn = getBindDataContainer(table, 0, true, table.getDefaultColumnWidth(), 0, group, false, false);
            } else {
                newGroupColumn = getBindDataContainer(table, index, false, table.getDefaultColumnWidth(), 0, group, false, false);
            }
        }
        return newGroupColumn;
    }

    /**
     * Status 2 matches on groupBy, ignoring case. For sort info, the old field name is tried
     * first. Other statuses use getTableCell. The first match wins, and null is returned when
     * nothing matches.
     */
    private JetRptTableGroup getStyle(GroupInfo groupObj, Vector groupLayoutVec, boolean isSortInfo)
    {
        JetRptTableGroup tableSpec = null;
        JetRptTableGroup   tableGroup;
        for (int i = 0; i < groupLayoutVec.size(); i++) {
            tableGroup = (JetRptTableGroup)groupLayoutVec.elementAt(i);
            if (groupObj.getActionStatus() == 2) {
                if (isSortInfo && getStyleNameList(groupObj).equalsIgnoreCase(tableGroup.groupBy.get())) {
                    return tableGroup;
                }
                if (groupObj.getGroupFieldName().equalsIgnoreCase(tableGroup.groupBy.get())) {
                    return tableGroup;
                }
            } else {
                if (getTableCell(groupObj, tableGroup)) {
                    tableSpec = tableGroup;
                    break;
                }
            }
        }
        return tableSpec;
    }

    private String getStyleNameList(GroupInfo groupInfo)
    {
        return groupInfo.getGroupFieldInfo().getOldFieldName();
    }

    private void getSumOnFieldName(JetRptTableGroup group)
    {
        getSuppressed(group, true);
    }

    /**
     * Gathers the direct header and footer children. When isDetail is set, it also adds cells of
     * the group's group columns, skipping duplicates. A null child list counts as empty.
     */
    private void getSuppressed(JetRptTableGroup group, boolean isDetail)
    {
        JetRptNewTable table = getTable(group);
        Vector tableComps = new Vector();
        Vector children = group.getChildren() == null? new Vector(): group.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptTableGroupHeader || child instanceof JetRptTableGroupFooter) {
                tableComps.add(child);
            }
        }
        if (isDetail) {
            Vector tableGroupColumns = table.getTableGroupColumns(group);
            Vector insps = new Vector();
            for (int i = 0; i < tableGroupColumns.size(); i++) {
                Vector cells = getInspValue((JetRptTableGroupColumn)tableGroupColumns.get(i));
                for (int j = 0; j < cells.size(); j++) {
                    Object o = cells.elementAt(j);
                    if (!tableComps.contains(o)) {
                        tableComps.add(o);
                    }
                }
            }
        }
        getTableInfo(table, tableComps);

    }

}
