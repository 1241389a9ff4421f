package jet.reportLogic.objectLogic;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetColumnName;
import jet.controls.JetContainable;
import jet.controls.JetProperty;
import jet.dataengine.groupengine.GroupConstant;
import jet.ireport.IReport;
import jet.report.JetRptDBField;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptObject;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.report.table.JetRptTableSummaryColumn;
import jet.reportLogic.objectInfo.ColumnInfo;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.universe.JetUFormula;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;

@SuppressWarnings({"unchecked", "unused", "deprecation"})
class TableLogicImpl extends DataContainerLogicImpl implements TableLogic{

	private class TableContents
	{
		int rowCount=0;
		int columnCount=0;
		int depth=0;
		Vector groupInfos=new Vector();
		Vector detailInfos=new Vector();
		Vector columnInfos=new Vector();
		Vector headerInfos=new Vector();
		Vector footerInfos=new Vector();
		Vector titleInfos=new Vector();
		boolean allDetailsInvisible=false;
		boolean firstGroupIsColumn=false;
	}

	// Defaults for a new table, against which the current detail and group settings are compared.
	private class DefaultTableStatus
	{
		private boolean detailInvisible=true;
		private boolean createGroupColumn=true;
		private boolean combineGroupHeader=true;
		private boolean createFooterColumn=true;
		private Vector detailStates =new Vector();
		private Vector detailColumns =new Vector();
		private Vector groupColumns =new Vector();
		private JetRptTableDetail detail=null;
	}

	private class TableRelatedData
	{
		private boolean initialized=false;

		private JetRptNewTable table;
		private DataSet dataSet;
		private IReport report;
		private DataSet detailDataSet;
	}

	private void setDisplayFieldSummary(DisplayFieldInfo displayInfo,JetRptDBField textObjL,TableRelatedData relatedData)
	{
		JetRptObject sample=null;
		JetRptDBField prop=null;

		if (textObjL!=null && textObjL instanceof JetRptDBField)
		{
			JetRptDBField copyDBField=textObjL;
			sample=copyDBField;
			prop=copyDBField;
		}

		DataSet dataSet = relatedData.dataSet;
		IReport ltmデータレポートIReport = relatedData.report;

		// Without a field or a data set the display info is left unchanged.
		if (sample==null||dataSet==null)
			return;
		// An empty or blank BL column name means the field is resolved by column name in the data
		// set. Otherwise it goes through the business-logic lookup.
		if (prop.blColumnName.get()==null||prop.blColumnName.get().trim().length()==0) {
			Object dataObj=dataSet.getResourceByName(prop.columnName.get());
			if (dataObj instanceof JetUSummary)
			{
				JetUSummary summary=(JetUSummary)dataObj;
				displayInfo.setSummaryInfo(true,summary.getFunction(),summary.getGroupByFld());
				displayInfo.setSumOnFieldName(summary.getFieldName());
			}
			if (dataObj instanceof JetUFormula)
			{
				displayInfo.setFormula(true);
			}
		}
		else {
			BLNode blnode;
			blnode = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(dataSet.getCurrentUniverse(),ltmデータレポートIReport,dataSet.getDataSourceName(),dataSet.getQueryName(),dataSet.getBlName(),dataSet.getDataResourceType(),prop.blColumnName.get());
			if (blnode!=null && blnode instanceof DataElementInfo) {
				if (blnode instanceof MeasureInfo) {
					displayInfo.setSummaryInfo(true,((MeasureInfo)blnode).getAggFunction(),null);
					displayInfo.setSumOnFieldName(((MeasureInfo)blnode).getRefMappingName());
				}
				else if (blnode instanceof JetRptFlyFormula) {
					displayInfo.setFormula(true);
				}
			}
		}
	}

	private void setDisplayProperties(DisplayFieldInfo displayInfo,JetRptObject obj)
	{
		Hashtable properties=obj.getProperties();
		Enumeration en=properties.keys();
		while(en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			JetProperty property = (JetProperty) properties.get(key);
			String val = property.toUnitString();
			// A BL change overrides an object change. It replaces the value with the BL name and
			// sets flag 2. An object change only marks the key and takes the object name. The mark
			// is set even if the value then turns out null and is skipped.
			if ((property.isChangeByOther() || property.isChangeByBL()))
			{
				displayInfo.setMark(key, true);
				val=property.getChangeByObjectName();

				if (property.isChangeByBL()) {
					displayInfo.setFlag(key,2);
					val=property.getChangeByBLName();
				}
			}
			if (key==null||val==null)
				continue;
			displayInfo.setProperty(key, val);
		}

		return;
	}



