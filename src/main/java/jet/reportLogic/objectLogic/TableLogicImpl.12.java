package jet.reportLogic.objectLogic;
import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColGroup;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableGrid;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportset.DataSet;
import jet.universe.businesslogic.BLNode;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * 表对象的业务逻辑实现.
 */
class TableLogicImpl extends DataContainerLogicImpl implements TableLogic
{ 
	// set the cell height to the sum of the heights of the rows it spans
	private void getMinY( JetRptNewTable table, JetRptTableCell cell, boolean doSizeAdjustment )
	{
		int yIndex=cell.getYIndex();
		int rowSize=cell.getRowNum();
		int yEnd=0;
		for (int i=0; i<rowSize; i++ )
			yEnd+=table.getRowHeight( yIndex+i ).getUnit();
		int minYOld=cell.height.getUnit();
		getId( cell.height, String.valueOf( yEnd ), true );
		// need do adjustment 
		if ( doSizeAdjustment )
		{
			// The rate is the new height over the old, so 200 to 300 gives 1.5. An old height of 0
			// keeps the rate at 1 to avoid dividing by zero.
			int minYRef=getModeRendererLogic( minYOld, cell );
			int minY=getModeRendererLogic( yEnd, cell );
			float rate=1;			
			if ( minYOld!=0 )
			{
				// using the ratio to estimic the changed value
				rate= (float)minY/minYRef;
			}
		
			// The orientation decides which of the two calls receives the rate.
			if ( table.horizontal.get() )
				getLocationX( cell, rate );	
			else
				getMarks( cell, rate );
		}
	}
	
	// returns the given value unchanged
	private int getModeRendererLogic( int rowEnd, JetRptTableCell cell )
	{
		return rowEnd;
	}
	
	// returns the given value unchanged
	private int getMore( int rowHeight, JetRptTableCell cell )
	{
		return rowHeight;
	}
	
