package jet.reportLogic.objectLogic;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportset.DataSet;

class TableLogicImpl  extends DataContainerLogicImpl	implements TableLogic {
	
	private class TableRelatedData {
		private DataSet dataSet;
		private DataSet detailDataSet;
		private IReport report;
		private JetRptNewTable table;  
		private boolean initialized = false;  	
	}

	private class TableContents {
		Vector groupInfos;
		Vector detailInfos;
		Vector columnInfos;
		Vector headerInfos;
		Vector footerInfos;
		Vector titleInfos;
		int rowCount;
		int columnCount;
		int depth;  
		boolean allDetailsInvisible;
		boolean firstGroupIsColumn;
		
		TableContents() {
			groupInfos = new Vector();
			detailInfos = new Vector();
			columnInfos = new Vector();
			headerInfos = new Vector();
			footerInfos = new Vector();
			titleInfos = new Vector();
			rowCount = 0;
			columnCount = 0;
			depth = 0;
			firstGroupIsColumn = false;       
			allDetailsInvisible = false;        
		}
	}

	static final private String ALIGNMENT_HOR_STR_NAMES = "GroupHeader";
	
	private JetRptGroupFilter createFieldInfo(FilterInfo fi) {
		boolean isBang = fi.isNot();       String fieldName1 = fi.getFieldName1();
		String fieldName2 = fi.getFieldName2();         String func = fi.getFunction(); 
		String more = fi.getMore(); String operator = fi.getOperator();
		String value = fi.getValue();  JetRptGroupFilter filter = new JetRptGroupFilter();
		filter.setEditable();  filter.not.set(isBang); filter.dbField.set(fieldName1);
		filter.exp1.set(fieldName2);  filter.oper.set(operator);
		filter.exp2.set(value);  filter.func.set(func);  filter.more.set(more);
		return filter;
	}
	
	
	/**
	 * Header rows come before the recursive call and footer rows after it, so nested groups sit
	 * between their parent's header and footer.
	 */
	private void createParagraphObject(TableRelatedData trd, JetRptNewTable table, JetRptObject parent, Vector v, TableContents tableInfo) {  
		Vector detailInfos = new Vector();  Vector groupInfos = new Vector();
		Vector headerInfos = new Vector();  
		Vector footerInfos = new Vector();
		createTable(v, detailInfos, groupInfos, headerInfos, footerInfos);      
		for (int i = 0; i < detailInfos.size(); i++) {
			createDetailRow(trd, parent, (DetailInfo) detailInfos.elementAt(i), tableInfo);
		}
		for (int i = 0; i < groupInfos.size(); i++) {
			GroupInfo gi = (GroupInfo) groupInfos.elementAt(i);      
			JetRptTableGroup group = clearTitleObject(clear(), gi);
			createSystemField(parent, group); 
			// headerInfos and footerInfos are filled in step with groupInfos by createTable, so
			// index i refers to the same group in all three.
			Vector hi = (Vector) headerInfos.elementAt(i);  
			Vector fi = (Vector) footerInfos.elementAt(i);
			for (int j = 0; j < hi.size(); j++) {
				HeaderInfo header = (HeaderInfo) hi.elementAt(j); 
				// Header and footer rows get a group column only when the group does not create
				// one itself.
				JetRptTableRowObject row = createGroupHeaderRow(trd, group, header, tableInfo, !gi.isCreateGroupColumn());
				// Headers marked vertical-to-detail become inline rows.
				if (header.isVerticalToDetail()) {  
					row.setInline(true);
				}
			}
			createParagraphObject(trd, table, group, gi.getChildren(), tableInfo); 
			for (int j = 0; j < fi.size(); j++) {
				FooterInfo footer = (FooterInfo) fi.elementAt(j); createGroupFooterRow(trd, group, footer, tableInfo, !gi.isCreateGroupColumn());
			}
		}
	}
	