	private FilterInfo createFilterInfo(JetRptGroupFilter obj)
	{
		return new FilterInfo(obj.not.get(),obj.func.get(),obj.dbField.get(),obj.exp1.get(),
			obj.oper.get(),obj.exp2.get(),obj.more.get());
	}

	private GroupInfo createGroupInfo(TableRelatedData relatedData,JetRptTableGroup obj,TableInfo tableInfo) {
		// Group type 2 always gets order -1, and its groupOrder string is not parsed. Other types
		// map groupOrder through GroupConstant.
		int order = obj.groupType.get() == 2? -1: GroupConstant.getOrderForString(obj.groupOrder.get());
		String groupName = "";
		String blColumnName = "";
		// Only one name is filled. A non-zero data resource type uses the BL column name and
		// leaves groupName empty. Type 0 uses the groupBy display name and leaves blColumnName
		// empty. In both cases a name changed by another object wins over the stored value.
		if (relatedData.dataSet.getDataResourceType() != 0) {
			if(obj.blColumnName.isChangeByOther()) {
				blColumnName = obj.blColumnName.getChangeByObjectName();
			} else {
				blColumnName = obj.blColumnName.get();
			}
		} else {
			if(obj.groupBy.isChangeByOther()) {
				groupName = obj.groupBy.getChangeByObjectName();
			} else {
				groupName = ((JetColumnName)obj.groupBy).getDispName();
			}
		}
		GroupInfo groupInfo = new GroupInfo(blColumnName,groupName,order,obj.getSpecialFunction());
		groupInfo.setGroupType(obj.groupType.get());
		addGroupChildren(relatedData,groupInfo,obj, tableInfo);

		DisplayFieldInfo rootGroupNameTile = createGroupFieldInfo(relatedData,getGroupName(obj));
		if (rootGroupNameTile != null) {
			String rootGroupName=groupInfo.getGroupFieldName();
			String BLName=groupInfo.getBLName();
			rootGroupNameTile.setFieldName(rootGroupName);
			rootGroupNameTile.setBLName(BLName);
			groupInfo.setGroupFieldInfo(rootGroupNameTile);
		}
		groupInfo.setInstName(obj.getInstName());
		groupInfo.setActionStatus(0);
		return groupInfo;
	}

	private void addGroupChildren(TableRelatedData relatedData,GroupInfo groupInfo,JetRptTableGroup obj, TableInfo tableInfo)
	{
		Vector children = obj.getChildren();
		Vector headers = new Vector();
		Vector footers = new Vector();
		Vector groupFilterInfos = new Vector();
		for (int i = 0; i < children.size(); i++) {
			JetRptObject child = (JetRptObject) children.elementAt(i);

			if (child instanceof JetRptTableGroupHeader)
			{
				headers.add(createGroupHeaderInfo(relatedData,(JetRptTableGroupHeader)child));
			}
			else if (child instanceof JetRptTableGroupFooter)
			{
				footers.add(createGroupFooterInfo(relatedData,(JetRptTableGroupFooter)child));
			}
			else if (child instanceof JetRptTableGroup)
				groupInfo.addChild(createGroupInfo(relatedData,(JetRptTableGroup)child, tableInfo));
			else if (child instanceof JetRptTableDetail)
				groupInfo.addChild(createDetailInfo(relatedData,(JetRptTableDetail)child));
			else if (child instanceof JetRptGroupFilter)
				groupFilterInfos.add(createFilterInfo((JetRptGroupFilter)child));
		}
		groupInfo.setHeaderInfos(headers);
		groupInfo.setFooterInfos(footers);
		
		// Exactly one option is set. Type 2 gets the spec option, other types get the advanced
		// option, and the other option is cleared to null.
		if(obj.groupType.get() == 2) {
			groupInfo.setSpecOption(createSpecOption(obj, tableInfo));
			groupInfo.setAdvOption(null);
		} else {
			groupInfo.setAdvOption(createAdvanceOption(obj));
			groupInfo.setSpecOption(null);
		}

		groupInfo.setGroupFilterInfos(groupFilterInfos);
		groupInfo.setSortInfos(createSortInfos(obj));
	}

	private Vector getColumnInfos(JetRptNewTable table)
	{
		DataSet usedDataSet = getUsedDataSet(table);
		Vector infos=new Vector();
		Vector columns=table.getTableColumns();

		for (int i = 0; i < columns.size(); i++)
		{
			infos.add(createColumnInfo(usedDataSet,(JetRptTableColumn)columns.elementAt(i),i));
		}
		return infos;
	}