	/**
	 * 把data column从一个位置move 到另一个位置.
	 * @param table 表对象
	 * @param src column的index
	 * @param dest moving offset
	 * @param backward="TRUE": to move left; otherwise to move right!!! 
	 * @return 移动后的table对象
	 */
	@Override
	public JetRptNewTable moveColumn( JetRptNewTable table, int src, int dest, boolean backward )
	{
		JetRptObject rptObj=table.getColumn( src );

		// 对象不合法的情况
		if ( rptObj==null )
		{
			JRLog.trace( 6, "moveColumn...Wrong Coloumn Index"+src );
			return table;
		}
		// 对象非DataColumn的情况
		if ( !(rptObj instanceof JetRptTableColumn) )
		{
			JRLog.trace( 6, "moveColumn...Not a TableColumn" );
			return table;
		}

		JetRptTableColumn column=(JetRptTableColumn)rptObj;

		JetRptTableGrid grid=table.getTableGrid();

		// search first
		int srcIndex=table.getColumnIndex( column );
		int colNum=table.getColumNum();
		// dest, 如果<0,则其绝对值就是moving 的offset
		if ( backward )
			dest=0-dest;
		// dest is an offset, not an index; srcIndex 3 with dest 2 moving backward gives 1.
		int newSrcIndex=srcIndex+dest;

		int gridColNum=grid.getTableColumnNum();
		// If the grid has no columns, both bounds stay -1, so every target of 0 or more is
		// rejected.
		int startIndex=-1;
		int endIndex=-1;
		if (gridColNum>0)
		{
			startIndex=table.getColumnIndex(grid.getTableColumn(0));
			endIndex=table.getColumnIndex(grid.getTableColumn(gridColNum-1));
		}
		// the target must lie within the columns of the table grid
		if (newSrcIndex<startIndex||newSrcIndex>endIndex)
			return table;

		// 得到的是要移动的地方
		rptObj=table.getColumn( newSrcIndex );

		JetRptTableColGroup colGroup=grid.getTableColGroup();

		// 同一个对象的情况
		if ( column.equals( rptObj ) )
			return table;
		
		int destIndex=table.getColumnIndex( rptObj );
		
		// 得到此列被封闭的对象数组
		Vector vSrc=getInspValue(column );
		int nextIndex=destIndex;
		if ( !backward )
			nextIndex+=1;
		// 已经在最后了
		if ( nextIndex==(colNum) )
			getTableCells( rptObj );
		else
			getTableCells( table.getColumn( nextIndex ) );
		
		// The source column must hold at least one cell, or elementAt(0) throws.
		JetRptTableCell srcCell = (JetRptTableCell) vSrc.elementAt(0);
		vSrc = getName(table,srcCell);
		Vector vDest = getNameByID(table,srcCell,src,newSrcIndex);
		// This check comes before any change, so a rejected move leaves the table untouched.
		boolean bChanged = getObject(vSrc,vDest);
		if (!bChanged)
			return table;
	
		getBLName(table,src,destIndex);
		
		// destIndex was read before the column was removed.
		basicComponentLogic.add( colGroup, basicComponentLogic.remove( column ), destIndex, false );

		// The cell ids are reordered only when a Tabular model exists; otherwise only the column
		// group changes.
		Tabular tabular = table.getTabular();
		if (tabular != null)
		{
			IntVector leftCol = new IntVector();
			IntVector rightCol = new IntVector();
			for (int i=0; i<vSrc.size(); i++)
			{
				leftCol.addElement(((JetRptTableCell)vSrc.elementAt(i)).getId());
			}
			for (int i=0; i<vDest.size(); i++)
			{
				rightCol.addElement(((JetRptTableCell)vDest.elementAt(i)).getId());
			}
			tabular.moveColumnGroup(leftCol,rightCol);
			getJetRptFlyFormulaList(table,null);
		}

		return table;
	}
	/**
	 * 取得该单元格所跨各列中, 跨列数不超过它的单元格
	 */
	private Vector getName( JetRptNewTable table, JetRptTableCell leftCellOrigin )
	{
		Vector data=new Vector();		
		int origColNum = leftCellOrigin.getColNum();
    	int beginCol = leftCellOrigin.getXIndex();
    	int endCol = beginCol + leftCellOrigin.getColNum() -1;
		for (int k=beginCol;k<=endCol;k++)
		{
	    	Vector vLeft=getInspValue( table.getTableColumn( k ) );
	
	    	for ( int i=0; i<vLeft.size(); i++ )
	    	{
				JetRptTableCell cellLeft=(JetRptTableCell)vLeft.elementAt( i );
		
				// Cells wider than the moved cell, such as a heading over several columns, are
				// left out of the block.
				if ( cellLeft.getColNum()<=origColNum )// 是同一列原来的元素
				{
					data.add( cellLeft );
				}
			}
		}
		return data;		
	}	
	
	/**
	 * 取得移动的单元格
	 */
	private Vector getNameByID( JetRptNewTable table, JetRptTableCell leftCellOrigin, int colIndexSrc, int colIndexDest )
	{
		Vector data=new Vector();
    	int begin = colIndexSrc, end = colIndexDest;
    	int origColNum = leftCellOrigin.getColNum();
    	
    	// The range covers only the columns the block passes over, never its own. Moving left from
    	// 5 to 2 gives 2..4; moving right from 2 with a span of 2 to 5 gives 4..5.
    	if (begin>end)
    	{
    		begin--;
    	}
    	else
    	{
    		begin = begin + origColNum;
    	}
    	if (begin>end)
    	{
    		// Swaps begin and end without a temporary so the loop runs low to high; begin=4, end=2
    		// becomes begin=2, end=4.
    		begin^=end;
    		end^=begin;
    		begin^=end;
    	}
    	
		for (int k=begin;k<=end;k++)
		{
	    	Vector vLeft=getInspValue( table.getTableColumn( k ) );
	
	    	for ( int i=0; i<vLeft.size(); i++ )
	    	{
				JetRptTableCell cellLeft=(JetRptTableCell)vLeft.elementAt( i );
		
				// A cell spanning several columns shows up under each of them, so duplicates are
				// skipped. Only cells lying wholly inside begin..end are kept.
				if (!data.contains(cellLeft) && 
					cellLeft.getXIndex() >= begin && 
					cellLeft.getXIndex()+cellLeft.getColNum()<=end+1)
					data.addElement(vLeft.elementAt(i));
			}
		}
		return data;
	}
	
