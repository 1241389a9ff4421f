package jet.reportLogic.objectLogic;
import com.mirevo.util.JRLog;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.JetRptTitleTextField;
import jet.report.mode.common.RptRenderer;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;

/**
 * Logic for a table report object: turns a detail column into a group column and builds the
 * TableInfo, GroupInfo and DisplayFieldInfo descriptions of a table.
 */
class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

	@Override
	public JetRptNewTable convertDCToGC(JetRptNewTable table, JetRptTableDetailColumn column, int columnType,
			boolean isStudio) {
		JetRptObject parent = table;

		DataSet dataSet = getUsedDataSet(table);

		TableRelatedData tableRelatedData = getParameterNameForSelectN(table, dataSet, dataSet);
		Vector allGroups = table.getTableGroupColumns();
		if (allGroups.size() > 0){
			JetRptTableGroupColumn last = (JetRptTableGroupColumn)allGroups.elementAt(allGroups.size() - 1);
			int levelInTable = last.getBindGroupLevel();
			parent = table.getTableGroup(levelInTable);
		}

		String bindResourceCode = "";
		String bindElement = "";
		// Data resource type 0 means the column's bind name is a resource code; any other type
		// means it is a data element name. The other of the two is left as "".
		if (dataSet.getDataResourceType() == 0) {
			bindResourceCode = column.getBindDataName();
		} else {
			bindElement = column.getBindDataName();
		}
		String headers = this.getTableHeaders(dataSet, bindResourceCode, bindElement);
        JetRptTableGroup tableHeadergroup = getTableHeader(
                 tableRelatedData, parent, bindResourceCode, bindElement, true, -1,
                 true, columnType, headers, column, isStudio);
		Vector allJetRptTableGroup = new Vector();
		allJetRptTableGroup.add(tableHeadergroup);
		getQueryName(tableRelatedData, allJetRptTableGroup);
		if (isStudio) {
			processStudioTableGroup(table, tableHeadergroup);
		}
		getOperator(table, true);
		return table;
	}

    private JetRptTableGroup getTableGroupColumns(TableRelatedData tableRelatedData,
        JetRptObject paraTableGroup,String fieldName,String originalSystem,boolean isReplace,
        int position, boolean pageStatus, int columnType,String headers,JetRptTableDetailColumn detailColumn) {
    	return getTableHeader(tableRelatedData,
    	        paraTableGroup,fieldName,originalSystem,isReplace,
    	        position,pageStatus,columnType,headers,detailColumn,false);
    }

	/**
	 * Replaces detailColumn with a new group column bound to a newly inserted group. When
	 * hasToCells is true, it also copies the fields from the column's first header-row cell.
	 */
	private JetRptTableGroup getTableHeader(TableRelatedData tableRelatedData,
	        JetRptObject paraTableGroup, String fieldName, String originalSystem, boolean isReplace,
	        int position, boolean pageStatus, int columnType, String headers, JetRptTableDetailColumn detailColumn, boolean hasToCells) {
        JetRptNewTable table = tableRelatedData.table;
        // Stays -1 when the table has no group columns, so every detail column counts as lying to
        // the right of the groups.
        int lastGroupIndex = -1;
        Vector groups = table.getTableGroupColumns();
        if (groups.size() > 0){
            lastGroupIndex = table.getColumnIndex((JetRptObject)groups.elementAt(groups.size() - 1));
        }
        // Read before detailColumn is removed further down; after removal the column no longer has
        // an index in the table.
        int detailColIndex = table.getColumnIndex(detailColumn);

		getSqlType(table, paraTableGroup);

		// The last argument is the inverse of isReplace.
		JetRptTableGroup tableGroup = insertGroup(tableRelatedData, paraTableGroup, fieldName, originalSystem, false, !isReplace);

		JetRptTableGroupColumn column = new JetRptTableGroupColumn();
        column.setBindGroupLevel(tableGroup.getGroupLevel());
        column.setBindDataName(detailColumn.getBindDataName());
        this.getTableFooters(column, detailColumn);
        // The new group column goes in at the detail column's index in the same parent, so it
        // takes over the removed column's slot.
        basicComponentLogic.add(detailColumn.getParent(), column,
                detailColumn.getIndexInChildren());
        basicComponentLogic.remove(detailColumn);
        if (hasToCells) {
	        Vector allHeaderRows = this.getGroupName(table);
	        if (allHeaderRows.size() > 0) {
	            JetRptTableRowObject headerRow = (JetRptTableRowObject) allHeaderRows
	                    .elementAt(0);
	            int headerRowIndex = table.getRowIndex(headerRow);
		        JetRptTableCell cell = this.getTableCell(table, headerRowIndex, column.getIndexInChildren());
	            Vector children = cell.getChildren();
	            // Children are walked from last to first. Only JetRptField objects, whether direct
	            // children or inside a paragraph, are passed to addGridCell.
	            for (int i = children.size() - 1; i >= 0; i--) {
	                Object obj = children.elementAt(i);
	                if (obj instanceof JetRptParagraph) {
	                    Vector objs = getParagraphChildren((JetRptParagraph) obj);
	                    int objsLen = objs.size();
	                    for (int j = objsLen - 1; j >= 0; j--) {
	                        if (!(objs.elementAt(j) instanceof JetRptField)) {
	                            continue;
	                        }
	                        JetObject copyObj = (JetObject) objs.elementAt(j);
	                        addGridCell(copyObj);
	                    }
	                }
	                else  if (obj instanceof JetRptField) {
	                    JetRptField copyObj = (JetRptField) obj;
	                    addGridCell(copyObj);
	                }
	            }
	        }
        }

        String condition = null;
        // A detail column to the right of the last group column is filtered from lastGroupIndex +
        // 1, and only when hasToCells is true. A column at or left of the last group column is
        // always filtered from lastGroupIndex.
        if (detailColIndex > lastGroupIndex) {
		    if (hasToCells) {
		        int columnLevel = table.getColumnIndex(column);
		        int[] columnLevels = new int[1];
		        columnLevels[0] = columnLevel;

		        getFilter(table, columnLevels, lastGroupIndex + 1);
		    }
		}else{
		    int columnLevel = table.getColumnIndex(column);
            int[] columnLevels = new int[1];
            columnLevels[0] = columnLevel;

            getFilter(table, columnLevels, lastGroupIndex);
		}
		// Passed as a string: "false" when the group replaces the column, "true" otherwise.
		String shouldNotBreakOver = "true";
		if (isReplace) {
			shouldNotBreakOver =  "false";
		} else {
			shouldNotBreakOver = "true";
		}
		getInLineHeaders(column, shouldNotBreakOver, false);
		getColumn(tableRelatedData, tableGroup, column, columnType, condition, isReplace, null);
		getSuppressed(tableGroup, false);
		return tableGroup;
	}
	
	/**
	 * Returns "" when dataSet is null, and also when a non-type-0 data set has no DataElementInfo
	 * for bindElement.
	 */
	private String getTableHeaders(DataSet dataSet, String bindResourceCode, String bindElement) {
	    String headers = "";
	    if (dataSet == null) return headers;
	    if (dataSet.getDataResourceType() == 0) {
	        JetUResourceEntity ure = (JetUResourceEntity)dataSet.getResourceByName(bindResourceCode);
	        headers = (String)ure.name.get();
	    } else {
	        BLNode dataElement = dataSet.getRefDataElement(bindElement);
	        if(dataElement != null && dataElement instanceof DataElementInfo){
	            headers = ((DataElementInfo)dataElement).getDisplayName();
	        }
	    }
	    return headers;
	}

	private void getTableInfo(JetRptNewTable table, Vector detailColumns) {
		getTableRow(table, detailColumns, true);
	}

	private void getTableRow(JetRptNewTable table, Vector columns, boolean firstRow) {
		Vector styleNameList = null;

		// When style is inherited, the parent component's style names are applied. Otherwise
		// table.styleList is applied only when the CSS file name is non-blank and not "None*.css";
		// in all other cases no style is touched.
		String styleEnum = ObjectLogicFactory.getViewLogic().getCSSFileName(table);

		if (ObjectLogicFactory.getViewLogic().isStyleInherit(table)) {
			JetRptObject parentComponent = (JetRptObject) table.getParent();
			styleNameList = ObjectLogicFactory.getViewLogic().getStyleNameList(parentComponent);
			for (int i = 0; i < columns.size(); i++) {
				Object columnComponent = columns.elementAt(i);
				ObjectLogicFactory.getViewLogic().applyStyle(columnComponent, styleNameList, firstRow);
			}
		} else {
			if (styleEnum != null && styleEnum.trim().length() != 0 && !styleEnum.equals("None*.css")) {
				for (int i = 0; i < columns.size(); i++) {
					Object columnComponent = columns.elementAt(i);
					ObjectLogicFactory.getViewLogic().applyStyle(columnComponent, table.styleList.get(), firstRow);
				}
			}
		}
	}

	@Override
	public GroupInfo getGroupInfo(JetRptTableGroup group) {
        TableRelatedData tableRelatedData = new TableRelatedData();
        JetRptNewTable table = getTable(group);
        tableRelatedData.dataSet = table == null ? null : getUsedDataSet(table);
        // The detail data set is always the same as the table's data set in these descriptions.
        tableRelatedData.detailDataSet = tableRelatedData.dataSet;
        tableRelatedData.report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
        tableRelatedData.table = table;
		GroupInfo groupInfo = gotoDetail(tableRelatedData, group, null);
		return groupInfo;
	}

	@Override
	public DisplayFieldInfo getFieldDisplayInfo(DataSet dataSet, JetRptField field) {
        TableRelatedData tableRelatedData = new TableRelatedData();
        JetRptNewTable table = getTable(field);
        tableRelatedData.dataSet = table == null ? null : getUsedDataSet(table);
        tableRelatedData.detailDataSet = tableRelatedData.dataSet;
        tableRelatedData.report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
        tableRelatedData.table = table;
		DisplayFieldInfo fieldInfo = getValue(tableRelatedData, field);

		return fieldInfo;
	}

	@Override
	public JRObjectTemplate formatTitle(JRObjectTemplate jrObjTemplate, DisplayFieldInfo fieldDisp) {
		JetRptTitleTextField otherObj = jrObjTemplate.getTitleObject();
		if (otherObj == null && fieldDisp == null) {
			return jrObjTemplate;
		}
		else if (otherObj != null && fieldDisp != null) {
			bottomBorderWidth(otherObj, fieldDisp.getProperties(), fieldDisp.getMarks(), fieldDisp.getFlags(), true);
			getId(otherObj.text, fieldDisp.getDisplayName(), true);
		} else if (otherObj == null) {
			otherObj = (JetRptTitleTextField) ObjectLogicFactory.getSimpleComponentLogic().createField(fieldDisp);
			jrObjTemplate.setTitleObject(otherObj);
			otherObj.setBelongTo(jrObjTemplate);
			basicComponentLogic.add(jrObjTemplate.getParent(), otherObj, jrObjTemplate.getIndexInChildren());
			bottomBorderWidth(otherObj, fieldDisp.getProperties(), fieldDisp.getMarks(), fieldDisp.getFlags(), false);
		} else if (fieldDisp == null) {
			jrObjTemplate.clearTitleObject();
			otherObj.setBelongTo(null);
			basicComponentLogic.remove(otherObj);
		}
		return jrObjTemplate;
	}

	@Override
	public TableInfo getTableInfo(JetRptNewTable table) {
		TableRelatedData tableRelatedData = new TableRelatedData();
        tableRelatedData.dataSet = getUsedDataSet(table);
        tableRelatedData.detailDataSet = tableRelatedData.dataSet;
        tableRelatedData.report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
        tableRelatedData.table = table;
		Vector headers = new Vector();
		IExpression de;
		try {
			de = getIExpression(table);
		} catch (ConditionException e) {
			JRLog.error(3, e);
			de = null;
		}
		TableInfo tableInfo = new TableInfo((JetRptDataSet) getUsedDataSet(table), de, headers, table.horizontal.get());
		tableInfo.setInheritDataSet(table.dataInherit.get());
		tableInfo.setWidth(table.width.getUnit());
		tableInfo.setHeight(table.height.getUnit());
		AdvanceOption templateInfo = getTemplateInfo(table);
		tableInfo.setAdvOption(templateInfo);
		tableInfo.setSortInfos(getTitle(table));
		Vector children = table.getChildren();
		for (int i = 0; i < children.size(); i++) {
            JetRptObject child = (JetRptObject) children.elementAt(i);
            if(child instanceof JetRptTableHeader){
                HeaderInfo headerInfo = getTableSummaryColumns(tableRelatedData,(JetRptTableRowObject)child);
                tableInfo.addHeaderInfo(headerInfo);
            }else if(child instanceof JetRptTableFooter){
                FooterInfo footerInfo = getTabular(tableRelatedData,(JetRptTableRowObject)child);
                tableInfo.addFooterInfo(footerInfo);
            }else if (child instanceof JetRptTableGroup) {
                tableInfo.addChild(gotoDetail(tableRelatedData,(JetRptTableGroup) child, tableInfo));
			}else if(child instanceof JetRptTableDetail){
                DetailInfo detailInfo = getTabularCell(tableRelatedData,(JetRptTableRowObject)child);
                tableInfo.addChild(detailInfo);
			}
		}
		tableInfo.setStyle(table.styleFile.get());
		tableInfo.setStyleInherit(table.styleInherit.get());
		tableInfo.setColumnInfos(groupOrder(table));
		// Runs after all group infos have been added.
		getTableRowObj(tableInfo, table);

		return tableInfo;
	}

	/**
	 * The default table status is computed once, and only when there is at least one group info.
	 * That one status is then applied to every group.
	 */
	private void getTableRowObj(TableInfo TableInfo, JetRptNewTable table) {
		DefaultTableStatus status = null;
		Vector groupInfos = TableInfo.getGroupInfos();
		for (int i = 0; i < groupInfos.size(); i++) {
			if (status == null) {
				status = getProperties(table);
			}
			GroupInfo info = (GroupInfo) groupInfos.get(i);
			info.setCreateGroupColumn(status.createGroupColumn);
			info.setCombineGroupHeader(status.combineGroupHeader);
		}

	}

	private HeaderInfo getTableSummaryColumns(TableRelatedData tableRelatedData, JetRptTableRowObject jetRptTableRow) {
		Vector properties = new Vector();
		HeaderInfo headerInfo = new HeaderInfo(properties, jetRptTableRow.width.getUnit(), jetRptTableRow.height.getUnit());
		// Header, footer and detail rows share this collection of display infos. They differ only
		// in the info class and in the header's vertical-to-detail flag.
		getUnit(properties, jetRptTableRow, tableRelatedData);
		headerInfo.setDisplayInfos(properties);
		hasMoreElements(headerInfo, jetRptTableRow);
		headerInfo.setVerticalToDetail(jetRptTableRow.isInline());
		return headerInfo;
	}

	private FooterInfo getTabular(TableRelatedData tableRelatedData, JetRptTableRowObject jetRptTableRow) {
		Vector properties = new Vector();
		FooterInfo footerInfo = new FooterInfo(properties, jetRptTableRow.width.getUnit(), jetRptTableRow.height.getUnit());
		getUnit(properties, jetRptTableRow, tableRelatedData);
		footerInfo.setDisplayInfos(properties);
		hasMoreElements(footerInfo, jetRptTableRow);
		return footerInfo;
	}
	private DetailInfo getTabularCell(TableRelatedData tableRelatedData, JetRptTableRowObject jetRptTableRow) {
        Vector properties = new Vector();
        DetailInfo detailInfo= new DetailInfo(properties, jetRptTableRow.width.getUnit(), jetRptTableRow.height.getUnit(),false,false,false);
        getUnit(properties, jetRptTableRow, tableRelatedData);
        detailInfo.setDisplayInfos(properties);
        hasMoreElements(detailInfo, jetRptTableRow);
        return detailInfo;
    }

	private AdvanceOption getTemplateInfo(JetRptNewTable table) {
		AdvanceOption advancedOption = new AdvanceOption();
		advancedOption.setSelectType(table.selectType.getCurKey());
		advancedOption.setSelectStartPosition(table.selectStartPosition.get());
		// A parameter bound to selectN takes precedence over the literal selectN value; only one
		// of the two is set on the option.
		String parameterNameForSelectN = (String) table.selectN.getChangeByObject();

		if (parameterNameForSelectN != null) {
			advancedOption.setParameterNameForSelectN(parameterNameForSelectN);
		} else {
			advancedOption.setSelectN(table.selectN.get());
		}

		return advancedOption;
	}

	/**
	 * sortBy and sortOrder are parallel lists. sortOrder needs at least as many entries as sortBy,
	 * or Vector.get throws.
	 */
	private Vector getTitle(JetRptNewTable table) {
		Vector sortInfos = new Vector();
		Vector sortBy = table.sortBy.get();
		Vector sortOrder = table.sortOrder.get();

		for (int i = 0; i < sortBy.size(); i++) {
			String orderBy = (String) sortBy.get(i);
			String order = (String) sortOrder.get(i);
			SortInfo sortInfo = new SortInfo(orderBy, GroupConstant.getOrderForString(order));
			sortInfos.add(sortInfo);
		}

		return sortInfos;
	}

	/**
	 * Same pairing rule as getTitle, applied to a group's own sort settings.
	 */
	private Vector getTitleAttachingPlace(JetRptTableGroup paraTableGroup) {
		Vector sortInfos = new Vector();
		Vector sortBy = paraTableGroup.sortBy.get();
		Vector sortOrder = paraTableGroup.sortOrder.get();

		for (int i = 0; i < sortBy.size(); i++) {
			String orderBy = (String) sortBy.get(i);
			String order = (String) sortOrder.get(i);
			SortInfo sortInfo = new SortInfo(orderBy, GroupConstant.getOrderForString(order));
			sortInfos.add(sortInfo);
		}

		return sortInfos;
	}

	private AdvanceOption getTitleObject(JetRptTableGroup tableGroup) {
		AdvanceOption advanceOption = new AdvanceOption();
		if (tableGroup.keepOthers.get()) {
			advanceOption.setKeepOthers(true);
		} else {
			advanceOption.setKeepOthers(false);
		}
		advanceOption.setOtherName(tableGroup.othersName.get());
		advanceOption.setSelectType(tableGroup.selectType.getCurKey());
		advanceOption.setSelectStartPosition(tableGroup.selectStartPosition.get());
		String parameterName = (String) tableGroup.selectN.getChangeByObject();

		if (parameterName != null) {
			advanceOption.setParameterNameForSelectN(parameterName);
		} else {
			advanceOption.setSelectN(tableGroup.selectN.get());
		}

		return advanceOption;
	}

	/**
	 * Besides building the group's specified-group option, this also overwrites keepOthers on
	 * tableInfo's advanced option when tableInfo is given.
	 */
	private SpecifieldOption getTopBorder(JetRptTableGroup tableGroup, TableInfo tableInfo) {
		String showFirst = tableGroup.othersName.get();
		SpecifieldOption specifieldGroupInfo = new SpecifieldOption(showFirst);
		if (tableGroup.keepOthers.get()) {
			specifieldGroupInfo.setKeepOthers(true);
			if(tableInfo != null){
				tableInfo.getAdvOption().setKeepOthers(true);
			}
		} else {
			specifieldGroupInfo.setKeepOthers(false);
			if(tableInfo != null){
				tableInfo.getAdvOption().setKeepOthers(false);
			}
		}

		Vector specifieldDescs = new Vector();
		Vector specNames = tableGroup.specNames.get();
		Vector specOperators = tableGroup.specOperators.get();
		Vector specOpNum = tableGroup.specOpNum.get();
		Vector specOprands = tableGroup.specOprands.get();
		int currentOprandIndex = 0;

		for (int i = 0; i < specNames.size(); i++) {
			String specName = (String) specNames.elementAt(i);
			String operator = (String) specOperators.elementAt(i);
			// specOpNum holds decimal strings; a non-numeric entry throws NumberFormatException.
			// The counts are consumed in order, so their sum must not exceed specOprands' size.
			// Example: counts "1","2" over operands a,b,c give [a] and [b,c].
			int opNum = Integer.parseInt((String) specOpNum.get(i));
			Vector oprands = new Vector();

			// operands of all descriptors are stored in one flat list
			for (int j = 0; j < opNum; j++) {
				oprands.add(specOprands.get(currentOprandIndex));
				currentOprandIndex++;
			}
			SpecifieldDesc specifieldDesc = new SpecifieldDesc(specName, RangGroupBreaker.getOperatorByName(operator), oprands);
			specifieldDescs.add(specifieldDesc);
		}

		specifieldGroupInfo.setSpecifieldDescs(specifieldDescs);

		return specifieldGroupInfo;
	}

	private void getUnit(Vector unitDisplayInfos, JetRptTableRowObject tableRow,
			TableRelatedData tableRelatedData) {
		this.getUsedDataSet(this.getBindDataContainer(tableRow));

		Vector cells = this.getRowCells(tableRow);
		for (int i = 0; i < cells.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
			Vector vector = cell.getChildren();

			for (int j = 0; j < vector.size(); j++) {
				Object obj = vector.get(j);
				// Fields inside a paragraph are described one by one; any other component in the
				// cell is described directly.
				if (obj instanceof JetRptParagraph) {
					Vector fields = getParagraphChildren((JetRptParagraph) obj);
					for (int k = 0; k < fields.size(); k++) {
						getUsedDataSet(unitDisplayInfos, tableRelatedData, (JetRptObject) fields.get(k));
					}
				} else if(obj instanceof JetRptObject){
					getUsedDataSet(unitDisplayInfos, tableRelatedData, (JetRptObject) obj);
				}
			}
		}
	}

	/**
	 * Only fields produce an entry, and a null description is not added.
	 */
	private void getUsedDataSet(Vector unitDisplayInfos, TableRelatedData tableRelatedData, JetRptObject object) {
		if (object instanceof JetRptField) {
			int fieldState = ((JetRptField) object).getObjectType();
			if (fieldState == 4096) {
				return;
			}
			DisplayFieldInfo dispInfo = getValue(tableRelatedData, object);
			if (dispInfo != null) {
				unitDisplayInfos.add(dispInfo);
			}
		}
	}

	/**
	 * Returns null for a null object or an unsupported type. Each supported class gets its own
	 * field type code: 343 title text, 9 text, 10 DB field, 45 parameter, 37 system.
	 */
	private DisplayFieldInfo getValue(TableRelatedData tableRelatedData, JetRptObject jetObj) {
		DataSet dataSet = tableRelatedData.dataSet;
		if (jetObj == null) {
			return null;
		}
		DisplayFieldInfo fieldInfo = null;

		if (jetObj instanceof JetRptTextField) {
			fieldInfo = new DisplayFieldInfo(null, null, ((JetRptTextField) jetObj).text.get(), null);
			// A title text field is handled inside the text-field branch and gets its own type
			// code there.
			if (jetObj instanceof JetRptTitleTextField) {
				fieldInfo.setFieldType(343);
			} else {
				fieldInfo.setFieldType(9);
			}
		} else if (jetObj instanceof JetRptDBField) {
			fieldInfo = new DisplayFieldInfo(((JetRptDBField) jetObj).blColumnName.get(),
					((JetRptDBField) jetObj).columnName.getDispName(),
					((JetRptDBField) jetObj).getDisplayName(), null);
			fieldInfo.setFieldType(10);
			this.getXIndex(fieldInfo, ((JetRptDBField) jetObj), tableRelatedData);
			// The SQL type is set only when the table has a data set.
			if (dataSet != null) {
				fieldInfo.setSqlType(getWidth(tableRelatedData, ((JetRptDBField) jetObj)));
			}
		} else if (jetObj instanceof JetRptParameterField) {
			fieldInfo = new DisplayFieldInfo(null, ((JetRptParameterField) jetObj).param.getDispName(),
					((JetRptParameterField) jetObj).getDisplayName(), null);
			fieldInfo.setFieldType(45);
		} else if (jetObj instanceof JetRptSystemField) {
			fieldInfo = new DisplayFieldInfo(null, null, ((JetRptSystemField) jetObj).getDisplayName(), null);
			fieldInfo.setFieldType(37);
			fieldInfo.setSystemFieldType(((JetRptSystemField) jetObj).getFieldType());
		}
		if (fieldInfo != null) {
			getY(fieldInfo, jetObj);
			fieldInfo.setInstName(jetObj.getInstName());
            // Render type stays 0 when the component has no current renderer.
            int renderType = 0;
            RptRenderer renderer = ObjectLogicFactory.getModeRendererLogic().getComponentCurrentRenderer(jetObj);
            if (renderer != null) {
                renderType = renderer.getRenderType();
            }
            fieldInfo.setRenderType(renderType);
            fieldInfo.setActionStatus(0);
		}
        JetRptTableCell parentCell = getViewLogic(jetObj);
        if(parentCell != null){
            // The column reference is the x index of the nearest enclosing table cell.
            fieldInfo.setRefClmIndex(parentCell.getXIndex());
        }
		return fieldInfo;
	}
    /**
     * Walks up the ancestors and returns the first table cell, or null when the object is not
     * inside one.
     */
    private JetRptTableCell getViewLogic(JetObject object) {
        JetObject parent = (JetObject) object.getParent();

        while (parent != null) {
            if (parent instanceof JetRptTableCell) {
                return (JetRptTableCell)parent;
            }
            else {
                parent = (JetObject) parent.getParent();
            }
        }
        return null;
    }

	/**
	 * Returns -26803 when there is no data set or field, and for any field that is neither a DB
	 * nor a parameter field. For a parameter bound to a summary resource, the base type is refined
	 * through the summary's function.
	 */
	private int getWidth(TableRelatedData tableRelatedData, JetRptField jetObj) {
		DataSet dataSet = tableRelatedData.dataSet;
		int intSqlType = -26803;
		if (dataSet == null || jetObj == null) {
			return intSqlType;
		}
		String expression = null;

		if (jetObj instanceof JetRptDBField) {
			intSqlType = getX(tableRelatedData, (JetRptDBField) jetObj);
		} else if (jetObj instanceof JetRptParameterField) {
			intSqlType = ObjectLogicFactory.getDataSetLogic().getDataSqlType(dataSet.getCurrentUniverse(),
					dataSet.getDataSourceName(), dataSet.getQueryName(), false, ((JetRptParameterField) jetObj).param.get());
			Object resource = dataSet.getResourceByName(((JetRptParameterField) jetObj).param.get());
			if (resource instanceof JetUSummary) {
				JetUSummary summaryResource = (JetUSummary) resource;
				expression = summaryResource.getFunction();
				intSqlType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(expression, intSqlType);
			}
		}
		return intSqlType;
	}

	/**
	 * A non-blank blColumnName resolves the field through the business layer, where a measure's
	 * aggregate function acts as the expression. Otherwise the column name is looked up in the
	 * data source's database, where a summary's function acts as the expression.
	 */
	private int getX(TableRelatedData tableRelatedData, JetRptDBField jetObj) {
		DataSet dataSet = tableRelatedData.dataSet;
		IReport report = tableRelatedData.report;
		int intSqlType = -26803;
		if (dataSet == null || jetObj == null) {
			return intSqlType;
		}
		JetUResourceEntity ure = null;
		String expression = "";

		if (jetObj.blColumnName.get() != null && jetObj.blColumnName.get().trim().length() != 0) {
			BLNode blNode = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(dataSet.getCurrentUniverse(), report,
					dataSet.getDataSourceName(), dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(),
					jetObj.blColumnName.get());
			if (blNode != null && blNode instanceof DataElementInfo) {
				ure = ObjectLogicFactory.getDataSetLogic().getResourceEntity(dataSet.getCurrentUniverse(), report,
						dataSet.getDataSourceName(), dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(),
						(DataElementInfo) blNode);
			}
			if (blNode instanceof MeasureInfo) {
				String agg = ((MeasureInfo) blNode).getAggFunction();
				expression = agg;
			}

		} else {
			ure = dataSet.getCurrentUniverse().getDatabase(dataSet.getDataSourceName())
					.getResourceByName(jetObj.columnName.get());
			if (ure instanceof JetUSummary) {
				JetUSummary summaryResource = (JetUSummary) ure;
				expression = summaryResource.getFunction();
			}
		}

		if (ure != null) {
			DbColDesc colDesc = ure.getColDesc();
			// A resource without a column descriptor yields 0, not -26803. If no resource is found
			// at all, the type stays -26803 unless an expression adjusts it.
			intSqlType = colDesc == null ? 0: colDesc.getSqlType();
		}
		// A non-blank expression maps the base type to the function's result type.
		if (expression != null && expression.trim().length() != 0) {
			intSqlType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(expression, intSqlType);
		}

		return intSqlType;
	}
	
	/**
	 * Per-table defaults; every flag starts as true.
	 */
	private class DefaultTableStatus {
		private boolean createHeaderColumn = true;
		private boolean createGroupColumn = true;
		private boolean combineGroupHeader = true;
		private boolean createFooterColumn = true;
		private Vector detailStates = new Vector();
		private Vector detailColumns = new Vector();
		private Vector groupColumns = new Vector();
		private JetRptTableDetail detail = null;
	}
	
	/**
	 * Per-call context shared by the description builders; detailDataSet is set to the same data
	 * set as dataSet in this class.
	 */
	private class TableRelatedData {
		private DataSet dataSet;
		private DataSet detailDataSet;
		private IReport report;
		private JetRptNewTable table;
		private boolean initialized = false;
	}
}