	private JetRptSystemField createSimpleField(TableRelatedData trd, JetRptTableGroup group, 
												boolean isDetail, DisplayFieldInfo displayFieldInfo, JetRptTableRowObject detail) {
		JetRptSystemField rbtext = null;    
		JetRptNewTable table = trd.table;
		// For non-detail input nothing is created, and null is returned.
		if (isDetail) 
		{	
			JetRptTableRowObject row = null;
			if (detail != null) {
				row = detail;
			} else 
			{
				// With no existing detail row, the group's first row is used, or one is created if
				// the group has none.
				Vector tableColumnObj = getTableColumnNum(group);
				if (tableColumnObj.size() == 0) 
					row = getColumNum(group, 
										3, 
										getLabel(group, 3),
										table.getDefaultRowHeight());
				else {
					row = (JetRptTableRowObject) tableColumnObj.elementAt(0);
				}
			}
			// A field needs at least one column to be placed in.
			if (table != null) {  
				if (table.getColumNum() == 0) insertColumn(table, -1, false, 
														   3, null, false);
			}
			
			//in case of group column
			int logicColumn1 = 0;
			if (table.getTableGroupColumns(group).size() > 0) {
				logicColumn1 = table.getColumnIndex((JetRptObject)table.getTableGroupColumns(group).elementAt(0));
			}
			int rowIndex = table.getRowIndex(row);
			JetRptTableCell cell = getTableCell(table, rowIndex, logicColumn1);  
			rbtext = addAll();
			if(displayFieldInfo != null)
				getComponentCurrentRenderer(trd, group,rbtext, displayFieldInfo.getProperties(), displayFieldInfo.getMarks(), displayFieldInfo.getFlags());
			else
				getComponentCurrentRenderer(trd, group,rbtext, null, null,null);			
			
			rbtext.nameToProperty("LogicColumn").setUnitValue("2");
			addField(cell, rbtext);
			
			
			JetRptTableCell headerCell = getTableCell(table,
					table.getRowIndex(table.getTableHeader()), logicColumn1);
			if (null != headerCell)
			{
				if(displayFieldInfo != null)
				{
					JetRptField text = this.simpleComponentLogic.createSimpleField("", "", 9, 0);
					String displayName = displayFieldInfo.getDisplayName();
					// A blank display name falls back to the field name for the header label.
					if(displayName == null || displayName.trim().length() == 0)
						displayName = displayFieldInfo.getFieldName();
					((JetRptTextField) text).text.set(displayName);
					
					this.bottomBorderWidth(text,isInstance(rbtext),  new Hashtable(),null ,false);					
					
					addField(headerCell, text);
				}
			}
			// The indent follows the axis the table runs along: y when horizontal, x otherwise.
			if(table.horizontal.get())
				group.setIndentX(rbtext.y.getUnit());  
			else
				group.setIndentX(rbtext.x.getUnit());
		}
		return rbtext;
	}
	
	private void createSystemField(JetRptObject table, JetRptTableGroup group) {
		// A new table is given its grid column count when the group is added.
		if (table instanceof JetRptNewTable) {
				basicComponentLogic.add((JetContainable)table, group, getColNum(getTable(table).getTableGrid()));  
			} else {
				basicComponentLogic.add((JetContainable)table, group);
			}
	}
	
	private void createTable(Vector v, 
							 Vector detailInfos, 
							 Vector groupInfos, 
							 Vector headerRightInfo, 
							 Vector footerRightInfo) {  
		for (int i = 0; i < v.size(); i++) {
			Object obj = v.elementAt(i);
			if (obj instanceof DetailInfo) {
				detailInfos.add((DetailInfo) obj);  
			} else if (obj instanceof GroupInfo) {
				groupInfos.add((GroupInfo) obj);  
				// A null header or footer list is replaced with an empty vector to keep the
				// indexes aligned with groupInfos; entries that are neither detail nor group are
				// ignored.
				headerRightInfo.add(((GroupInfo) obj).getHeaderInfos() == null ? 
									new Vector() : ((GroupInfo) obj).getHeaderInfos());  
				footerRightInfo.add(((GroupInfo) obj).getFooterInfos() == null ? 
									new Vector() : ((GroupInfo) obj).getFooterInfos());
			}
		}
	}
	
	/**
	 * Returns the first detail child, or null when there is none.
	 */
	private JetRptTableDetail createTabular(JetRptObject table) {
		Vector v = table.getChildren();
		for (int i = 0; i < v.size(); i++) {
			JetRptObject obj = (JetRptObject) v.elementAt(i);
			if (obj instanceof JetRptTableDetail) {
				return ((JetRptTableDetail) obj);  
			}
		}
		return null;
	}