	/**
	 * 判断两边是否有可能move
	 */
	private boolean getObject(Vector vSrc, Vector vDest)
	{
		// A move is allowed only if both sides use the same set of row indices and each side has
		// one uniform total span per row. Spans are not compared between sides, so rows {0:1,1:1}
		// against {0:2,1:2} pass.
		IntKeyHashtable vSrcLogic = getObjectTemplate(vSrc);
		IntKeyHashtable vDestLogic = getObjectTemplate(vDest);
		
		if (vSrcLogic.size()!=vDestLogic.size())
		{
			return false;
		}
		if (!getObjectType(vSrcLogic) || !getObjectType(vDestLogic))
			return false;
		IntVector keys = vSrcLogic.keys();
		for (int i=0;i<keys.size();i++)
		{
			Object v = vDestLogic.get(keys.elementAt(i));
			if (v==null)
				return false;
		}
		return true;
	}
	
	// maps each row index to the total column span of the cells in that row
	private IntKeyHashtable getObjectTemplate(Vector vector)
	{
		IntKeyHashtable map = new IntKeyHashtable();
		int yOrigin = 0;
		for (int i = 0; i < vector.size(); i++)
		{
			JetRptTableCell cell = (JetRptTableCell) vector.elementAt(i);
			int y = cell.getYIndex();
			Integer v = (Integer)map.get(y);
			if (v==null)
			{
				map.put(y,new Integer(cell.getColNum()));
			}
			else
			{
				int temp = v.intValue() + cell.getColNum();
				map.put(y,new Integer(temp));
			}
		}
		return map;
	}
	
	// true if every row has the same total column span
	private boolean getObjectType(IntKeyHashtable map)
	{
		IntVector keys = map.keys();
		int temp = 0;
		for (int i=0;i<keys.size();i++)
		{
			Integer value = (Integer)map.get(keys.elementAt(i));
			int t = value.intValue();
			// The first row's total becomes the reference; an empty map counts as uniform.
			if (i==0)
				temp = t;
			if (t!=temp)
				return false;
		}
		return true;
	}
	
	private JetRptTableRowObject getOldFieldName(JetRptTableRowObject srcHeader, JetContainable destCell, int action, boolean backward)
	{
		JetRptNewTable table = getTable(srcHeader);
		int indexS = getHeaders( table ).indexOf(srcHeader);
		JetRptTableRowObject rowObj = (JetRptTableRowObject)basicComponentLogic.add( destCell, basicComponentLogic.remove(srcHeader), action, false );
		// index of the moved row after the move
		int indexD = getHeaders( table ).indexOf(rowObj);
		Vector vSrc=_access$202(srcHeader);
		Vector vDest = null;
		// The row after the moved one is the anchor. If the moved row is now last, it anchors
		// itself and the direction is forced forward, which swaps the moveRowGroup arguments.
		JetRptTableRowObject nextRowObj = table.getTableRowObj( indexD+1 );
		// 已经在最后了
		if ( nextRowObj==null )
		{
			nextRowObj = table.getTableRowObj( indexD );
			backward=false;
		}
		vDest = _access$202(nextRowObj);
		Tabular tabular = table.getTabular();
		// If the row ends up at the same index, the Tabular model is left unchanged.
		if (tabular != null && indexD!=indexS)
		{
			IntVector leftCol = new IntVector();
			IntVector rightCol = new IntVector();
			for (int i=0; i<vSrc.size(); i++)
			{
				leftCol.addElement(((JetRptTableCell)vSrc.elementAt(i)).getId());
			}
			for (int i=0; i<vDest.size(); i++)
			{
				rightCol.addElement(((JetRptTableCell)vDest.elementAt(i)).getId());
			}
			if (backward)
				tabular.moveRowGroup(leftCol,rightCol);
			else
				tabular.moveRowGroup(rightCol,leftCol);
			getJetRptFlyFormulaList(table,null);
		}
		return rowObj;
	}
		
