package jet.reportLogic.objectLogic;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.ireport.IReport;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportset.DataSet;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.IntVector;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {
	private class TableRelatedData {
        private DataSet mainDataSet;
        
        private DataSet detailDataSet;
        
        /** 报表 */
        private IReport report;
        
        /** 表格。 */
        private JetRptNewTable table;
        
		private boolean initialized = false;		
	}

	  
	/**
	 * 刷新组头和组尾中跨行单元格的表达式，再合并其单元格。
	 * 
	 * @param table
	 * @param groupHeader
	 * @param groupFooter
	 */
	private void getColumnIndex(JetRptNewTable table, JetRptTableGroupHeader groupHeader,JetRptTableGroupFooter groupFooter){
		  Vector invisible = null;
		  JetRptTableCell cell = null;
		  int currentRowIndex = table.getRowIndex(groupHeader); //获取组头所在的行
		  if (groupHeader != null || groupFooter != null ){
		
			  //刷新组头中单元格的表达式
			  if (groupHeader != null){
				  invisible = getInvisible(groupHeader);
				  for (int i = 0; i < invisible.size(); i++) {
					  cell = (JetRptTableCell)invisible.elementAt(i);
					  int rowNum = cell.getRowNum();  //行数量
					  if (rowNum > 1 && (cell.getYIndex()<currentRowIndex || cell.getYIndex()+cell.getRowNum()-1 >= currentRowIndex)){
						  cell = getFormulaInfo(table, cell, currentRowIndex, true);
					  }
					  // cell holds the result of getFormulaInfo here, which is why it is
					  // null-checked. A cell that reaches past the group row is refreshed again
					  // for the next row.
					  if (cell != null && cell.getRowNum() > 1 && cell.getYIndex()+cell.getRowNum()-1 > currentRowIndex){ //跨越下一行时再次刷新
						  getFormulaInfo(table, cell, currentRowIndex+1, true);
					  }
				  }
			  }
			  
			  //刷新组尾中单元格的表达式
			  if (groupFooter != null){
				  // The footer uses its own row index, not the header's.
				  currentRowIndex = table.getRowIndex(groupFooter);
				  invisible = getInvisible(groupFooter);
				  for (int i = 0; i < invisible.size(); i++) {
					  cell = (JetRptTableCell)invisible.elementAt(i);
					  int rowNum = cell.getRowNum();  //行数量
					  if (rowNum > 1 && (cell.getYIndex()<currentRowIndex || cell.getYIndex()+cell.getRowNum()-1 >= currentRowIndex)){
						  cell = getFormulaInfo(table, cell, currentRowIndex, true);
					  }
					  if (cell != null && cell.getRowNum() > 1 && cell.getYIndex()+cell.getRowNum()-1 > currentRowIndex){ //跨越下一行时再次刷新
						  getFormulaInfo(table, cell, currentRowIndex+1, true);
					  }
				  }
			  }
			  
			  // Runs once, after both the header and the footer cells are refreshed.
			  getJetRptFlyFormulaList(table, null);
		  }
		  
		  merge(getInvisible(groupHeader));
		  merge(getInvisible(groupFooter));
	}

	/**
	 * 在分组的表头行中查找属于该分组的组头，返回相应的行对象。
	 * @param group
	 * @return
	 */
	private JetRptTableRowObject getColumnNum(JetRptTableGroup group){
		  Vector headers = getHeaders(group);
		  JetRptTableRowObject trgh = null, temp_trgh = null;
		  for (int i = 0; i < headers.size(); i ++){
			  temp_trgh = (JetRptTableRowObject)headers.elementAt(i);
			  if (temp_trgh instanceof JetRptTableGroupFooter){
				  temp_trgh = null;
				  break;
			  }
			  if( temp_trgh instanceof JetRptTableGroupHeader && temp_trgh.getParent().equals(group)){
				  trgh = temp_trgh;
				  temp_trgh = null;
				  continue;
			  }
			  if(!getIndentSize(temp_trgh))
				  break;
		  }
		  if (temp_trgh != null){
			  getInLineHeaders(trgh, "true", false);
		  }else{
			  temp_trgh = trgh;
		  }
		  return temp_trgh;
	}

    /**
     * 在分组清单或其父节点下插入新的分组清单。
     * @param group JetRptTableGroup 分组清单对象
     * @param groupBy String	分组字段名
	 * @param blColumnName	String	业务逻辑字段名
	 * @param insertAsSibling	boolean 为true时插入到分组清单的父节点下
	 * @param isRowHeightAndColumnWidth	boolean 是否设置分组字段的格式
	 * @param groupLevel		int 层级
	 * @param isNeedLabelField	boolean 是否启用标签字段
	 * @param columnMaxOutlineLevel	int 列最大二维展开数
	 * @param labelColumnName	String 标签字段名
     * @return JetRptTableGroup 新建的分组清单对象。
     */
	@Override
	public JetRptTableGroup insertGroup(JetRptTableGroup group, String groupBy,
			String blColumnName,
			boolean insertAsSibling,
			boolean isRowHeightAndColumnWidth,
			int groupLevel
			,boolean isNeedLabelField, //是否启用标签字段
			int columnMaxOutlineLevel, //列最大二维展开数
			String	labelColumnName	//标签字段名
			){
		// With insertAsSibling, the new group is placed under the parent of group instead of
		// inside it.
		JetRptObject obj = group;
		if(insertAsSibling)
			obj = (JetRptObject)group.getParent();
		return insertGroup(obj, groupBy, blColumnName,
				isRowHeightAndColumnWidth,
				groupLevel, isNeedLabelField, columnMaxOutlineLevel,
				labelColumnName);
	}

    /**
     * 在表格或分组清单下新建分组清单，并创建其行对象。
     * @param mainData TableRelatedData 表格相关数据
     * @param object JetRptObject 分组清单的父节点对象
     * @param groupBy String	分组字段名
	 * @param blColumnName	String	业务逻辑字段名
	 * @param isRowHeightAndColumnWidth boolean
	 * 															false 不设置分组字段的格式
	 * 															true 设置分组字段的格式
	 * @param isNeedLabelField	boolean 是否合并新建行的单元格
     * @return JetRptTableGroup 新建的分组清单对象；父节点不是表格或分组清单时返回null。
     */
	private JetRptTableGroup insertGroup(TableRelatedData mainData, JetRptObject object, String groupBy, String blColumnName,
			boolean isRowHeightAndColumnWidth,
			boolean isNeedLabelField
			) {
		JetRptTableGroup retVal = null; //返回值
		
		// Only a table or a group can hold a group, and any other parent yields null. The existing
		// details and groups move into the new group before its rows are built.
		if(object instanceof JetRptNewTable || object instanceof JetRptTableGroup ) {
			object = getDataSet(object, groupBy, blColumnName);
			retVal = (JetRptTableGroup)object;
			getDataSetLogic(mainData, retVal, isRowHeightAndColumnWidth, isNeedLabelField);
			if(isRowHeightAndColumnWidth){
				getColumnWidth(mainData, retVal);
			}
			
			return retVal;
		}
		
		return retVal;
	}

	/**
	 * Formats only the first group name field. Returns early when no data set is bound, or when a
	 * non-blank blColumnName does not resolve to a DataElementInfo.
	 */
	private void getColumnWidth(TableRelatedData mainData, JetRptTableGroup group){
		String groupBy = group.groupBy.get();
		String blColumnName= group.blColumnName.get();
		DataSet dataSet = this.getUsedDataSet(this.getBindDataContainer(group));
		if (dataSet == null){
			return;
		}

	    BLNode blNode = null;
	    if (blColumnName==null || blColumnName.trim().length()==0) {
            blNode = null;
        }
        else {
	        blNode = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(
	                dataSet.getCurrentUniverse(), mainData.report,
	                dataSet.getDataSourceName(), dataSet.getQueryName(),
	                dataSet.getBlName(), dataSet.getDataResourceType(), blColumnName);
        }

	    JetUResourceEntity resEntity = null;
	    String aggFunction = null;

	    if (blColumnName!=null && blColumnName.trim().length()!=0){
			if (!(blNode instanceof DataElementInfo)){
				return;
			}
            DataElementInfo elementInfo = (DataElementInfo) blNode;
            elementInfo.getRefMappingName();
            if (blNode instanceof MeasureInfo) {
		        MeasureInfo measureInfo = (MeasureInfo) blNode;
	        	aggFunction = measureInfo.getAggFunction();
	        }
	        resEntity = ObjectLogicFactory.getDataSetLogic().getResourceEntity(
	                dataSet.getCurrentUniverse(), mainData.report,
	                dataSet.getDataSourceName(), dataSet.getQueryName(),
	                dataSet.getBlName(), dataSet.getDataResourceType(), (DataElementInfo)blNode);
	    }else{
            // With a blank blColumnName, the resource is looked up by groupBy in the data source's
            // database.
            resEntity = dataSet.getCurrentUniverse().getDatabase(dataSet.getDataSourceName()).getResourceByName(groupBy);
        }

		JetRptSystemField systemField = getGroupName(group);
		if (systemField != null){
			getCountedTableContents(systemField, resEntity, aggFunction, null, null, null);
		}
	}

	/**
     * 按分组清单绑定的字段设置系统字段的格式和显示名称。
     * @param mainData TableRelatedData 表格相关数据
     * @param group JetRptTableGroup 当前分组清单节点
     * @param systemField JetRptSystemField 要设置的系统字段
     */
	private void getComponentCurrentRenderer(TableRelatedData mainData, JetRptTableGroup group,
			JetRptSystemField systemField, Hashtable htblIBoldFmt, Hashtable htblELFBoldFmt, Hashtable bdrInfoTable){
		String groupBy = group.groupBy.get();
		String blColumnName= group.blColumnName.get();
		// No display name is passed, so it comes from the business element or from groupBy.
		getComponentTitleInfo(mainData, blColumnName, groupBy, null, systemField, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable);
	}

	/**
	 * displayName is kept when given; otherwise it is taken from the business element, then from
	 * groupBy. If blColumnName is set but does not resolve to a DataElementInfo, the field is
	 * formatted without a resource entity and gets the given displayName as it is, even null.
	 */
	private void getComponentTitleInfo(TableRelatedData mainData, String blColumnName, String groupBy, String displayName,
			JetRptSystemField systemField, Hashtable htblIBoldFmt, Hashtable htblELFBoldFmt, Hashtable bdrInfoTable){
	    BLNode blNode = null;
	    DataSet dataSet = mainData.mainDataSet;
	    if (blColumnName==null || blColumnName.trim().length()==0 || dataSet == null) {
            blNode = null;
        }
        else {
	        blNode = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(
	                dataSet.getCurrentUniverse(), mainData.report,
	                dataSet.getDataSourceName(), dataSet.getQueryName(),
	                dataSet.getBlName(), dataSet.getDataResourceType(), blColumnName);
        }

        JetUResourceEntity resEntity = null;
	    String aggFunction = null;
	    if (blColumnName!=null && blColumnName.trim().length()!=0 && dataSet != null){
	    	if (!(blNode instanceof DataElementInfo)){
	    		getCountedTableContents(systemField, null, null, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable);
		    	systemField.displayName.set(displayName);
				return;
	    	}
	    	if (displayName == null){
	    		displayName = ((DataElementInfo)blNode).getDisplayName();
	    	}
            if (blNode instanceof MeasureInfo) {
		        MeasureInfo measureInfo = (MeasureInfo) blNode;
	        	aggFunction = measureInfo.getAggFunction();
	        }
	        resEntity = ObjectLogicFactory.getDataSetLogic().getResourceEntity(
	                dataSet.getCurrentUniverse(), mainData.report,
	                dataSet.getDataSourceName(), dataSet.getQueryName(),
	                dataSet.getBlName(), dataSet.getDataResourceType(), (DataElementInfo)blNode);
	    }else{
	    	if (displayName == null){
	    		displayName = groupBy;
	    	}
            resEntity = dataSet.getCurrentUniverse().getDatabase(dataSet.getDataSourceName()).getResourceByName(groupBy);
        }
		getCountedTableContents(systemField, resEntity, aggFunction, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable);
    	systemField.displayName.set(displayName);
	}

	/**
	 * With format tables, borders are applied first, and the default format is set only when the
	 * table's entry for the field's format property is empty. Without them, style and format are
	 * set only when resEntity is non-null. In either case, a type-9 system field is then made bold
	 * with alignment 0.
	 */
	private void getCountedTableContents(JetRptField retField, JetUResourceEntity resEntity, String aggFunction,
			Hashtable htblIBoldFmt, Hashtable htblELFBoldFmt, Hashtable bdrInfoTable){
		  if (retField != null){
			  if (htblIBoldFmt != null){
			    	bottomBorderWidth(retField, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable, false);
				    String fmt = (String) htblIBoldFmt.get(retField.format.getName());
				    if (fmt == null || fmt.trim().length()==0) {
						retField.format.set(ObjectLogicFactory.getDataSetLogic().getDefaultFormat(resEntity, aggFunction));
					}
				}else{
					if (resEntity != null){
						ObjectLogicFactory.getDataSetLogic().setFieldStyle(resEntity, aggFunction, retField);
						retField.format.set(ObjectLogicFactory.getDataSetLogic().getDefaultFormat(resEntity, aggFunction));
					}
				}
			  if(retField instanceof JetRptSystemField){
				  getCreateTableWay((JetRptSystemField)retField);
			  }
		  }
	}

	private void getCreateTableWay(JetRptSystemField systemField){
		if (systemField != null){
			if(getDataContainer(systemField)){
				systemField.bold.set(true);
	    		systemField.HAlignment.set(new Integer(0));
	    	}
		}
	}

	/**
	 * 获取维分组名称。
	 * @param group JetRptTableGroup
	 * @return JetRptSystemField
	 */
	@Override
	public JetRptSystemField getGroupName(JetRptTableGroup group){
		// Null when the group has no name field.
		List retList = getCurKey(group, true);
		if(retList.size() == 0) {
			return null;
		}
		return (JetRptSystemField)retList.get(0);
	}

	/**
	 * 获取维分组名称。
	 * @param group JetRptTableGroup
	 * @return List
	 */
	@Override
	public List getGroupNames(JetRptTableGroup group){
		List systemFieldList = getCurKey(group, false);
		return systemFieldList;
	}

	/**
	 * Collects type-9 system fields in two passes. The first pass reads the visible cells of the
	 * group's columns. It takes DataEvaluationSetting 0, and takes 1 only when the cell's row
	 * belongs to this group; other settings are skipped. The second pass reads the group's header
	 * and footer rows, skips cells seen in the first pass, and takes only setting 1, without
	 * duplicates. With onlyRetFisrtField, the first accepted field ends the search.
	 */
	private List getCurKey(JetRptTableGroup group, boolean onlyRetFisrtField){
		JetRptSystemField retField = null;
		List systemFieldList = new ArrayList();
        JetRptNewTable table = getTable(group);
		List cellList = new ArrayList();
		if (table != null){
			Vector cols = table.getTableGroupColumns(group);
			for(int i = 0; i < cols.size(); i ++){
				Vector visibleCells = getInspValue((JetRptTableColumn)cols.get(i));
				for (int j = 0; j < visibleCells.size(); j ++){
					JetRptTableCell cell = (JetRptTableCell) visibleCells.get(j);
					cellList.add(cell);
					List list = getCurrentUniverse(cell);
					for (int k = 0; k < list.size(); k ++){
						retField = (JetRptSystemField)list.get(k);
						// With onlyRetFisrtField, retField is non-null after this loop only when a
						// field was accepted, and the breaks below rely on that.
						if(retField == null) {
							continue;
						}
						if (((JetEnumeration)retField.nameToProperty("DataEvaluationSetting")).intValue() == 0) {
							systemFieldList.add(retField);
							if (onlyRetFisrtField) {
								break;
							}
							continue;
						}
						else if (((JetEnumeration)retField.nameToProperty("DataEvaluationSetting")).intValue() == 1) {
							JetRptTableRowObject rowObject = table.getTableRowObj(cell.getYIndex());
							if ((JetRptObject)rowObject.getParent() == group) {
								systemFieldList.add(retField);
								if (onlyRetFisrtField) {
									break;
								}
							}
							else {
								retField = null;
								continue;
							}
						}
						else {
							retField = null;
							continue;
						}
					}
					if (retField != null && onlyRetFisrtField) {
						break;
					}
				}
				if (retField != null && onlyRetFisrtField) {
					break;
				}
			}
		}
		// A field found in the first pass is returned without looking at the header and footer
		// rows.
		if(retField!=null && onlyRetFisrtField) {
			return systemFieldList;
		}
        Vector cells = null;
        JetRptTableRowObject rowObject;
		//从组头/组尾的单元格中提取分组字段
		Vector children = group.getChildren();
	    // Only group header and footer children are scanned here.
	    for (int i = 0; i < children.size(); i ++){
	        Object child = children.get(i);
	        if (child instanceof JetRptTableGroupFooter || child instanceof JetRptTableGroupHeader){
	        	rowObject = (JetRptTableRowObject)child;
		        cells = getRowCells(rowObject);
		        for (int j = 0; j < cells.size(); j ++){
		        	JetRptTableCell cell = (JetRptTableCell)cells.get(j);
		        	if (cellList.contains(cell)) {
						continue;
					}
			        List list = getCurrentUniverse(cell);
					for (int k = 0; k < list.size(); k ++){
						retField = (JetRptSystemField)list.get(k);
						if (retField == null) {
							continue;
						}
						if(((JetEnumeration)retField.nameToProperty("DataEvaluationSetting")).intValue() == 1){
							if(!systemFieldList.contains(retField)){
								systemFieldList.add(retField);
							}
							if(onlyRetFisrtField){
								break;
							}
						}else{
							retField = null;
							continue;
						}
					}
					if (retField != null && onlyRetFisrtField) {
						break;
					}
		        }
		        if (retField != null && onlyRetFisrtField) {
					break;
				}
	        }
	    }
		return systemFieldList;
	}

	/**
	 * Collects type-9 system fields from the cell's paragraphs and from its direct children. Other
	 * children are ignored.
	 */
	private List getCurrentUniverse(JetRptTableCell cell){
		List retList = new ArrayList();
		Vector paras = null;
		Object child = null;
		Object curObject = null;
		Vector vector = cell.getChildren();
		for (int j = 0; j < vector.size(); j ++){
			child = (Object)vector.get(j);
			if (child instanceof JetRptParagraph){
				paras = getParagraphFields((JetRptParagraph)child);
				for (int k = 0; k < paras.size(); k ++){
					curObject = (Object)paras.get(k);
					if (getDataContainer((JetRptObject)curObject)){
						retList.add((JetRptSystemField)paras.get(k));
					}
				}
			}
			else {
				if (child instanceof JetRptSystemField){
					if (((Integer)((JetRptSystemField)child).fieldType.get()).intValue() == 9) {
						retList.add((JetRptSystemField)child);
					}
				}
			}
		}
		return retList;
	}

	
	/**
	 * True only for a system field of field type 9.
	 */
	private boolean getDataContainer(JetRptObject curObject){
		if (curObject instanceof JetRptSystemField){
			if (((JetRptSystemField)curObject).getFieldType() == 9) {
				return true;
			}
		}
		return false;
	}

	/**
	 * index is read before current is removed, so newGroup takes current's place. current is then
	 * added at the end of newGroup.
	 */
	private JetRptTableGroup getDataContainerLogic(JetRptTableGroup current, JetRptTableGroup newGroup){
		JetContainable parentNode = current.getParent();
	 	int index = getColNum(current);
	 	JetRptTableGroup removed = (JetRptTableGroup)basicComponentLogic.remove(current);
		JetRptTableGroup added = (JetRptTableGroup)basicComponentLogic.add(parentNode, newGroup, index);
	 	basicComponentLogic.add(added, removed, -1, false);
	 	return added;
	}

	private JetRptTableGroup getDataContainerType(JetRptTableGroup current, String groupby, String blColumnName){
		JetRptTableGroup	tgDup	= clear();
	 	tgDup.groupBy.set(groupby);
	 	tgDup.blColumnName.set(blColumnName);
	 	tgDup = getDataContainerLogic(current, tgDup);
	 	return tgDup;
	}

	/**
	 * Children are scanned from the end, and each detail or group is inserted at position 0 of
	 * tgDup, so they keep their original order there. Table headers and group headers are only
	 * counted, and tgDup is added at that count. Example: children [header, group header, detail,
	 * group] leave both headers in place and put tgDup [detail, group] at index 2. Any other
	 * child, such as a group footer, stays in obj.
	 */
	private JetRptTableGroup getDataResourceType(JetRptObject obj, JetRptTableGroup tgDup) {
		Object curObject = null;
		Vector nodes = obj.getChildren();
		int nodeIndex = 0;
		for (int i = nodes.size() - 1; i >= 0; i --){
			curObject = (JetRptObject)nodes.elementAt(i);
			if ((curObject instanceof JetRptTableGroupHeader) || curObject instanceof JetRptTableHeader){
				nodeIndex ++;
			} else if (curObject instanceof JetRptTableDetail || curObject instanceof JetRptTableGroup){
				basicComponentLogic.add(tgDup, basicComponentLogic.remove((JetRptObject)curObject), 0, false);
			}
		}
		tgDup  = (JetRptTableGroup) basicComponentLogic.add((JetContainable) obj, tgDup, nodeIndex, false);
		return tgDup;
	}

	// 新建分组清单，并将父节点下的明细和分组移入其中
	private JetRptTableGroup getDataSet(JetRptObject object,String groupBy,String blColumnName) {
		JetRptTableGroup tgDup	= clear();
		tgDup.groupBy.set(groupBy);
		tgDup.blColumnName.set(blColumnName);
		return getDataResourceType(object, tgDup);
	}

	/**
	 * The first row goes in at position 0 with kind 3. The second row's position is read after the
	 * first row is inserted, so it lands after every existing child.
	 */
	private void getDataSetLogic(TableRelatedData mainData, JetRptTableGroup tgDup,
			boolean isRowHeightAndColumnWidth,
			boolean isNeedLabelField){
		getDataSourceName(mainData, tgDup, 0, isRowHeightAndColumnWidth, null, isNeedLabelField);
		getDataSqlType(mainData.mainDataSet, tgDup, tgDup.getChildren().size(), isRowHeightAndColumnWidth, isNeedLabelField);
	}

	/**
	 * 在分组的指定位置插入行对象，必要时先绑定列，再创建分组字段。
	 * @param mainData TableRelatedData 表格相关数据
	 * @param group JetRptTableGroup 分组清单
     * @param sequence 序号
     * @param isRowHeightAndColumnWidth boolean
     * @param displayFieldInfo DisplayFieldInfo
     * @param isNeedLabelField boolean 是否合并新行的单元格
     * @return JetRptTableRowObject 新建的行对象
     */
	private JetRptTableRowObject getDataSourceName(TableRelatedData mainData, JetRptTableGroup group,
			int sequence,
			boolean isRowHeightAndColumnWidth,
			DisplayFieldInfo displayFieldInfo,
			boolean isNeedLabelField){
		JetRptNewTable table = getTable(group);
		JetRptTableRowObject rowObject = getChangeByFmtt(group, sequence, 3, getLabel(group, 3), true);

		getIndexInChildren(table, rowObject, table.getDefaultRowHeight());

		// 取该行对应的单元格
		Vector vector = getRowCells(rowObject);
    	// Columns are bound only when the new row has no cells and the group has no columns yet.
    	// The cell list is then read again, so merging sees the new cells.
    	if (vector.size() <= 0 && table.getTableGroupColumns(group).size() <= 0){  //新建分组清单
	    	getBindDataContainer(table, group.getGroupLevel(), true, table.getDefaultColumnWidth(), 0, group, false, false);
	    	vector = getRowCells(rowObject);
    	}

    	if (isNeedLabelField){
    		mergeCells(table, vector); // 合并单元格
    	}
    	// The field is created in every case, after any merge.
    	createSimpleField(mainData, group, isRowHeightAndColumnWidth, displayFieldInfo, null);
		return rowObject;
	}

	private JetRptTableRowObject getDataSqlType(DataSet dataSet, JetRptTableGroup group, int sequence,
			boolean isRowHeightAndColumnWidth,
			boolean isNeedLabelField){
		JetRptNewTable table = getTable(group);
		JetRptTableRowObject rowObject = getChangeByFmtt(group, sequence, 4, getLabel(group, 4), true);

		getIndexInChildren(table, rowObject, table.getDefaultRowHeight());

		// 取该行对应的单元格
		if (isNeedLabelField){
			mergeCells(table, getRowCells(rowObject)); // 合并单元格
		}
		return rowObject;
	}

	/**
	 * Makes allColumns a gap-free run from its first entry to its last and keeps columns parallel
	 * to it, then walks each logical position toward its target index. allColumns must not be
	 * empty. Example: allColumns [2,5] with columns [c2,c5] becomes [2,3,4,5] with [c2,c3,c4,c5].
	 */
	private void getDatabase(JetRptNewTable table, IntVector allColumns, Vector columns) {
		IntVector singleScope = null;
		int start = 0;
		int end = 0;
		int fromIndex = 0;
		IntVector scope = new IntVector();
		start = allColumns.elementAt(0);
		end = allColumns.elementAt(allColumns.size() - 1);
		int logicColumn = 0;
		fromIndex = allColumns.size() - 1;
		// This walks down from the last entry. Each missing index is inserted before the entry
		// just above it, and fromIndex moves to each entry that is already present.
		while (end > start){
			end --;
			if (!allColumns.contains(end)) {
				allColumns.insertElementAt(end, fromIndex);
				columns.add(fromIndex, table.getTableColumn(end));
				continue;
			}
			fromIndex = allColumns.indexOf(end);
		}
		logicColumn = 0;
		// logicColumn moves only past positions that are settled. The loop ends once every column
		// sits at the index held at the same position in allColumns.
		while (logicColumn < columns.size()){
			// Current indices are read from the table on every pass, so the comparison sees
			// positions after the previous getFieldType call.
			start = table.getColumnIndex((JetRptTableColumn)columns.elementAt(logicColumn));
			end = allColumns.elementAt(logicColumn);
			if (start == end) {
				logicColumn ++;
				continue;
			}
			singleScope = getDefaultFormat(getDefaultColumnWidth(table, columns), start);
			scope = getDefaultFormat(allColumns, end);
			// Only the shorter of the two consecutive runs is passed on, and logicColumn advances
			// by its length. Example: a current run [6,7,8] against a target run [3,4] passes
			// [6,7] with target 3 and advances by 2.
			if (singleScope.size() == scope.size()){
				getFieldType(table, singleScope, end);
				logicColumn = logicColumn + singleScope.size();
			}else{
				if (singleScope.size() > scope.size()){
					for (int m = singleScope.size() - 1; m >= scope.size(); m --){
						singleScope.removeElementAt(m);
					}
					getFieldType(table, singleScope, end);
					logicColumn = logicColumn + scope.size();
				}else{
					getFieldType(table, singleScope, end);
					logicColumn = logicColumn + singleScope.size();
				}
			}
		}
	}

	/**
	 * Table indices of the given columns, in the same order as the list.
	 */
	private IntVector getDefaultColumnWidth(JetRptNewTable table, Vector columns) {
		IntVector retlist = new IntVector();
		for (int j = 0; j < columns.size(); j ++){
			retlist.addElement(table.getColumnIndex((JetRptTableColumn)columns.elementAt(j)));
		}
		return retlist;
	}

	/**
	 * Returns the run of consecutive values in allColumns that starts at start, and always
	 * includes start itself. Example: allColumns [1,2,3,7] with start 1 gives [1,2,3]. An empty
	 * list or a start of -1 gives just [start].
	 */
	private IntVector getDefaultFormat(IntVector allColumns, int start) {
		IntVector scope = new IntVector();
		scope.addElement(start);
		if (allColumns.size() == 0 || start == -1) {
			return scope;
		}
		int end = allColumns.indexOf(start);
		int j = start;
		while (end < allColumns.size() - 1){
			if (allColumns.elementAt(end + 1) == j + 1){
				j = allColumns.elementAt(end + 1);
				scope.addElement(j);
				end =  end+ 1;
			}else{ break;}
		}
		return scope;
	}

    /**
     * 旋转维度。
     *
     * @param current JetRptTableGroup
     * @param displayName JetRptTableGroup
     */
	@Override
	public JetRptNewTable pivotGroup(JetRptTableGroup current, JetRptTableGroup displayName)
    {
        JetRptNewTable table = getTable(current);
    	this.getDisplayName(table, current, displayName);
		return table;
	}

	/**
     * 移动维度。
     * @param current JetRptTableGroup
     * @param displayName JetRptTableGroup
     */
	@Override
	public JetRptNewTable moveGroup(JetRptTableGroup current, JetRptTableGroup displayName, boolean isExpandVertical) {
        JetRptNewTable table = getTable(current);
		displayName = getDefaultHAlignment(table, current, displayName, isExpandVertical, false);
		return table;
	}

	private JetRptTableGroup getDefaultHAlignment(JetRptNewTable table, JetRptTableGroup current, JetRptTableGroup displayName, boolean isExpandVertical, boolean isExpandHorizontal){
    	 displayName = getDefaultRowHeight(table, current, 1, displayName, isExpandVertical, isExpandHorizontal);
    	 return displayName;
	}
}