	@Override
	public JetRptNewTable createTable(int columCount) {
		
		return createTextField(columCount, false);
	}
	
	private JetRptNewTable createTextField(int columCount, boolean isBuildTable) {
		// A negative count yields null; zero yields a table with no columns.
		if (columCount < 0) {
			return null;
		}
		JetRptNewTable table = ALIGNMENT_HOR_STR_NAMES(isBuildTable);	
		for (int i = 0; i < columCount; i++) {
			getBindDataContainer(table, -1, true, table.getDefaultColumnWidth(), 
							   3, null, true, false);
		}
		
		getOperator(table, false);
		refreshTable(table);
		return table;
	}
	
	

	@Override
	public JetRptNewTable removeTable(JetRptNewTable table) {
		return (JetRptNewTable) basicComponentLogic.remove(table);
	}
	
	@Override
	public JetRptNewTable setHorizontal(JetRptNewTable table, boolean isForceChange) {
		rotate(table);
		refreshTable(table);
		return table;
	}
	
	// Toggles the table orientation and recomputes row heights, column widths and cell contents.
	private void rotate(JetRptNewTable table) {
		// The orientation is flipped before the branch below, so the test sees the new value: true
		// means the table has just become horizontal.
		getId(table.horizontal, String.valueOf(!table.horizontal.get()), true);
		if (table.horizontal.get()) {
			int rowCount = table.getRowNum();
			int colCount = table.getColumNum();
			// Arrays are sized crosswise, column count for heights and row count for widths,
			// because rows and columns trade places in the rotated layout.
			int[] rowHeight = new int[colCount];
			int[] colWidth = new int[rowCount];
			for (int i = 0; i < rowCount; i++) {
				JetRptTableRowObject rowObj = getTableRow(table, i);     
				Vector v = getRowCells(rowObj);
				int maxWidth = deleteParagraphReplaceElement(v);
				for (int j = 0; j < v.size(); j++) {
					JetRptTableCell cell = (JetRptTableCell) v.elementAt(j);
					// Group header and footer rows wider than 7200 units are capped, and their
					// children are restacked vertically so the height comes from the summed child
					// heights.
					if (maxWidth > 7200 && (rowObj instanceof JetRptTableGroupHeader 
							|| rowObj instanceof JetRptTableGroupFooter)) {
						maxWidth = 7200;
						Vector v4Panel = cell.getChildren();
						int totalHeight = dataInherit(v4Panel);
						// A spanning cell's height is shared evenly across its columns; for
						// example, 900 over 3 columns puts 300 into each, and a slot keeps the
						// largest share it sees.
						int height = totalHeight / cell.getColNum();
						for (int k = cell.getXIndex(); k < cell.getXIndex() + cell.getColNum(); k++) {
							if (height > rowHeight[k]) {
								rowHeight[k] = height;
							}
						}
						dataSet(v4Panel, true);
					} else {
						int height = cell.height.getUnit() / cell.getColNum();
						for (int k = cell.getXIndex(); k < cell.getXIndex() + cell.getColNum(); k++) {
							if (height > rowHeight[k]) {
								rowHeight[k] = height;
							}
						}
					}
					// The width is shared across the spanned rows in the same way, keeping the
					// largest share per row.
					int width = cell.width.getUnit() / cell.getRowNum();
					for (int k = cell.getYIndex(); k < cell.getYIndex() + cell.getRowNum(); k++) {
						if (width > colWidth[k]) {
							colWidth[k] = width;
						}
					}
					
				}
			}
			Vector insertObj = table.getInlinePanels();
			for (int i = 0; i < insertObj.size(); i++) {
				Vector v = getRowCells((JetRptTableGroupHeader) insertObj.elementAt(i));
				// Inline panels only fill slots no ordinary row has set, using 1037 as their size;
				// cells taller than that have their children laid out side by side.
				int value = 1037;
				for (int j = 0; j < v.size(); j++) {
					JetRptTableCell cell = (JetRptTableCell) v.elementAt(j);
					int height = value / cell.getColNum();
					for (int k = cell.getXIndex(); k < cell.getXIndex() + cell.getColNum(); k++) {
						if (rowHeight[k] == 0) {
							rowHeight[k] = height;
						}
					}
					if (value < cell.height.getUnit()) {
						dataSet(cell.getChildren(), false);
					}
				}
			}
			// The arguments go in the opposite order to dbField's parameter names, so the array
			// indexed by column sets the column widths and the array indexed by row sets the row
			// heights.
			dbField(table, colWidth, rowHeight);
		} else {
			int rowCount = table.getRowNum();
			int colCount = table.getColumNum();
			int[] rowHeight = new int[colCount];
			int[] colWidth = new int[rowCount];
			// the row height after rotate   
			int columnWidth = doseCreateWithGroupName(table);
			for (int i = 0; i < rowCount; i++) {
				JetRptTableRowObject rowObj = getTableRow(table, i);   
				Vector v = getRowCells(rowObj);
				for (int j = 0; j < v.size(); j++) {
					JetRptTableCell cell = (JetRptTableCell) v.elementAt(j);
					int height = cell.height.getUnit() / cell.getColNum(); 
					for (int k = cell.getXIndex(); k < cell.getXIndex() + cell.getColNum(); k++) {
						if (height > rowHeight[k]) {
							rowHeight[k] = height;
						}
					}
					if (columnWidth < cell.width.getUnit()) {
						dataSet(cell.getChildren(), false);
					}
					
					int width = cell.width.getUnit() / cell.getRowNum();
					for (int k = cell.getYIndex(); k < cell.getYIndex() + cell.getRowNum(); k++) {
						if (width > colWidth[k]) {
							colWidth[k] = width;
						}
					}
				}
			}
			Vector insertObj = table.getInlinePanels();
			for (int i = 0; i < insertObj.size(); i++) {
				Vector v = getRowCells((JetRptTableGroupHeader) insertObj.elementAt(i));
				int maxHeight = displayName(v);
				for (int j = 0; j < v.size(); j++) {
					JetRptTableCell cell = (JetRptTableCell) v.elementAt(j);
					// Inline panels taller than 6000 are capped at 6000, and their children are
					// restacked vertically.
					if (maxHeight > 6000) {
						maxHeight = 6000;
						Vector v1 = cell.getChildren();     
						dataSet(v1, true);
					}
					int height = maxHeight / cell.getColNum();
					for (int k = cell.getXIndex(); k < cell.getXIndex() + cell.getColNum(); k++) {
						if (rowHeight[k] == 0) {
							rowHeight[k] = height;
						}
					}
				}
			}
			dbField(table, colWidth, rowHeight);
		}
		// Sizes are applied before the cell defaults are switched to the new orientation.
		getOperands(table, true);
		getOperator(table, true);
		table.setDefaultCellWH(table.horizontal.get());
	}
	