	// table and its component
	/**
	 * 得到表对象中列的数量
	 * @param table 表对象
	 * @return 列数量
	 */
	@Override
	public int getColumnNum( JetRptNewTable table )
	{
		return table.getColumNum();
	}
	/**
	 * 得到表对象中行的行数量
	 * @param table 表对象
	 * @return 行数量
	 */
	@Override
	public int getRowNum( JetRptNewTable table )
	{
		return table.getRowNum();
	}
	/**
	 * 得到表对中某一列的宽度
	 * @param table 表对象
	 * @param index  列的索引
	 * @return couleoum 宽度
	 */
	@Override
	public int getColumnWidth( JetRptNewTable table, int index )
	{
		return table.getColumWidth( index ).getUnit();
	}
	/**
	 * 设置表对象中某一列的宽度
	 * @param table 表对象
	 * @param index 列的索引
	 * @param width 列的宽度
	 * @return 表对象
	 */
	@Override
	public JetRptNewTable setColumnWidth( JetRptNewTable table, int index, int width )
	{
		return setColumnWidth(table,index,width,false);
	}
	@Override
	public JetRptNewTable setColumnWidth( JetRptNewTable table, int index, int width, boolean doSizeAdjustment )
	{
		// get the column
		JetRptTableColumn column=table.getTableColumn( index );
		// An unknown index is logged and the table is returned unchanged.
		if ( column==null )
		{ 
			JRLog.trace( 3, 3215013, new Object[]{ "Set column width: ", " table="+table.getInstName(), " colIndex="+index,
					" width="+width, " include children ="+doSizeAdjustment } );
			return table;		
		}

		getId( column.colWidth, String.valueOf( width ), true );	
		Vector vLeft=getInstNameDirectly( column );
		for (int i=0;i<vLeft.size();i++)
		{
			getLeftBorder( table, (JetRptTableCell)vLeft.elementAt(i), doSizeAdjustment );		
		}

		// The table width is recomputed after every column width change, so it always equals the
		// column sum plus borders.
		getOperator( table, true );
		return table;
	}
	
	// on-the-fly, the sizeAdjustment will be true by default
	private JetRptNewTable getOnTheFlyFormulaMeasureLogic( JetRptNewTable table, 
                                                      	   int index, int width )
	{
		// get the column
		JetRptTableColumn column=table.getTableColumn( index );
		if ( column==null )
		{ 
			JRLog.trace( 3, 3215013, new Object[]{ "Adjust column width: ", " table="+table.getInstName(), " colIndex="+index,
					" width="+width} );
			return table;		
		}

		// Unlike setColumnWidth, this leaves the table width as it is.
		getId( column.colWidth, String.valueOf( width ), true );	
		Vector vLeft=getInspValue( column );
		for (int i=0;i<vLeft.size();i++)
		{
			getLeftBorder( table, (JetRptTableCell)vLeft.elementAt(i), true );		
		}
		return table;
	}
	/**
	 * 得到表对中的某一行的高度
	 * @param table 表对象
	 * @param index 行的索引
	 * @return 行的高度
	 */
	@Override
	public int getTableRowHeight( JetRptNewTable table, int index )
	{
		Vector v=getHeaders( table );
		// An index outside the header list throws.
		JetRptTableRowObject obj=(JetRptTableRowObject)v.elementAt( index );
		return obj.height.getUnit();
	}
		
	private void getOperands( JetRptNewTable table, boolean doSizeAdjustment )
	{
		int rowNum=table.getRowNum();
		int rowEnd=0;

		for (int i=0; i<rowNum; i++ )
			rowEnd+=table.getRowHeight( i ).getUnit();
		
		// add the borders; which pair depends on the orientation
		if ( table.horizontal.booleanValue() )
		{
			// Height is the row heights plus two border widths. Rows of 100 and 120 with borders
			// of 2 and 2 give 224. The border pair depends on orientation and is the opposite pair
			// to the width.
			rowEnd = rowEnd +
				 	 (getTableBorderWidth( table, 2 )+
					  getTableBorderWidth( table, 3 ));
		}
		else
		{
			rowEnd = rowEnd +
				 	 (getTableBorderWidth( table, 0 )+
					  getTableBorderWidth( table, 1 ));
		}
		getId( table.height, String.valueOf( rowEnd ), doSizeAdjustment );	
	}
	
