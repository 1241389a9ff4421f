package jet.reportLogic.objectLogic;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.report.JetRptObject;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.TableTemplateInfo;
import jet.reportLogic.objectLogic.tabularLogic.GridCell;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportLogic.objectLogic.tabularLogic.TabularCell;
import jet.reportset.DataSet;
import jet.util.IntVector;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

	private class TableRelatedData
	{
		private DataSet dataSet;
		private DataSet detailDataSet;
		private IReport report;
		private JetRptNewTable table;
		private boolean initialized = false;
	}
	
	/**
	 * Splits multi-span cells at the edges of the block objs and of the neighbour num indexes
	 * away, so the block can move num steps (toward lower indexes when direction is true). A num
	 * of zero or less means there is no move and nothing is split.
	 */
	private void getFooterInfo(JetRptNewTable table, IntVector objs, int num, boolean direction, boolean isRow)
	{
		if(num <=0)
			return;

		IntVector allObjs = new IntVector();
		// Only the first and last indexes are edges, and a one-element block is looked at once.
		allObjs.addElement(objs.elementAt(0));
		if(!allObjs.contains(objs.elementAt(objs.size()-1)))
			allObjs.addElement(objs.elementAt(objs.size()-1));
		for(int i = 0; i < allObjs.size(); i ++)
 		{
 			 Vector v;
 			 int index = allObjs.elementAt(i);
 			 if(isRow)
 			 	v = table.getRelatedTableCells(table.getTableRowObj(index));
 			 else
 			 	v = table.getRelatedTableCells(table.getTableColumn(index));
 			 for(int j = 0; j < v.size(); j ++)
 			 {
 			 	JetRptTableCell relatedCell = (JetRptTableCell)v.elementAt(j);  //关联cell
 			 	getFooterInfos(table, relatedCell, objs, num, direction, isRow);
 			 }
 		}
 		
  		int tempIndex;
 		if(direction)
 		{
 			// For example, a block starting at 5 with num 2 looks at row 3. When the target clamps
 			// to 0 or to the last index, there is no neighbour to split.
 			tempIndex = objs.elementAt(0) - num;
 			if(tempIndex < 0)
 				tempIndex = 0;
 			if(tempIndex == 0)
 				return;
 		}
 		else
 		{
 			tempIndex = objs.elementAt(objs.size() - 1) + num;
 			int tempNum = isRow ? table.getRowNum() - 1 : table.getColumNum() - 1;
 			if(tempIndex > tempNum)
 				tempIndex = tempNum;
 			if(tempIndex == tempNum)
 				return;		
 		}
 		Vector v;
 		if(isRow)
  			v = table.getRelatedTableCells(table.getTableRowObj(tempIndex));
  		else
  			v = table.getRelatedTableCells(table.getTableColumn(tempIndex));
  		
 		for(int j = 0; j < v.size(); j ++)
 		{
 			JetRptTableCell relatedCell = (JetRptTableCell)v.elementAt(j);  //关联cell
 			getFooters(table, relatedCell, objs, num, direction, isRow);
 		}
	}
	
	/**
	 * Uses the same tests as getFooters, but it always splits at the block's own edges: at start1
	 * and one past its last index.
	 */
	private void getFooterInfos(JetRptNewTable table, JetRptTableCell currentCell, IntVector objs, int num, boolean direction, boolean isRow)
	{
		if(isRow)
		{
    		if(currentCell.getRowNum() <= 1)
    			return ;
		}
		else
		{
    		if(currentCell.getColNum() <= 1)
    			return ;		
		}
		int start = isRow ? currentCell.getYIndex() : currentCell.getXIndex();
		int end = isRow ? start + currentCell.getRowNum() - 1 : start + currentCell.getColNum() - 1;
		
		IntVector objs1 = new IntVector();
		IntVector objs2 = new IntVector();
		// objs2 is objs shifted by num, negated when direction is true, which is where the block
		// will sit after the move.
		if(direction)
 			num = -num;
 		for(int i = start; i <= end; i ++)
 		{
 			objs1.addElement(i);  //单元格跨越区
 		}
 		for(int i = 0; i < objs.size(); i ++)
 		{
 			objs2.addElement(objs.elementAt(i) + num);
 		}

 		if(getFlags(objs, objs1))
 			return ;

 		int start1 = objs.elementAt(0);
 		int length = objs.elementAt(objs.size() - 1);
 		if(getFlags(objs1, objs))
 		{			
 			if(getFlags(objs1, objs2))
 				return ;
 			getFormulaInfo(table, getFormulaInfo(table, currentCell, start1, isRow), length + 1, isRow);
 		}
 		else
 		{
 			if(start < start1)
 			{
 				getFormulaInfo(table, currentCell, length + 1, isRow);
 			}
 			else
 			{
 				getFormulaInfo(table, currentCell, start1, isRow);
 			}
 		}
	}
	
	private void getFooters(JetRptNewTable table, JetRptTableCell currentCell, IntVector objs, int num, boolean direction, boolean isRow)
	{
		if(isRow)
		{
    		if(currentCell.getRowNum() <= 1)
    			return ;
		}
		else
		{
    		if(currentCell.getColNum() <= 1)
    			return ;		
		}
		int start = isRow ? currentCell.getYIndex() : currentCell.getXIndex();
		int end = isRow ? start + currentCell.getRowNum() - 1 : start + currentCell.getColNum() - 1;		
		IntVector objs1 = new IntVector();
		IntVector objs2 = new IntVector();
 		if(direction)
 			num = -num;
 		for(int i = start; i <= end; i ++)
 		{
 			objs1.addElement(i);  //单元格跨越区
 		}
 		for(int i = 0; i < objs.size(); i ++)
 		{
 			objs2.addElement(objs.elementAt(i) + num);
 		}
		
 		if(getFlags(objs, objs1))
 			return ;		//新区域包含单元格区域

		int start1 = objs.elementAt(0); //new area begin
		int length = objs.elementAt(objs.size() - 1);   //new area end
		int tempIndex;
		if(direction)
			tempIndex = start1 + num;
		else
			tempIndex = length + num;

		if(getFlags(objs1, objs))
		{
			if(getFlags(objs1, objs2))
				return ;
			JetRptTableCell tempCell = getFormulaInfo(table, currentCell, start1, isRow);
			getFormulaInfo(table, tempCell, length + 1, isRow);
		}
		else
		{
			if(direction)
 			{
				getFormulaInfo(table, currentCell, tempIndex, isRow);
			}
			else
			{
				getFormulaInfo(table, currentCell, tempIndex + 1, isRow);
			}
		}
	}

	/**
	 * Splits a cell that spans more than one row (isRow) or column at index num, which must lie
	 * strictly inside it, since end is exclusive. For a cell at row 3 with rowNum 4 and num 5, the
	 * cell keeps rows 3-4 and a new cell takes rows 5-6. Returns the new cell, the unchanged cell
	 * when num is outside its span, or null for a single-span cell.
	 */
	private JetRptTableCell getFormulaInfo(JetRptNewTable table, JetRptTableCell currentCell, int num, boolean isRow)
	{
		if(isRow)
		{
    		if(currentCell.getRowNum() <= 1)
    			return null;
		}
		else
		{
    		if(currentCell.getColNum() <= 1)
    			return null;		
		}

		int start = isRow ? currentCell.getYIndex() : currentCell.getXIndex();
		int end = isRow ? start + currentCell.getRowNum() : start + currentCell.getColNum();
		if(num > start && num < end)
		{
			Tabular tabular = table.getTabular();
			int id = currentCell.getId();
			int[] ids = new int[1];
			if(isRow)
				ids = tabular.split(id, 2, 1);
			else
				ids = tabular.split(id, 1, 2);

 			// A row split puts the new cell in the row object at num; a column split keeps it in
 			// the original cell's parent row, just after it.
 			JetContainable row = isRow ? table.getTableRowObj(num) : (JetRptTableRowObject)currentCell.getParent();
 			Vector cells = getRowCells((JetRptTableRowObject)row);
 			// If currentCell is not among these cells, indexOf gives -1 and the new cell is
 			// inserted at position 0.
 			int ttt = cells.indexOf(currentCell);

			// Shrinking happens only after start, end and the insert position are read, so tempNum
			// = end - num still measures the part that moves to the new cell.
			if(isRow)
				currentCell.setRowNum(num - start);
			else
				currentCell.setColNum(num - start);

 			JetRptTableCell tempCell;
 			int tempNum = end - num;
 			if(isRow)
 				tempCell = new JetRptTableCell(currentCell.getXIndex(), num, currentCell.getColNum(), tempNum);
 			else
 				tempCell = new JetRptTableCell(num, currentCell.getYIndex(), tempNum, currentCell.getRowNum());

 			tempCell.setEditable(); 
 			tempCell.setId(ids[0]);
 			basicComponentLogic.add(row, tempCell, ttt + 1);

			// Both halves rebuild their grid cells, borders and positions, since each now covers a
			// different span.
			getFormulaType(table, currentCell);
			getFormulaType(table, tempCell);
			getLeftBorder(table, currentCell, false);
			getMinY(table, currentCell, false);
			getLeftBorder(table, tempCell, false);
			getMinY(table, tempCell, false);
			getBreakFieldName(tempCell);
			ObjectLogicFactory.getViewLogic().applyStyle(tempCell, table.styleList.get(), true);
			return tempCell;
		}
		return currentCell;
	}

	/**
	 * Replaces the grid cells of the tabular cell with those the table now reports for the cell's
	 * span. The old ones are taken as an array first, so removing them does not disturb the loop.
	 */
	private void getFormulaType(JetRptNewTable table, JetRptTableCell currentCell)
	{
		int id = currentCell.getId();
		TabularCell tc = table.getTabular().getTabularCell(id);
		GridCell[] gc = tc.getGridCellArray();

		for(int i = 0; i < gc.length; i ++)
		{
			tc.removeGridCell(gc[i]);
		}		
		
		Vector v =	table.getGridCells(currentCell);
		for(int i = 0; i < v.size(); i ++)
		{
			tc.addGridCell((GridCell)v.elementAt(i));
		}			
		
	}

	/**
	 * Clips the cells of row to rows start1..end and sets their column to width. Cells that do not
	 * overlap the range are removed, and when end < start1 every cell is removed.
	 */
	private void getFuncSqlType(JetRptNewTable table, JetRptTableRowObject row, int width, int start1, int end)
 	{
 	 	Vector cells = getRowCells(row);
 	 	if(end < start1)
 		{
 			for(int i = 0; i < cells.size(); i ++)
 	 		{
 	 			basicComponentLogic.remove((JetObject)cells.elementAt(i));
 			}
 		}
 		else
 		{
 		 	for(int i = 0; i < cells.size(); i ++)
 	 		{
				JetRptTableCell tempCell = (JetRptTableCell)cells.elementAt(i);
				 tempCell.setXIndex(width);
				 int temp = tempCell.getYIndex();
				 if(tempCell.getYIndex() + tempCell.getRowNum() - 1 >= start1 && temp <= end)
				 {
					 getLeftBorder(table, tempCell, false);
					 getMinY(table, tempCell, false);
				 }
				 else
				 {
					 basicComponentLogic.remove(tempCell);					 
				 }
			}
			// The cell returned by error keeps its last row but starts at start1; for example,
			// rows 2-5 with start1 3 become rows 3-5 (rowNum 3). A zero span removes it.
			JetRptTableCell error = error(getRowCells(row));
			int temp = error.getYIndex() + error.getRowNum() - 1;
			error.setYIndex(start1);
			error.setRowNum(temp - error.getYIndex() + 1);
 			if(error.getRowNum() == 0)
				basicComponentLogic.remove(error);
 			else
 			{
 				getLeftBorder(table, error, false);
 				getMinY(table, error, false);
 			}
 			JetRptTableCell exp = exp1(getRowCells(row));
 			// The cell from exp1 is cut so it ends at end, and a zero span removes it.
 			exp.setRowNum(end - exp.getYIndex() + 1);
 			if(exp.getRowNum() == 0)
				basicComponentLogic.remove(exp);
 			else
 			{
 				getLeftBorder(table, exp, false);
 				getMinY(table, exp, false);
 			}
 		}
 	}
	/**
	 * This is the column counterpart of getFuncSqlType: it clips cells to columns start1..end and
	 * puts them at row length.
	 */
	private void getFunction(JetRptNewTable table, JetRptTableRowObject row, int length, int start1, int end)
	{
		Vector cells = getRowCells(row);
		if(end < start1)
 		{
 			for(int i = 0; i < cells.size(); i ++)
 	 		{
				basicComponentLogic.remove((JetObject)cells.elementAt(i));
 			}
 		}
 		else
		{
			for(int i = 0; i < cells.size(); i ++)
			{
				JetRptTableCell tempCell = (JetRptTableCell)cells.elementAt(i);
				tempCell.setYIndex(length);
				int temp = tempCell.getXIndex();
				if(tempCell.getXIndex() + tempCell.getColNum() - 1 >= start1 && temp <= end)
				{
					getLeftBorder(table, tempCell, false);
					getMinY(table, tempCell, false);
				}
				else
				{
					basicComponentLogic.remove(tempCell);
				}
			}
			JetRptTableCell error = error(getRowCells(row));
			int temp = error.getXIndex() + error.getColNum() - 1;
			error.setXIndex(start1);
			error.setColNum(temp - error.getXIndex() + 1);
 			if(error.getColNum() == 0)
				basicComponentLogic.remove(error);
 			else
 			{
 				getLeftBorder(table, error, false);
 				getMinY(table, error, false);
 			}
 			JetRptTableCell exp = exp1(getRowCells(row));
 			exp.setColNum(end - exp.getXIndex() + 1);
 			if(exp.getColNum() == 0)
				basicComponentLogic.remove(exp);
 			else
 			{
 				getLeftBorder(table, exp, false);
 				getMinY(table, exp, false);
 			}
		}
	}
	
	/**
	 * Headers are inserted at 0 and footers at the end while walking backward, so both keep their
	 * original order. jj grows with each header because that insert pushes the end back by one.
	 */
	private void getGridCellArray(JetRptNewTable table, JetContainable o2, Vector v)
	{
		if(o2 == null)
			return;
		Vector cells = o2.getChildren();
		Vector v1[] = getGridCells(v);
		// getGridHeight reads the current row indexes of the headers and footers, so it has to run
		// before they are moved into o2.
		getGridHeight(table, o2, v1[0], v1[1]);
		int ii = 0;				
		int jj = cells.size();
		for(int i = v.size() - 1; i >= 0; i --)
		{
			JetRptObject temp = (JetRptObject)v.elementAt(i);
			if(temp instanceof JetRptTableGroupHeader)
			{
				getGroupFieldInfo((JetRptTableRowObject)temp, o2, ii, true);
				jj ++;
			}
			else if(temp instanceof JetRptTableGroupFooter)
			{
				getGroupFieldInfo((JetRptTableRowObject)temp, o2, jj, true);
			}
			else if(temp instanceof JetRptTableDetail || temp instanceof JetRptTableGroup)
			{
			}
			else
			{
				JetObject tempGroupField = basicComponentLogic.remove(temp);
				basicComponentLogic.add(o2, tempGroupField);
			}
		}
		getJetRptFlyFormulaList(table, null);	
	}
	
	/**
	 * rowObj and v are parallel lists, and empty or mismatched input does nothing.
	 */
	private void getGridCellNum(JetRptNewTable table, Vector rowObj, Vector v)
	{
		if(rowObj.size() == 0 || rowObj.size() != v.size())
			return;
		Vector temp1 = new Vector();
		Vector temp2 = new Vector();
		for(int i = 0; i < v.size(); i ++)
		{
			Vector v1[] = getGridCells((Vector)v.elementAt(i));
			temp1.addAll(v1[0]);
			// Footers of later entries are put in front of earlier ones. Only the first row object
			// is used for the layout step.
			temp2.addAll(0, v1[1]);
		}
		getGridHeight(table, (JetContainable)rowObj.elementAt(0), temp1, temp2);
		for(int i = 0; i < rowObj.size(); i ++)
		{
			JetContainable o2 = (JetContainable)rowObj.elementAt(i);
			Vector v1 = (Vector)v.elementAt(i);
			Vector cells = o2.getChildren();
			int ii = 0;				
			int jj = cells.size();
 			for(int j = v1.size() - 1; j >= 0; j --)
 			{
 				JetRptObject temp = (JetRptObject)v1.elementAt(j);
 				if(temp instanceof JetRptTableGroupHeader)
 				{
 					getGroupFieldInfo((JetRptTableRowObject)temp, o2, ii, true);
 					jj ++;
 				}
 				else if(temp instanceof JetRptTableGroupFooter)
 				{
 					getGroupFieldInfo((JetRptTableRowObject)temp, o2, jj, true);
 				}
 				else if(temp instanceof JetRptTableDetail || temp instanceof JetRptTableGroup)
 				{
 				}
 				else
 				{
 					JetObject tempGroupField = basicComponentLogic.remove(temp);
 					basicComponentLogic.add(o2, tempGroupField);
 				}
 			}
		}
		getJetRptFlyFormulaList(table, null);	
	}

	/**
	 * Returns {headers, footers}, and any other objects are dropped.
	 */
	private Vector[] getGridCells(Vector groupFields)
	{
		Vector result = new Vector();
		Vector result1 = new Vector();
		for(int i = 0; i < groupFields.size(); i ++)
		{
			Object temp = groupFields.elementAt(i);
			if(temp instanceof JetRptTableGroupHeader)
			{
				result.add((JetRptTableGroupHeader)temp);
			}
			else if(temp instanceof JetRptTableGroupFooter)
			{
				result1.add((JetRptTableGroupFooter)temp);
			}			
		}
		Vector[] result2 = new Vector[2];
		result2[0] = result;
		result2[1] = result1;
		return result2;		
	}
	
	/**
	 * Places group header rows directly above the group's rows and footer rows directly below
	 * them. yIndex is the row before the group, and width is the first row after its body.
	 */
	private void getGridHeight(JetRptNewTable table, JetContainable group, Vector headers, Vector footers)
	{
		TableTemplateInfo templateInfo = table.getTemplateInfo();
 		int yIndex = getGroupByFld(table, templateInfo, (JetRptObject)group) - 1;
 		if(headers.size() > 0)
 		{
 			int j = templateInfo.getRowIndex((JetRptTableRowObject)headers.elementAt(0));
 			int num;
 			boolean flag;
 			int newYIndex;
 			// For example, with yIndex 4 and the first header at row 8, the headers move up by num
 			// = 8 - 5 = 3 to start at row 5.
 			if(j <= yIndex)
 			{
 				newYIndex = yIndex;
 				num = yIndex - templateInfo.getRowIndex((JetRptTableRowObject)headers.elementAt(headers.size() - 1));
 				flag = false;
 			}
 			else
 			{
 				newYIndex = yIndex + 1;
 				num = j - (yIndex + 1);
 				flag = true;
 			}
 	 	 	IntVector objs = new IntVector();
 	 	 	for(int i = 0; i < headers.size(); i ++)
 	 	 		objs.addElement(table.getRowIndex((JetRptTableRowObject)headers.elementAt(i)));
 			// Cells that span across the edges of the moving block are split first, so the block
 			// can move without cutting a cell in two.
 			getFooterInfo(table, objs, num, flag, true);
 			getGridWidth(table, j, newYIndex, flag, objs, true);
 		}
 		int width = yIndex + getHeight((JetRptObject)group, true).size() + 1;
 		if(footers.size() > 0)
 		{
 			int j = templateInfo.getRowIndex((JetRptTableRowObject)footers.elementAt(0));
 			int num;
 			boolean flag;
 			int newYIndex;
 			if(j >= width)
 			{
 				newYIndex = width;
 				num = j - width;
 				flag = true;
 			}
 			else
 			{
 				newYIndex = width - 1;
 				num = width - 1 - templateInfo.getRowIndex((JetRptTableRowObject)footers.elementAt(footers.size() - 1));
 				flag = false;
 			}
 	 	 	IntVector objs = new IntVector();
 	 	 	for(int i = 0; i < footers.size(); i ++)
 	 	 		objs.addElement(table.getRowIndex((JetRptTableRowObject)footers.elementAt(i)));
 			getFooterInfo(table, objs, num, flag, true);
 			getGridWidth(table, j, newYIndex, flag, objs, true);
 		}
		
	}

 	/**
 	 * Moves the rows or columns listed in objs1 so they start at index xxy; flag true means they
 	 * move toward lower indexes. Nothing happens when xxy already falls inside objs1.
 	 */
 	private void getGridWidth(JetRptNewTable table, int xxx, int xxy, boolean flag, IntVector objs1, boolean isRow)
	{
		if(objs1.contains(xxy))
			return;

		Tabular tabular = table.getTabular();
		int start = xxx;
		int end = xxy;
		if(flag)
		{
			start = xxy;
			end = xxx + objs1.size() - 1;
		}
		
		IntVector l1 = new IntVector();
		IntVector l2 = new IntVector();
		IntVector l3 = new IntVector();

		// Cell ids are sorted into l1 (seen only in the moved indexes), l2 (seen only in the rest
		// of the range) and l3 (seen in both); l3 cells are kept out of the move.
		for(int i = start; i <= end; i ++)
		{			
			Vector v = isRow ? table.getRelatedTableCells(table.getTableRowObj(i)) : table.getRelatedTableCells(table.getTableColumn(i));
 			if(objs1.contains(i))  //单元格跨越区
	  		{
	  			for(int j = 0; j < v.size(); j++)
	  			{
	  				JetRptTableCell relatedCell = (JetRptTableCell)v.elementAt(j);  //关联cell
	 			 	int id = relatedCell.getId();
	 			 	if(!l1.contains(id) && !l2.contains(id) && !l3.contains(id))
	 			 		l1.addElement(id);
	 			 	if(l2.contains(id))
	 			 	{
	 			 		l2.removeElement(id);
	 			 		l3.addElement(id);
	 			 	}
	  			}
 			}
	 	 	else
	 	 	{
	 	 		for(int j = 0; j < v.size(); j++)
	 	 		{
	 	 			JetRptTableCell relatedCell = (JetRptTableCell)v.elementAt(j);  //关联cell
	 			 	int id = relatedCell.getId();
	 			 	if(!l2.contains(id) && !l1.contains(id) && !l3.contains(id))
	 			 		l2.addElement(id);
	 			 	if(l1.contains(id))
	 			 	{
	 			 		l1.removeElement(id);
	 			 		l3.addElement(id);
	 			 	}
	 	 		}
	 	 	}
	  	}
		// A move needs cells on both sides, and the argument order of the swap depends on the
		// direction.
		if(l1.size() > 0 && l2.size() > 0)
		{
			if(isRow)
			{
				if(flag)
					tabular.moveRowGroup(l1, l2);
				else
					tabular.moveRowGroup(l2, l1);
			}
			else
			{
				if(flag)
					tabular.moveColumnGroup(l2, l1);
				else
					tabular.moveColumnGroup(l1, l2);
			}
		}
	}

	/**
	 * Counts the row objects that come before jj, first among its siblings and then before each
	 * ancestor in turn, up to the table. The table itself gives 0, and a row object gives its
	 * template row index.
	 */
	private int getGroupByFld(JetRptNewTable table, TableTemplateInfo templateInfo, JetRptObject jj)
	{
		if(jj.equals(table))
		{
			return 0;
		}
		if(jj instanceof JetRptTableRowObject)
		{
			return templateInfo.getRowIndex((JetRptTableRowObject)jj);
		}
		int i =  0;
		JetRptObject temp = (JetRptObject)jj.getParent();
		Vector v = temp.getChildren();
		JetRptObject temp1 = jj;
		for(int ii = 0; ii < v.size(); ii ++)
		{
			Object nnn = v.elementAt(ii);
			if(nnn instanceof JetRptTableRowObject)
				i ++;
			else
			if(nnn.equals(temp1))
			{
				temp1 = temp;
				if(temp.equals(table))
					break;
				temp = (JetRptObject)temp.getParent();
				if(temp == null)
					break;
				v = temp.getChildren();
				// restart the scan at the parent's first child (the loop increment brings it to 0)
				ii = -1;
			}
		}
		return i;
	}

	private void getGroupFieldInfo(JetRptTableRowObject rowObj, JetContainable group, int index, boolean isGroupRow)
	{
		JetObject tempGroupField = basicComponentLogic.remove(rowObj);
		basicComponentLogic.add(group, tempGroupField, index, false);
	}
	
	private void getGroupFieldName(JetRptTableColumn col, JetContainable group, int index)
	{
		JetObject tempGroupField = basicComponentLogic.remove(col);
		basicComponentLogic.add(group, tempGroupField, index);
	}
	
	/**
	 * A null group gives an empty vector, and details and nested groups are not included.
	 */
	private Vector getGroupFilterInfos(JetRptTableGroup group)
	{
		Vector v = new Vector();
		if(group == null)
			return v;
		Vector children = group.getChildren();
		for(int i = 0; i < children.size(); i ++)
		{
			JetRptObject groupField = (JetRptObject)children.elementAt(i);
			if(groupField instanceof JetRptTableDetail || groupField instanceof JetRptTableGroup)
			{
			}
			else
			{
				v.add(groupField);
			}
		}
		return v;
	}
	

	/*
	 * 添加分组
	 */
	@Override
	public JetRptTableGroup addGroup(JetRptObject referenceObj, String fieldname, String fieldAliasname, boolean showgrouprow)
	{
		JetRptNewTable table = getTable(referenceObj);
		DataSet dataSet = getUsedDataSet(table);
		TableRelatedData relatedData = getParameterNameForSelectN(table, dataSet, dataSet);		
		JetRptTableGroup group = getGroupInfos(relatedData, referenceObj, fieldname, fieldAliasname, true);
		getColumnWidth(relatedData, group);		
		if(showgrouprow)
		{
			Vector headers = group.getHeaders();
			// Only the first header's inline panel status is changed.
			if(headers != null && headers.size() > 0)
				changeInlinePanelStatus(table,(JetRptTableRowObject)headers.elementAt(0));
		}
		
		Vector v = new Vector();
 		v.add(group);
 		getQueryName(relatedData, v);
		return group;
	}

	
	/**
	 * When referenceObj has no group container yet, two rows are added (at the table's group level
	 * when one exists) and the container is looked up again.
	 */
	private JetRptTableGroup getGroupInfos(TableRelatedData relatedData, JetRptObject referenceObj, String field, String alias, boolean visible)
	{
	 	Vector groupName = getGroupName(referenceObj);
 	 	if(groupName.size() == 0)
 	 	{
 			JetRptNewTable table = getTable(referenceObj);
 	 		JetRptTableRowObject groupLevel = getGroupLevel(referenceObj);
 	 		if(groupLevel == null)
 			{
 	 			getColumNum(referenceObj, 2, getLabel(null, 2), table.getDefaultRowHeight());
 			}
 	 		else
 	 		{
 	 			int y = getHeaders(table).indexOf(groupLevel);
 	 			insertRow(table, y, 2, true);
 	 		}
 	 		groupName = getGroupName(referenceObj);
 	 	}
 	 	return  getGroupNameContainer(relatedData, groupName, field, alias, visible);
	}

}