	private ColumnInfo createColumnInfo(DataSet dataSet,JetRptTableColumn column,int index)
	{
		ColumnInfo info=null;
		// Kind codes: 0 group, 1 detail, 2 summary, 3 any other column. The index is the column's
		// position in the table column list.
		if (column instanceof JetRptTableGroupColumn)
		{ info=new ColumnInfo(0); }
		else if (column instanceof JetRptTableDetailColumn)
		{ info=new ColumnInfo(1); }
		else if (column instanceof JetRptTableSummaryColumn)
		{ info=new ColumnInfo(2); }
		else { info=new ColumnInfo(3); }

		info.setBindDataName(column.getBindDataName());
		info.setClmIndex(index);

		applyProperties(info,column);
		return info;
	}

	private void applyProperties(Object target,JetRptObject obj)
	{
		Hashtable properties=obj.getProperties();
		Enumeration en=properties.keys();
		while(en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			JetProperty property = (JetProperty) properties.get(key);
			String val = property.toUnitString();
			// An object change takes precedence over a BL change here. A null value skips both the
			// property and its mark. Headers, footers and details get flag 0 or 2, while columns
			// get only the mark.
			if (property.isChangeByOther())
			{
				val= property.getChangeByObjectName();
			}
			else if (property.isChangeByBL()) {
				val= property.getChangeByBLName();
			}
			if (val !=null) {
				if (target instanceof ColumnInfo)
				{
					((ColumnInfo) target).setProperty(key, val);
					if (property.isChangeByOther() || property.isChangeByBL()) {
						((ColumnInfo) target).setMark(key, true);
					}
				}
				else if (target instanceof HeaderInfo)
				{
					((HeaderInfo) target).setProperty(key, val);
					if (property.isChangeByOther())
					{
						((HeaderInfo) target).setMark(key, true);
						((HeaderInfo) target).setFlag(key,0);
					}
					else if (property.isChangeByBL()) {
						((HeaderInfo) target).setMark(key, true);
						((HeaderInfo) target).setFlag(key,2);
					}

				}
				else if (target instanceof FooterInfo)
				{
					((FooterInfo) target).setProperty(key, val);
					if (property.isChangeByOther())
					{
						((FooterInfo) target).setMark(key, true);
						((FooterInfo) target).setFlag(key,0);
					}
					else if (property.isChangeByBL()) {
						((FooterInfo) target).setMark(key, true);
						((FooterInfo) target).setFlag(key,2);
					}
				}
				else if (target instanceof DetailInfo)
				{
					((DetailInfo) target).setProperty(key, val);
					if (property.isChangeByOther())
					{
						((DetailInfo) target).setMark(key, true);
						((DetailInfo) target).setFlag(key,0);
					}
					else if (property.isChangeByBL()) {
						((DetailInfo) target).setMark(key, true);
						((DetailInfo) target).setFlag(key,2);
					}
				}
			}
		}

		return;
	}

