package jet.reportLogic.objectLogic;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic  {

    @Override
	public JetRptTableRowObject insertInlinePanelRefCol(JetRptNewTable table,JetContainable parent,int y,int no,boolean isGroup,int colWidth){
        JetRptTableRowObject tableObject = getChangeByBLName(table,parent,y,no,isGroup,colWidth);
		tableObject.setInline(true);
		JetRptTableColumn entry = getBasicComponentLogic(table,y,isGroup,table.getDefaultColumnWidth());
		int xIndex = table.getColumnIndex(entry);
		// Inserting at xIndex pushes existing columns right, so panels referencing xIndex to the
		// last column shift by one. This runs before setRefXIndex, so the new panel ends at xIndex
		// regardless of its prior value.
		getAvailableResourceEntitys(table,xIndex,table.getColumNum()-1,1);
		tableObject.setRefXIndex(xIndex);
		Tabular tabular = table.getTabular();
		if(tabular != null){
			getColDesc(tabular,y,isGroup);
			getJetRptFlyFormulaList(table,null);
		}
		Vector allCellInRow = _access$202(tableObject);
		merge(allCellInRow);
		Vector headers = getInspValue(entry);
		_access$1300(table,headers);
		getOperator(table,true);
        return tableObject;
	}

	/**
	 * Same column insertion as insertInlinePanelRefCol, always as a group column, for an existing
	 * row object.
	 */
	private JetRptTableColumn exp2(JetRptNewTable table,JetRptTableRowObject tableObject,int no){
		boolean isGroup = true;
		JetRptTableColumn entry = getBasicComponentLogic(table,no,isGroup,table.getDefaultColumnWidth());
		int xIndex = table.getColumnIndex(entry);
		getAvailableResourceEntitys(table,xIndex,table.getColumNum()-1,1);
		tableObject.setInline(true);
		tableObject.setRefXIndex(xIndex);
		Tabular tabular = table.getTabular();
		if(tabular != null){
			getColDesc(tabular,no,isGroup);
			getJetRptFlyFormulaList(table,null);
		}
		Vector allCellInRow = _access$202(tableObject);
		merge(allCellInRow);
		Vector headers = getInspValue(entry);
		_access$1300(table,headers);
		return entry;
	}

	/**
	 * Returns the first child that is a table group, or null when there are no children or none
	 * match.
	 */
	private JetRptTableGroup exportToDHTML(JetContainable group){
		Vector children = group.getChildren();
		int count = children == null?0:children.size();
		for(int i = 0;i < count;i++){
			Object out = children.elementAt(i);
			if(out instanceof JetRptTableGroup) return (JetRptTableGroup)out;
		}
		return null;
	}

	private JetRptTableRowObject fieldType(JetRptNewTable table,JetContainable para){
		Vector output = new Vector();
		JetRptTableGroup tableGroup = exportToDHTML(para);
		if(tableGroup != null) output = getHeaders(tableGroup);
		else output.addAll(getGroupName((JetRptObject)para));
		if(output.size() > 0) return (JetRptTableRowObject)output.elementAt(output.size()-1);
		Vector tableRowObjects = new Vector();
		if((tableRowObjects.size()) > 0){
			Vector tableRows = !(para instanceof JetRptNewTable)?
			format(para,JetRptTableGroupHeader.class,false):
			format(para,JetRptTableHeader.class,false);
			JetRptTableRowObject object = (JetRptTableRowObject)tableRows.elementAt(tableRows.size());
			if(object != null) return object;
			return (JetRptTableRowObject)tableRows.elementAt(tableRows.size()-1);
		}
		return null;
	}

	/**
	 * Keeps rows of the given class; unless isGroup is set, only those whose parent is para
	 * itself.
	 */
	private Vector format(JetContainable para,Class className,boolean isGroup){
		Vector source = getHeaders((JetRptObject)para);
		Vector output = new Vector();
		for(int i = 0;i < source.size();i++){
			JetRptObject loc = (JetRptObject)source.elementAt(i);
			if(className.isInstance(loc)){
				if(!isGroup){
					if(loc.getParent().equals(para)) output.add(loc);
					else continue;
				}else output.add(loc);
			}
		}
		return output;
	}

	/**
	 * Smallest column index among the cells, or -1 for an empty vector.
	 */
	private int func(Vector vector){
		int count = vector.size();
		int output = -1;
		for(int i = 0;i < count;i++){
			JetRptTableCell out = (JetRptTableCell)vector.elementAt(i);
			if(output < 0 || out.getXIndex() < output) output = out.getXIndex();
		}
		return output;
	}

	/**
	 * Rightmost column covered by any cell: a cell at x 2 spanning 3 columns ends at 4. Returns -1
	 * for an empty vector.
	 */
	private int get(Vector vector){
		int count = vector.size();
		int output = -1;
		for(int i = 0;i < count;i++){
			JetRptTableCell cell = (JetRptTableCell)vector.elementAt(i);
			int out = cell.getXIndex() + cell.getColNum() -1;
			if(output < 0 || out > output) output = out;
		}
		return output;
	}

	@Override
	public JetRptTableGroupHeader changeGCToHorizontal(JetRptNewTable table,JetRptTableGroupColumn entry){
		JetRptTableGroup orderByProperty = table.getTableGroup(entry.getBindGroupLevel());
		Vector headers = orderByProperty.getHeaders();
		int count = headers.size();
		JetRptTableGroupHeader object1 = null;
		for(int i = 0;i < count;i++){
			JetRptTableGroupHeader object = (JetRptTableGroupHeader)headers.elementAt(i);
			// Picks the first header, among those accepted by getIndentSize, whose cells hold no
			// template objects; j reaches the size only when no cell broke the scan.
			if(getIndentSize(object)){
				Vector elements = table.getTableCells(object);
				int j = 0;
				while(j < elements.size()){
				    JetRptTableCell cell = (JetRptTableCell)elements.elementAt(j);
					Vector tableObjects = getObjectTemplate(cell);
					if(tableObjects.size() > 0) break;
					j++;
				}
				if(j == elements.size()){
					object1 = object;
					break;
				}
			}
		}
		// getActionStatus reads the row positions of these headers, so object1 is handed to
		// getIExpression only afterwards.
		JetRptTableGroupHeader status = getActionStatus(table,orderByProperty,entry,headers);
		if(object1 != null) getIExpression(table,object1);
		Vector temp = new Vector();
		temp.add(status);
		getTableRow(table,temp,false);
		getOperands(table,true);
		return status;
	}

	private JetRptTableGroupHeader getActionStatus(JetRptNewTable table,JetRptTableGroup orderByProperty,JetRptTableGroupColumn entry,Vector headers){
		Vector allRows = table.getAllRows();
		int headerSize = headers.size();
		int tempIndex = -1;
		int startRow = -1;
		if(headerSize > 0){
			tempIndex = allRows.indexOf(headers.elementAt(0));
			startRow = headerSize == 1?tempIndex:allRows.indexOf(headers.elementAt(headerSize-1));
		}
		Vector type = getGroupName(table);
		int size = type.size();
		int groupStart = -1;
		int status = -1;
		if(size > 0){
			groupStart = allRows.indexOf(type.elementAt(0));
			status = size == 1?groupStart:allRows.indexOf(type.elementAt(size-1));
		}
		Vector allcells = getInspValue(entry);
		int allCellSize = allcells.size();
		Vector modern = new Vector();
		Vector instruction = new Vector();
		Hashtable componentDescs = new Hashtable();
		for(int i = 0;i < allCellSize;i++){
			JetRptTableCell temp = (JetRptTableCell)allcells.elementAt(i);
			// Cells spanning more than one column are neither moved nor removed.
			if(temp.getColNum() > 1) continue;
			if(headerSize > 0 && size > 0){
				// A cell whose rows [y, y+rowNum-1] overlap the span from the first header row to
				// the last getGroupName row is moved into the new header, unless it sits wholly in
				// the gap between them. With headers at rows 2..3 and those rows at 5..6, a cell
				// at row 4 spanning one row stays in the column.
				if(temp.getYIndex() <= status && temp.getYIndex()+temp.getRowNum()-1 >= tempIndex){
					if(temp.getYIndex() > startRow && temp.getYIndex()+temp.getRowNum()-1 < groupStart)
						modern.addAll(temp.getChildren());
					else instruction.addAll(temp.getChildren());
				}else modern.addAll(temp.getChildren());
			}else if(headerSize > 0){
				if(temp.getYIndex() <= startRow && temp.getYIndex()+temp.getRowNum()-1 >= tempIndex) instruction.addAll(temp.getChildren());
				else modern.addAll(temp.getChildren());
			}else if(size > 0){
				if(temp.getYIndex() <= status && temp.getYIndex()+temp.getRowNum()-1 >= groupStart) instruction.addAll(temp.getChildren());
				else modern.addAll(temp.getChildren());
			}else modern.addAll(temp.getChildren());
			// Properties come only from the first cell, and only if it spans one column, because
			// wider cells are skipped above.
			if(i == 0) componentDescs = getAdvOption(temp);
		}
		Vector currentTableRows = orderByProperty.getHeaders();
		int startRowIndex = 0;
		if(currentTableRows.size() > 0) startRowIndex = table.getRowIndex((JetRptTableGroupHeader)currentTableRows.elementAt(currentTableRows.size()-1));
		else startRowIndex = getGroupByFld(table,table.getTemplateInfo(),orderByProperty);
		JetRptTableRowObject currentRow = getCSSFileName(table,orderByProperty,startRowIndex,3,false,table.getDefaultRowHeight());
		Vector columns = table.getTableGroupColumns(orderByProperty);
		int colSize = columns.size();
		// With several group columns the whole column goes; with only one, the column stays, only
		// the components not moved are removed, and the column is then marked through
		// getInLineHeaders.
		if(colSize > 1) removeColumn(table,table.getColumnIndex(entry));
		else{
			int count = modern.size();
			for(int i = 0;i < count;i++){
				JetObject out = (JetObject)modern.elementAt(i);
				basicComponentLogic.remove(out);
			}
			getInLineHeaders(entry,"true",true);
		}
		Vector c = getInstName(table,table.getRowIndex(currentRow));
		JetRptTableCell para = table.getTableCell(merge(c));
		// Falls back to the first cell of the new row when merge does not resolve to a cell.
		if(para == null && c.size() > 0) para = (JetRptTableCell)c.elementAt(0);
		if(para != null){
			int count = instruction.size();
			for(int i = 0;i < count;i++){
				JetObject out = (JetObject)instruction.elementAt(i);
				Vector elements = new Vector();
				// The object returned by remove, not the original reference, is what gets added to
				// the new cell.
				out = basicComponentLogic.remove(out);
				basicComponentLogic.add(para,out);
				if(out instanceof JetRptParagraph) elements = _access$002((JetRptParagraph)out);
				else elements.add(out);
				Enumeration enumeration = elements.elements();
				while(enumeration.hasMoreElements()){
					Object object = enumeration.nextElement();
					if(object instanceof JetRptSystemField){
						JetRptSystemField jetRptSystemField = (JetRptSystemField)object;
						// A type 9 system field gets DataEvaluationSetting 1 when moved into a
						// header row; getAggFunction sets it back to 0 when moving into a column.
						if(jetRptSystemField.getFieldType() == 9){
							JetEnumeration enumNotXMLSenstive = (JetEnumeration)jetRptSystemField.nameToProperty("DataEvaluationSetting");
							enumNotXMLSenstive.set(new Integer(1));
						}
					}
				}
			}
			dataSet(instruction,false);
			getResourceNameInUpperCase(para,componentDescs);
		}
		return (JetRptTableGroupHeader)currentRow;
	}

	/**
	 * Keeps only cell properties that are not key properties, not data-relative and not one of the
	 * three listed IDs, so they can be reapplied to the target cell.
	 */
	private Hashtable getAdvOption(JetRptTableCell tableCell){
		Hashtable tableEntry = tableCell.getProperties();
		Enumeration allkeys = tableEntry.keys();
		while(allkeys.hasMoreElements()){
			String keyName = (String)allkeys.nextElement();
			if(tableCell.isTableCellKeyProp(keyName) ||
				getAggFunc(tableCell.nameToProperty(keyName)) ||
				keyName.equals(PropertyNameConstant.getNameByID(1823)) ||
				keyName.equals(PropertyNameConstant.getNameByID(912))||
				keyName.equals(PropertyNameConstant.getNameByID(639))){
				tableEntry.remove(keyName);
			}
		}
		return tableEntry;
	}

	private boolean getAggFunc(JetProperty jetProperty){
		return ObjectLogicFactory.getViewLogic().isDataRelative(jetProperty);
	}

	@Override
	public JetRptTableGroupColumn changeGHToVertical(JetRptNewTable table,JetRptTableGroupHeader header){
		Vector columns = table.getTableGroupColumns(header.getTableGroup());
		Vector headers = table.getTableHeaders();
		// Body rows run from the first row after the table headers to the last row before the
		// footers; with 10 rows, 2 headers and 1 footer that is rows 2..8.
		int cellYIndex = headers.size();
		int temp = table.getRowNum() -1;
		Vector footers = table.getTableFooters();
		temp  -= footers.size();
		Vector indexes = new Vector();
		int count = columns.size();
		for(int i = 0;i < count;i++){
			JetRptTableGroupColumn column = (JetRptTableGroupColumn)columns.elementAt(i);
			if(column.isInvisible()){
				Vector inspValue = table.getRelatedTableCells(column);
				int j = 0;
				int size = inspValue.size();
				while(j < size){
					JetRptTableCell cell = (JetRptTableCell)inspValue.elementAt(j);
					int yIndex = cell.getYIndex();
					if(yIndex >= cellYIndex && yIndex <= temp){
						Vector tableObjects = getObjectTemplate(cell);
						if(tableObjects.size() > 0) break;
					}
					j++;
				}
				if(j == size){
					indexes.add(Integer.valueOf(table.getColumnIndex(column)));
					// Only the first invisible group column with no template objects in the body
					// is collected.
					break;
				}
			}
		}
		JetRptTableGroupColumn output = getAggFunction(table,header,table.getColumnIndex((JetRptTableColumn)columns.elementAt(columns.size()-1)) + 1);
		// The new column goes after the last group column, so the saved index of this earlier
		// group column still points at it when removed.
		if(indexes.size() > 0) removeColumn(table,((Integer)indexes.get(0)).intValue());
		return output;
	}

	private JetRptTableGroupColumn getAggFunction(JetRptNewTable table,JetRptTableGroupHeader header,int no){
		// Row index and cell contents are read before the header row may be removed below.
		int tempIndex = table.getRowIndex(header);
		Vector allTableCells = _access$202(header);
		Vector modern = new Vector();
		Hashtable props = new Hashtable();
		int count = allTableCells.size();
		for(int i = 0;i < count;i++){
			JetRptTableCell cell = (JetRptTableCell)allTableCells.elementAt(i);
			modern.addAll(cell.getChildren());
			if(i == 0){
				props = cell.getProperties();
				// The first cell's properties are reused for the target cell, minus these two IDs.
				props.remove(PropertyNameConstant.getNameByID(1823));
				props.remove(PropertyNameConstant.getNameByID(912));
			}
		}
		JetRptTableGroup parent = (JetRptTableGroup)header.getParent();
		JetRptTableGroupColumn column = (JetRptTableGroupColumn)getStringForOrder(table,parent,no);
		Vector orderedHeaders = parent.getHeaders();
		int targetColumnIndex = getAllPosterityComponentByClass(table,parent,tempIndex,column);
		getTableInfo(table,table.getTableCells(column));
		// A sole header is kept and marked through getInLineHeaders; otherwise its row is deleted.
		if(orderedHeaders.size() == 1){
			getInLineHeaders(header,"true",true);
		}else{
			removeRow(table,tempIndex);
		}
		JetRptTableCell currentCell = table.getTableCell(targetColumnIndex);
		if(currentCell != null){
			int count1 = currentCell.getChildren().size();
			int size_ = modern.size();
			// Walks backwards while always inserting at count1, so the moved components keep their
			// original order and land after the cell's existing children.
			for(int i = size_-1;i >= 0; i--){
				JetObject out = (JetObject)modern.elementAt(i);
				out = basicComponentLogic.remove(out);
				basicComponentLogic.add(currentCell,out,count1);
				Vector elements = new Vector();
				if(out instanceof JetRptParagraph) elements = _access$002((JetRptParagraph)out);
				else elements.add(out);
				Enumeration enumeration = elements.elements();
				while(enumeration.hasMoreElements()){
					Object object = enumeration.nextElement();
					if(object instanceof JetRptSystemField){
						JetRptSystemField jetRptSystemField = (JetRptSystemField)object;
						if(jetRptSystemField.getFieldType() == 9){
							JetEnumeration enumNotXMLSenstive = (JetEnumeration)jetRptSystemField.nameToProperty("DataEvaluationSetting");
							enumNotXMLSenstive.set(new Integer(0));
						}
					}
				}
			}
			dataSet(modern,true);
			getResourceNameInUpperCase(currentCell,props);
		}
		return column;
	}

	private int getAllPosterityComponentByClass(JetRptNewTable table,JetRptTableGroup orderByProperty,int tempIndex,JetRptTableColumn column){
		JetRptObject lastCell = getDisplayInfo(orderByProperty);
		int startRow = tempIndex;
		int endRow = tempIndex;
		Vector orderedHeaders = orderByProperty.getHeaders();
		int temp = 0;
		// The end row depends on what follows the header: a detail row, the last row of a nested
		// group (or the last header if it has none), or the row before the first footer.
		if(lastCell instanceof JetRptTableDetail) endRow = table.getRowIndex((JetRptTableDetail)lastCell);
		else if(lastCell instanceof JetRptTableGroup){
			Vector couple = getHeight(lastCell,false);
			int row = couple.size();
			if(row > 0) endRow = table.getRowIndex((JetRptTableRowObject)couple.elementAt(row-1));
			else endRow = table.getRowIndex((JetRptTableRowObject)orderedHeaders.elementAt(orderedHeaders.size()-1));
		}else{
			Vector footers = orderByProperty.getFooters();
			temp = footers.size();
			if(temp > 0) endRow = table.getRowIndex((JetRptTableRowObject)footers.elementAt(0)) - 1;
			else endRow = table.getRowIndex((JetRptTableRowObject)orderedHeaders.elementAt(orderedHeaders.size()-1));
		}
		Vector vector = new Vector();
		Vector couple = getInstNameDirectly(column);
		int startColumn = table.getColumnIndex(column);
		int count = couple.size();
		for(int i = 0;i < count;i++){
			JetRptTableCell cell = (JetRptTableCell)couple.elementAt(i);
			JetRptTableCell current = null;
			// Cells are split at startRow and endRow so that only the part inside the group's rows
			// is kept, then split at the column so only the part starting at startColumn remains.
			if((cell.getYIndex() + cell.getRowNum()) < startRow || cell.getYIndex() > endRow) continue;
			else if(cell.getYIndex() < startRow){
				current = getFormulaInfo(table,cell,startRow,true);
				if(current == null) continue;
				if((current.getYIndex() + current.getRowNum()) > endRow) getFormulaInfo(table,current,endRow,true);
			}else if((cell.getYIndex() + cell.getRowNum() - 1) > endRow){
				getFormulaInfo(table,cell,endRow,true);
				current = cell;
			}else {
				current = cell;
			}
			if((current.getXIndex() + current.getColNum() - 1) > startColumn) getFormulaInfo(table,current,startColumn+1,false);
			if(current.getXIndex() < startColumn) current = getFormulaInfo(table,current,startColumn,false);
			if(current != null) vector.add(current);
		}
		return merge(vector);
	}

	private void getAllRows(JetRptNewTable table,int index,boolean isRow){
		if(isRow){
			Vector couples = table.getRelatedTableCells(table.getTableRowObj(index));
			int count = couples.size();
			for(int i = 0;i < count;i++){
				JetRptTableCell element = (JetRptTableCell)couples.elementAt(i);
				int yIndex = element.getYIndex();
				if(yIndex == index) continue;
				getFormulaInfo(table,element,index,isRow);
			}
		}else{
			Vector relatedTableCells = table.getRelatedTableCells(table.getTableColumn(index));
			int count = relatedTableCells.size();
			for(int i = 0;i < count;i++){
				JetRptTableCell element = (JetRptTableCell)relatedTableCells.elementAt(i);
				int xIndex = element.getXIndex();
				if(xIndex == index) continue;
				getFormulaInfo(table,element,index,isRow);
			}
		}
	}

	@Override
	public JetRptTableRowObject changeInlinePanelStatus(JetRptNewTable table,JetRptTableRowObject object){
		// A null row object is returned unchanged.
		if(object == null) return object;
		if(object.isInline()){
			Vector cells = _access$202(object);
			Vector comps = new Vector();
			Hashtable props = new Hashtable();
			int size = cells.size();
			for(int i = 0;i < size;i++){
				JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
				comps.addAll(cell.getChildren());
				if(i == 0) props = getAdvOption((JetRptTableCell)cells.elementAt(i));
			}
			// Removing the reference column moves later columns left, so panels referencing
			// columns after it shift by -1; with refs at 3 and 5, removing column 3 moves the
			// second to 4.
			removeColumn(table,object.getRefXIndex());
			getAvailableResourceEntitys(table,object.getRefXIndex()+1,table.getColumNum()-1,-1);
			object.setInline(false);
			object.setRefXIndex(-1);
			int tempIndex = 0;
			tempIndex = table.getRowIndex(object);
			Tabular tabular = table.getTabular();
			if(tabular!= null){
				getChildren(tabular,tempIndex,true);
				getJetRptFlyFormulaList(table,null);
			}
			Vector rowTableCells = _access$202(object);
			JetRptTableCell cell1 = table.getTableCell(merge(rowTableCells));
			if(cell1 != null){
				for(int i = 0;i < comps.size();i++) basicComponentLogic.add(cell1,(JetObject)comps.elementAt(i));
				dataSet(comps,false);
				getResourceNameInUpperCase(cell1,props);
			}
			_access$1302(table,getInstName(table,table.getRowIndex(object)));
		}else{
			int table_row = table.getRowIndex(object);
			// The leftmost column of the row is taken before the row is changed; exp2 inserts the
			// new reference column there.
			int leftIndex = func(_access$202(object));
			Vector collections = _access$202(object);
			Vector possible = new Vector();
			Hashtable hashtable = new Hashtable();
			int size = collections.size();
			for(int i = 0;i < size;i++){
				JetRptTableCell relatedTableCell = (JetRptTableCell)collections.elementAt(i);
				possible.addAll(relatedTableCell.getChildren());
				if(i == 0){
					hashtable = relatedTableCell.getProperties();
					hashtable.remove(PropertyNameConstant.getNameByID(1823));
					hashtable.remove(PropertyNameConstant.getNameByID(912));
				}
			}
			object.setInline(true);
			getInLineHeaders(object,"false",true);
			getId(object.suppressedIfNoRecords,"false",true);
			getId(object.exportToDHTML,"true",true);
			getIReportOf(table,table_row);
			getJetRptFlyFormulaList(table,null);
			exp2(table,object,leftIndex);
			JetRptTableCell para = null;
			Vector vector = _access$202(object);
			if(vector.size() > 0) para = (JetRptTableCell)vector.elementAt(0);
			if(para != null){
				for(int i = 0;i < possible.size();i++) basicComponentLogic.add(para,(JetObject)possible.elementAt(i));
				dataSet(possible,true);
				getResourceNameInUpperCase(para,hashtable);
			}
		}
		getOperands(table,true);
		getOperator(table,true);
		return object;
	}

	@Override
	public JetRptTableRowObject removeInlinePanel(JetRptTableRowObject tableObject){
		JetRptNewTable table = getTable(tableObject);
		// Non-inline rows are handed to getIExpression; inline ones are removed together with
		// their reference column.
		if(!tableObject.isInline()) return getIExpression(table,tableObject);///if the table object is not a inline panel.
		JetRptTableGroupHeader output = (JetRptTableGroupHeader)basicComponentLogic.remove(tableObject);
		removeColumn(table,tableObject.getRefXIndex());
		getAvailableResourceEntitys(table,tableObject.getRefXIndex()+1,table.getColumNum()-1,-1);
		return output;
	}

	// Shifts the reference column of every inline panel whose index lies in [leftIndex, rightIndex] by span.
	private void getAvailableResourceEntitys(JetRptNewTable table,int leftIndex,int rightIndex,int span){
		Vector headers = table.getInlinePanels();
		int size = headers.size();
		for(int i = 0;i < size;i++){
			JetRptTableGroupHeader object = (JetRptTableGroupHeader)headers.elementAt(i);
			int refXIndex = object.getRefXIndex();
			if(refXIndex >= leftIndex && refXIndex <= rightIndex) object.setRefXIndex(refXIndex + span);
		}
	}
}
