package jet.reportLogic.objectLogic;
import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.VisualBox;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGrid;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportset.DataSet;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.TreeIterater;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

	/**
	 *  inner Class
	 */	

	private class TableRelatedData {
		private DataSet  dataSet ; 
		private DataSet detailDataSet	 ;
		private IReport report ;
		private JetRptNewTable table;
		private boolean initialized = false;
	}	

	/**
	 * Returns the last footer-type child (group footer or table footer), or null if there are no
	 * children or no footer.
	 */
	private JetRptTableRowObject getGroupLevel(JetRptObject group) {
		Vector children = group.getChildren();
		if (children == null)
			return null;
		for (int i=children.size()-1; i>=0; i--) {
			JetRptObject obj = (JetRptObject) children.elementAt(i);
			if (obj instanceof JetRptTableGroupFooter || obj instanceof JetRptTableFooter)
				return (JetRptTableRowObject)obj;
		}
		return null;
	}

	/**
	 * Collects details depth-first in child order, descending into nested groups.
	 */
	private Vector getGroupName(JetRptObject container){
		Vector allDetails = new Vector();
		Vector children = container.getChildren();
		for(int i=0; i<children.size(); ++i){
			JetRptObject obj = (JetRptObject)children.elementAt(i);
			if ( obj instanceof JetRptTableDetail )
				allDetails.add(obj);
			else if(obj instanceof JetRptTableGroup)
				allDetails.addAll(getGroupName((JetRptObject)obj));
		}
		return allDetails;
	}

	/**
	 * Returns null before any group is created when there is nothing to move. The first detail's
	 * position is read before reparenting, and the new group is inserted at that position in its
	 * parent.
	 */
	private JetRptTableGroup getGroupNameContainer(TableRelatedData relObject, Vector moveDetails, String expr, String localFormula, boolean change){
		int firstDetaiIndex   = -1;

		if (moveDetails.size() == 0)
			return null;

		// Create new group
		JetRptTableGroup group = clear();
		group.groupBy.set(expr);
		group.blColumnName.set(localFormula);


		JetRptTableDetail first = (JetRptTableDetail)moveDetails.elementAt(0);
		JetContainable container  = first.getParent();
		firstDetaiIndex = getColNum(first);

		//Reparent
		for(int j=0; j<moveDetails.size(); ++j){
			JetRptObject p = (JetRptObject)moveDetails.elementAt(j);
			p = (JetRptObject)basicComponentLogic.remove(p);
			// An index of -1 appends, so the details keep their order inside the new group.
			basicComponentLogic.add(group, p, -1, false);
		}
		group = (JetRptTableGroup)basicComponentLogic.add(container,group,firstDetaiIndex);

		getDataSetLogic(relObject, group, true, change);

		return group;
	}

	@Override
	public JetRptNewTable removeGroup(JetRptTableGroup group) {
		JetRptNewTable table = getTable(group);
		getGroupNameLocation(table, group, true);
		return table;
	}	

	/**
	 * Dissolves a group. Header and footer rows are detached and kept; every other child moves
	 * into the parent right after the group's position. The group itself is then removed, with the
	 * kept rows reattached, and returned.
	 */
	private JetRptTableGroup getGroupNameLocation(JetRptNewTable table, JetRptTableGroup group, boolean removeColumn){

		group.setSpecialFunction(null);
		JetContainable container   = group.getParent();

		// Pass1 : Calc the level of the group
		int index = container.getChildren().indexOf(group);

		Vector children = group.getChildren();
		int j=0;

		int groupLevel = group.getGroupLevel();


		// Get group columns
		Vector groups = table.getTableGroupColumns(group);

		getDetailColumnIndex(table, groupLevel+1, -1, -1);

		if (removeColumn && groups.size() > 0) {
			// Columns are removed from the last to the first.
			for (int i=groups.size()-1; i>=0; i--)
				removeColumn(table, table.getColumnIndex((JetRptTableGroupColumn)groups.elementAt(i)));
		}

		// Get type
		int cnt = 0;
		Vector groupTypes = new Vector();
		// Iterates backwards because each pass removes a child from this vector.
		for(j=children.size()-1; j>=0; --j){
			JetRptObject obj = (JetRptObject)children.elementAt(j);
			if(obj instanceof JetRptTableGroupHeader || obj instanceof JetRptTableGroupFooter) {
				groupTypes.add(getIExpression(table, (JetRptTableRowObject) obj));
			} else {
				basicComponentLogic.add(container, basicComponentLogic.remove(obj), index+cnt+1, false);	
				++cnt;
			}
		}	

		JetRptTableGroup removedGroup = (JetRptTableGroup)basicComponentLogic.remove(group);

		// Reparent
		for(j=0; j<groupTypes.size(); ++j){
			basicComponentLogic.add(removedGroup, (JetObject)groupTypes.elementAt(j), -1, false);
		}
		return removedGroup;
	}


	/**
	 * Type codes are 0 header, 1 footer, 2 detail, 3 group header and 4 group footer; any other
	 * value gives null.
	 */
	private JetRptTableRowObject getGroupNameRowLocation(int type,String panelName){
		Object obj = null;
		switch(type){
		case 0: obj = (Object)new JetRptTableHeader(); break;
		case 1: obj = (Object)new JetRptTableFooter(); break;
		case 2: obj = (Object)new JetRptTableDetail(); break;
		case 3: obj = (Object)new JetRptTableGroupHeader(); break;
		case 4: obj = (Object)new JetRptTableGroupFooter(); break;
		default: return null;
		}

		((JetRptTableRowObject)obj).setEditable();
		((JetRptTableRowObject)obj).label.set(panelName);

		return (JetRptTableRowObject)obj;
	}


	private JetRptTableRowObject getGroupPanelBelongsto(JetRptNewTable table, JetRptObject panel, JetRptTableRowObject obj){
		if(panel.equals(table)){
			JetRptTableGrid grid = table.getTableGrid();
			basicComponentLogic.add(table,obj,getColNum(grid));
			getHeaderInfos(table,obj);
		}else if(panel instanceof JetRptTableGroup){
			basicComponentLogic.add((JetContainable)panel,obj);
			if(getGroupType(panel) == null){
				getHeaderInfos(table,obj);
			}else{
				getColIndex(table,obj,true);
			}
		}
		return obj;
	}	

	private JetRptTableRowObject getGroupType(JetRptObject object){
		JetRptObject obj = getHeaderInfo(object);
		if(obj == null)
			return null;

		Vector detail = getHeaders(obj);
		if(detail.size() == 0)
			return getGroupType(obj);

		else return (JetRptTableRowObject)detail.elementAt(0);
	}

	/**
	 * Returns the next sibling, or null when the object is last or the next sibling is the grid.
	 */
	private JetRptObject getHeaderInfo(JetRptObject object){
		JetRptObject container = (JetRptObject)object.getParent();
		Vector row = container.getChildren();

		int i = row.indexOf(object);
		if(i+1 >= row.size())
			return null;
		JetRptObject obj = (JetRptObject)row.elementAt(i+1);
		if(obj instanceof JetRptTableGrid)
			return null;
		return obj;
	}


	private JetRptObject getHeaderInfos(JetRptNewTable table, JetRptTableRowObject panel){

		int row    = table.getRowNum();
		int col    = table.getColumNum();
		Tabular obj = table.getTabular();
		// A tabular is created only when the table has at least one row and one column; an
		// existing one is refreshed instead.
		if (obj == null && row > 0 && col > 0)
			table.createTabular(row, col);
		else if (obj != null) 
			getChildren(obj, -1, false);

		getJetRptFlyFormulaList(table,null);

		return table;
	}

	private Vector getHeaders(JetRptObject object){
		return getHeight(object,true);
	}


	/**
	 * Collects row objects in tree order. Cells and grids are not descended into. Inline group
	 * headers with a reference X index other than -1 are left out. With onlyLast false, containers
	 * below the root are listed but not entered.
	 */
	private Vector getHeight(JetRptObject object, boolean onlyLast){
		Vector result = new Vector();
		if (object == null)
			return result;
		TreeIterater iter = new TreeIterater(object, false);
		while (true){
			Object obj = iter.next();
			if (obj == null) break;
			if (obj instanceof JetRptTableCell ||   obj instanceof JetRptTableGrid) iter.skipBranch();
			if (obj instanceof JetRptTableGroupHeader && ((JetRptTableGroupHeader) obj).isInline() && ((JetRptTableGroupHeader) obj).getRefXIndex() != -1)  continue; 
			if (obj instanceof JetRptTableRowObject) 	result.add(obj);
			if (!onlyLast && !obj.equals(object) && obj instanceof JetContainable) iter.skipBranch();
		}
		return result;
	}

	@Override
	public JetRptNewTable removeRow(JetRptNewTable table, int rowIndex) {
		// A table always keeps at least one row; removing its only row leaves it unchanged.
		if (table.getRowNum() == 1){
			return table;
		}
		JetRptTableRowObject obj = (JetRptTableRowObject)getHeaders(table).elementAt(rowIndex);
		obj = getIExpression(table,obj);
		getOperands(table, true);

		return table;
	} 	   


	/**
	 * Cells are gathered and the grid row deleted while the row is still in the table, because
	 * both depend on its row index. The gathered cells are then passed by id, so the refresh can
	 * re-home cells that still exist in the tabular.
	 */
	private JetRptTableRowObject getIExpression(JetRptNewTable table, JetRptTableRowObject rowObj){
		if (rowObj.isInline()) return removeInlinePanel(rowObj);
		Vector cells = getRowObjectCells(rowObj);
		JetRptTableRowObject result = null;
		getIReportOf(table, table.getRowIndex(rowObj));
		result = (JetRptTableRowObject)basicComponentLogic.remove(rowObj);
		IntKeyHashtable idTable = new IntKeyHashtable();
		for(int i=0; i<cells.size(); ++i){
			JetRptTableCell c = (JetRptTableCell)cells.elementAt(i);
			idTable.put(c.getId(), c);
		}
		getJetRptFlyMeasureList(table, null, idTable);
		return result;
	}

	private void getIReportOf(JetRptNewTable table, int rowIndex ){
		if (table.getTabular() != null){
			table.getTabular().deleteGridRow(rowIndex);
		}
	}	

	@Override
	public JetRptNewTable setRowHeight(JetRptNewTable table, int rowIndex, int y) {
		return setRowHeight(table, rowIndex, y, false);
	}


	@Override
	public JetRptNewTable setRowHeight(JetRptNewTable table, int rowIndex, int y, boolean caubht) {

		JetRptTableRowObject object = (JetRptTableRowObject)getHeaders(table).elementAt(rowIndex);

		// elementAt throws for an index out of range, so this check only covers a null entry.
		if (object == null) {
			JRLog.trace(3,3215013,new Object[] {"Set row height: "," table=" + table.getInstName()," rowIndex="+rowIndex," height="+y});
			return table;
		}

		getId(object.height, String.valueOf(y), true);
		Vector cells = getInvisible(object);
		for (int i=0; cells != null && i<cells.size(); i++)
			getMinY(table, (JetRptTableCell)cells.elementAt(i), caubht);

		getOperands(table, true);

		return table;
	}	

	/**
	 * A null property is ignored. The old value is captured for undo only when the property is not
	 * a JetReference, so references are recorded with a null old value. The change-by markers are
	 * cleared after every set.
	 */
	private void getId(JetProperty param, String chg, boolean doUndo) {
		String old = null;
		if (param == null)	return;
		if (!(param instanceof JetReference))
			old = param.toUnitString();
		param.setUnitValue(chg);
		param.setChangeByBL(null);
		param.setChangeByFmtt(null);
		param.setChangeByObject(null);
		if (doUndo) 
			ObjectLogicFactory.getViewLogic().setProperty((JetRptObject) param.getParent(), param, old);
	}

	private void getInLineHeaders(VisualBox param, String delta, boolean doUndo) {
		getId(param.getInvisible(), delta, doUndo);
		getId(param.getSuppressed(), delta, doUndo);

	}	

	/**
	 * True when the box is either invisible or suppressed.
	 */
	private boolean getIndentSize(VisualBox param) {
		return param.getInvisible().booleanValue() || param.getSuppressed().booleanValue();
	}


	private JetRptNewTable getIndentX(JetRptNewTable table, int rowIndex, int val){

		JetRptTableRowObject object = (JetRptTableRowObject)getHeaders(table).elementAt(rowIndex);

		if (object == null) {
			JRLog.trace(3,3215013,new Object[] {"Set row height: "," table=" + table.getInstName()," rowIndex="+rowIndex," height="+val});
			return table;
		}

		return getInlinePanels(table,object, val);

	}

	private JetRptNewTable getIndexInChildren(JetRptNewTable table, JetRptTableRowObject object, int val){

		getId(object.height, String.valueOf(val), true);
		Vector cells = getRowObjectCells(object);
		for (int i=0; cells != null && i<cells.size(); i++)
			getMinY(table, (JetRptTableCell)cells.elementAt(i), false);

		getOperands(table, true);


		return table;
	}


	private JetRptNewTable getInlinePanels(JetRptNewTable table, JetRptTableRowObject row, int val){

		getId(row.height, String.valueOf(val), true);
		Vector cells = getRowObjectCells(row);
		for (int i=0; cells != null && i<cells.size(); i++)
			getMinY(table, (JetRptTableCell)cells.elementAt(i), true);
		return table;

	}

	@Override
	public JetRptNewTable getTable(JetRptObject comp){

		if (comp == null) return null;

		if (comp instanceof JetRptNewTable) return (JetRptNewTable)comp;

		JetObject parent = (JetObject)comp.getParent();
		while (parent != null) {
			if (parent instanceof JetRptNewTable) {
				return (JetRptNewTable)parent;
			}
			parent = (JetObject) parent.getParent();
		}
		return null;
	}

	@Override
	public JetRptNewTable removeColumn(JetRptNewTable table, int index) {

		if (table.getColumNum() == 1) {
			JetRptTableColumn deleteCol = getBindDataContainer(table, -1, false, table.getDefaultColumnWidth(), 3, null, false, false);
			Vector expressionPairs = getInspValue(deleteCol);
			getTableInfo(table,expressionPairs);
		}
		JetRptTableColumn column = table.getTableColumn(index);
		if (column == null)	return table;
		// The grid column is deleted using the column's index before the column object is removed.
		if (table.getTabular() != null)
			table.getTabular().deleteGridColumn(table.getColumnIndex(column));
		basicComponentLogic.remove(column);
		getJetRptFlyFormulaList(table,null);
		getOperator(table, true);
		return table;
	}	

	private Vector getInspValue(JetRptTableColumn column){
		Vector result = new Vector();
		JetRptNewTable table = getTable(column);
		int index = table.getColumnIndex(column);

		Vector cells = table.getTableCells().elements();
		for(int i=0; i<cells.size(); ++i){
			JetRptTableCell c = (JetRptTableCell)cells.elementAt(i);
			// Only cells that start at this column are collected; cells spanning into it from the
			// left are not.
			if( index == c.getXIndex())
				result.add(c);
		}
		return result;

	}

	private Vector getInstName(JetRptNewTable table,int rowIndex){
		Vector result = new Vector();

		Vector cells = table.getTableCells().elements();
		for(int i=0;i<cells.size();++i){
			JetRptTableCell c = (JetRptTableCell)cells.elementAt(i);

			if(rowIndex == c.getYIndex())
				result.add(c);  	    
		}
		return result;
	}

	private Vector getInstNameDirectly(JetRptTableColumn column){
		Vector result = new Vector();

		JetRptNewTable table = getTable(column);
		int index = table.getColumnIndex(column);

		Vector cells = table.getTableCells().elements();
		for(int i=0;i<cells.size();++i){
			JetRptTableCell c = (JetRptTableCell)cells.elementAt(i);
			int minX = c.getXIndex();
			int colNum = c.getColNum();
			// Collects every cell covering the column: minX <= index < minX+colNum. For example, a
			// cell at 2 spanning 3 covers columns 2, 3 and 4.
			if(index >= minX && index < minX+colNum)
				result.add(c);
		}
		return result; 	 
	}


	private Vector getInvisible(JetRptTableRowObject row){
		JetRptNewTable table = getTable(row);
		// Inline rows have no grid row, so they have no cells.
		if (row.isInline()) return  new Vector();

		Vector result = new Vector();
		int rowIndex = table.getRowIndex(row);

		Vector cells = table.getTableCells().elements();

		for(int i=0; i<cells.size(); ++i){
			JetRptTableCell c = (JetRptTableCell)cells.elementAt(i);
			int y = c.getYIndex();
			int rowNum = c.getRowNum();
			// Same coverage rule as for columns, applied to rows.
			if(rowIndex >= y && rowIndex < y+rowNum)
				result.add(c);
		}
		return result;
	}


	private void getJetRptFlyFormulaList(JetRptNewTable table,IntKeyHashtable idTable){
		getJetRptFlyMeasureList(table, idTable, null);
	}

	/**
	 * Brings the cell objects into line with the tabular's row groups. A cell whose id is already
	 * in the table is reused. A detached cell found in cellTable is put back under the row at its
	 * minY. Otherwise a new cell is created. Any cell whose id no row group lists is removed at
	 * the end.
	 */
	private void getJetRptFlyMeasureList(JetRptNewTable table,IntKeyHashtable idTable, IntKeyHashtable cellTable){

		if (table.getTabular() == null) 
			return;
		Tabular tabular = table.getTabular();
		ArrayList data = tabular.getRowGroup();
		int i,j;
		int id,minX,minY,colNum,rowNum;
		IntVector allCellId = new IntVector();

		for(i=0; i<data.size(); ++i){
			IntVector cellIdOfAll = (IntVector)data.get(i);
			// Offsets restart for each row group: calc counts how many cells have been placed so
			// far under each row object in this group.
			Hashtable calc = new Hashtable();
			for(j=0; j<cellIdOfAll.size(); ++j){
				id = cellIdOfAll.elementAt(j);
				allCellId.addElement(id);
				minX = tabular.getMinX(id);
				minY = tabular.getMinY(id);
				colNum = tabular.getGridWidth(id);
				rowNum = tabular.getGridHeight(id);
				JetRptTableCell p = table.getTableCell(id);

				boolean createCell = false;
				if (p == null && cellTable != null) {
					p = (JetRptTableCell)cellTable.get(id);
					createCell = true;
				}

				if(p == null){
					// Create a jetRptTableCell for id
					JetRptTableRowObject rowObj = table.getTableRowObj(minY);
					Object value = null;
					int off = 0;
					value = calc.get(rowObj);
					if(value != null)
						off = ((Integer)value).intValue();
					JetRptTableCell newCell = new JetRptTableCell(minX,minY,colNum,rowNum);

					newCell.setEditable();
					newCell.setId(id);
					basicComponentLogic.add((JetContainable)rowObj,newCell,off);
					// Bumping the offset puts the next cell of the same row right after this one,
					// so cells keep the order the row group lists them in.
					calc.put(rowObj,new Integer(++off));
					getBreakFieldName(newCell);
					p = newCell;
				}else{
					Object cellParent  = null;
					if (createCell)
						cellParent = table.getTableRowObj(minY);
					else
						cellParent = (JetRptObject)p.getParent();
					Object value = null;
					int off = 0;

					value = calc.get(cellParent);
					if(value != null)	off = ((Integer)value).intValue();

					// Removing and re-adding the cell, even under the same parent, reorders it to
					// the running offset.
					basicComponentLogic.add((JetContainable)cellParent,basicComponentLogic.remove(p),off);
					calc.put(cellParent,new Integer(++off));
					p.setXIndex(minX);
					p.setYIndex(minY);
					p.setRowNum(rowNum);
					p.setColNum(colNum);
					// idTable maps a cell id to a Vector of objects to move into that cell.
					// Objects already inside it are left where they are.
					if (idTable != null) {
						Vector objects = (Vector)idTable.get(id);
						if (objects != null) {
							Vector children = p.getChildren();
							for(int idx=0; idx<objects.size(); ++idx){
								JetRptObject obj = (JetRptObject) objects.elementAt(idx);
								if (!children.contains(obj)) {	
									basicComponentLogic.add(p,basicComponentLogic.remove(obj), -1, false);
									if (obj instanceof JRObjectTemplate) {
										// A moved template may not be wider than the cell's height
										// in a horizontal table, or the cell's width otherwise.
										// The larger width is cut down to that limit.
										if (table.horizontal.get() && ((JRObjectTemplate) obj).width.getUnit() > p.height.getUnit())
											getId(((JRObjectTemplate) obj).width, String.valueOf(p.height.getUnit()), true);
										else if (!table.horizontal.get() && ((JRObjectTemplate) obj).width.getUnit() > p.width.getUnit())
											getId(((JRObjectTemplate) obj).width, String.valueOf(p.width.getUnit()), true);
									}
								}
							}
						}
					}
				}
				getLeftBorder(table, p, false);
				getMinY(table, p, false);
			}

		}
		//Remove cellId not in allCellId
		Vector cells = table.getTableCells().elements();

		// Walks from the end so that, if removing a cell shortens this vector, the indices still
		// to be visited stay valid.
		for(i=cells.size()-1; i> -1; --i){
			JetRptTableCell current = (JetRptTableCell)cells.elementAt(i);
			if(!allCellId.contains(current.getId()))
				basicComponentLogic.remove(current);
		}
	}

	/**
	 * The cell width becomes the sum of the columns it spans. For example, a cell at x=1 spanning
	 * 2 columns of widths 40 and 60 gets 100.
	 */
	private void getLeftBorder(JetRptNewTable table, JetRptTableCell cell, boolean resize) {
		int x = cell.getXIndex();
		int width = cell.getColNum();
		int realWidth = 0;
		float ratio = 1.0f;
		for (int i=0;i<width; i++)
			realWidth += table.getColumWidth(i+x).getUnit();
		int oldWidth = cell.width.getUnit();
		getId(cell.width, String.valueOf(realWidth), true);
		if (resize) {
			// An old width of 0 keeps ratio at 1.0, which avoids a division by zero.
			if (oldWidth != 0) // Keep same ratio
				ratio = ((float)getMore(realWidth,cell))/getMore(oldWidth,cell);
			// Horizontal tables scale the fields' y and height; other tables scale their x and
			// width.
			if (table.horizontal.get()) 
				getMarks(cell, ratio);
			else
				getLocationX(cell, ratio);
		}
	}


	private void getLocationX(JetRptTableCell cell, float ratio) {
		Vector children = cell.getChildren();
		for (int i=0;i<children.size(); i++) {
			JetRptObject obj = (JetRptObject) children.elementAt(i);
			if (obj instanceof JetRptParagraph) {
				Vector flds = getParagraphFields((JetRptParagraph)obj);
				for (int j=0; j<flds.size(); j++) 
					if (flds.elementAt(j) instanceof JetRptField)
						getLocationY(cell, (JetRptField) flds.elementAt(j), ratio);
			} else if (obj instanceof JetRptField) 
				getLocationY(cell, (JetRptField) obj, ratio);
		}

	}
	/**
	 * Scales x and width by ratio and truncates toward zero. For example, x=20 with ratio 1.5
	 * gives 30. A width of 0 or less takes the whole cell width instead of being scaled.
	 */
	private void getLocationY(JetRptTableCell cell, JRObjectTemplate obj, float ratio) {
		getId(obj.x, String.valueOf((int)(obj.x.getUnit()*ratio)), true);
		if (obj.width.getUnit() <= 0)
			getId(obj.width, String.valueOf(cell.width.getUnit()), true);
		else 
			getId(obj.width, String.valueOf((int)(obj.width.getUnit()*ratio)), true);
	}	 	

	private void getMarks(JetRptTableCell cell, float ratio) {
		Vector children = cell.getChildren();
		for (int i=0;i<children.size(); i++) {
			JetRptObject obj = (JetRptObject) children.elementAt(i);
			if (obj instanceof JetRptParagraph) {
				Vector flds = getParagraphFields((JetRptParagraph)obj);
				for (int j=0; j<flds.size(); j++)
					if (flds.elementAt(j) instanceof JetRptField)
						getMinX(cell, (JetRptField) flds.elementAt(j), ratio);
			} else if (obj instanceof JetRptField)
				getMinX(cell, (JetRptField) obj, ratio);
		}
	}
	/**
	 * Same as the x/width scaling, on y and height; a height of 0 or less takes the cell height.
	 */
	private void getMinX(JetRptTableCell cell, JRObjectTemplate obj, float ratio) {
		getId(obj.y, String.valueOf((int)(obj.y.getUnit()*ratio)), true);
		if (obj.height.getUnit() <= 0)
			getId(obj.height, String.valueOf(cell.height.getUnit()), true);
		else 
			getId(obj.height, String.valueOf((int)(obj.height.getUnit()*ratio)), true);
	}

}