	private void getOperator( JetRptNewTable table, boolean doSizeAdjustment )
	{
		int colNum=table.getColumNum();
		int colEnd=0;
		// get the column width
		for (int i=0; i<colNum; i++ )
			colEnd+=table.getColumWidth( i ).getUnit();
				
		// add the borders; which pair depends on the orientation
		if ( table.horizontal.booleanValue() )
		{
			// Width uses the opposite border pair from the height for the same orientation.
			colEnd = colEnd +
				 	 (getTableBorderWidth( table, 0 )+
					  getTableBorderWidth( table, 1 ));
		}
		else
		{
			colEnd = colEnd +
				 	 (getTableBorderWidth( table, 2 )+
					  getTableBorderWidth( table, 3 ));
		}
		// adjust
		getId( table.width, String.valueOf( colEnd ), doSizeAdjustment );	
	}
	// swap columns
	@Override
	public JetRptNewTable pivotColumn( JetRptNewTable table, int from, int to )
	{
		// check here first
		if ( from==to )
			return table;
		JetRptTableGrid grid=table.getTableGrid();
		
		// move the objects		
		JetRptObject temp=table.getColumn( from );
		if ( !(temp instanceof JetRptTableColumn) )
			return table;
		JetRptTableColumn colLeft=(JetRptTableColumn)temp;
		
		temp=table.getColumn( to );
		if ( !(temp instanceof JetRptTableColumn) )
			return table;
		JetRptTableColumn colRight=(JetRptTableColumn)temp;
		
		Vector vLeft=getInspValue( colLeft );
		Vector vRight=getInspValue( colRight );
		
		// 列的结构不一致时不能pivot
		if (vLeft.size()<1 || 
		   		  !getOperatorByName( vLeft, table.getRowNum() ) )
			return table;
		if (vRight.size()<1 ||
				  !getOperatorByName( vRight, table.getRowNum() ) )
			return table;
				
		// Fetched before the swap: the column just after the lower of the two indices. With from=1
		// and to=4 this is column 2, whose cells anchor the second moveColumnGroup call.
		JetRptObject obj=null;
		if ( from>to )
		{
			obj=table.getColumn( to+1 );
		}
		else
		{
			obj=table.getColumn( from+1 );
		}
		
		
		JetRptTableColGroup colGroup=grid.getTableColGroup();
		
		// 得到第一个列的数据索引
		int indexLeft=colGroup.getColIndex( colLeft );
		int indexRight=colGroup.getColIndex( colRight );
		
		basicComponentLogic.add( colGroup, basicComponentLogic.remove( colRight ), indexLeft, false );
		basicComponentLogic.add( colGroup, basicComponentLogic.remove( colLeft ), indexRight, false );
		
		getBLQualifyName( table, from, to );
		Tabular tabular = table.getTabular();
		if (tabular != null)
		{
			IntVector leftCol = new IntVector();
			IntVector rightCol = new IntVector();
			IntVector fixCell = new IntVector();
			for (int i=0; i<vLeft.size(); i++)
			{
				leftCol.addElement(((JetRptTableCell)vLeft.elementAt(i)).getId());
			}
			for (int i=0; i<vRight.size(); i++)
			{
				rightCol.addElement(((JetRptTableCell)vRight.elementAt(i)).getId());
			}
			
			Vector temp1 = getTableCells(obj);
			for (int i=0; i<temp1.size(); i++)
			{
				fixCell.addElement(((JetRptTableCell)temp1.elementAt(i)).getId());
			}
			// The call order depends on direction. The first call exchanges the two blocks, and
			// the second places one of them against the cells of obj.
			if (from>to)
			{
				tabular.moveColumnGroup(rightCol,leftCol);
				tabular.moveColumnGroup(leftCol,fixCell);
			}
			else
			{
				tabular.moveColumnGroup(leftCol,rightCol);
				tabular.moveColumnGroup(rightCol,fixCell);
			}
			getJetRptFlyFormulaList(table,null);
		}
		
		return table;
	}