	/**
	 * Sums child heights, counting a paragraph's children rather than the paragraph itself; an
	 * empty vector gives 0.
	 */
	private int dataInherit(Vector v) {
		int totalHeight = 0;
		for (int i = 0; i < v.size(); i++) {
			Object o = v.get(i);
			if (o instanceof JetRptParagraph) {
				Vector children = getParagraphChildren((JetRptParagraph) o);
				for (int j = 0; j < children.size(); j++) {
					totalHeight += ((JRObjectTemplate) children.get(j)).height.getUnit();
				}
			} else if (o instanceof JRObjectTemplate) {
				totalHeight += ((JRObjectTemplate) o).height.getUnit();
			}
		}
		return totalHeight;
	}
	
	//deal Paragraph object
	private void dataSet(Vector v, boolean isRotate) {
		int x = 0;
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			if (isRotate) {
				if (o instanceof JetRptParagraph) {
					dataSet(getParagraphChildren((JetRptParagraph) o), isRotate); 
				} else if (o instanceof JRObjectTemplate) {
					getId(((JRObjectTemplate) o).x, String.valueOf(0), true);
					getId(((JRObjectTemplate) o).y, String.valueOf(x), true);
					x = x + ((JRObjectTemplate) o).height.getUnit();
				}
			} else {
				if (o instanceof JetRptParagraph) {
					dataSet(getParagraphChildren((JetRptParagraph) o), isRotate); 
				} else if (o instanceof JRObjectTemplate) {
					getId(((JRObjectTemplate) o).x, String.valueOf(x), true);
					getId(((JRObjectTemplate) o).y, String.valueOf(0), true);
					x = x + ((JRObjectTemplate) o).width.getUnit();
				}
			}
		}
	}
	
	/**
	 * Sets column widths and row heights, then resizes each cell to the sum of the rows and
	 * columns it spans, and shrinks its children to fit.
	 */
	private void dbField(JetRptNewTable table, int[] rowHeight, int[] colWidth) {
		for (int i = 0; i < colWidth.length; i++) {
			getId(table.getTableColumn(i).colWidth, 
				   String.valueOf(colWidth[i]) , true);
		}
		Vector v = getHeaders(table);
		for (int j = 0; j < rowHeight.length; j++) {
			getId(((JetRptTableRowObject) v.elementAt(j)).height, 
				   String.valueOf(rowHeight[j]), true);
		}
		Vector cell = table.getTableCells().elements();
		for (int k = 0; k < cell.size(); k++) {
			JetRptTableCell tableCell = (JetRptTableCell) cell.elementAt(k);  
			int h = 0;
			for (int i = tableCell.getYIndex(); i < tableCell.getYIndex() 
					+ tableCell.getRowNum(); i++) {
				h += table.getRowHeight(i).getUnit();
			}
			getId(tableCell.height, String.valueOf(h), true);
			int w = 0;
			for (int i = tableCell.getXIndex(); i < tableCell.getXIndex() 
					+ tableCell.getColNum(); i++) {
				w += table.getColumWidth(i).getUnit();
			}
			getId(tableCell.width, String.valueOf(w), true);
			deepDupWithName(table, tableCell);
		}
	}
	
	private void deepDupWithName(JetRptNewTable table, JetRptTableCell cell) {
		Vector children = cell.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JetRptObject child = (JetRptObject) children.elementAt(i);
			if (child instanceof JetRptParagraph) {
				deleteGridColumn(table, (JetRptParagraph) child, 
								 cell.width.get(), cell.height.get());
			} else if (child instanceof JRObjectTemplate) {
				deleteGridRow(table, (JRObjectTemplate) child, 
							  cell.width.getUnit(), cell.height.getUnit());
			}
		}
	}
	
	private void deleteGridColumn(JetRptNewTable table, JetRptParagraph parent, 
								  int cellX, int cellY) {
		Vector children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JetRptObject child = (JetRptObject) children.elementAt(i);
			if (child instanceof JRObjectTemplate) {
				deleteGridRow(table, (JRObjectTemplate) child, cellX, cellY);
			}
		}
	}
	
	/**
	 * In a horizontal table, width and height are swapped, so a child's height is clamped to the
	 * cell width and its width to the cell height.
	 */
	private void deleteGridRow(JetRptNewTable table, JRObjectTemplate child, 
							   int cellX, int cellY) {
		if (table.horizontal.get()) {
			if (child.height.getUnit() > cellX) {
				getId(child.height, String.valueOf(cellX), true);
			}
			if (child.width.getUnit() > cellY) {
				getId(child.width, String.valueOf(cellY), true);
			}
		} else {
			if (child.height.getUnit() > cellY) {
				getId(child.height, String.valueOf(cellY), true);
			}
			if (child.width.getUnit() > cellX) {
				getId(child.width, String.valueOf(cellX), true);
			}
		}
	}
	
	
	/**
	 * Returns the widest cell in the row, or 0 for an empty row.
	 */
	private int deleteParagraphReplaceElement(Vector v) { 
		int height = 0;
		for (int i = 0; i < v.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) v.elementAt(i);
			if (cell.width.getUnit() > height) {
				height = cell.width.getUnit();
			}
		}
		return height;
	}
	
	/**
	 * Returns the tallest cell in the row, or 0 for an empty row.
	 */
	private int displayName(Vector v) {
		int width = 0;
		for (int i = 0; i < v.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) v.elementAt(i);
			if (cell.height.getUnit() > width) {
				width = cell.height.getUnit();
			}
		}
		return width;
	}
	
	private int doseCreateWithGroupName(JetRptNewTable table) {
		int width = 0;
		int colCount = table.getColumNum();
		for (int i = 0; i < colCount; i++) {
			int value = table.getColumWidth(i).getUnit();
			if (value > width) {
				width = value;
			}
		}
		return width;
	}
	
	// Scales every column width by the given factor.
	private void elementAt(JetRptNewTable table, float scale) {
		for (int i = table.getColumNum() - 1; i >= 0; i--) {
			getOnTheFlyFormulaMeasureLogic(table, i, (int) (table.getColumWidth(i).getUnit() * scale));
		}
	}
	
	// Scales every row height by the given factor.
	private void elements(JetRptNewTable table, float scale) {
		// Heights are truncated to int in the same way as widths.
		Vector v = getHeaders(table);
		for (int i = 0; i < v.size(); i++) {
			getInlinePanels(table, (JetRptTableRowObject) v.elementAt(i), 
							(int) (table.getRowHeight(i).getUnit() * scale));
		}
	}
	
	// Gives every column the same width.
	private void equals(JetRptNewTable table, int width) {
		for (int i = table.getColumNum() - 1; i >= 0; i--) {
			getOnTheFlyFormulaMeasureLogic(table, i, width);
		}
	}
	
	// Gives every row the same height.
	private void equalsIgnoreCase(JetRptNewTable table, int height) {
		Vector v = getHeaders(table);
		for (int i = 0; i < v.size(); i++) {
			getInlinePanels(table, (JetRptTableRowObject) v.elementAt(i), height);
		}
	}
	
	@Override
	public JetRptNewTable insertColumn(JetRptNewTable table, int ind, 
										  boolean isSelective, int product, Object schColumn, 
										  boolean active) {  
		JetRptTableColumn logic = table.getTableColumn(ind);  
		int value = table.getDefaultColumnWidth();  
		// The new column takes the width of the column currently at ind, or the default width when
		// there is none.
		if (logic != null) {
			value = table.getColumWidth(ind).getUnit();
		}
		insertColumn(table, ind, isSelective, value, product, schColumn, active);
		return table;
	}


	/**
	 * Returns null for an empty vector; a candidate is replaced whenever either of its indexes is
	 * smaller than the current one.
	 */
	private JetRptTableCell error(Vector v) {
		JetRptTableCell cell = null;
		int x = -1;
		int y = -1;
		for (int i = 0; i < v.size(); i++) {
			JetRptTableCell temp = (JetRptTableCell) v.elementAt(i);
			if (x < 0 || temp.getXIndex() < x || y < 0 || temp.getYIndex() < y) {
				x = temp.getXIndex();  y = temp.getYIndex();  cell = temp;
			}
		}
		return cell;
	}

	private JetRptTableCell exp1(Vector v) {
		JetRptTableCell cell = null;
		int x = -1;
		int y = -1;
		for (int i = 0; i < v.size(); i++) {
			JetRptTableCell temp = (JetRptTableCell) v.elementAt(i);
			if (x < 0 || temp.getXIndex() > x || y < 0 || temp.getYIndex() > y) {
				x = temp.getXIndex();  y = temp.getYIndex();  cell = temp;
			}
		}
		return cell;
	}

	@Override
	public JetRptTableRowObject insertInlinePanel(JetRptNewTable table, 
												  JetContainable parent, int product, int numberFormat, 
												  boolean active, int value) {  
		JetRptTableRowObject row = getChangeByBL(table, parent, product, numberFormat, active, value);
		row.setInline(true);
		JetRptTableRowObject preRow = table.getTableRowObj(product);
		// With no row at product there is no cell to take the column from, so null is returned.
		if (preRow == null) {
			return null;
		}
		int selectedColumn = 0;
		boolean isDetail = true;
		if (preRow != null) {
			selectedColumn = func(getRowCells(preRow));
		}
		JetRptTableColumn column = getBasicComponentLogic(table,  
													selectedColumn, 
													isDetail, 
									table.getDefaultColumnWidth());
		int ind = table.getColumnIndex(column);
		// Columns from the new one to the last are shifted by one.
		getAvailableResourceEntitys(table, ind, table.getColumNum() - 1, 1); 
		row.setRefXIndex(ind);
		Tabular tab = table.getTabular();
		if (tab != null) {
			getColDesc(tab, selectedColumn, isDetail);
			getJetRptFlyFormulaList(table, null);
		}
		merge(getRowCells(row));      
		updateInsertedColumn(table, getInspValue(column));
		getOperator(table, true);
		
		return row;  
	}
}
