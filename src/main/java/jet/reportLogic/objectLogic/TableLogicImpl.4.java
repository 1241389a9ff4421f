package jet.reportLogic.objectLogic;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnable;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportset.DataSet;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;

/**
 * 表对象的逻辑实现
 * 
 */

class TableLogicImpl extends DataContainerLogicImpl  implements TableLogic 
{
	/**
	 * 表内部使用的类
	 * 
	 */
	private class TableRelatedData
	{
		private JetRptNewTable table;
		private DataSet dataSet;
		private IReport report;
		private DataSet detailDataSet;
		private boolean initialized = false;
	}

	/**
	 * 按照字段信息重新构造表行中的字段
	 * 
	 * @param tabRelatedData	表相关信息
	 * @param rowObect			需要重新构建字段的表行
	 * @param infos				行上的字段信息
	 */
	private void rebuildRowFields(TableRelatedData tabRelatedData,JetRptTableRowObject rowObect,Vector infos)
	{
		JetRptNewTable table = tabRelatedData.table;
		IReport report = tabRelatedData.report;
		int size = infos.size();
		//获取表所使用的数据集
		DataSet baseDataSet =getUsedDataSet(table);
		/** 表行上已有的字段instName及对应的字段对象 */
		Hashtable dbFieldName = getRowFields(rowObect);
		//新字段的起始纵坐标
		int nextFieldY = getRowContentBottom(rowObect);
		// 记录所有字段信息对应的instName，用于后边删除多余的字段
		Vector vInstNames = getInstNames(infos);
		for(int nIndex = 0; nIndex < size; nIndex++){
			DisplayFieldInfo displayInfo = (DisplayFieldInfo)infos.elementAt(nIndex);
			//类型为9、37的字段只记录instName，不做处理
			if(displayInfo.getFieldType()!=9 && displayInfo.getFieldType()!=37){
				String strInstName = displayInfo.getInstName();
				//如果状态是新增的字段
				if(displayInfo.getActionStatus() == 1){
					//英文实际字段名，中文显示名
					String strFldName = displayInfo.getFieldName();
					String strTempFldName = strFldName;
					// With a non-zero resource type the field is resolved through the business
					// layer by its BL name. Type 0 looks the name up directly in the data source's
					// database.
					if(baseDataSet.getDataResourceType() != 0){
						strTempFldName = displayInfo.getBLName();
					}
					JetUResourceEntity fieldEntity = null;
					String strAggFunction = "";
					if(baseDataSet.getDataResourceType() != 0){
						BLNode refNode =	ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(baseDataSet.getCurrentUniverse(),report,
								baseDataSet.getDataSourceName(),baseDataSet.getQueryName(),baseDataSet.getBlName(),baseDataSet.getDataResourceType(),strTempFldName);
						//获取字段或度量值资源
						if(refNode != null && refNode instanceof DataElementInfo){
							fieldEntity = ObjectLogicFactory.getDataSetLogic().getResourceEntity(baseDataSet.getCurrentUniverse(),report,
									baseDataSet.getDataSourceName(),baseDataSet.getQueryName(),baseDataSet.getBlName(),baseDataSet.getDataResourceType(),(DataElementInfo)refNode);
						}
						// Only measures supply an aggregate function; for other nodes it stays an
						// empty string.
						if(refNode instanceof MeasureInfo){
							strAggFunction = ((MeasureInfo)refNode).getAggFunction();
						}
					}
					else{
						fieldEntity =baseDataSet.getCurrentUniverse().getDatabase(baseDataSet.getDataSourceName()).getResourceByName(strFldName);
					}
					//根据字段资源修正字段信息
					initFieldInfo(displayInfo,fieldEntity,strAggFunction);
					//新增的字段被创建
					JetRptField newField = createDisplayField(displayInfo);
					//新字段放在行上已有字段的下方
					setPropertyValue(newField.y,String.valueOf(nextFieldY),false);
					// New fields stack under each other without overlap. For example, if the
					// existing content ends at 40 and two new fields are 20 high, they get y=40
					// and y=60.
					nextFieldY+=newField.height.getUnit();
					//将新字段置入表行单元格中
					addField((JetRptTableCell)getRowCells(rowObect).elementAt(0),newField);
					int newFiledBottom = newField.y.getUnit()+newField.height.getUnit();
					//如果新字段超出行的高度，则修正表的高度和行的高度
					if(rowObect.height.getUnit() < newFiledBottom){
						// The table grows by the same amount as the row, and it must be computed
						// before the row height changes. For example, a row of 50 with a new field
						// bottom of 70 adds 20 to the table and then sets the row to 70. Swapping
						// the two lines would make the difference zero.
						setPropertyValue(table.height,String.valueOf(table.height.getUnit()+newFiledBottom-rowObect.height.getUnit()),true);
						setPropertyValue(rowObect.height,String.valueOf(newFiledBottom),true);
					}

				}
				//如果字段已经存在，但状态是修改过的
				else if(displayInfo.getActionStatus() == 2){
					//已有的字段
					JetRptField existField = (JetRptField)dbFieldName.get(strInstName);
					//如果是数据库字段或参数字段
					if(existField instanceof JetRptDBField  || existField instanceof JetRptParameterField){
						//字段类型发生变化时重新获取字段资源
						if(displayInfo.getSqlType()!=getFieldSqlType(tabRelatedData,existField)){
							JetUResourceEntity fieldEntity = null;
							String strAggFunction = "";
							if(baseDataSet.getDataResourceType() != 0){
								String strFldName = displayInfo.getBLName();
								BLNode refNode =	ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(baseDataSet.getCurrentUniverse(),report,
										baseDataSet.getDataSourceName(),baseDataSet.getQueryName(),baseDataSet.getBlName(),baseDataSet.getDataResourceType(),strFldName);
								//获取字段或度量值资源
								if(refNode != null && refNode instanceof DataElementInfo){
									fieldEntity = ObjectLogicFactory.getDataSetLogic().getResourceEntity(baseDataSet.getCurrentUniverse(),report,
											baseDataSet.getDataSourceName(),baseDataSet.getQueryName(),baseDataSet.getBlName(),baseDataSet.getDataResourceType(),(DataElementInfo)refNode);
								}
								if(refNode instanceof MeasureInfo){
									strAggFunction = ((MeasureInfo)refNode).getAggFunction();
								}
							}
							else{
								fieldEntity =baseDataSet.getCurrentUniverse().getDatabase(baseDataSet.getDataSourceName()).getResourceByName(displayInfo.getFieldName());
							}
							updateFieldInfo(displayInfo,fieldEntity,strAggFunction);
						}
						JetRptDBField existDBField = null;
						if(existField instanceof JetRptDBField){
							// Database fields take the column, display and BL names. Parameter
							// fields take only the parameter name and display name.
							existDBField = (JetRptDBField)existField;
							//修改字段名称及显示名称
							existDBField.columnName.set(displayInfo.getFieldName());
							existDBField.displayName.set(displayInfo.getDisplayName());
							existDBField.blColumnName.set(displayInfo.getBLName());
						}
						else{
							JetRptParameterField paramField = (JetRptParameterField)existField;
							//修改参数名称及显示名称
							paramField.param.set(displayInfo.getFieldName());
							paramField.displayName.set(displayInfo.getDisplayName());
						}
						//设置元素的位置、大小等属性
						applyFieldProperties(existField,displayInfo.getProperties(),displayInfo.getMarks(),
							displayInfo.getFlags(),true);

					}
				}
				else{
					// 删除与数据集不匹配的字段
					JetRptField existField = (JetRptField)dbFieldName.get(strInstName);
					// An info whose instName is not on the row has nothing to remove.
					if(existField == null)
					{	
						continue;
					}
					//如果字段与数据集匹配，则保留
					if (displayInfo.isDataMatch())
						continue;
					//如果字段的名称发生变化，则跳过
					if (displayInfo.getOldFieldName() != null)
						continue;
					//如果此字段是汇总字段，也跳过
					if(displayInfo.isSummary()){
						continue;
					}
					if(displayInfo.getFieldType() == 9 ||
                        displayInfo.getFieldType() == 37 ){
						continue;
					}
                    removeField(existField);
				}
			}
			else{
				if(displayInfo.getInstName() != null){
					// Types 9 and 37 are never created or edited here, but keeping their instName
					// in vInstNames stops the sweep below from removing them.
					vInstNames.add(displayInfo.getInstName());
				}
			}
		}

		// This final sweep removes only database and parameter fields whose instName no longer
		// appears in the infos. Text and system fields are kept even when unmatched.
		Enumeration keys = dbFieldName.keys();

		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			Object curJetObject = dbFieldName.get(key);
			//只处理数据库字段和参数字段
			if(!(curJetObject instanceof JetRptDBField) && !(curJetObject instanceof JetRptParameterField)){
				continue;
			}
			//如果instName没有出现在字段信息中，说明发生了删除
			if(!vInstNames.contains(key)){
                removeField((JetRptField)curJetObject);
			}
		}
	}

	/**
	 * 获取表行第一个单元格中显示元素的最大底边位置
	 * @param rowObect 
	 * @return 显示元素的最大底边位置 
	 */
	private int getRowContentBottom (JetRptTableRowObject rowObect)
	{
		int bold = 0;
		int tempBottom = 0;
		Vector rowCells = getRowCells(rowObect);
		if(rowCells.size() > 0)
		{
			// Only the first cell is measured, and images are ignored. The result is 0 when the
			// row has no cells or no text-like fields.
			JetRptTableCell cell = (JetRptTableCell)rowCells.elementAt(0);
			Vector objects = getObjectTemplate(cell);	
			for(int childIndex = 0;childIndex < objects.size(); childIndex++){
				Object temp = objects.elementAt(childIndex);
				//对显示元素统计高度，不考虑图像
				if(temp instanceof JetRptTextField ||
						temp instanceof JetRptDBField ||
						temp instanceof JetRptParameterField ||
						temp instanceof JetRptSystemField){
					tempBottom = ((JetRptField)temp).y.getUnit()+((JetRptField)temp).height.getUnit();
					if(tempBottom > bold){
						bold = tempBottom;
					}
				}
			}
		}
		return bold;
	}
	/**
	 * 获取单元格中的所有对象模板
	 * @param cell 单元格
	 * @return 
	 */
	@Override
	public Vector getObjectTemplate(JetRptTableCell cell)
	{
		Vector result = new Vector();
		Vector cellChildren = cell.getChildren();	
		for(int i = 0; i < cellChildren.size(); i++){
			// Paragraphs are expanded into their templates, so the result is flat. Children that
			// are neither paragraphs nor templates are dropped.
			JetRptObject child = (JetRptObject)cellChildren.elementAt(i);
			if(child instanceof JetRptParagraph){
				Vector vTmp =getParagraphTemplates((JetRptParagraph)child);
				result.addAll(vTmp);
			}
			else if(child instanceof JRObjectTemplate)
			{
				result.add((JRObjectTemplate)child);
			}
		}	
		return result;		
	}
	
	/**
	 * 获取表行上存在的字段名称及字段对象
	 * @param rowObect 
	 * @return 表行上存在的字段名称及字段对象
	 */
	private Hashtable getRowFields (JetRptTableRowObject rowObect)
	{
		Hashtable fields = new Hashtable();
		Vector rowCells = getRowCells(rowObect);
		for(int i = 0;i < rowCells.size(); i++ )
		{
			JetRptTableCell cell = (JetRptTableCell)rowCells.elementAt(i);
			Vector objects = getObjectTemplate(cell);	
			for(int childIndex = 0;childIndex < objects.size(); childIndex++){
				Object child = objects.elementAt(childIndex);
				if(child instanceof JetRptDBField ||
						child instanceof JetRptTextField ||
						child instanceof JetRptParameterField ||
						child instanceof JetRptSystemField){
					// Keys are instNames, so a later field with the same instName replaces the
					// earlier one. Hashtable also rejects a null instName.
					fields.put(((JetRptObject)child).getInstName(), child);
				}
			}
		}
		return fields;
	}
	/**
	 * 获取行上instName在给定列表中的数据库字段和参数字段
	 * @param rowObect 表行对象
	 * @param fields 字段instName列表
	 * @return 符合条件的字段
	 */
	private Vector getRowFieldsByInstName (JetRptTableRowObject rowObect,Vector fields)
	{
		// Only database and parameter fields are collected, in cell order.
		Vector rowWidths = new Vector();
		Vector rowCells = getRowCells(rowObect);
		for(int i = 0;i < rowCells.size(); i++ )
		{
			JetRptTableCell cell = (JetRptTableCell)rowCells.elementAt(i);
			Vector objects = getObjectTemplate(cell);	
			for(int childIndex = 0;childIndex < objects.size(); childIndex++){
				Object child = objects.elementAt(childIndex);
				if((child instanceof JetRptDBField) || 
					(child instanceof JetRptParameterField))
				{
					// The name is read with getInstNameDirectly, unlike getRowFields, which uses
					// getInstName.
					String fieldName = ((JetRptField)child).getInstNameDirectly();
					if(fields.contains(fieldName))
					{
						rowWidths.add((JetRptField)child);
					}	
				}
			}
		}
		return rowWidths;
	}
	/**
	 * 获取所有字段的instName
	 * @param infos 字段信息
	 * @return 所有字段的instName 
	 */
	private Vector getInstNames (Vector infos)
	{
		Vector instNames = new Vector();
		for(int i = 0;i < infos.size();i++)
		{
			DisplayFieldInfo fieldInfo = (DisplayFieldInfo)infos.elementAt(i);
			String instName = fieldInfo.getInstName();
			// Infos without an instName are left out, so they can never protect a row field from
			// removal.
			if(instName != null)
			{
				instNames.add(instName);
			}	
		}	
		return instNames;
	}
	/**
	 * 按照属性值修正对象的属性
	 * @param field 对象
	 * @param rowProperty 属性名称及属性值
	 * @param changeByFmttFlag 各属性是否保留为备份值
	 * @param changeByBLFlag 各属性的备份类型
	 * @param isUpdate 是否将修改下放到视图上
	 */
	private void applyFieldProperties (JetRptObject field,Hashtable rowProperty,Hashtable changeByFmttFlag,
			Hashtable changeByBLFlag,boolean isUpdate)
	{
		if(rowProperty == null)
		{
			return;
		}
		Hashtable fieldProperty = (Hashtable)field.getProperties();		
		Enumeration names = rowProperty.keys();
		while(names.hasMoreElements()){
			 String name = (String)names.nextElement();
			 JetProperty property = (JetProperty)fieldProperty.get(name);
			 if(property == null){
				 continue;
			 }
			 // Properties bound to a column, reference or BL column are never overwritten from
			 // here.
			 if(property instanceof JetColumnable
					 || property instanceof JetReference || property instanceof JetBLColumnable){
				 continue;
			 }

			if (changeByFmttFlag != null) {
				Boolean isChangeByFmtt = (Boolean) changeByFmttFlag.get(name);
				if (isChangeByFmtt != null && isChangeByFmtt.booleanValue()) {
					int backupType = 0;
					if (changeByBLFlag != null && changeByBLFlag.get(name) != null) {
						backupType = ((Integer)changeByBLFlag.get(name)).intValue();
					}
					if (backupType == 0) {
						// A flagged property keeps its current value, and the new value is stored
						// as a backup. Backup type 0 goes to the object backup and 2 to the BL
						// backup; any other type leaves the property unchanged.
						property.setChangeByObject(rowProperty.get(name));
					} else if (backupType == 2) {
						property.setChangeByBL(rowProperty.get(name));
					} 
				} else {
					// Unflagged properties take the new value, which must be a String, and lose
					// all three backups.
					property.setUnitValue((String)(rowProperty.get(name)));
					property.setChangeByBL(null);
					property.setChangeByFmtt(null);
					property.setChangeByObject(null);
				}
			} else {
				property.setUnitValue((String)(rowProperty.get(name)));
				property.setChangeByBL(null);
				property.setChangeByFmtt(null);
				property.setChangeByObject(null);
			}			

			 //将修改下放到视图上
			 if(isUpdate){
				ObjectLogicFactory.getViewLogic().setProperty(field,property);
			 }
		}
	}
	
	/**
	 * 按照给定的属性对象复制对象的属性值及备份值
	 * @param field 对象
	 * @param rowProperty 属性名称及属性对象
	 * @param isUpdate 是否将修改下放到视图上
	 *
	 */
	private void copyFieldProperties (JetRptObject field,Hashtable rowProperty,boolean isUpdate)
	{
		if(rowProperty == null)
		{
			return;
		}
		Hashtable fieldProperty = (Hashtable)field.getProperties();		
		Enumeration names = rowProperty.keys();
		while(names.hasMoreElements()){
			 String name = (String)names.nextElement();
			 JetProperty property = (JetProperty)fieldProperty.get(name);
		
			 if(property == null){
				 continue;
			 }
			 if(property instanceof JetColumnable
					 || property instanceof JetReference || property instanceof JetBLColumnable){
				 continue;
			 }
			 JetProperty sPro = (JetProperty)rowProperty.get(name);
			 // A source property with no unit value is skipped entirely, so its backups are not
			 // copied either.
			 if(sPro.toUnitString() == null){
				 	continue;
			 } 
			 property.setUnitValue(sPro.toUnitString());
			 property.setChangeByObject(sPro.getChangeByObject());
			 property.setChangeByBL(sPro.getChangeByBL());
			 property.setChangeByFmtt(sPro.getChangeByFmtt());
			 
			 //将修改下放到视图上
			 if(isUpdate){
				ObjectLogicFactory.getViewLogic().setProperty(field,property);
			 }
		}
		return ;		
	}
	

	
	
	@Override
	public void setFieldProps(JetRptField field, Hashtable pro, Hashtable styles, boolean isUpdate) {
		// Styles act as the backup flags and no BL types are given, so every flagged property is
		// backed up as changeByObject.
		applyFieldProperties(field, pro, styles, null,isUpdate );
	}

	
	/**
	 * 创建可编辑的表分组
	 * @return JetRptTableGroup
	 */
	private JetRptTableGroup createEditableGroup ()
	{
		JetRptTableGroup group = new JetRptTableGroup();
		group.setEditable();
		return group;
	}
	/**
	 * 按照分组信息重新设置组的属性
	 * @param group
	 * @param info 
	 * @return 修改后的组
	 */
	private JetRptTableGroup updateGroup (JetRptTableGroup group,GroupInfo info)
	{
		// The values are written without backup flags and without updating the view; the grouped
		// refresh below shows them.
		applyFieldProperties(group, info.getProperties(), null, null, false);
		group.groupBy.set(info.getGroupFieldName());
		group.blColumnName.set(info.getBLName());
		
		//按排序信息分组
		if( info.getGroupType() == 1){
			//必须先清除sortBy,sortOrder列表
			Vector sorts = info.getSortInfos();	
			// Both lists are cleared before refilling; otherwise the new sort entries would be
			// appended to the old ones.
			group.sortBy.clear();
			group.sortOrder.clear();
			//设置排序属性
			if(sorts.size() >0 ){
				for(int i = 0;i < sorts.size();i++){
					SortInfo sortInfo = (SortInfo)sorts.get(i);
					
					group.sortBy.add(sortInfo.getFieldName());
					String sortOrder = GroupConstant.getStringForOrder(sortInfo.getSortType());
					group.sortOrder.add(sortOrder);
				}
				// The type is set to 1 only when at least one sort exists.
				group.groupType.set(1);
			}
			// Sorted grouping drops any special-group settings.
			clearSpecialOptions(group);
			
			//设置select相关属性
			applyAdvanceOption(group,info.getAdvOption());	
		}
		//特殊分组
		else if( info.getGroupType() == 2){	
			//清空select相关属性
			resetAdvanceOption(group);		
			//设置特殊分组
			applySpecialOption(group,info.getSpecOption());
		}
		//按组顺序分组
		else {
			// Groups ordered by value use a single group order and no special settings.
			String groupOrder = GroupConstant.getStringForOrder(info.getSortType());
			group.groupOrder.set(groupOrder);
			group.groupType.set(0);
			clearSpecialOptions(group);
			/* 设置select相关属性 */
			applyAdvanceOption(group,info.getAdvOption());
		}
		
		group.setSpecialFunction(info.getSpecialFunction());
		
		//重新设置组过滤项
		Vector filterInfos = info.getGroupFilterInfos();
		int size = filterInfos.size();
		for(int i = 0;i < size;i++){
			// Each filter info adds a new filter to the group.
			JetRptGroupFilter filter = createGroupFilter((FilterInfo)filterInfos.get(i));
			basicComponentLogic.add(group, filter);
		}
		
		//更新组名字段
		updateGroupNameField(group,info);

		//组信息被修改时更新表头中组列的显示名
		if(info.getActionStatus() == 2){
			updateGroupColumnHeader(group,info);
		}
		// This overwrites whatever groupType the branches above set, so the group always ends with
		// the type carried by the info.
		group.groupType.set(info.getGroupType());
		//刷新组属性在视图上的显示
		Vector groupProperties = new Vector();
		groupProperties.add(group.othersName);
		groupProperties.add(group.keepOthers);

		groupProperties.add(group.selectType);
		groupProperties.add(group.selectN);
		groupProperties.add(group.selectStartPosition);
		groupProperties.add(group.specFunc);
		groupProperties.add(group.specNames);
		groupProperties.add(group.specOperators);
		groupProperties.add(group.specOpNum);
		groupProperties.add(group.specOprands);
		groupProperties.add(group.groupType);
		groupProperties.add(group.groupOrder);
		
		groupProperties.add(group.sortBy);
		groupProperties.add(group.sortOrder);
		
		// Changed group properties reach the view only through this list; a property left out here
		// is changed in the model but not shown.
		refreshProperties(groupProperties);
		// Header and footer rows are updated after the group properties have been refreshed.
		updateGroupRows(group,info);
		return group;
	}
	
	/**
	 * 更新表头中组列的显示名
	 * @param group
	 * @param lastInfo 
	 */
	private void updateGroupColumnHeader (JetRptTableGroup group,GroupInfo lastInfo)
	{
		JetRptNewTable table = getTable(group);
		Vector groupCols = table.getTableGroupColumns(group);
		if(groupCols.size() > 0){
			// Only the first column belonging to the group is renamed.
			setColumnHeaderText(table, table.getColumnIndex((JetRptObject)groupCols.elementAt(0)), lastInfo.getGroupFieldInfo());
		}
	}
	/**
	 * 将表头中指定列的第一个文本字段设置为字段的显示名
	 * @param table
	 * @param columnIndex 列序号
	 * @param info 字段信息
	 */
	private void setColumnHeaderText (JetRptNewTable table,int columnIndex,DisplayFieldInfo info)
	{
		Vector headers = getHeaders(table);
		JetRptTableHeader header = table.getTableHeader();
		if(header == null){
			return;
		}
		// The header cell is located by the header's position among all table headers, combined
		// with the column index.
		int headerIndex = headers.indexOf(header);
		JetRptTableCell headerCell = getTableCell(table,headerIndex,columnIndex);
		Vector objects = null;
		if(headerCell!=null){
		    objects = getObjectTemplate(headerCell);
		}
		for(int cellChild = 0;objects!=null&&cellChild < objects.size(); cellChild++){
			Object child = objects.get(cellChild);
			if(!(child instanceof JetRptTextField)){
				continue;
			}
			else{
				String displayName = info.getDisplayName();
				// A blank display name falls back to the field name.
				if(displayName == null || displayName.trim().length() == 0){
					displayName = info.getFieldName();
				}
				setPropertyValue(((JetRptTextField)child).displayName,displayName,true);
				setPropertyValue(((JetRptTextField)child).text,displayName,true);
				//只修改第一个文本字段
				break;
			}
		}	
	}
	/**
	 * 按照组的表头、表尾信息更新组的表头行和表尾行
	 * @param group
	 * @param info
	 */
	private void updateGroupRows (JetRptTableGroup group,GroupInfo info)
	{
		JetRptNewTable table = getTable(group);
		Vector headers = group.getHeaders();
		Vector headerInfos = info.getHeaderInfos();
		// Rows and infos are paired by index. Extra rows, or extra infos, are left untouched.
		for(int i = 0;i < headers.size();i++){
			if(i < headerInfos.size()){
				updateHeaderRow(table,(JetRptTableRowObject)headers.get(i),(HeaderInfo)headerInfos.get(i));
			}
		}
		Vector footers = group.getFooters();
		Vector footerInfos = info.getFooterInfos();
		for(int i = 0;i < footers.size();i++){
			if(i < footerInfos.size()){
				updateFooterRow(table,(JetRptTableRowObject)footers.get(i),(FooterInfo)footerInfos.get(i));
			}
		}
	}
	/**
	 * 修改组名字段的属性
	 * @param group 
	 * @param info
	 */
	private void updateGroupNameField (JetRptTableGroup group,GroupInfo info)
	{
		JetRptSystemField groupNameField = getGroupName(group);
		if(groupNameField == null){
			return;
		}
		groupNameField.displayName.set(info.getGroupFieldInfo().getDisplayName());
		//更新属性
		if(groupNameField == null || info.getGroupFieldInfo().getProperties() == null){
			return;
		}
		Enumeration ems = info.getGroupFieldInfo().getProperties().keys();	
		while(ems.hasMoreElements()){
			String elName = (String)ems.nextElement();
			JetProperty property = groupNameField.nameToProperty(elName);
			if(property == null){
				continue;
			}		
			// Property values may be JetProperty objects or plain values; plain values are
			// converted with toString.
			Object ob = info.getGroupFieldInfo().getProperty(elName);
			String textValue = "";
			if(ob instanceof JetProperty){
				textValue = ((JetProperty)ob).toUnitString();
			}
			else{
				textValue = ob.toString();
			}
			property.setUnitValue(textValue);
			
			//将修改下放到视图上
			ObjectLogicFactory.getViewLogic().setProperty(groupNameField,property);
		}
	}
	/**
	 * 按照高级选项设置表的select相关属性，并将修改下放到视图上
	 * @param table 
	 * @param info
	 */
	private void applyTableAdvanceOption (JetRptNewTable table,AdvanceOption info)
	{
		if(info == null){
			return;
		}
		String paramName = info.getParameterNameForSelectN();
		if(paramName != null){
			// A parameter name binds selectN to that parameter. Otherwise the binding is cleared
			// and a fixed count is set.
			table.selectN.setChangeByObject(paramName);
		}
		else{
			int topN = info.getSelectN();
			table.selectN.setChangeByObject(null);
			table.selectN.set(topN);
		}
		
		// These three properties are pushed to the view together below.
		table.selectType.set(info.getSelectType());
		table.selectStartPosition.set(info.getSelectStartPosition());
		Vector vtObjects = new Vector();
		vtObjects.add(table.selectN);
		vtObjects.add(table.selectStartPosition);
		vtObjects.add(table.selectType);
		refreshProperties(vtObjects);
	}
	/**
	 * 逐个调用viewlogic.setproperty将属性下放到视图上
	 * @param lines 
	 */
	private void refreshProperties (Vector lines)
	{
		for(int i = 0;i<lines.size();i++){
			// Each entry must be a JetProperty whose parent is a JetRptObject.
			JetProperty jet = (JetProperty)lines.elementAt(i);
			ObjectLogicFactory.getViewLogic().setProperty((JetRptObject)jet.getParent(),jet);
		}
	}
	
	
	
	/**
	 * 依据高级选项设置select相关属性
	 * @param panel [GroupPanel or TablePanel]
	 * @param info [AdvanceOption]
	 */
	private void applyAdvanceOption(JetRptGroupPanel panel,AdvanceOption info) {
		if(info == null)
			return;
		//设置othersName 、 keepOthers、selectType、selectN、 selectStartPosition
		panel.keepOthers.set(info.isKeepOthers());
		panel.othersName.set(info.getOtherName());
		
		String paramName = info.getParameterNameForSelectN();
		//设置selectType
		panel.selectType.set(info.getSelectType());

		// The same rule as for the table: either bind selectN to a parameter, or clear the binding
		// and use the fixed number.
		if(paramName != null){
			panel.selectN.setChangeByObject(paramName);
		}else{
			//设置SELECTN
			int topN = info.getSelectN();
			panel.selectN.setChangeByObject(null);
			panel.selectN.set(topN);
		}
		//设置selectStartPosition
		panel.selectStartPosition.set(info.getSelectStartPosition());
	}
	/**
	 * 清除select相关属性
	 * @param panel [GroupPanel or TablePanel]
	 */
	private void resetAdvanceOption(JetRptGroupPanel panel) {
		panel.othersName.set("");
		
		panel.selectType.set(new Integer(0));
		
		// The binding is cleared only when one exists.
		if(panel.selectN.isChangeByOther())
			panel.selectN.setChangeByObject(null);
		
		// -1 is used for both selectN and the start position when select options are reset.
		panel.selectN.set(-1);
		
		panel.selectStartPosition.set(-1);
		
	}
	/**
	 * 修改特殊分组属性
	 * @param panel  
	 * @param specOption 
	 */
	private void applySpecialOption (JetRptGroupPanel panel,SpecifieldOption specOption)
	{
		if(specOption == null){
			return;
		}
		//copy剩余项
		String othersName = specOption.getOtherName();
		panel.keepOthers.set(specOption.isKeepOthers());
		panel.othersName.set(othersName);
        
		Vector descs = specOption.getSpecifieldDescs();
		// The type becomes 2 and any group order is emptied only when at least one description
		// exists.
		if(!(descs == null || descs.size() <= 0)){
			panel.groupOrder.set(""); //清理排序设置
			panel.groupType.set(2);
		}
		
		//设置特殊分组属性
		panel.specNames.clear();
		panel.specOperators.clear();
		panel.specOpNum.clear();
		panel.specOprands.clear();
		int size = (descs == null)?0:descs.size();
		for(int i =0;i<size;i++)
		{
			SpecifieldDesc desc = (SpecifieldDesc)descs.get(i);
			panel.specNames.add(desc.getGroupName());
			String operator = RangGroupBreaker.getPresentationName(desc.getOperator());
			// Operators without a presentation name are not added, so specOperators can be shorter
			// than specNames.
			if(operator != null){
				panel.specOperators.add(operator);
			}
			Vector opds = desc.getOperands();
			// getOperands must not return null here.
			int opNum = opds.size();
			// A description with no operands adds no specOpNum entry. Each count says how many of
			// the following specOprands entries belong to it.
			if(opNum > 0){
				panel.specOpNum.add(""+opNum);
				for(int j=0; j<opNum; j++){
					panel.specOprands.add(opds.get(j).toString());
				}
			}
		}
	}
	
	
	/**
	 * 清除特殊分组属性
	 * @param panel 
	 */
	private void clearSpecialOptions(JetRptGroupPanel panel) {
		// The keep-others and others-name settings are not touched here.
		panel.specNames.clear();
		panel.specOperators.clear();
		panel.specOpNum.clear();
		panel.specOprands.clear();
	}	
}