	// true if the cells span all rows and every row has the same total column span
	private boolean getOperatorByName(Vector vector, int rowNum)
	{
		IntKeyHashtable map = new IntKeyHashtable();
		int yOrigin = 0;
		int rowSum = 0;
		for (int i = 0; i < vector.size(); i++)
		{
			JetRptTableCell cell = (JetRptTableCell) vector.elementAt(i);
			int y = cell.getYIndex();
			rowSum+=cell.getRowNum();
			Integer v = (Integer)map.get(y);
			if (v==null)
			{
				map.put(y,new Integer(cell.getColNum()));
			}
			else
			{
				int temp = v.intValue() + cell.getColNum();
				map.put(y,new Integer(temp));
			}
		}
		// The row spans must add up to the table's row count. In a 4-row table, cells of 1, 2 and
		// 1 rows pass, and cells of 1 and 2 rows fail.
		if (rowSum != rowNum)
			return false;
		IntVector keys = map.keys();
		int temp = 0;
		if (keys.size()>0)
		{
			Integer value = (Integer)map.get(keys.elementAt(0));
			temp = value.intValue();
		}
		for (int i=1;i<keys.size();i++)
		{
			Integer value = (Integer)map.get(keys.elementAt(i));
			int t = value.intValue();
			if (t!=temp)
				return false;
		}
		return true;
	}

	@Override
	public boolean isHiddenColumn(JetRptNewTable table,int index)
	{
		// An index with no column throws here, since there is no null check.
		return table.getTableGrid().getTableColumn( index ).isInvisible();
	}
	
	@Override
	public void hideColumn( JetRptNewTable table, int index )
	{
		JetRptTableColumn column = table.getTableGrid().getTableColumn( index );
		
		if ( column==null )
		{
			JRLog.trace( 6, "hideColumn...Wrong Coloumn Index"+index );
			return;		
		}

		getInLineHeaders( column, "true", true );
	}
	
	@Override
	public void showColumn( JetRptNewTable table, int index )
	{
		JetRptTableColumn column = table.getTableGrid().getTableColumn( index );
		
		if ( column==null )
		{
			JRLog.trace( 6, "showColumn...Wrong Coloumn Index"+index );
			return;		
		}

		getInLineHeaders( column, "false", true );	
	}

	@Override
	public void hideColumns( JetRptNewTable table, int[] indexes )
	{
		// Bad indices are logged and skipped so the remaining columns are still processed.
		for (int i=0; i<indexes.length;i++)
		{
			JetRptTableColumn column = table.getTableColumn(indexes[i]);			
			if ( column==null )
			{
				JRLog.trace( 6, "hideColumns...Wrong Coloumn Index at "+i+":"+indexes[i] );
				continue;		
			}
			getInLineHeaders( column, "true", true );
		}
	}
	
	@Override
	public void showColumns( JetRptNewTable table, int[] indexes )
	{
		for (int i=0; i<indexes.length;i++)
		{
			JetRptTableColumn column = table.getTableColumn(indexes[i]);			
			if ( column==null )
			{
				JRLog.trace( 6, "showColumns...Wrong Coloumn Index at "+i+":"+indexes[i] );
				continue;		
			}
			getInLineHeaders( column, "false", true );
		}
	}

	@Override
	public int merge( Vector cells )
	{
		// 有可能被删除的情况
		if ( cells.size()<1 )
			return -1;
		JetRptTableCell cell =(JetRptTableCell)cells.elementAt( 0 );
		JetRptNewTable table = getTable(cell);
		JetRptObject tri = (JetRptObject)cell.getParent();
		IntVector columns = new IntVector();
		int index=-1;
		for (int i=cells.size()-1;i>-1;i--)
		{
			cell = (JetRptTableCell) cells.elementAt(i);
			int begin=cell.getXIndex(); 
			int count=cell.getColNum();
			for (int j=begin;j<begin+count;j++)
				if (!columns.contains(j))
				{
					if (index<0 || index>j)
						index=j;
					columns.addElement(j);
				}
		}
		index = mergeCells(table,cells);
		return index;
	}
	
	private int mergeCells( JetRptNewTable table, Vector cells )
	{
		// 有可能被删除的情况
		if ( cells.size()<1 )
			return -1;
		int index=-1;
		Tabular tabular = table.getTabular();
		if (tabular != null)
		{
			IntVector ids = new IntVector();
			Vector children = new Vector();
			for (int i=0; i<cells.size(); i++)
			{
				JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
				ids.addElement(cell.getId());
				children.addAll(cell.getChildren());
			}
			// Children are collected before the merge and stored under the index returned for the
			// merged cell. Without a Tabular model the result is -1.
			index = tabular.merge(ids, false);
			IntKeyHashtable columnGroup = new IntKeyHashtable();
			columnGroup.put(index, children);
			getJetRptFlyFormulaList( table, columnGroup );
		}
		return index;
	}
	
