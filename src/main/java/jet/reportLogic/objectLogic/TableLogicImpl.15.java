package jet.reportLogic.objectLogic;
import com.mirevo.util.JRLog;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSystemField;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableDetailColumn;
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
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportset.DataSet;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

    private class TableRelatedData{
        private JetRptNewTable table;
        private DataSet mainDataSet, detailDataSet;
        private IReport report;
        private boolean initialized = false;
    };

    private void getTable(TableRelatedData data, JetRptNewTable table, JetRptTableGroup jrtGroup, GroupInfo gInfo, JetRptTableRowObject currentRow){
        Vector tGroups = getTableColumnNum(jrtGroup); //只取header
        Vector hInfos = gInfo.getHeaderInfos();
        for (int i = 0; i < hInfos.size(); i++) {
            HeaderInfo hInfo = (HeaderInfo) hInfos.elementAt(i);
            JetRptTableRowObject tGroup;
            // Header rows that already exist are reused by position. For each header info beyond
            // their count, a new row is created.
            if (i >= tGroups.size()){
                tGroup = getDataSourceName(data, jrtGroup, i, false, null, !gInfo.isCreateGroupColumn());
            }else{
                tGroup = (JetRptTableRowObject) tGroups.elementAt(i);
            }
            //判断是否创建实体RptField
            getResourceEntity(table, tGroup, hInfo);
            //判断是否创建Group前面的RptField
            if (i == 0 && gInfo.doseCreateWithGroupName() && gInfo.getGroupNameRowLocation() != 1){
                JetRptSystemField jrtField = createSimpleField(data, jrtGroup, gInfo.doseCreateWithGroupName(), gInfo.getGroupFieldInfo(), currentRow);
                // Evaluation setting 1 is forced only when no group column is created and the
                // action status is 1.
                if (jrtField != null && !gInfo.isCreateGroupColumn() && gInfo.getActionStatus() == 1){
                    JetEnumeration dataEvalSetting = (JetEnumeration)jrtField.nameToProperty("DataEvaluationSetting");
                    dataEvalSetting.set(new Integer(1));
                }
            }
        }
        Vector hFooters = getTableColumns(jrtGroup); //只取footer
        Vector fInfos = gInfo.getFooterInfos();
        for (int i = 0; i < fInfos.size(); i++) {
            FooterInfo fInfo = (FooterInfo) fInfos.elementAt(i);
            JetRptTableRowObject hFooter;
            if (i >= hFooters.size()){
                // A missing footer row is created at the end of the group's children.
                hFooter = getDataSqlType(data.mainDataSet, jrtGroup, jrtGroup.getChildren().size(), false, !gInfo.isCreateGroupColumn());
            }else{
                hFooter = (JetRptTableRowObject)(hFooters.elementAt(i));
            }
            //判断创建实体RptField
            getRightBorder(table, hFooter, fInfo);
        }
    }
    private void getTableBorderWidth(JetRptNewTable table, Vector jrtGroups){
        Vector tGroups = table.getGroupPanels();
        if (tGroups.size() > jrtGroups.size()){
            // Only panels at index jrtGroups.size() and above are handled, from the last one down.
            // Nothing happens when the table has no more panels than jrtGroups.
            for (int i = tGroups.size() - 1; i >= jrtGroups.size() ; i--) {
                JetRptTableGroup jrtGroup = (JetRptTableGroup)tGroups.get(i);
                getGroupNameLocation(table, jrtGroup, true); 
            }
        }
    }
    private boolean getTableCell(GroupInfo gInfo, JetRptGroupPanel tableGroup){
        // A match needs equal group field names, and getGroupFieldName must not return null. When
        // the special functions differ, the instance names must also be equal. When they are the
        // same, any non-null instance name matches. A null instance name never matches.
        if (gInfo.getGroupFieldName().equals(tableGroup.groupBy.toUnitString())){
            if (!getTableColGroup(gInfo.getSpecialFunction(), tableGroup.getSpecialFunction())){
                if (gInfo.getInstName() == null)
                    return false;
                if (gInfo.getInstName().equals(tableGroup.getInstName()))
                    return true;
            }else{
                if (gInfo.getInstName() == null)
                    return false;
                return true;
            }
        }
        return false;
    }
    /**
     * Matches on group field and special function only; instance names are ignored.
     */
    private boolean getTableCells(GroupInfo gInfo, JetRptGroupPanel tableGroup){
        if (gInfo.getGroupFieldName().equals(tableGroup.groupBy.toUnitString())){
            if (getTableColGroup(gInfo.getSpecialFunction(), tableGroup.getSpecialFunction()))
                return true;
        }
        return false;
    }
    /**
     * Null-safe equality. Two nulls count as equal, and one null never equals a non-null value.
     */
    private boolean getTableColGroup(SpecialFunction sp1, SpecialFunction sp2){
        if(sp1 == sp2)
            return true;
        if (sp1 != null && sp2 != null)
            return sp1.equals(sp2);
        return false;
    }
    private void getTableColumn(JetRptTableGroup jrtGroup){
        Vector jCols = jrtGroup.getChildren();
        for (int i = 0; i < jCols.size(); i++) {
            JetRptObject col = (JetRptObject)jCols.elementAt(i);
            if (col instanceof JetRptGroupFilter){
                basicComponentLogic.remove(col);
            }
        }
    }
    /**
     * Collects the header rows only, in child order.
     */
    private Vector getTableColumnNum(JetRptTableGroup jrtGroup){ 
        Vector jCols = new Vector();
        Vector rowObjs = jrtGroup.getChildren(); //只取header
        for (int i = 0; i < rowObjs.size(); i++) {
            JetRptObject col = (JetRptObject)rowObjs.elementAt(i);
            if (col instanceof JetRptTableGroupHeader){
                jCols.add(col);
            }
        }
        return jCols;
    }
    /**
     * Collects the footer rows only, in child order.
     */
    private Vector getTableColumns(JetRptTableGroup jrtGroup){
        Vector jCols = new Vector();
        Vector rowObjs = jrtGroup.getChildren(); //只取footer
        for (int i = 0; i < rowObjs.size(); i++) {
            JetRptObject col = (JetRptObject)rowObjs.elementAt(i);
            if (col instanceof JetRptTableGroupFooter){
                jCols.add((JetRptTableGroupFooter)col);
            }
        }
        return jCols;
    }
    private void getTableDetailColumns(TableRelatedData data, JetRptObject jrtObject, Vector gInfoCol, int startCol){
        if (gInfoCol != null && gInfoCol.size() > 0){
            Vector allDetailColumns = getGroupName(jrtObject);
            for (int i = 0; i < allDetailColumns.size(); i++) {
                // The first detail level is always filled from the first info, starting at
                // startCol. Levels that have an info get its display infos, and levels beyond the
                // infos go to getIExpression. A null or empty gInfoCol does nothing.
                if (i == 0) {//第一层必须有
                    JetRptTableDetail tableDetail = (JetRptTableDetail) allDetailColumns.elementAt(i);
                    DetailInfo dtlInfo = (DetailInfo) gInfoCol.elementAt(i);
                    this.getRowGroup(data, tableDetail,dtlInfo, startCol);
                } else {
                    if (gInfoCol.size() > i){
                        DetailInfo dtlInfo = (DetailInfo)gInfoCol.elementAt(i);
                        Vector dispInfo = dtlInfo.getDisplayInfos();
                        JetRptTableDetail detailColumn = (JetRptTableDetail) allDetailColumns.elementAt(i);
                        this.blColumnName(data, detailColumn, dispInfo);
                    }else{
                        JetRptTableDetail detailColumn = (JetRptTableDetail) allDetailColumns.elementAt(i);
                        getIExpression(data.table, detailColumn);
                    }
                }
            }
        }
    }

    /**
	 * replace the sort container of the specified table with the given one.
	 */
    @Override
    public JetRptSortContainer setSortContainer(JetRptNewTable table, JetRptSortContainer container)
	{
        // A table holds at most one sort container through this method. Any existing one is
        // removed before the new one is added.
        if (this.getSortContainer(table) != null)
            this.removeSortContainer(table);
        
        return (JetRptSortContainer)basicComponentLogic.add(table, container);
	}


	/**
	 * return the sort container contained by the specified table.
	 */
    @Override
    public JetRptSortContainer getSortContainer(JetRptNewTable table)
	{
		Vector users = table.getChildren();
		for (int i = 0; users != null && i < users.size(); i ++)
		{
			Object obj = users.elementAt(i);
			if (obj instanceof JetRptSortContainer)
				return (JetRptSortContainer)obj;
		}
		return null;
	}

	/**
	  * remove the sortContainer from the specified table.
	  */
    @Override
    public JetRptSortContainer removeSortContainer(JetRptNewTable table)
	{
		// Only the first sort container found is removed. Returns null when there is none or the
		// table has no children.
		Vector users = table.getChildren();
		for (int i = 0; users != null && i < users.size(); i ++)
		{
			Object obj = users.elementAt(i);
			if (obj instanceof JetRptSortContainer)
				return (JetRptSortContainer)basicComponentLogic.remove((JetObject)obj);
		}
		return null;
	}

	/**
	  * set the width of all the border of table
	  */
    @Override
    public void setBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setTopBorder(w);
		// Each side's property is set from the value the tabular holds after the set, so the
		// property and the tabular agree. The overall borderWidth takes w directly.
		table.topBorderWidth.setUnitValue(tabular.getTopBorder());
		viewLogic.setProperty(table, table.topBorderWidth);
		tabular.setBottomBorder(w);
		table.bottomBorderWidth.setUnitValue(tabular.getBottomBorder());
		viewLogic.setProperty(table, table.bottomBorderWidth);
		tabular.setLeftBorder(w);
		table.leftBorderWidth.setUnitValue(tabular.getLeftBorder());
		viewLogic.setProperty(table, table.leftBorderWidth);
		tabular.setRightBorder(w);
		table.rightBorderWidth.setUnitValue(tabular.getRightBorder());
		viewLogic.setProperty(table, table.rightBorderWidth);
		table.borderWidth.setUnitValue(w);
		viewLogic.setProperty(table, table.borderWidth);
	}

	/**
	  * set the width of the top border of table
	  */
    @Override
    public void setTopBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setTopBorder(w);
		table.topBorderWidth.setUnitValue(tabular.getTopBorder());
		viewLogic.setProperty(table, table.topBorderWidth);
	}

	/**
	  * set the width of the bottom border of table
	  */
    @Override
    public void setBottomBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setBottomBorder(w);
		table.bottomBorderWidth.setUnitValue(tabular.getBottomBorder());
		viewLogic.setProperty(table, table.bottomBorderWidth);
	}

	/**
	  * set the width of the left border of table
	  */
    @Override
    public void setLeftBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setLeftBorder(w);
		table.leftBorderWidth.setUnitValue(tabular.getLeftBorder());
		viewLogic.setProperty(table, table.leftBorderWidth);
	}

	/**
	  * set the width of the right border of table
	  */
    @Override
    public void setRightBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setRightBorder(w);
		table.rightBorderWidth.setUnitValue(tabular.getRightBorder());
		viewLogic.setProperty(table, table.rightBorderWidth);
	}

    private void getTableDetailWidth(JetRptNewTable table, float zoom){
        // All row heights (or column widths) are scaled before any cell is processed, so the cells
        // see the new sizes. Scaled sizes are cut to int, for example 37 * 1.5 gives 55.
        if (table.horizontal.get()){
            int iCount = table.getRowNum();
            for (int i = 0; i < iCount; i++) {
                JetRptTableRowObject tempTRow = this.getTableRow(table, i);
                getId(tempTRow.height, String.valueOf((int)(tempTRow.height.getUnit()*zoom)), true);
            }
            for (int i = 0; i < iCount; i++) {
                JetRptTableRowObject tempTRow = this.getTableRow(table, i);
                Vector children = getRowCells(tempTRow);
                for (int j = 0; j < children.size(); j++) {
                    JetRptTableCell tempTCol = (JetRptTableCell) children.elementAt(j);
                    getMinY(table, tempTCol, true);
                }
            }
            // The other dimension is not scaled. It grows by both borders instead, for example a
            // width of 500 with borders 2 and 3 becomes 505.
            getId(table.width, String.valueOf(table.width.getUnit() + table.leftBorderWidth.getUnit() + table.rightBorderWidth.getUnit()), true);
        }else{
            int iCount = table.getColumNum();
            for (int i = 0; i < iCount; i++) {
                JetRptTableColumn tempTCol = table.getTableColumn(i);
                getId(tempTCol.colWidth, String.valueOf((int)(tempTCol.colWidth.getUnit()*zoom)), true);
            }
            for (int i = 0; i < iCount; i++) {
                JetRptTableColumn tempTCol = table.getTableColumn(i);
                Vector children = getInspValue(tempTCol);
                for (int j = 0; j < children.size(); j++) {
                    JetRptTableCell tempTCell = (JetRptTableCell) children.elementAt(j);
                    getLeftBorder(table, tempTCell, true);
                }
            }
            getId(table.height, String.valueOf(table.height.getUnit() + table.topBorderWidth.getUnit()+table.bottomBorderWidth.getUnit()), true);
        }
    }

    //取得Table内各层分组Panel的实例名称
    @Override
    public Vector getGroupPanelInstNames(JetRptNewTable table){
        Vector tgps = getTableEnv(table);
        Vector col = new Vector();
        for (int i = 0; i < tgps.size(); i++) {
            JetRptGroupPanel element = (JetRptGroupPanel)tgps.elementAt(i);
            col.add(element.getInstName());
        }
        return col;
    }
	/**
	 * collect the nested GroupPanels, following the first GroupPanel found on each level
	 */
	private Vector getTableEnv(JetRptObject table){
        Vector col = new Vector();
        Enumeration childs = table.getChildren().elements();
        while(childs.hasMoreElements()){
          Object child = childs.nextElement();
          if(child instanceof JetRptGroupPanel){
              col.addElement(child);
              // Once a group panel is found, the walk switches to that panel's children, so any
              // siblings after it are never visited. The result lists one panel per nesting level,
              // outermost first.
              childs = ((JetRptGroupPanel)child).getChildren().elements(); //找子分组Panel
          }
        }
        return col;
    }
    
    //取得指定分组Panel的分组字段名称
    @Override
    public String getGroupByName(JetRptNewTable table, String insName){
        JetObject jetObj = table.nameToObject(insName);
        // Returns null when the name does not resolve to a group panel, or resolves to the report
        // panel. In mode 2, the business-logic column name is returned instead of groupBy.
        if (!(jetObj instanceof JetRptGroupPanel) || jetObj instanceof JetRptReportPanel){
			JRLog.trace(6,"get groupBy's value.");
            JRLog.trace(6,3215010,new String[]{insName});
            return null;
        }
        String groupBy = null;
        int mode =ObjectLogicFactory.getDataContainerLogic().getDataContainerType(table);
        if (mode == 2){
            groupBy = ((JetRptGroupPanel)jetObj).blColumnName.get();
        }else{
            groupBy = ((JetRptGroupPanel)jetObj).groupBy.get();
        }
        return groupBy;
    }

    @Override
    public JetRptNewTable convertGCToDC(JetRptNewTable table, JetRptTableGroupColumn jrtTGColumn){
        return this.convertGCToDC(table, jrtTGColumn, false);
    }

    @Override
    public JetRptNewTable convertGCToDC(JetRptNewTable table, JetRptTableGroupColumn jrtTGColumn, boolean bo){
        // Every group column bound to the same group level as jrtTGColumn is converted, not only
        // jrtTGColumn.
        JetRptTableGroup jrtTGroup = table.getTableGroup(jrtTGColumn.getBindGroupLevel());
        Vector tgColumns = table.getTableGroupColumns(jrtTGroup);
        getGroupNameLocation(table, jrtTGroup, false);
        String groupby = jrtTGroup.groupBy.get();
        String group = jrtTGroup.blColumnName.get();
        String groupName = groupby;
        String dName = groupby;
        // A non-blank business-logic column name takes precedence over groupBy, both as the column
        // name and as the source of the display name. The display name comes from the existing
        // group field, or else is looked up in the data set.
        if (group != null && group.trim().length() != 0){ //有BL的显示为BL的名字
            groupName = group;
            JetRptField tmpField = getGroupName(jrtTGroup);
            if (tmpField != null){
                dName = tmpField.getDisplayName();
            }else{
                IReport report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
                DataSet dataSet = this.getUsedDataSet(table);
                dName = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(
                    dataSet.getCurrentUniverse(), report, dataSet.getDataSourceName(), dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(), group).getDisplayName();
            }
        }
        JetContainable tgGroup = null;
        Vector tcColumns = null;
        int start = -1;
        Vector fields = new Vector();
        Vector resultColumns = new Vector();
        for (int i = 0; i < tgColumns.size(); i++) {
            JetRptTableGroupColumn tgColumn = (JetRptTableGroupColumn)tgColumns.elementAt(i);
            if (tgGroup == null){
                tgGroup = tgColumn.getParent();
                tcColumns = table.getTableColumns();
                Vector tableRows = table.getAllRows();
                JetRptTableDetail tgridDetail = getTableGrid(tableRows);
                if (tgridDetail != null){
                    start = tableRows.indexOf(tgridDetail);
                }
            }
            JetRptTableDetailColumn dColumn = new JetRptTableDetailColumn(groupName);
            //将分组列的属性拷贝到新的明细列
            getTableFooters(dColumn, tgColumn);

            // The new detail column is inserted at the old column's index before the old column is
            // removed, so the column keeps its position.
            int index = tcColumns.indexOf(tgColumn);
            basicComponentLogic.add(tgGroup, dColumn, index);
            basicComponentLogic.remove(tgColumn);
            resultColumns.add(dColumn);
            
            // start is the row index of the first detail row. The detail cells are filled only
            // when that row exists and is not row 0, so start of 0 or -1 skips this block.
            if (start > 0){
                JetRptTableCell cell = getTableCell(table, start, index);
                Vector fs = new Vector();
                basicComponentLogic.getAllPosterityComponentByClass(cell, JetRptDBField.class, fs);
                JetRptDBField field = getTableFooter(fs, group, groupby);
                // Each cell is handled once, even if more than one converted column reaches it.
                // The vector holds cells despite its name.
                if (!fields.contains(cell)){
                    fields.add(cell);
                    // When the cell has no field bound to the group column, a new field is built
                    // with field type 10, registered through addFooterInfo, and placed in the
                    // cell.
                    if (field == null){
                        DisplayFieldInfo dInfo = new DisplayFieldInfo(group, groupby, dName, null);
                        dInfo.setFieldType(10);
                        JetRptField jrtField = addChild(dInfo);
                        
                        IReport report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
                        addFooterInfo(getUsedDataSet(table), report, groupby, group, jrtField);
                        
                        addField(cell, jrtField);
                        field = (JetRptDBField)jrtField;
                    }
                    if (bo){
                        Vector child = cell.getChildren();
                        // Children are walked from last to first so that removing one does not
                        // shift the ones still to be visited. The group field itself is always
                        // kept.
                        for (int j = child.size()  - 1; j >= 0; j--) {
                            Object obj = child.get(j);
                            if (obj instanceof JetRptDBField && obj.equals(field))
                                continue;
                            // Inside a paragraph, elements that are not replace elements are
                            // always removed. Replace elements are removed only when they point at
                            // something other than the group field and the paragraph passes
                            // getDataContainer.
                            if (obj instanceof JetRptParagraph){
                                Vector c = ((JetRptParagraph)obj).getChildren();
                                for (int k = c.size()  - 1; k >= 0; k--) {
                                    Object o = c.get(k);
                                    if (o instanceof JetRptParaReplaceElement){
                                        if (!((JetRptParaReplaceElement)o).getObject().equals(field) && obj instanceof JetRptObject && getDataContainer((JetRptObject)obj)){
                                            basicComponentLogic.remove((JetObject)o);
                                        }
                                    }else
                                        basicComponentLogic.remove((JetObject)o);
                                }
                                continue;
                            }
                            if (obj instanceof JetRptObject && getDataContainer((JetRptObject)obj)){
                                basicComponentLogic.remove((JetObject)obj);
                            }
                        }
                    }
                }
            }
        }
        if (bo && resultColumns.size() > 0){
            Vector tgColumns1 = table.getTableGroupColumns();
            int tcIndex = -1;
            // Nothing is moved when the table has no group columns left after the conversion.
            if (tgColumns1.size() > 0){
                tcIndex = table.getColumnIndex((JetRptObject)tgColumns1.elementAt(tgColumns1.size() - 1));
                // The converted columns are moved in runs of consecutive column indexes. If the
                // first one lies right of the last remaining group column, each run is shifted
                // left to follow it. Example: last group column at 2, run starting at 5, so dir =
                // 5 - 2 - 1 = 2.
                if (table.getColumnIndex((JetRptObject)resultColumns.elementAt(0)) > tcIndex){
                    Vector col = new Vector();
                    int dir = 0;
                    for (Enumeration e = resultColumns.elements(); e.hasMoreElements();) {
                        JetRptTableDetailColumn element = (JetRptTableDetailColumn)e.nextElement();
                        int index = table.getColumnIndex(element);
                        if (col.size() == 0 || index == ((Integer)col.elementAt(col.size() - 1)).intValue() + 1){
                            if (col.size() == 0){
                                // dir is fixed by the first index of a run. The last group
                                // column's index is read again after each move because the move
                                // can change it.
                                dir = index - tcIndex - 1;
                            }
                            col.add(new Integer(index));
                        }else{
                            int[] cs = new int[col.size()];
                            for (int i = 0; i < col.size(); i++) {
                                cs[i] = ((Integer)col.elementAt(i)).intValue();
                            }
                            moveColumns(table, cs, dir, true);
                            tcIndex = table.getColumnIndex((JetRptObject)tgColumns1.elementAt(tgColumns1.size() - 1));
                            col.clear();
                        }
                    }
                    int[] cs = new int[col.size()];
                    for (int i = 0; i < col.size(); i++) {
                        cs[i] = ((Integer)col.elementAt(i)).intValue();
                    }
                    moveColumns(table, cs, dir, true);
                }else{
                    Vector col = new Vector();
                    int dir = 0;
                    for (Enumeration e = resultColumns.elements(); e.hasMoreElements();) {
                        JetRptTableDetailColumn element = (JetRptTableDetailColumn)e.nextElement();
                        int index = table.getColumnIndex(element);
                        if (col.size() == 0 || index == ((Integer)col.elementAt(col.size() - 1)).intValue() + 1){
                            if (col.size() == 0){
                                // The columns lie at or left of the last group column, so the run
                                // is shifted right by the gap. Example: last group column at 4,
                                // run starting at 1, so dir = 4 - 1 = 3.
                                dir = tcIndex - index;
                            }
                            col.add(new Integer(index));
                        }else{
                            int[] cs = new int[col.size()];
                            for (int i = 0; i < col.size(); i++) {
                                cs[i] = ((Integer)col.elementAt(i)).intValue();
                            }
                            moveColumns(table, cs, dir, false);
                            tcIndex = table.getColumnIndex((JetRptObject)tgColumns1.elementAt(tgColumns1.size() - 1));
                            col.clear();
                        }
                    }
                    int[] cs = new int[col.size()];
                    for (int i = 0; i < col.size(); i++) {
                        cs[i] = ((Integer)col.elementAt(i)).intValue();
                    }
                    moveColumns(table, cs, dir, false);
                }
            }
        }
        return table;
    }

    private JetRptDBField getTableFooter(Vector footers, String group, String groupby){
        // A non-blank business-logic name is matched case-insensitively against the fields'
        // business-logic names. Otherwise groupBy is matched only against fields that have no
        // business-logic name. Returns null when both are blank.
        if (group != null && group.trim().length() != 0){
            for (int i = 0; i < footers.size(); i++) {
                JetRptDBField field = (JetRptDBField) footers.elementAt(i);
                if (group.equalsIgnoreCase(field.blColumnName.get()))
                    return field;
            }
        }else if (groupby != null && groupby.trim().length() != 0){
            for (int i = 0; i < footers.size(); i++) {
                JetRptDBField field = (JetRptDBField) footers.elementAt(i);
                if (field.blColumnName.get() == null || field.blColumnName.get().trim().length() == 0){
                    if (groupby.equalsIgnoreCase(field.columnName.get()))
                        return field;
                }
            }
        }
        return null;
    }
    
    private void getTableFooters(JetRptTableColumn tColumn, JetRptTableColumn from){
        // The group binding, group level and display name are not carried over to the new column.
        Hashtable pros = from.getProperties();
        pros.remove("BindDataName");
        pros.remove("BindGroupLevel");
        pros.remove("DisplayName");
        changeInlinePanelStatus(tColumn, pros, false);
    }

    /**
     * Returns the first detail row, or null when there is none.
     */
    private JetRptTableDetail getTableGrid(Vector rowObjs){
        for (int i = 0; i < rowObjs.size(); i++) {
            Object rowObj = rowObjs.elementAt(i);
            if (rowObj instanceof JetRptTableDetail)
                return (JetRptTableDetail)rowObj;
        }
        return null;
    }

    /**
     * Collects every detail row, in row order.
     */
    private Vector getTableGroup(Vector rowObjs){
        Vector groups = new Vector();
        for (int i = 0; i < rowObjs.size(); i++) {
            Object rowObj = rowObjs.elementAt(i);
            if (rowObj instanceof JetRptTableDetail)
                groups.add((JetRptTableDetail) rowObj);
        }
        return groups;
    }

    @Override
    public JetRptNewTable convertDCToGC(JetRptNewTable table, JetRptTableDetailColumn jrtTColumn, int index){
            return this.convertDCToGC(table, jrtTColumn, index, false);
    }
        
        
}