	private void adjustVisibility(TableInfo info,JetRptNewTable table) {
		DefaultTableStatus state = getDefaultTableStatus(table);
		TableContents contents= lookupTableContents(info);

		boolean createFooterColumn =state.createFooterColumn;
		boolean createGroupColumn =state.createGroupColumn;

		JetRptTableDetail detail=state.detail;

		Vector detailColumns =state.detailColumns;
		Vector groupColumns =state.groupColumns;

		Vector detailInfos=contents.detailInfos;
		if (detailInfos.size()>0) {
			DetailInfo tabularInfo=(DetailInfo)detailInfos.elementAt(0);
			// True only when the first detail's Invisible property is the string "true".
			boolean dVisible= (tabularInfo.getProperty("Invisible")!=null&& tabularInfo.getProperty("Invisible").equals("true"))?true:false;

			// When this matches the default status, each detail gets back its stored Invisible and
			// Suppressed values by position. Details beyond the stored states keep their values.
			if (dVisible==state.detailInvisible) {
				for (int i=0;i< detailInfos.size();i++){
					DetailInfo tabular=(DetailInfo)detailInfos.elementAt(i);
					if (i<state.detailStates.size()) {
						tabular.setProperty("Invisible",String.valueOf(((JetRptTableDetail)state.detailStates.get(i)).invisible.get()));
						tabular.setProperty("Suppressed",String.valueOf(((JetRptTableDetail)state.detailStates.get(i)).suppressed.get()));
					}
				}
			}
			else {
				// Otherwise the footer column follows the detail's invisibility. The detail row
				// reference is kept only while the detail is visible.
				createFooterColumn =dVisible;

				if (dVisible) detail=null;
				else  detail=findDetailRow(table.getAllRows());
				for (int i=0;i< detailColumns.size();i++)
				{
					JetRptTableDetailColumn dclm=(JetRptTableDetailColumn)detailColumns.elementAt(i);

					if (dVisible)
					{
						// hide the column only when no cell outside the table header, footer and detail has children
						Vector rObjChildren = this.getColumnCells(dclm);
						int ri=0;
						// The loop breaks at the first cell in another row that has children. ri
						// then stays below the size, and the column stays visible.
						while (ri<rObjChildren.size())
						{
							JetRptTableCell cobj=null;
							cobj=(JetRptTableCell)rObjChildren.elementAt(ri);

							JetContainable pobj=cobj.getParent();
							if (!(pobj instanceof JetRptTableHeader || pobj instanceof JetRptTableFooter || pobj instanceof JetRptTableDetail))
								if (cobj.getChildren().size()!=0)
									break;
							ri++;
						}
						if (ri==rObjChildren.size()) setPropertyValue(dclm.getInvisible(),String.valueOf(dVisible),true);
					}
					else
					{	if (dclm.isInvisible()!=dVisible) setPropertyValue(dclm.getInvisible(),String.valueOf(dVisible),true);	}

				}
				for (int i=0;i< detailInfos.size();i++)
				{
					DetailInfo tabular=(DetailInfo)detailInfos.elementAt(i);
					dVisible= (tabular.getProperty("Invisible")!=null&& tabular.getProperty("Invisible").equals("true"))?true:false;

					// Every detail is forced to the same Invisible and Suppressed value as
					// createFooterColumn.
					if (dVisible!=createFooterColumn)
					{
						tabular.setProperty("Invisible",String.valueOf(createFooterColumn));
						tabular.setProperty("Suppressed",String.valueOf(createFooterColumn));
					}
				}
			}
		}

		Vector groupIndos=contents.groupInfos;
		if (groupIndos.size()>0)
		{
			GroupInfo groupObj=(GroupInfo)groupIndos.elementAt(0);

			// Only when the group's setting differs from the default. Columns whose invisibility
			// equals the setting are flipped to its opposite.
			if (! (groupObj.isCreateGroupColumn()==createGroupColumn))
			{
				for (int i=0;i<groupColumns.size();i++)
				{
					JetRptTableGroupColumn gclm=(JetRptTableGroupColumn)groupColumns.elementAt(i);
					if (gclm.isInvisible()==groupObj.isCreateGroupColumn())
					{
						{
							{	setPropertyValue(gclm.getInvisible(),String.valueOf(!groupObj.isCreateGroupColumn()),true);	}
						}
					}
				}
			}

			if (groupObj.isCombineGroupHeader())
			{
				// With no footer column and a detail row, every group shows headers and hides
				// footers. Groups in action status 1 put the group name at location 2, anchored on
				// the detail row.
				if (!createFooterColumn && detail != null)
				{
					for (int i=0;i< groupIndos.size();i++)
					{
						GroupInfo tabular=(GroupInfo)groupIndos.elementAt(i);
						markHeaderInfos( tabular.getHeaderInfos(),true);
						markFooterInfos( tabular.getFooterInfos(),false);
						if (tabular.getActionStatus()==1)
						{
							tabular.setGroupNameRowLocation(2);
							tabular.setFirstVisibleRow(detail);
						}
					}
				}
				else {
					JetRptTableRowObject refRow=null;
					// The first header of the innermost group anchors other groups in status 1. It
					// stays null when that group is itself in status 1 or has no headers.
					if (((GroupInfo)groupIndos.elementAt(groupIndos.size()-1)).getActionStatus()!=1) {
						JetRptTableGroup refGroup=(JetRptTableGroup)table.nameToObject(((GroupInfo)groupIndos.elementAt(groupIndos.size()-1)).getInstName());
						Vector headers= refGroup.getHeaders();
						if (headers.size()>0) {
							refRow=(JetRptTableRowObject)headers.elementAt(0);
						}
					}

					for (int i=0;i< groupIndos.size();i++)
					{
						GroupInfo tabular=(GroupInfo)groupIndos.elementAt(i);
						// The innermost group shows its footer instead of its header. Outer groups
						// show headers only.
						if (i== groupIndos.size()-1)
						{
							markHeaderInfos( tabular.getHeaderInfos(),false);
							markFooterInfos( tabular.getFooterInfos(),true);
						}
						else {
							markHeaderInfos( tabular.getHeaderInfos(),true);
							markFooterInfos( tabular.getFooterInfos(),false);
						}
						if (tabular.getActionStatus()==1)
						{
							if (((GroupInfo)groupIndos.elementAt(groupIndos.size()-1)).getActionStatus()!=1)
							{
								tabular.setGroupNameRowLocation(2);
								tabular.setFirstVisibleRow(refRow);
							}
							else {
								tabular.setGroupNameRowLocation(1);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void count(TableInfo target) {
		getTableContents(target);
	}

	// builds the table contents once and caches them on the table info
	private TableContents getTableContents(TableInfo target) {
		// Contents are built and applied only on the first call. Later calls return the cached
		// object, even if the table info has changed since.
		if(target.getCountedTableContents() != null) return (TableContents) target.getCountedTableContents();
		TableContents result = buildTableContents(target);
		applyTableContents(result);
		target.setCountedTableContents(result);
		return result;
	}

	private TableContents buildTableContents(TableInfo info) {
		
		TableContents contents=createTableContents(info);
		Vector all=new Vector();
		all.addAll(contents.detailInfos);
		all.addAll(contents.headerInfos);
		all.addAll(contents.footerInfos);

		int groupCount=contents.groupInfos.size();

		Vector createChanges=new Vector();
		// Cloned so that titles added during layout do not grow contents.titleInfos.
		Vector titleInfos=(Vector)contents.titleInfos.clone();
		int size=all.size();

		// Details are handled in a first pass so their titles and changes exist before any header
		// or footer is placed. createChanges is replaced on each detail, so only the last detail's
		// changes reach the second pass.
		for (int i=0;i<size;i++)
		{
			Object obj=all.get(i);
			if (obj instanceof DetailInfo)
			{
				titleInfos.addAll(layoutDetail(info,(DetailInfo)obj,groupCount));
				createChanges=collectDetailChanges((DetailInfo)obj);
			}
		}
		for (int i=0;i<size;i++)
		{
			Object obj=all.get(i);
			if (obj instanceof DetailInfo)		{			continue;		}
			if (obj instanceof HeaderInfo) {
				HeaderInfo header=(HeaderInfo)obj;
				// A duplicate header is looked up only for headers owned directly by the table. It
				// is placed before the header itself.
				if (header.getParent().equals(info)) {
					HeaderInfo duplicate=getDuplicateHeader(info,header);
					if (duplicate!=null)
					{
						if (info.isAlignSummaryVertically() )
						{
							placeHeaderAligned(info,duplicate,contents.groupInfos);
						}
						else
						{
							placeHeader(info,duplicate,createChanges,titleInfos,contents.groupInfos);
						}
					}
				}
				if (info.isAlignSummaryVertically())
				{
					placeHeaderAligned(info,header,contents.groupInfos);
				}
				else
				{
					placeHeader(info,header,createChanges,titleInfos,contents.groupInfos);
				}
				continue;}
			if (obj instanceof FooterInfo) {			FooterInfo footer=(FooterInfo)obj;
			if (info.isAlignSummaryVertically())	placeFooterAligned(info,footer,contents.groupInfos);
			else	placeFooter(info,footer,createChanges,titleInfos,contents.groupInfos);
			continue;}
		}
		int sumTwitchWidth= info.getTableDetailWidth();
		// A detail width of 0 falls back to 6000 as the available width.
		layoutChildren(info,info.getChildren(),sumTwitchWidth==0?6000:sumTwitchWidth,0,0);

		return contents;
	}
	private Vector layoutDetail(TableInfo info,DetailInfo tabular,int groupCount) {
		{
			Vector tiles=new Vector(0);

			Vector detailChildren=tabular.getDisplayInfos();
			// Column indexes start after the group columns. For example, with 2 groups and 3 tiles
			// the tiles get ref indexes 2, 3 and 4.
			int clm=groupCount;
			int startX=0;
			int startY=0;
			int widthX=0;
			int widthY=0;
			arrangeDisplayInfos(detailChildren);
			if (detailChildren==null || detailChildren.size()==0) return tiles;

			for (int i=0;i<detailChildren.size();i++)
			{
				DisplayFieldInfo tile=(DisplayFieldInfo)detailChildren.get(i);
				tile.setRefClmIndex(clm);
				// Horizontal tables stack tiles downward by height. Other tables run them
				// rightward by width, so widths 100 and 150 give X locations 0 and 100.
				if (info.isHorizontal()) {
					setCellBounds(tile,startX,startY,tile.getWidth(),tile.getHeight());
					tile.setLocationY(widthY);
					widthY+=tile.getHeight();
				}
				else {
					setCellBounds(tile,startX,startY,tile.getWidth(),tile.getHeight());
					tile.setLocationX(widthX);
					widthX+=tile.getWidth();
				}
				// No title is made when the title belongs to this detail or has no attaching
				// place. An existing title is reused. Otherwise a new one of field type 9 is built
				// from the tile's name and bounds.
				if (tile.getTitleAttachingPlace()==tabular){//do not create title
				}
				else if (tile.getTitleAttachingPlace()!=null){
					DisplayFieldInfo titleInfo=((tile.getTitle()!=null)?tile.getTitle():new DisplayFieldInfo(null,null, tile.getDisplayName(),null
						,tile.getWidth(),tile.getHeight(),tile.getX(),tile.getY()));
					if (tile.getTitle()==null) {
						titleInfo.setFieldType(9);
						titleInfo.setProperties(getTitleProperties(tile));
					}
					if (tile.getTitleAttachingPlace() instanceof HeaderInfo)
						((HeaderInfo)tile.getTitleAttachingPlace()).addDisplayInfo(titleInfo);
					else if (tile.getTitleAttachingPlace() instanceof FooterInfo)
						((FooterInfo)tile.getTitleAttachingPlace()).addDisplayInfo(titleInfo);

					// The title shares the tile's column index, so both line up in the same
					// column.
					titleInfo.setRefClmIndex(clm);
					tiles.add(titleInfo);
				}
				clm++;
			}
			return tiles;
		}
	}

	private void placeHeader(TableInfo info,HeaderInfo tabular,Vector createChanges,Vector newTitleInfos,Vector groupInfos) {

		Vector headerChildren=tabular.getDisplayInfos();

		// Empty or null headers return before any prepare or arrange step runs.
		if (headerChildren==null||headerChildren.size()==0) return;

		prepareHeaderInfos(info,headerChildren);
		arrangeDisplayInfos(headerChildren);

		Vector ret=getVisibleInfos(tabular.getDisplayInfos());
		if (info.isHorizontal()) placeInfosHorizontally(info,tabular,ret,newTitleInfos,groupInfos);
		else{
			// Alignment is off only when the create-table way is 1.
			boolean align= !(info.getCreateTableWay()==1);
			placeInfosVertically(info,tabular,ret,createChanges,newTitleInfos,groupInfos,align);
			mergeDisplayInfos(tabular,ret);
		}
	}

	/** Puts the given display infos first, followed by the remaining display infos of the header or footer. **/
	private void mergeDisplayInfos(Object target,Vector others)
	{
		Vector headerChildren;
		if (target instanceof HeaderInfo)
			headerChildren=((HeaderInfo) target).getDisplayInfos();
		else if (target instanceof FooterInfo)
			headerChildren=((FooterInfo) target).getDisplayInfos();
		else return;

		Vector merges=new Vector(0);
		merges.addAll(others);
		for (int i=0;i<headerChildren.size();i++)
		{
			Object displayInfo=headerChildren.get(i);
			if (!merges.contains(displayInfo)) merges.add(displayInfo);
		}
		if (target instanceof HeaderInfo)
			(((HeaderInfo) target)).setDisplayInfos(merges);
		else if (target instanceof FooterInfo)
			(((FooterInfo)target)).setDisplayInfos(merges);
	}

	private Vector getVisibleInfos(Vector array)
	{
		Vector ret=new Vector();
		for (int i=0;i<array.size();i++)
		{
			DisplayFieldInfo disp=(DisplayFieldInfo)array.elementAt(i);
			// A summary with show column 0 is left out of placement. The merge afterwards still
			// keeps it in the header's display infos.
			if (disp.isSummary() && disp.getShowSummaryColumn()==0) continue;
			ret.add(disp);
		}
		return ret;
	}

	private void placeHeaderAligned(TableInfo info,HeaderInfo tabular,Vector groupInfos) {	placeAlignedInfo(info,tabular,groupInfos);}

	private void placeFooterAligned(TableInfo info,FooterInfo tabular,Vector groupInfos) {	placeAlignedInfo(info,tabular,groupInfos);}

}