	@Override
	public JetRptNewTable unMerge( JetRptTableCell cell )
	{
		JetRptNewTable table = getTable(cell);
		int[] cols = getOrderForString(table,cell);
		Hashtable options = getAdvOption(cell);
		// cols may be null, so the loop guard must stay.
		for (int i=0;cols!=null && i<cols.length;i++)
		{
			int data = cols[i];
			// The original cell keeps its own settings; only the newly split cells receive the
			// options.
			if (data == cell.getId())
				continue;
			getResourceNameInUpperCase(table.getTableCell(data),options);
		}
		return table;
	}
	
	// splits a merged cell; returns the ids of the resulting cells
	private int[] getOrderForString(JetRptNewTable table, JetRptTableCell leftCellOrigin)
	{
    	// A cell covering one grid cell cannot be split, so it yields null. Null is also returned
    	// when there is no Tabular model.
    	if (leftCellOrigin.getGridCellNum() <=1)
        	return null;
        Tabular tabular = table.getTabular();
        int[] ordercols = null;
        if (tabular != null)
        {
			ordercols = tabular.split(leftCellOrigin.getId(), leftCellOrigin.getRowNum(), leftCellOrigin.getColNum());
			getJetRptFlyFormulaList( table, null );
        }
        return ordercols;
	}
	
	/**
	 * 把分组的group-by设置为指定的表达式和列, 并更新其格式与列标题
	 * @param grp 分组对象
	 * @param dragExpression group-by表达式
	 * @param columnName 业务列名
	 * @return 表对象
	 */
	@Override
	public JetRptNewTable drillTo( JetRptTableGroup grp, String dragExpression, String columnName )
	{
		// 1. set the group-by first
		if (grp!=null)
		{
			grp.nameToProperty("GroupBy").set(dragExpression);
			grp.blColumnName.set(columnName);
		}

		// 2. update the format of the group name field
		JetRptSystemField rptField=getGroupName( grp );
		DataSet dataSet = getUsedDataSet(getDataContainer( grp ,true));
		String mappingName = dragExpression;
		// With a business column name, the format comes from its mapping name; otherwise the
		// format comes from the expression. dataSet must not be null here.
		if(columnName!=null && !columnName.equals(""))
			mappingName = dataSet.getRefMappingName(columnName);
		String format = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(dataSet,mappingName,null);
		if ( rptField!=null )
			rptField.format.set( format );
		JetRptNewTable table = getTable( grp );
		getOtherName(table,grp,dataSet);
		return table;
	}
	
	// rebinds the group columns and updates the header text
	private void getOtherName(JetRptNewTable table, JetRptTableGroup group, DataSet dataSet)
	{
		Vector obs = table.getTableGroupColumns(group);
		// A group with no columns changes nothing.
		if (obs.size()<=0)
			return;
		String oldName = group.groupBy.get();
		String newName = group.blColumnName.get();
		JetRptTableHeader header = table.getTableHeader();
		String bindName = oldName;
		String textName = oldName;
		// With resource type 0, both the binding and the header text use the group-by expression.
		// Otherwise the columns bind to the business column name and the header shows its display
		// name, or an empty string if the name is not found.
		if (dataSet.getDataResourceType() != 0)
		{
			BLNode bindGroup = dataSet.getRefDataElement(newName);
			textName = bindGroup==null?"":bindGroup.getDisplayName();
			bindName = newName;
		}
		for (Iterator it = obs.iterator(); it.hasNext(); )
		{
			JetRptTableColumn column = (JetRptTableColumn)it.next();
			column.setBindDataName(bindName);
		}
		
		JetRptTableCell cell = getTableCell( table, table.getRowIndex( header ), table.getColumnIndex( (JetRptObject)obs.elementAt(0) ));
		Vector children = null;
		if (cell != null) 
		{
			children = getObjectTemplate( cell );
		}
		// Only the first text field in the header cell gets the new text.
		for (int i = 0; children != null && i < children.size(); i++)
		{
			Object obb = children.get(i);
			if (obb instanceof JetRptTextField)
			{
				// set this value
				((JetRptTextField)obb).text.set( textName );
				break;
			}
		}
	}
}
