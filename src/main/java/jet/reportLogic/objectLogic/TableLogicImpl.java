package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColGroup;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGrid;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowGroup;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.util.IntVector;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {

	private class TableRelatedData {
		private DataSet dataSet;
		private DataSet detailDataSet;
		private IReport report;
		private JetRptNewTable table;
		private boolean initialized = false;

	}

	private class TableContents {
		Vector groupInfos = new Vector();
		Vector detailInfos = new Vector();
		Vector columnInfos = new Vector();
		Vector headerInfos = new Vector();
		Vector footerInfos = new Vector();
		Vector titleInfos = new Vector();
		int rowCount = 0;
		int columnCount = 0;
		int depth = 0;
		boolean allDetailsInvisible = false;
		boolean firstGroupIsColumn = false;
	} 

	private static final String GROUP_HEADER_NAME = "GroupHeader";

	private static final String GROUP_FOOTER_NAME = "GroupFooter";

	private static final String TABLE_HEADER_NAME = "TableHeader";

	private static final String TABLE_FOOTER_NAME = "TableFooter";

	private static final String DETAIL_NAME = "Detail";

	private static final int ZERO_INDEX = 0;
	private static final int VALUE_ONE = 1;
	private static final int VALUE_TWO = 2;
	private static final int VALUE_THREE = 3;
	private static final int VALUE_FOUR = 4;

	@Override
	public JetRptNewTable createTable() {
		JetRptNewTable table = createEmptyTable(false);
		return table;
	}

	private JetRptNewTable createEmptyTable(boolean isHorizontal) {
		JetRptNewTable table = new JetRptNewTable(isHorizontal);
		table.setEditable();
		JetRptTableGrid grid = createGrid();
		basicComponentLogic.add(table, grid);		
		// Rows are added in the order 0, 2, 1. Each getLabel call uses the same index as its row.
		this.addRowObject(table, ZERO_INDEX, getLabel(null, ZERO_INDEX), table
				.getDefaultRowHeight());
		this.addRowObject(table, VALUE_TWO, getLabel(null, VALUE_TWO), table.getDefaultRowHeight());
		this.addRowObject(table, VALUE_ONE, getLabel(null, VALUE_ONE), table
				.getDefaultRowHeight());
		this.refreshTableRows(table,false);
		this.refreshTableColumns(table,false);
		this.resetHeaderScope(table);
		this.finalizeTable(table);
		return table;
	}
	
	@Override
	public JetRptNewTable createTable(String[] header, String[] values) {
		JetRptNewTable newTable = this.createTable(header, values, null);
		this.finalizeTable(newTable);
		return newTable;
	}

	@Override
	public JetRptNewTable createTable(String[] header, String[] values, String[] formats) {
		JetRptTableCell cell = null;
		JetRptField field = null;
		// The table gets as many columns as the longer of header and values. header and values
		// must not contain null entries.
		int headerNum = header.length;
		int cellNum = values.length;
		JetRptNewTable newTable = null;
		if (cellNum > headerNum) {
			newTable = this.createTable(cellNum);
		} else {
			newTable = this.createTable(headerNum);
		}

		Vector cells = this.getRowCells((JetRptTableHeader) newTable
				.getTableHeader());
		for (int i = 0; i < headerNum; i++) {
			// Blank or whitespace-only entries leave their cell empty.
			if (header[i].trim().length() != 0) {
				cell = (JetRptTableCell) cells.elementAt(i);
				this.addField(cell, simpleComponentLogic.createTextField(header[i]));
			}
		}

		JetRptTableRowObject rowObj = this.createDetailRow(newTable);
		cells = this.getRowCells(rowObj);
		for (int i = 0; i < cellNum; i++) {
			if (values[i].trim().length() != 0) {
				cell = (JetRptTableCell) cells.elementAt(i);
				field = null;
				if (formats == null) {
					field = simpleComponentLogic.createSimpleField(values[i], 10);
				} else {
					// When formats is non-null, it must be at least as long as values.
					field = simpleComponentLogic.createSimpleField(values[i], formats[i], 10);
				}
				this.addField(cell, field);
			}
		}
		this.refreshTableRows(newTable, false);
		this.refreshTableColumns(newTable, false);
		this.resetHeaderScope(newTable);
		this.finalizeTable(newTable);
		return newTable;
	}

	@Override
	public void addField(JetContainable parent, JRObjectTemplate field) {
		addFieldToContainer(parent, field, true);
	}

	private void addFieldToContainer(JetContainable container,
			JRObjectTemplate field, boolean needResizeTableColumn) {
		ParagraphLogic paragraphLogic = ObjectLogicFactory.getParagraphLogic();
		JetRptParagraph paragraph = null;
		// Only table cells get a paragraph wrapper, and a cell's first existing paragraph is
		// reused. Other containers take the field directly.
		if (container instanceof JetRptTableCell) {
			paragraph = findParagraph((JetRptTableCell) container);
			if (paragraph == null) {
				paragraph = paragraphLogic.createParagraphObject();
				basicComponentLogic.add(container, paragraph);
			}
		}

		if (insertsAtFront(field)) {
			if (paragraph != null) {
				paragraphLogic.insertReplaceElement(paragraph, 0, field);
			} else {
				basicComponentLogic.add(container, field, 0);
			}
		} else {
			if (paragraph != null) {
				paragraphLogic.insertReplaceElement(paragraph, paragraph
						.getChildren().size(), field);
			} else
				basicComponentLogic.add(container, field);
		}

		if (needResizeTableColumn) {
			JetRptNewTable table = this.getTable((JetRptObject) container);

			if (container instanceof JetRptTableCell) {
				JetRptTableCell cell = (JetRptTableCell) container;

				int[] extents = getCellExtents(table, cell.getXIndex()
						+ cell.getColNum() - 1);
				// 判断cell的宽高是否足够容纳添加的field
				if (table.horizontal.get()) {
					// 对于横向表
					int fieldHeight = field.x.getUnit() + field.width.getUnit();
					// 如果cell的高度不够，增加cell的高度
					if (cell.height.getUnit() < fieldHeight) {
						// Only the spanned rows before the last one are summed. The last spanned
						// row gets the rest. For example, a cell at row 2 spanning 3 rows, with
						// rows 2 and 3 at 20 and 30 and a field height of 80, sets row 4 to 30.
						IntVector rows = new IntVector(0);
						for (int i = cell.getYIndex(); i < cell.getYIndex()
								+ cell.getRowNum() - 1; i++) {
							rows.addElement(i);
						}
						int heightSum = this.sumRowHeights(table, rows);
						setRowHeight(getTable(cell), cell.getYIndex()
								+ cell.getRowNum() - 1, fieldHeight - heightSum,
								false);
					}
					int fieldWidth = field.y.getUnit() + field.height.getUnit();
					// 判断cell的宽度是否需要调整
					if (cell.width.getUnit() > extents[1] && extents[2] == 1) {
						int newWidth = extents[1];
						setColumnWidth(getTable(cell), cell.getXIndex()
								+ cell.getColNum() - 1, newWidth, false);
					} else if (cell.width.getUnit() < fieldWidth) {
						IntVector columns = new IntVector(0);
						for (int i = cell.getXIndex(); i < cell.getXIndex()
								+ cell.getColNum() - 1; i++) {
							columns.addElement(i);
						}
						int widthSum = this.sumColumnWidths(table, columns);
						setColumnWidth(getTable(cell), cell.getXIndex()
								+ cell.getColNum() - 1, fieldWidth - widthSum,
								false);
					}
				} else {
					// 对于纵向表
					int fieldWidth = field.y.getUnit() + field.height.getUnit();
					// 如果cell的高度不够，增加cell的高度
					if (cell.height.getUnit() < fieldWidth) {
						IntVector rows = new IntVector(0);
						for (int i = cell.getYIndex(); i < cell.getYIndex()
								+ cell.getRowNum() - 1; i++) {
							rows.addElement(i);
						}
						int heightSum = this.sumRowHeights(table, rows);
						setRowHeight(getTable(cell), cell.getYIndex()
								+ cell.getRowNum() - 1, fieldWidth - heightSum,
								false);
					}
					int fieldHeight = field.x.getUnit() + field.width.getUnit();
					// 判断cell的宽度是否需要调整
					if (cell.width.getUnit() > extents[0] && extents[2] == 1) {
						int newHeight = extents[0];
						setColumnWidth(getTable(cell), cell.getXIndex()
								+ cell.getColNum() - 1, newHeight, false);
					} else if (cell.width.getUnit() < fieldHeight) {
						// As with rows, the earlier spanned columns keep their widths and the last
						// spanned column takes the remaining width.
						IntVector columns = new IntVector(0);
						for (int i = cell.getXIndex(); i < cell.getXIndex()
								+ cell.getColNum() - 1; i++) {
							columns.addElement(i);
						}
						int widthSum = this.sumColumnWidths(table, columns);
						setColumnWidth(getTable(cell), cell.getXIndex()
								+ cell.getColNum() - 1, fieldHeight - widthSum,
								false);
					}
				}

			}
		}
	}

	private JetRptParagraph findParagraph(JetRptTableCell cell) {
		Vector elements = cell.getChildren();
		for (int i = 0; i < elements.size(); i++) {
			if (elements.elementAt(i) instanceof JetRptParagraph) {
				return (JetRptParagraph) elements.elementAt(i);
			}
		}	 
		return null;
	} 

	private int sumColumnWidths(JetRptNewTable table, IntVector vector) {
		int sum = 0;
		for (int i = 0; i < vector.size(); i++) {
			sum += this.getColumnWidth(table, vector.elementAt(i));
		}
		return sum;
	}

	private int sumRowHeights(JetRptNewTable table, IntVector vector) {
		int sum = 0;
		for (int i = 0; i < vector.size(); i++) {
			sum += table.getRowHeight(vector.elementAt(i)).getUnit();
		}

		return sum;
	}

	private int[] getCellExtents(JetRptNewTable table, int columnIndex) {
		// Each entry is the largest extent over every cell of the column, including fields inside
		// paragraphs.
		int[] extent = new int[3]; // width, height and number of templates
		int templateNum = 0;
		Vector cells = getColumnCells( table.getTableColumn(columnIndex));
		for (int i = 0; i < cells.size(); i++) {
			Vector children = ((JetRptTableCell) cells.get(i)).getChildren();
			for (int j = 0; j < children.size(); j++) {
				if (children.get(j) instanceof JetRptParagraph) {
					int[] e = getParagraphExtents((JetRptParagraph) children
							.get(j));
					extent[0] = e[0] > extent[0] ? e[0] : extent[0];
					extent[1] = e[1] > extent[1] ? e[1] : extent[1];
					templateNum += getParagraphTemplates(
							(JetRptParagraph) children.get(j)).size();
				} else if (children.get(j) instanceof JRObjectTemplate) {
					JRObjectTemplate f = (JRObjectTemplate) children.get(j);
					int fWidth = f.x.getUnit() + f.width.getUnit();
					extent[0] = fWidth > extent[0] ? fWidth : extent[0];
					int fHeight = f.y.getUnit() + f.height.getUnit();
					extent[1] = fHeight > extent[1] ? fHeight : extent[1];
					templateNum++;
				}
			}
		}

		extent[2] = templateNum;
		return extent;
	}

	private int[] getParagraphExtents(JetRptParagraph paragraph) {
		int[] extent = new int[2]; // the first is width, the second is height
		Vector children = paragraph.getChildren();
		// A null child list is treated as empty. Only replace elements that hold a template count.
		for (int j = 0; children != null && j < children.size(); j++) {
			if (children.get(j) instanceof JetRptParaReplaceElement
					&& ((JetRptParaReplaceElement) children.get(j)).getObject() instanceof JRObjectTemplate) {
				JRObjectTemplate f = (JRObjectTemplate) ((JetRptParaReplaceElement) children
						.get(j)).getObject();
				int fWidth = f.x.getUnit() + f.width.getUnit();
				extent[0] = fWidth > extent[0] ? fWidth : extent[0];
				int fHeight = f.y.getUnit() + f.height.getUnit();
				extent[1] = fHeight > extent[1] ? fHeight : extent[1];
			}
		}

		return extent;

	}

	private Vector getParagraphTemplates(JetRptParagraph paragraph) {
		Vector fields = new Vector();
		Vector children = paragraph.getChildren();
		for (int j = 0; children != null && j < children.size(); j++) {
			if (children.get(j) instanceof JetRptParaReplaceElement
					&& ((JetRptParaReplaceElement) children.get(j)).getObject() instanceof JRObjectTemplate) {
				fields.add(((JetRptParaReplaceElement) children.get(j))
						.getObject());
			}
		}

		return fields;
	}

	@Override
	public JetRptField hideProperties(JetRptField f) {
		// The field is returned unchanged.
		return f;
	}

	@Override
	public JetRptNewTable createTable(int rowNum, int height, int width,
			boolean isHorizontal) {
		JetRptNewTable table = this.createBasicTable(rowNum, isHorizontal);
		table.styleFile.set("None*.css");
		// Integer division drops the remainder. For example, width 300 gives columns of 100, and
		// height 120 with rowNum 4 gives rows of 30. A rowNum of 0 throws ArithmeticException.
		this.setDefaultColumnWidths(table, width / 3);
		this.setDefaultRowHeights(table, height / rowNum);
		table.horizontal.set(isHorizontal);
		resetHeaderScope(table);
		this.finalizeTable(table);
		return table;
	}

	private void resetHeaderScope(JetRptNewTable table) {
		JetRptTableHeader header = table.getTableHeader();
		if (header == null){
			return;
		}
		Vector cells = getRowCells(header);
		for (int i = 0; i < cells.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
			// Horizontal tables give their header cells "Row" scope, vertical ones "Column". A
			// table without a header is left alone.
			if (table.horizontal.get()) {
				cell.scope.set("Row");
			} else {
				cell.scope.set("Column");
			}
		}

	}

	@Override
	public JetRptNewTable createTable(TableInfo tableInfo) {
		TableContents contents = collectTableContents(tableInfo);
		JetRptNewTable table = new JetRptNewTable(tableInfo.isHorizontal());

		// The same data set is used for both the table and its detail.
		TableRelatedData tableRelatedData = createTableRelatedData(table,
				tableInfo.getDataSet(), tableInfo.getDataSet());

		table.setEditable();
		JetRptTableGrid grid = createGrid();
		basicComponentLogic.add(table, grid);

		applyTableSettings(table, tableInfo);
		applyTableLayout(table, tableInfo);
		applyTableStyle(table, tableInfo);

		prepareTableContents(tableRelatedData, table, tableInfo, contents);

		createTableChildren(tableRelatedData, table, table, tableInfo
				.getChildren(), contents);

		finishTableContents(tableRelatedData, table, tableInfo, contents);

		applyAdvOption(table, tableInfo.getAdvOption());

		applySortInfos(table, tableInfo.getSortInfos());

		// A table with no columns gets one inserted before it is bound and finalized.
		if (table.getColumNum() <= ZERO_INDEX) {
			// 插入一列
			insertColumn(table, -1, false, VALUE_THREE, null, false);
		}

		bindTableInfo(tableInfo, table);
		hideDetailColumns(table, contents);
		this.resetHeaderScope(table);
		table.styleInherit.set(tableInfo.isStyleInherit());	
		String style = tableInfo.getStyle();
		// A non-blank style without "None*.css" is applied. A null style, or one containing
		// "None*.css", falls back to "None*.css". A non-null blank style leaves styleFile
		// unchanged.
		if (style != null
				&& style.trim().length() > 0
				&& style.indexOf("None*.css") < 0) {
			table.styleFile.set(style);
		} else if (style == null || style.trim().length() != 0) {
			table.styleFile.set("None*.css");
		}

		this.finalizeTable(table);

		if (tableInfo.getTableEnv() == VALUE_ONE && contents.depth != VALUE_THREE) {
			this.processStudioTableGroups(table);
		}
		// Rows and columns are refreshed last, after group cells may have been split or merged.
		this.refreshTableRows(table, false);
		this.refreshTableColumns(table, false);

		return table;
	}

	private void processStudioTableGroups(JetRptNewTable table) {
		Vector elements = table.getChildren();
		// Only the first group found at each level is processed. Scanning then restarts in that
		// group's children, and it stops at the first level that holds no group.
		for (int i = 0; i < elements.size();) {
			Object o = elements.elementAt(i);
			if (o instanceof JetRptTableGroup) {
				processStudioTableGroup(table, (JetRptTableGroup) o);
				elements = ((JetRptTableGroup) o).getChildren();
				i = 0;  
			}else{			
				i++;
			}
		}
	}

	private void processGroupsUpTo(JetRptNewTable table, JetRptObject object, int depth) {
		Vector elements = new Vector();
		elements.add(object);	
		int i=0;
		// The same walk as processStudioTableGroups, but it starts at the given object and stops
		// after depth groups. Since ++counter is at least 1, a depth of 0 or less never stops
		// early.
		for(int counter=0; i< elements.size();){
			Object o = elements.elementAt(i);
			if (o instanceof JetRptTableGroup) {
				processStudioTableGroup(table, (JetRptTableGroup) o);
				elements = ((JetRptTableGroup) o).getChildren();
				i = 0;  
				if(++counter == depth){
					break;
				}
			}else{			
				i++;
			}
		}
	}
	

	@Override
	public void processStudioTableGroup(JetRptNewTable table,
			JetRptTableGroup group) {
		// a Vector of JetRptTableColumn objects
		Vector columnGroup = table.getTableGroupColumns(group);
		Vector rowObjects = getGroupRows(group, true);
		if (columnGroup.size() > 0) {
			Vector columntemplates = new Vector();
			// collect the cells of the group's first column which lie in the
			// group's rows, to find if it's need to merge cells

			int startRow = table.getRowIndex((JetRptTableRowObject) rowObjects
					.elementAt(0));
			// Cells are scanned from last to first. The splits below add cells, and going
			// backwards keeps the not-yet-visited ones at their indices.
			int endRow = table.getRowIndex((JetRptTableRowObject) rowObjects
					.elementAt(rowObjects.size() - 1));

			Vector cells = getCellsInColumn((JetRptTableColumn) columnGroup
					.elementAt(0));
			for (int j = cells.size() - 1; j >= 0; j--) {
				JetRptTableCell cell = (JetRptTableCell) cells.elementAt(j);
				if (cell.getYIndex() + cell.getRowNum() - 1 >= startRow
						&& cell.getYIndex() <= endRow) {
					if (cell.getYIndex() < startRow
							&& cell.getYIndex() + cell.getRowNum() - 1 > endRow) {
						// The cell overhangs the group rows at both ends. Split it at startRow and
						// again after endRow, so the middle piece covers just the group rows. Its
						// templates are then moved into that piece.
						Vector templates = cell.getChildren();				
						JetRptTableCell copyCell = (JetRptTableCell)splitCell(table, cell, startRow, true);				
						splitCell(table, copyCell, endRow + 1, true);
						columntemplates.add(copyCell);
						// Going backwards and inserting each template at index 0 keeps the
						// templates in their order.
						for (int k = templates.size() - 1; k >= 0; k--) {
							basicComponentLogic.add(copyCell,
									basicComponentLogic.remove((JetObject) templates.get(k)),
									0);
						}						
						
					} else if (cell.getYIndex() < startRow){
						Vector templates = cell.getChildren();				
						JetRptTableCell copyCell = (JetRptTableCell)splitCell(table, cell, startRow, true);	
						columntemplates.add(copyCell);
						for (int k = templates.size() - 1; k >= 0; k--) {
							basicComponentLogic.add(copyCell,
									basicComponentLogic.remove((JetObject) templates.get(k)),
									0);
						}						
						
					} else if(cell.getYIndex() + cell.getRowNum() - 1 > endRow){
						splitCell(table, cell, endRow + 1, true);	
						columntemplates.add(cell);
					}else {
						columntemplates.add(cell);
					}
				}
			}

			// A single cell has nothing to merge with. Note that isMergable is given cell ids, not
			// row indices.
			if (columntemplates.size() > 1) {
				// at least two templates can be merged;
				int[] rows = new int[columntemplates.size()];
				for (int j = 0; j < columntemplates.size(); j++) {
					rows[j] = ((JetRptTableCell) columntemplates.elementAt(j))
							.getId();
				}
				if (table.isMergable(rows)) {
					merge(columntemplates);
				}
			}
		}

		// By default the header range runs over every column. With group columns it starts right
		// after the last group column.
		int startCol = 0;
			int endCol = table.getColumNum() - 1;
			Vector headers = getGroupRows(group, false);

			if (columnGroup.size() > 0) {
				// merge the group header cells on the right of the group columns
				startCol = table.getColumnIndex((JetRptTableColumn) columnGroup
						.elementAt(columnGroup.size() - 1)) + 1;
				if (table.getTableColumn(startCol) != null) {

					for (int j = 0; j < headers.size(); j++) {
						JetRptTableRowObject header = (JetRptTableRowObject) headers
								.elementAt(j);
						if (!(header instanceof JetRptTableGroupHeader)) {
							continue;
						}

						Vector groupCells = this.getRowCells(header);
						int k;
						// Walking backwards lets out-of-range cells be removed by index without
						// skipping any. A cell spanning more than one row stops the loop early.
						for (k = groupCells.size() - 1; k >= 0; k--) {
							JetRptTableCell cell = (JetRptTableCell) groupCells
									.elementAt(k);
							if (cell.getXIndex() < startCol || cell.getXIndex()+cell.getColNum()-1 > endCol) {
								// remove those which are not in the range;
								groupCells.remove(k);
								continue;
							}

							if (cell.getRowNum() != 1) {
								// cell rows > 1, this group header can
								// not be merged;
								break;
							}
						}

						// k >= 0 means the loop broke on a multi-row cell, so this header is left
						// unmerged.
						if (k >= 0) {
							continue;
						}

						int[] ids = new int[groupCells.size()];
						for (int l = 0; l < groupCells.size(); l++) {
							ids[l] = ((JetRptTableCell) groupCells.elementAt(l))
									.getId();
						}
						if (!table.isMergable(ids)) {
							continue;
						}
						// Template offsets are shifted before the merge so that they keep their
						// on-screen place in the merged cell.
						alignGroupTemplates(table, groupCells);
						merge(groupCells);
					}
				}
	}
	}
	
	private void alignGroupTemplates(JetRptNewTable table, Vector cells){
		if(cells == null || cells.size() < 2){
			return;
		}
		
		int smallestColIndex = ((JetRptTableCell)cells.get(0)).getXIndex();
		for(int i=1; i<cells.size(); i++){
			JetRptTableCell tempCell = (JetRptTableCell)cells.get(i);
			if(smallestColIndex > tempCell.getXIndex()){
				smallestColIndex = tempCell.getXIndex();
			}
		}
		
		// Each template is moved by the total width of the columns between the leftmost column and
		// its own column. For example, with leftmost column 1 and a cell at column 3 whose columns
		// 1 and 2 are 50 and 40 wide, the templates move by 90. In horizontal tables columns run
		// along y, so y is shifted instead of x.
		for(int i=1; i<cells.size(); i++){
			JetRptTableCell tempCell = (JetRptTableCell)cells.get(i);
			if(tempCell.getXIndex() != smallestColIndex){		
				Vector templates = getObjectTemplate(tempCell);
				if(templates.size() == 0){
					continue;
				}	
				int occupiedWidth = 0;
				Vector columns = table.getTableColumns();
				for(int j=smallestColIndex; j< tempCell.getXIndex(); j++){
					occupiedWidth += ((JetRptTableColumn)columns.get(j)).getWidth().getUnit();
				}
				
				for(int j=0; j<templates.size(); j++){
					JRObjectTemplate t = (JRObjectTemplate)templates.get(j);
					if(table.horizontal.booleanValue()){
						t.y.setUnitValue(t.y.getUnit()+occupiedWidth);
					}else{
						t.x.setUnitValue(t.x.getUnit()+occupiedWidth);
					}
				}
			}
		}
	}
	

	private void hideDetailColumns(JetRptNewTable table, TableContents contents) {
		markDetailColumnsHidden(table, contents.detailInfos);
		
	}
	
	/**
	 * Returns true only when every detail is invisible, whether or not any column was hidden.
	 */
	private boolean markDetailColumnsHidden(JetRptNewTable table, Vector detailInfos){
		boolean isHidden = false;
		int i = 0;
		for(; i< detailInfos.size(); i++){
			String o = (String) ((DetailInfo)detailInfos.elementAt(i)).getProperty("Invisible");
			// The loop stops at the first detail whose "Invisible" property is not exactly "true".
			// An empty detail list counts as all invisible.
			if(o==null || (o != null && !o.equals("true"))){
				break;
			}
		}
		
		if(i == detailInfos.size()){
			// all details are invisible
			isHidden = true;
			Vector columns = table.getTableColumns();
			for(i=0;i< columns.size();i++){			
				JetRptTableColumn column = (JetRptTableColumn)columns.elementAt(i);
				if(column instanceof JetRptTableDetailColumn){
					Vector cells = getColumnCells(column);
					int j;
					// Header, footer and detail cells are not checked. Any other non-empty cell
					// keeps the column visible.
					for(j=0;j<cells.size();j++){
						JetRptTableCell cell = (JetRptTableCell)cells.elementAt(j);
						JetContainable parent = cell.getParent();
						if(parent instanceof JetRptTableHeader
								|| parent instanceof JetRptTableFooter
								|| parent instanceof JetRptTableDetail){
							continue;
						}
						
						if(cell.getChildren().size() != 0){
							break;
						}
					}
					
					if(j==cells.size()){
						// all cells are empty, mark them invisible
						setColumnInvisible(column, "true", false);
					}
				}
			}
		}
		
		return isHidden;
	}

	private JetRptTableGrid createGrid() {
		JetRptTableGrid grid = new JetRptTableGrid();
		grid.setEditable();
		JetRptTableRowGroup rowGroup = new JetRptTableRowGroup();
		rowGroup.setEditable();
		// The row group is put at index 0 so that it always comes before the column group.
		basicComponentLogic.add(grid, rowGroup, 0);
		JetRptTableColGroup colgroup = new JetRptTableColGroup();
		colgroup.setEditable();
		basicComponentLogic.add(grid, colgroup); 
		return grid;
	}

}
