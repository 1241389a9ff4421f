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
import java.util.Hashtable;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupConstant;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableSummaryColumn;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.SortInfo;
import jet.util.IntKeyHashtable;
import com.mirevo.util.JRLog;
import java.util.Arrays;
import java.util.Enumeration;
import jet.naming.EnumerationConstant;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptDBField;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemField;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnable;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptTextField;
import jet.reportLogic.objectInfo.AdvanceOption;
import jet.reportLogic.objectInfo.FilterInfo;
import jet.reportLogic.objectInfo.SpecifieldDesc;
import jet.reportLogic.objectInfo.SpecifieldOption;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.controls.JetEnumeration;
import java.util.ArrayList;
import java.util.List;
import jet.reportLogic.objectInfo.TableTemplateInfo;
import jet.reportLogic.objectLogic.tabularLogic.GridCell;
import jet.reportLogic.objectLogic.tabularLogic.TabularCell;
import jet.controls.VisualBox;
import jet.util.TreeIterater;
import java.util.Iterator;
import jet.report.JetRptDataContainer;
import jet.report.filter.JetFilterExpression;
import jet.reportLogic.objectInfo.TableCellInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUSummary;
import jet.controls.JetColumnName;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSortContainer;
import jet.report.specialFunc.SpecialFunction;
import jet.connect.DbColDesc;
import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptTitleTextField;
import jet.report.mode.common.RptRenderer;
import jet.reportset.JetRptDataSet;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.reportLogic.objectInfo.ColumnInfo;
import jet.universe.JetUFormula;
import com.mirevo.datatypes.DataTypeUtils;
import jet.formula.FormulaInfo;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.universe.JetUDBField;
import jet.universe.JetUParameter;
import jet.universe.businesslogic.JBusinessLogic;
import jet.reportLogic.objectInfo.TransferTableInfo;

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
		this.createRowObject(table, ZERO_INDEX, getLabel(null, ZERO_INDEX), table
				.getDefaultRowHeight());
		this.createRowObject(table, VALUE_TWO, getLabel(null, VALUE_TWO), table.getDefaultRowHeight());
		this.createRowObject(table, VALUE_ONE, getLabel(null, VALUE_ONE), table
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

		Vector cells = this.getRowCells(newTable
				.getTableHeader());
		for (int i = 0; i < headerNum; i++) {
			// Blank or whitespace-only entries leave their cell empty.
			if (header[i].trim().length() != 0) {
				cell = (JetRptTableCell) cells.elementAt(i);
				this.addField(cell, simpleComponentLogic.createTextField(header[i]));
			}
		}

		JetRptTableRowObject rowObj = this.findDetailRow(newTable);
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

		if (isGroupNameField(field)) {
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
		TableContents contents = getTableContents(tableInfo);
		JetRptNewTable table = new JetRptNewTable(tableInfo.isHorizontal());

		// The same data set is used for both the table and its detail.
		TableRelatedData tableRelatedData = createTableRelatedData(table,
				tableInfo.getDataSet(), tableInfo.getDataSet());

		table.setEditable();
		JetRptTableGrid grid = createGrid();
		basicComponentLogic.add(table, grid);

		applyTableProperties(table, tableInfo);
		applyDataSet(table, tableInfo);
		applyFilter(table, tableInfo);

		createHeaders(tableRelatedData, table, tableInfo, contents);

		createTableChildren(tableRelatedData, table, table, tableInfo
				.getChildren(), contents);

		createFooters(tableRelatedData, table, tableInfo, contents);

		applyTableAdvanceOption(table, tableInfo.getAdvOption());

		applySortInfos(table, tableInfo.getSortInfos());

		// A table with no columns gets one inserted before it is bound and finalized.
		if (table.getColumNum() <= ZERO_INDEX) {
			// 插入一列
			insertColumn(table, -1, false, VALUE_THREE, null, false);
		}

		fitTableToBounds(tableInfo, table);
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
						JetRptTableCell copyCell = splitCell(table, cell, startRow, true);				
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
						JetRptTableCell copyCell = splitCell(table, cell, startRow, true);	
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
						setBoxFlag(column, "true", false);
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

    // Shrinks the table so that it fits into the width and height given by the info
    private void fitTableToBounds(TableInfo info, JetRptNewTable table) {
        // Runs only for vertical tables that have columns, a positive target width, and a current
        // width above that target; a table that already fits is left unchanged.
        if (table.getColumNum() > 0 && !info.isHorizontal() && info.getWidth() > 0
                && table.width.getUnit() > info.getWidth()) {
            // Only the inner extent is scaled: borders are subtracted from both the target and the
            // current width, so they keep their size. The float cast keeps the ratio from
            // truncating to zero; e.g. target 500, width 620, borders 10 and 10 give 480 / 600 =
            // 0.8.
            scaleColumnWidths(table,
                    (float) (info.getWidth() - table.leftBorderWidth.getUnit() - table.rightBorderWidth.getUnit())
                    / (table.width.getUnit() - table.leftBorderWidth.getUnit() - table.rightBorderWidth.getUnit()));
        }
        if (table.getRowNum() > 0 && !info.isHorizontal() && info.getHeight() > 0
                && table.height.getUnit() > info.getHeight()) {
            // Same rule for height, using the top and bottom borders; horizontal tables are not
            // scaled here either.
            scaleRowHeights(table,
                    (float) (info.getHeight() - table.topBorderWidth.getUnit() - table.bottomBorderWidth.getUnit())
                    / (table.height.getUnit() - table.topBorderWidth.getUnit() - table.bottomBorderWidth.getUnit()));
        }
    }

    // Merges each group header/footer cell with its neighbouring cells in the same row
    private void mergeGroupRowCells(JetRptNewTable table, Vector cells) {
        for (int i = 0; i < cells.size(); i++) {
            JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
            JetRptObject parent = (JetRptObject) cell.getParent();
            if (parent instanceof JetRptTableGroupHeader || parent instanceof JetRptTableGroupFooter) {
                int xIndex = cell.getXIndex();
                int nextIndex = xIndex + cell.getRowNum();
                Vector rowCells = getRowCells((JetRptTableRowObject) parent);
                Vector mergeCells = new Vector();
                JetRptTableCell previousCell = null;
                // Collects the cell itself, the cell whose x index plus column count equals this
                // cell's x index, and the cell starting at nextIndex.
                for (int j = 0; j < rowCells.size(); j++) {
                    JetRptTableCell rowCell = (JetRptTableCell) rowCells.elementAt(j);
                    if (rowCell == cell) {
                        mergeCells.add(rowCell);
                    } else if (rowCell.getXIndex() + rowCell.getColNum() == xIndex) {
                        mergeCells.add(rowCell);
                        previousCell = rowCell;
                    } else if (rowCell.getXIndex() == nextIndex) {
                        mergeCells.add(rowCell);
                    }
                }
                Hashtable properties = new Hashtable();
                // Merges only when a neighbour was found; the left neighbour's properties, if any,
                // are reapplied to the merged cell, otherwise an empty set is applied.
                if (mergeCells.size() > 1) {
                    if (previousCell != null) {
                        properties = getCellProperties(previousCell);
                    }
                    applyCellProperties(table.getTableCell(merge(mergeCells)), properties);
                }
            }
        }
    }

    // Merges each cell of an inline row with the first adjacent cell above or below it
    private void mergeInlineRowCells(JetRptNewTable table, Vector cells) {
        for (int i = 0; i < cells.size(); i++) {
            JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
            JetRptObject parent = (JetRptObject) cell.getParent();
            if (parent instanceof JetRptTableRowObject && ((JetRptTableRowObject) parent).isInline()) {
                int yIndex = cell.getYIndex();
                int nextIndex = yIndex + cell.getRowNum();
                Vector rowCells = getRowCells((JetRptTableRowObject) parent);
                Vector mergeCells = new Vector();
                // found allows at most one neighbour, the first met in row order, ending at this
                // cell's y index or starting at nextIndex; its properties are reapplied after the
                // merge.
                int found = 0;
                Hashtable properties = new Hashtable();
                for (int j = 0; j < rowCells.size(); j++) {
                    JetRptTableCell rowCell = (JetRptTableCell) rowCells.elementAt(j);
                    if (rowCell == cell) {
                        mergeCells.add(rowCell);
                    } else if (found == 0 && rowCell.getYIndex() + rowCell.getRowNum() == yIndex) {
                        mergeCells.add(rowCell);
                        found = 1;
                        properties = getCellProperties(rowCell);
                    } else if (found == 0 && rowCell.getYIndex() == nextIndex) {
                        mergeCells.add(rowCell);
                        found = 1;
                        properties = getCellProperties(rowCell);
                    }
                }
                // Unlike group rows, merge is called even without a neighbour, with only the cell
                // itself and empty properties.
                applyCellProperties(table.getTableCell(merge(mergeCells)), properties);
            }
        }
    }

    private void applySortInfos(JetRptNewTable table, Vector sortInfos) {
        // Null leaves the current sort untouched; an empty vector clears it and still passes empty
        // settings on.
        if (sortInfos == null) {
            return;
        }
        table.sortBy.clear();
        table.sortOrder.clear();
        if (sortInfos.size() > 0) {
            for (int i = 0; i < sortInfos.size(); i++) {
                SortInfo info = (SortInfo) sortInfos.get(i);
                // sortBy and sortOrder stay parallel: index i of each comes from the same
                // SortInfo.
                table.sortBy.add(info.getFieldName());
                String stringForOrder = GroupConstant.getStringForOrder(info.getSortType());
                table.sortOrder.add(stringForOrder);
            }
        }
        // The table's own vectors are passed, field names first, then orders.
        Vector sortSettings = new Vector();
        sortSettings.add(table.sortBy);
        sortSettings.add(table.sortOrder);
        refreshProperties(sortSettings);
    }

    private void applyTableProperties(JetRptNewTable table, TableInfo info) {
        applyFieldProperties(table, info.getProperties(), info.getMarks(), info.getFlags(), false);
        // Set after the generic properties so the horizontal flag always matches
        // info.isHorizontal().
        setPropertyValue(table.horizontal, String.valueOf(info.isHorizontal()), true);
    }

    private void applyDataSet(JetRptNewTable table, TableInfo info) {
        table.dataSet.setObject(info.getDataSet());
        table.dataInherit.set(info.isInheritDataSet());
    }

    private void applyFilter(JetRptNewTable table, TableInfo info) {
        IExpression filter = info.getFilter();
        if (filter != null) {
            setIExpression(table, filter);
        }
    }

    private void createHeaders(TableRelatedData data, JetRptNewTable table, TableInfo info, TableContents contents) {
        Vector headerInfos = info.getHeaderInfos();
        for (int i = 0; i < headerInfos.size(); i++) {
            createHeader(data, table, (HeaderInfo) headerInfos.elementAt(i), contents, false);
        }
    }

    private void createFooters(TableRelatedData data, JetRptNewTable table, TableInfo info, TableContents contents) {
        Vector footerInfos = info.getFooterInfos();
        for (int i = 0; i < footerInfos.size(); i++) {
            createFooter(data, table, (FooterInfo) footerInfos.elementAt(i), contents, false);
        }
    }

    private JetRptTableRowObject createHeader(TableRelatedData data, JetRptObject object, HeaderInfo info,
            TableContents contents, boolean merged) {
        JetRptNewTable table = data.table;
        JetRptTableRowObject row = null;
        if (object instanceof JetRptNewTable) {
            // Row type 0 for a table header, 3 for a group header.
            row = createRowObject(object, 0, getLabel(null, 0), table.getDefaultRowHeight());
        } else if (object instanceof JetRptTableGroup) {
            row = createRowObject(object, 3, getLabel(object, 3), table.getDefaultRowHeight());
        }
        applyFieldProperties(row, info.getProperties(), info.getMarks(), info.getFlags(), false);
        // Height is set by the row's position among the table rows, so the row must already be
        // there after createRowObject.
        setRowHeight(table, getTableRows(table).indexOf(row), info.getHeight());
        fillRow(data, row, info.getDisplayInfos(), contents, merged);
        return row;
    }

    private Vector getRowCells(JetRptTableRowObject row) {
        Vector cells = new Vector();
        Vector children = row.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptTableCell) {
                cells.addElement((JetRptTableCell) children.elementAt(i));
            }
        }
        return cells;
    }

    @Override
    public Vector getTableCells(JetRptObject tableColumnOrRowObject) {

        if (tableColumnOrRowObject instanceof JetRptTableColumn) {
            return getColumnCells((JetRptTableColumn) tableColumnOrRowObject);
        } else if (tableColumnOrRowObject instanceof JetRptTableRowObject) {
            return getRowCells((JetRptTableRowObject) tableColumnOrRowObject);
        } else if (tableColumnOrRowObject instanceof JetRptNewTable) {
            // Return all
            return ((JetRptNewTable) tableColumnOrRowObject).getTableCells().elements();
        } else
            return new Vector();
    }

    private JetRptTableRowObject createFooter(TableRelatedData data, JetRptObject object, FooterInfo info,
            TableContents contents, boolean merged) {
        JetRptNewTable table = data.table;
        JetRptTableRowObject row = null;
        if (object instanceof JetRptNewTable) {
            // Row type 1 for a table footer, 4 for a group footer.
            row = createRowObject(object, 1, getLabel(null, 1), table.getDefaultRowHeight());
        } else if (object instanceof JetRptTableGroup) {
            row = createRowObject(object, 4, getLabel(object, 4), table.getDefaultRowHeight());
        }
        applyFieldProperties(row, info.getProperties(), info.getMarks(), info.getFlags(), false);
        setRowHeight(table, getTableRows(table).indexOf(row), info.getHeight());
        fillRow(data, row, info.getDisplayInfos(), contents, merged);
        return row;
    }

    private void createDetail(TableRelatedData data, JetRptObject object, DetailInfo info, TableContents contents) {
        JetRptNewTable table = data.table;
        // Detail rows use row type 2 and are never merged.
        JetRptTableRowObject row = createRowObject(object, 2, getLabel(null, 2), table.getDefaultRowHeight());
        applyFieldProperties(row, info.getProperties(), info.getMarks(), info.getFlags(), false);
        setRowHeight(table, getTableRows(table).indexOf(row), info.getHeight());
        fillRow(data, row, info.getDisplayInfos(), contents, false);
    }

    private void fillRow(TableRelatedData data, JetRptTableRowObject row, Vector displayInfos, TableContents contents,
            boolean merged) {
        if (data.table.horizontal.get()) {
            fillHorizontalRow(data, row, displayInfos, contents, merged);
        } else {
            fillVerticalRow(data, row, displayInfos, contents, merged);
        }
    }

    private void fillHorizontalRow(TableRelatedData data, JetRptTableRowObject row, Vector displayInfos,
            TableContents contents, boolean merge) {
        int fieldCount = displayInfos.size();
        // Must run before the loop: prepareColumns creates the referenced columns and rewrites a
        // negative refClmIndex to groupCount, which the index arithmetic below relies on.
        prepareColumns(data.table, displayInfos, contents);
        Vector cells = getRowCells(row);
        int notMerged = 0;
        int merged = 0;
        // Only group headers and footers collapse into one cell; every field then goes to the
        // first cell and the offsets stay zero.
        if (merge && (row instanceof JetRptTableGroupHeader || row instanceof JetRptTableGroupFooter)) {
            if (cells.size() > 1) {
                merge(cells);
            }
            merged = 1;
        } else {
            notMerged = 1;
        }
        int groupCount = contents.groupInfos.size();
        int rowCount = contents.rowCount;
        int columnCount = contents.columnCount;
        int totalCount = groupCount + rowCount + columnCount;
        int[] columnCounts = countColumnTypes(data.table);
        int detailOffset = 0;
        int groupOffset = 0;
        if (merged == 0) {
            detailOffset = columnCounts[1] + columnCounts[3];
            groupOffset = columnCounts[0];
        }
        int lastCellIndex = cells.size() - 1;
        for (int i = 0; i < fieldCount; i++) {
            DisplayFieldInfo info = (DisplayFieldInfo) displayInfos.elementAt(i);
            Object fieldObject = null;
            JetRptField field;
            // Type 37 fields are built as system fields from the table data, all others as plain
            // display fields.
            if (info.getFieldType() == 37) {
                field = createSystemField(data, info);
            } else {
                field = createDisplayField(info);
            }
            if (merged != 0) {
                addField((JetRptTableCell) cells.elementAt(0), field);
            } else if (info.getRefClmIndex() < groupCount) {
                if (info.getFieldType() == 37) {
                    addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                } else {
                    addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                }
            } else if (info.getShowSummaryColumn() == 0) {
                // Summary fields map past the non-summary index range: subtract the group, row and
                // column counts, then add the group and detail/other columns that exist. E.g. 2
                // groups, 1 row, 0 columns, with 2 group and 1 detail column: ref 3 gives 3 - 3 +
                // 2 + 1 = 3.
                int cellIndex = info.getRefClmIndex() - groupCount - rowCount - columnCount + groupOffset + detailOffset;
                // Summary fields are pinned to the top of their cell.
                setPropertyValue(field.y, String.valueOf(0), false);
                addField((JetRptTableCell) cells.elementAt(cellIndex), field);
            } else {
                if (notMerged != 0) {
                    setPropertyValue(field.y, String.valueOf(0), false);
                }
                // The index is shifted by the group columns present and clamped to totalCount - 1,
                // never below 0; e.g. groupCount 1, one group column, totalCount 3 and ref 5 give
                // 5 > 2, so the field lands in cell 2.
                int cellIndex = info.getRefClmIndex() - groupCount + groupOffset;
                int lastIndex = totalCount - 1;
                if (lastIndex < 0) {
                    lastIndex = 0;
                }
                if (cellIndex > lastIndex) {
                    addField((JetRptTableCell) cells.elementAt(lastIndex), field);
                } else {
                    addField((JetRptTableCell) cells.elementAt(cellIndex), field);
                }
            }
        }
    }

    private void fillVerticalRow(TableRelatedData data, JetRptTableRowObject row, Vector displayInfos,
            TableContents contents, boolean merge) {
        // Fields are handled per key, and the columns for every key are prepared before any field
        // is placed.
        IntKeyHashtable groupedInfos = groupByRow(displayInfos);
        prepareColumnGroups(data.table, groupedInfos, contents);
        Vector cells = getRowCells(row);
        int notMerged = 0;
        int merged = 0;
        if (merge && (row instanceof JetRptTableGroupHeader || row instanceof JetRptTableGroupFooter)) {
            if (cells.size() > 1) {
                merge(cells);
            }
            merged = 1;
        } else {
            notMerged = 1;
        }
        int lastCellIndex = cells.size() - 1;
        int groupCount = contents.groupInfos.size();
        int rowCount = contents.rowCount;
        int columnCount = contents.columnCount;
        int totalCount = groupCount + rowCount + columnCount;
        int[] columnCounts = countColumnTypes(data.table);
        // These offsets only matter for unmerged rows; in a merged row every field goes to the
        // first cell.
        int detailOffset = columnCounts[1];
        int groupOffset = columnCounts[0];
        if (merged == 0) {
            detailOffset = columnCounts[1] + columnCounts[3];
            groupOffset = columnCounts[0];
        }
        IntVector keys = groupedInfos.keys();
        for (int i = 0; keys != null && i < keys.size(); i++) {
            // Each key gets a fresh cellFields map, so side-by-side placement restarts for every
            // group of fields.
            Vector rowInfos = (Vector) groupedInfos.get(keys.elementAt(i));
            int infoCount = rowInfos.size();
            // Fields already placed in each cell, used to lay them out side by side
            Hashtable cellFields = new Hashtable();
            for (int j = 0; j < infoCount; j++) {
                DisplayFieldInfo info = (DisplayFieldInfo) rowInfos.elementAt(j);
                Object fieldObject = null;
                JetRptField field;
                if (info.getFieldType() == 37) {
                    field = createSystemField(data, info);
                } else {
                    field = createDisplayField(info);
                }
                if (merged != 0) {
                    addField((JetRptTableCell) cells.elementAt(0), field);
                } else if (info.getRefClmIndex() < groupCount) {
                    if (info.getFieldType() == 37) {
                        addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                    } else {
                        addField((JetRptTableCell) cells.elementAt(info.getRefClmIndex()), field);
                    }
                } else if (info.getShowSummaryColumn() == 0) {
                    int cellIndex = info.getRefClmIndex() - groupCount - rowCount - columnCount + groupOffset
                            + detailOffset;
                    // Summary fields are pinned to the left edge of their cell.
                    setPropertyValue(field.x, String.valueOf(0), false);
                    addField((JetRptTableCell) cells.elementAt(cellIndex), field);
                } else {
                    int refClmIndex = info.getRefClmIndex();
                    int lastIndex = totalCount - 1;
                    if (lastIndex < 0) {
                        lastIndex = 0;
                    }
                    // References past totalCount - 1 pile into the last cell: each new field
                    // starts at the largest right edge (x + width) of the fields already placed
                    // there for this key. E.g. fields at x 0 width 80 and x 80 width 60 put the
                    // next one at x 140.
                    if (refClmIndex > lastIndex) {
                        JetRptTableCell cell = (JetRptTableCell) cells.elementAt(lastIndex);
                        int maxRight = 0;
                        Vector fields = (Vector) cellFields.get(cell);
                        for (int k = 0; fields != null && k < fields.size(); k++) {
                            Object item = fields.get(k);
                            if (item instanceof JRObjectTemplate) {
                                int right = ((JRObjectTemplate) item).x.getUnit() + ((JRObjectTemplate) item).width.getUnit();
                                if (maxRight < right) {
                                    maxRight = right;
                                }
                            }
                        }
                        setPropertyValue(field.x, String.valueOf(maxRight), false);
                        addField(cell, field);
                        if (fields == null) {
                            fields = new Vector(0);
                            cellFields.put(cell, fields);
                        }
                        fields.add(field);
                    } else {
                        JetRptTableCell cell = (JetRptTableCell) cells.elementAt(refClmIndex);
                        Vector fields = (Vector) cellFields.get(cell);
                        if (notMerged != 0) {
                            if (infoCount <= lastIndex && info.isSummary() && info.getRefClmIndex() != -1
                                    && info.getRefClmIndex() <= lastIndex) {
                                refClmIndex = info.getRefClmIndex();
                            }
                            cell = (JetRptTableCell) cells.elementAt(refClmIndex);
                            fields = (Vector) cellFields.get(cell);
                            int maxRight = 0;
                            for (int k = 0; fields != null && k < fields.size(); k++) {
                                Object item = fields.get(k);
                                if (item instanceof JRObjectTemplate) {
                                    int right = ((JRObjectTemplate) item).x.getUnit()
                                            + ((JRObjectTemplate) item).width.getUnit();
                                    if (maxRight < right) {
                                        maxRight = right;
                                    }
                                }
                            }
                            setPropertyValue(field.x, String.valueOf(maxRight), false);
                        }
                        addField((JetRptTableCell) cells.elementAt(refClmIndex), field);
                        // Only the latest field is kept for this cell, so the next field in the
                        // same cell is placed right after this one, not after the widest earlier
                        // one.
                        if (fields != null) {
                            fields.clear();
                        } else {
                            fields = new Vector(0);
                            cellFields.put(cell, fields);
                        }
                        fields.add(field);
                    }
                }
            }
        }
    }

    private void prepareColumnGroups(JetRptNewTable table, IntKeyHashtable groupedInfos, TableContents contents) {
        IntVector keys = groupedInfos.keys();
        for (int i = 0; keys != null && i < keys.size(); i++) {
            prepareColumns(table, (Vector) groupedInfos.get(keys.elementAt(i)), contents);
        }
    }

    // Creates the columns the display fields refer to and binds their data names
    private void prepareColumns(JetRptNewTable table, Vector displayInfos, TableContents contents) {
        int groupCount = contents.groupInfos.size();
        int rowCount = contents.rowCount;
        int columnCount = contents.columnCount;
        int totalCount = groupCount + rowCount + columnCount;
        int[] columnCounts = countColumnTypes(table);
        int summaryColumns = columnCounts[2];
        int detailColumns = columnCounts[1];
        int groupColumns = columnCounts[0];
        int otherColumns = columnCounts[3];
        int columnNum = table.getColumNum();
        boolean append = true;
        boolean notFirstGroupColumn = !contents.firstGroupIsColumn;
        for (int i = 0; i < displayInfos.size(); i++) {
            DisplayFieldInfo info = (DisplayFieldInfo) displayInfos.elementAt(i);
            String fieldName = info.getFieldName();
            // A non-blank BL name replaces the field name used for binding.
            if (info.getBLName() != null && info.getBLName().trim().length() != 0) {
                fieldName = info.getBLName();
            }
            int width = info.getWidth();
            // In a horizontal table the field's height, not its width, sets the column size.
            if (table.horizontal.get()) {
                width = info.getHeight();
            }
            // A negative reference defaults to the first index after the group columns; the info
            // is changed in place, so later placement uses this index.
            if (info.getRefClmIndex() < 0) {
                info.setRefClmIndex(groupCount);
            }
            if (info.getRefClmIndex() >= columnNum) {
                // Fills every missing index below the reference: group columns below groupCount,
                // detail columns up to totalCount, summary columns beyond it when this field shows
                // a summary column. columnNum advances for every index, whether or not a column
                // was created.
                for (int j = columnNum; j < info.getRefClmIndex(); j++) {
                    if (j < groupCount) {
                        createGroupColumn(table, -1, append, width, fieldName, j, notFirstGroupColumn,
                                !((GroupInfo) contents.groupInfos.elementAt(j)).isCreateGroupColumn());
                        groupColumns++;
                    } else if (j < totalCount) {
                        int detailType = 1;
                        // With no row fields but some column fields, only one type-3 column is
                        // ever created; otherColumns keeps it from being added twice.
                        if (rowCount == 0 && columnCount != 0) {
                            int otherType = 3;
                            if (otherColumns < 1) {
                                createColumn(table, -1, append, table.getDefaultColumnWidth(), otherType, null,
                                        notFirstGroupColumn, false);
                                otherColumns++;
                            }
                        } else {
                            createColumn(table, -1, append, table.getDefaultColumnWidth(), detailType, null,
                                    notFirstGroupColumn, false);
                            detailColumns++;
                        }
                    } else if (info.getShowSummaryColumn() == 0) {
                        createColumn(table, -1, append, table.getDefaultColumnWidth(), 2, null, notFirstGroupColumn,
                                false);
                        summaryColumns++;
                    }
                    columnNum++;
                }
                if (info.getRefClmIndex() < groupCount) {
                    // A new group column takes a bound name only from a system field (type 37).
                    if (info.getFieldType() != 37) {
                        fieldName = null;
                    }
                    int refClmIndex = info.getRefClmIndex();
                    createGroupColumn(table, refClmIndex, append, width, fieldName, refClmIndex, notFirstGroupColumn,
                            !((GroupInfo) contents.groupInfos.elementAt(refClmIndex)).isCreateGroupColumn());
                    groupColumns++;
                } else if (info.getShowSummaryColumn() == 0) {
                    createColumn(table, info.getRefClmIndex(), append, width, 2, fieldName, notFirstGroupColumn, false);
                    summaryColumns++;
                } else if (info.getRefClmIndex() < totalCount) {
                    int detailType = 1;
                    if (rowCount == 0 && columnCount != 0) {
                        int otherType = 3;
                        if (otherColumns < 1) {
                            createColumn(table, -1, append, table.getDefaultColumnWidth(), otherType, null,
                                    notFirstGroupColumn, false);
                            otherColumns++;
                        }
                    } else {
                        createColumn(table, info.getRefClmIndex(), append, width, detailType, fieldName,
                                notFirstGroupColumn, false);
                        detailColumns++;
                    }
                }
                columnNum++;
            } else if (info.getRefClmIndex() < groupCount) {
                if (info.getFieldType() == 37) {
                    JetRptTableGroupColumn tableColumn = (JetRptTableGroupColumn) table.getTableColumn(info.getRefClmIndex());
                    // An existing binding is kept; only an unbound group column takes the system
                    // field's name.
                    if (tableColumn.getBindDataName() == null || tableColumn.getBindDataName().trim().length() == 0) {
                        tableColumn.setBindDataName(fieldName);
                    }
                }
            } else if (info.getShowSummaryColumn() == 0) {
                JetRptTableSummaryColumn column = (JetRptTableSummaryColumn) table.getColumn(info.getRefClmIndex());
                if (column.getBindDataName() == null || column.getBindDataName().trim().length() == 0) {
                    column.setBindDataName(fieldName);
                }
                // A summary column only ever widens here, never shrinks.
                if (column.colWidth.getUnit() < width) {
                    setColumnWidth(table, info.getRefClmIndex(), width, false);
                }
            } else {
                JetRptTableColumn column = (JetRptTableColumn) table.getColumn(info.getRefClmIndex());
                Object firstDetail = contents.detailInfos.size() > 0 ? contents.detailInfos.elementAt(0) : null;
                // Only fields of the first detail row bind a detail column, and only while it has
                // no name, so the first binding wins.
                if (firstDetail != null && column instanceof JetRptTableDetailColumn && info.getParent() != null
                        && info.getParent().equals(firstDetail)
                        && (column.getBindDataName() == null || column.getBindDataName().trim().length() == 0)) {
                    column.setBindDataName(fieldName);
                }
            }
        }
    }

    // Counts group, detail, summary and other columns, in this order
    private int[] countColumnTypes(JetRptNewTable table) {
        // Index 0 group, 1 detail, 2 summary, 3 any other column type; callers read the counts by
        // these positions.
        int[] counts = new int[4];
        Vector tableColumns = table.getTableColumns();
        for (int i = 0; i < tableColumns.size(); i++) {
            JetRptTableColumn column = (JetRptTableColumn) tableColumns.elementAt(i);
            if (column instanceof JetRptTableGroupColumn) {
                counts[0]++;
            } else if (column instanceof JetRptTableDetailColumn) {
                counts[1]++;
            } else if (column instanceof JetRptTableSummaryColumn) {
                counts[2]++;
            } else {
                counts[3]++;
            }
        }
        return counts;
    }

    // Groups the display field infos by their y position.
    private IntKeyHashtable groupByRow(Vector fieldInfos) {
        IntKeyHashtable rows = new IntKeyHashtable();
        int size = fieldInfos.size();
        for (int index = 0; index < size; index++) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(index);
            int y = info.getY();
            Vector rowInfos = (Vector) rows.get(y);
            if (rowInfos == null) {
                // A y value seen for the first time starts its own row list. Within a row, infos
                // keep the order they had in the input vector.
                rowInfos = new Vector<>(0);
                rows.put(y, rowInfos);
            }
            rowInfos.add(info);
        }
        return rows;
    }

    private JetRptSystemField createSystemField(TableRelatedData data, DisplayFieldInfo info) {
        JetRptSystemField field = newSystemField();
        // With a null info the bare field from newSystemField is returned, with no title information
        // applied.
        if (info != null) {
            formatBoundSystemField(data, info.getBLName(), info.getFieldName(), info.getDisplayName(), field,
                    info.getProperties(), info.getMarks(), info.getFlags());
        }
        return field;
    }

    private JetRptSystemField newSystemField() {
        JetRptSystemField field = simpleComponentLogic.createSystemField(9);
        field.position.set(EnumerationConstant.FLOW_POSITION[2]);
        return field;
    }

    private JetRptField createDisplayField(DisplayFieldInfo info) {
        String displayName = info.getDisplayName();
        String fieldName = info.getFieldName();
        String emptyText = "";
        String fieldKey;
        // Fields of type 9 are keyed by their display name, all others by their field name. Only
        // the others get the display name set separately.
        if (info.getFieldType() == 9) {
            fieldKey = displayName;
        } else {
            fieldKey = fieldName;
        }
        JetRptField field = simpleComponentLogic.createSimpleField(fieldKey, info.getBLName(), info.getFieldType(),
                info.getRenderType());
        if (info.getFieldType() != 9) {
            field.setDisplayName(info.getDisplayName());
        }
        setPropertyValue(field.width, String.valueOf(info.getWidth()), false);
        setPropertyValue(field.height, String.valueOf(info.getHeight()), false);
        setPropertyValue(field.x, String.valueOf(info.getX()), false);
        setPropertyValue(field.y, String.valueOf(info.getY()), false);
        applyFieldProperties(field, info.getProperties(), info.getMarks(), info.getFlags(), false);
        // A blank or whitespace-only break field name counts as none, so gotoDetail stays unset.
        if (info.isSummary() && info.getBreakFieldName() != null && info.getBreakFieldName().trim().length() != 0) {
            field.gotoDetail.set(true);
        }
        return field;
    }

    /**
     * Brings one table row in line with the given infos. Status 1 adds a field, status 2 updates
     * an existing one, and any other status keeps or renames it. Infos of type 9 and 37 are
     * skipped. Listed fields already in the table are moved into list order. Afterwards, DB and
     * parameter fields whose names are no longer listed are removed.
     */
    private void addDisplayInfo(TableRelatedData data, JetRptTableRowObject rowObject, Vector fieldInfos, int level,
            boolean inlineHeader) {
        IReport report = data.report;
        JetRptNewTable table = data.table;
        Vector addedObjects = new Vector<>();
        Vector adjustedCells = new Vector<>();
        int rowIndex = table.getRowIndex(rowObject);
        int size = fieldInfos.size();
        DataSet usedDataSet = getUsedDataSet(table);
        Hashtable fieldsByName = getRowFields(rowObject);
        Vector instNames = getInstNames(fieldInfos);
        Vector existingFields = getRowFieldsByInstName(rowObject, instNames);
        Vector handledFields = new Vector<>();
        int lastIndex = -1;
        int xIndex;
        // New columns start at the first listed field already in the row. If there is none, they
        // start past the last column, so they are appended.
        if (existingFields.size() > 0) {
            xIndex = findCellAncestor((JetObject) existingFields.elementAt(0)).getXIndex();
        } else {
            xIndex = table.getColumNum();
        }
        for (int infoIndex = 0; infoIndex < size; infoIndex++) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(infoIndex);
            if (info.getFieldType() != 9 && info.getFieldType() != 37) {
                if (info.getActionStatus() == 1) {
                    // a new field: place it between its neighbours that already exist in the table
                    int previousColumn = previousFieldColumn(fieldInfos, infoIndex - 1, fieldsByName);
                    int nextColumn = nextFieldColumn(fieldInfos, infoIndex + 1, fieldsByName);
                    // When the nearest existing neighbours on both sides share a column, the new
                    // field joins that cell and no column is created. When the next neighbour lies
                    // left of the previous one, nothing is added. Otherwise a new column is
                    // inserted at xIndex.
                    if (nextColumn != -1 && nextColumn <= previousColumn) {
                        if (nextColumn == previousColumn) {
                            JetRptField field = createDisplayField(info);
                            basicComponentLogic.add(getTableCell(table, rowIndex, previousColumn), field);
                        }
                    } else {
                        String fieldName = info.getFieldName();
                        // For data resource types other than 0, the column is bound by BL name
                        // instead of field name.
                        if (usedDataSet.getDataResourceType() != 0) {
                            fieldName = info.getBLName();
                        }
                        addField(usedDataSet, report, info);
                        JetRptField field = createDisplayField(info);
                        JetRptField titleField = null;
                        // A separate title is built only when the info's title attaching place is
                        // not the info itself. It is placed only when that place is a HeaderInfo;
                        // otherwise titleField stays null.
                        if (info.getTitleAttachingPlace() != info) {
                            DisplayFieldInfo titleInfo = new DisplayFieldInfo(null, null, info.getDisplayName(), null,
                                    info.getWidth(), info.getHeight(), info.getX(), info.getY());
                            titleInfo.setFieldType(9);
                            titleInfo.setProperties(getTitleProperties(info));
                            if (info.getTitleAttachingPlace() instanceof HeaderInfo) {
                                titleField = createDisplayField(titleInfo);
                            }
                        }
                        JetRptTableColumn bindDataContainer = createColumn(table, xIndex, true, info.getWidth(),
                                1, fieldName, false, false);
                        addedObjects.addAll(getColumnCells(bindDataContainer));
                        addHeaderInfo(table, xIndex, field, titleField);
                        addedObjects.add(field);
                        addedObjects.add(titleField);
                        // The inline-header flag is set to true only if no cell of the new column
                        // outside header, footer and detail rows holds children. If such a cell
                        // exists, the flag is left untouched.
                        if (inlineHeader) {
                            Vector columnCells = getCellsInColumn(bindDataContainer);
                            int cellIndex;
                            for (cellIndex = 0; cellIndex < columnCells.size(); cellIndex++) {
                                JetRptTableCell cell = (JetRptTableCell) columnCells.elementAt(cellIndex);
                                JetContainable parent = cell.getParent();
                                if (!(parent instanceof JetRptTableHeader) && !(parent instanceof JetRptTableFooter)
                                        && !(parent instanceof JetRptTableDetail) && cell.getChildren().size() != 0) {
                                    break;
                                }
                            }
                            // cellIndex reaches the end only when the loop above found no such
                            // cell.
                            if (cellIndex == columnCells.size()) {
                                setBoxFlag(bindDataContainer, "true", false);
                            }
                        } else {
                            setBoxFlag(bindDataContainer, "false", false);
                        }
                        // The next new field goes into the following column.
                        xIndex++;
                    }
                } else if (info.getActionStatus() == 2) {
                    // A field missing from the template is logged and skipped, and xIndex is left
                    // unchanged.
                    JetRptField field = (JetRptField) fieldsByName.get(info.getInstName());
                    if (field == null) {
                        JRLog.trace(6,
                                new Exception("GroupInfo operation is not to add, " + info.toString()
                                + " .Template has no corresponding field."));
                    } else {
                        JetRptTableCell fieldCell = findCellAncestor(field);
                        if (fieldCell != null) {
                            info.setRefClmIndex(fieldCell.getXIndex());
                        }
                        if (field instanceof JetRptDBField || field instanceof JetRptParameterField) {
                            // Style defaults are overwritten only when the info's SQL type differs
                            // from what getWidth reports for the field. applyStyle replaces
                            // existing values, unlike backColor, which new fields go through.
                            if (info.getSqlType() != getFieldSqlType(data, field)) {
                                JetUResourceEntity entity = null;
                                String aggFunction = "";
                                if (usedDataSet.getDataResourceType() != 0) {
                                    String blName = info.getBLName();
                                    BLNode dataElement = ObjectLogicFactory.getDataSetLogic()
                                            .getRefDataElementByBLQualifyName(usedDataSet.getCurrentUniverse(), report,
                                            usedDataSet.getDataSourceName(), usedDataSet.getQueryName(),
                                            usedDataSet.getBlName(), usedDataSet.getDataResourceType(), blName);
                                    if (dataElement != null && dataElement instanceof DataElementInfo) {
                                        entity = ObjectLogicFactory.getDataSetLogic()
                                                .getResourceEntity(usedDataSet.getCurrentUniverse(), report,
                                                usedDataSet.getDataSourceName(), usedDataSet.getQueryName(),
                                                usedDataSet.getBlName(), usedDataSet.getDataResourceType(),
                                                (DataElementInfo) dataElement);
                                    }
                                    // The aggregate function comes only from a MeasureInfo. Here
                                    // it stays an empty string otherwise, whereas addField passes
                                    // null.
                                    if (dataElement instanceof MeasureInfo) {
                                        aggFunction = ((MeasureInfo) dataElement).getAggFunction();
                                    }
                                } else {
                                    // For resource type 0 the entity is looked up by field name in
                                    // the universe's database.
                                    entity = usedDataSet.getCurrentUniverse()
                                            .getDatabase(usedDataSet.getDataSourceName())
                                            .getResourceByName(info.getFieldName());
                                }
                                updateFieldInfo(info, entity, aggFunction);
                            }
                            if (field instanceof JetRptDBField) {
                                ((JetRptDBField) field).columnName.set(info.getFieldName());
                                ((JetRptDBField) field).displayName.set(info.getDisplayName());
                                ((JetRptDBField) field).blColumnName.set(info.getBLName());
                            } else {
                                ((JetRptParameterField) field).param.set(info.getFieldName());
                                ((JetRptParameterField) field).displayName.set(info.getDisplayName());
                            }
                            applyFieldProperties(field, info.getProperties(), info.getMarks(), info.getFlags(), true);
                            JetRptTableCell boundCell = findCellAncestor(field);
                            if (boundCell instanceof JetRptTableCell) {
                                JetRptTableColumn tableColumn = table.getTableColumn(boundCell.getXIndex());
                                // Only detail columns are rebound and resized. Group and summary
                                // columns keep their binding.
                                if (tableColumn instanceof JetRptTableDetailColumn) {
                                    String fieldName = info.getFieldName();
                                    if (usedDataSet.getDataResourceType() != 0) {
                                        fieldName = info.getBLName();
                                    }
                                    ((JetRptTableDetailColumn) tableColumn).setBindDataName(fieldName);
                                    setColumnHeaderText(table, boundCell.getXIndex(), info);
                                }
                            }
                        }
                        handledFields.add(field);
                        // the field is out of order: move its columns to the current position
                        if (existingFields.indexOf(field) > handledFields.indexOf(field)) {
                            JetRptTableCell movedCell = findCellAncestor(field);
                            // A cell at column 5 spanning 2 columns gives the indexes 5 and 6.
                            int[] columnIndexes = new int[movedCell.getColNum()];
                            for (int column = 0; column < movedCell.getColNum(); column++) {
                                columnIndexes[column] = movedCell.getXIndex() + column;
                            }
                            // The offset is the distance from the cell's column back to xIndex. A
                            // cell at 5 with xIndex 2 gives 3.
                            moveColumns(table, columnIndexes, movedCell.getXIndex() - xIndex, true);
                            // Moving columns changes the table order, so existingFields must be
                            // recomputed before the next comparison.
                            existingFields = getRowFieldsByInstName(rowObject, instNames);
                        }
                        JetRptTableCell cell = findFieldCell(info, fieldsByName);
                        if (cell != null) {
                            // The next field continues after the full span of this field's cell.
                            xIndex = cell.getXIndex() + cell.getColNum();
                        } else {
                            JRLog.trace(6, new Exception("Can not find table cell, check table structure."));
                            xIndex = -1;
                        }
                    }
                } else {
                    JetRptField field = (JetRptField) fieldsByName.get(info.getInstName());
                    if (field != null) {
                        // A field whose data no longer matches and that has no old field name is
                        // removed from its container. Otherwise it is renamed and kept.
                        if (!info.isDataMatch() && info.getOldFieldName() == null) {
                            removeField(field);
                        } else {
                            field.setDisplayName(info.getDisplayName());
                            if (data.initialized) {
                                JetRptTableCell fieldCell = findCellAncestor(field);
                                if (fieldCell != null) {
                                    // Several fields can share one cell. Only the first of them
                                    // adjusts the width. The continue also skips reordering and
                                    // the xIndex update for the later ones.
                                    if (adjustedCells.contains(fieldCell)) {
                                        continue;
                                    }
                                    adjustedCells.add(fieldCell);
                                    if (table.getTableColumn(fieldCell.getXIndex()) instanceof JetRptTableDetailColumn) {
                                        setColumnHeaderText(table, fieldCell.getXIndex(), info);
                                    }
                                }
                            }
                            handledFields.add(field);
                            if (existingFields.indexOf(field) > handledFields.indexOf(field)) {
                                JetRptTableCell movedCell = findCellAncestor(field);
                                int[] columnIndexes = new int[movedCell.getColNum()];
                                for (int column = 0; column < movedCell.getColNum(); column++) {
                                    columnIndexes[column] = movedCell.getXIndex() + column;
                                }
                                moveColumns(table, columnIndexes, movedCell.getXIndex() - xIndex, true);
                                existingFields = getRowFieldsByInstName(rowObject, instNames);
                            }
                            JetRptTableCell cell = findFieldCell(info, fieldsByName);
                            if (cell != null) {
                                xIndex = cell.getXIndex() + cell.getColNum();
                            } else {
                                JRLog.trace(6, new Exception("Can not find table cell, check table structure."));
                                xIndex = -1;
                            }
                        }
                    }
                }
            }
        }
        // fields no longer listed: remove their detail columns, or the field itself from group/summary columns
        Enumeration enumeration = fieldsByName.keys();
        Vector columnsToRemove = new Vector<>();
        while (enumeration.hasMoreElements()) {
            String instName = (String) enumeration.nextElement();
            Object value = fieldsByName.get(instName);
            // Only DB and parameter fields that are no longer listed go on to be removed. Every
            // other entry is kept.
            if (!(value instanceof JetRptDBField) && !(value instanceof JetRptParameterField)
                    || instNames.contains(instName)) {
                continue;
            }
            JetRptTableCell fieldCell = findCellAncestor((JetRptField) value);
            if (fieldCell instanceof JetRptTableCell) {
                JetRptTableColumn tableColumn = table.getTableColumn(fieldCell.getXIndex());
                if (!(tableColumn instanceof JetRptTableGroupColumn)
                        && !(tableColumn instanceof JetRptTableSummaryColumn)) {
                    int columnIndex = fieldCell.getXIndex();
                    // Several removed fields may share a column. Each column index is collected
                    // once; the int autoboxes, so contains compares values.
                    if (!columnsToRemove.contains(columnIndex)) {
                        columnsToRemove.add(Integer.valueOf(columnIndex));
                    }
                    continue;
                }
                // In group and summary columns only the field itself is removed, never the column.
                removeField((JetRptField) value);
            }
        }
        // Columns are removed from the highest index down, so a removal does not shift the indexes
        // still pending. For example, 1 and 4 are removed as 4, then 1.
        Integer[] sortedColumns = (Integer[]) columnsToRemove.toArray(new Integer[0]);
        Arrays.sort(sortedColumns);
        for (int index = sortedColumns.length - 1; index >= 0; index--) {
            removeColumn(table, sortedColumns[index]);
        }
        setupCells(table, addedObjects);
    }

    /**
     * Returns the cell holding the field with the info's instance name. A missing field is logged
     * and gives null.
     */
    private JetRptTableCell findFieldCell(DisplayFieldInfo info, Hashtable fieldsByName) {
        JetRptField field = (JetRptField) fieldsByName.get(info.getInstName());
        if (field == null) {
            JRLog.trace(6,
                    new Exception("GroupInfo operation is not to add, " + info.toString()
                    + " .Template has no corresponding field."));
            return null;
        }
        return findCellAncestor(field);
    }

    /**
     * Fills only the style properties that are still unset on the info. The aggregate function
     * stays null unless the element is a MeasureInfo.
     */
    private void addField(DataSet set, IReport report, DisplayFieldInfo info) {
        info.getFieldName();
        JetUResourceEntity entity = null;
        String aggFunction = null;
        if (set.getDataResourceType() != 0) {
            String blName = info.getBLName();
            BLNode dataElement = ObjectLogicFactory.getDataSetLogic()
                    .getRefDataElementByBLQualifyName(set.getCurrentUniverse(), report, set.getDataSourceName(),
                    set.getQueryName(), set.getBlName(), set.getDataResourceType(), blName);
            if (dataElement != null && dataElement instanceof DataElementInfo) {
                entity = ObjectLogicFactory.getDataSetLogic()
                        .getResourceEntity(set.getCurrentUniverse(), report, set.getDataSourceName(),
                        set.getQueryName(), set.getBlName(), set.getDataResourceType(),
                        (DataElementInfo) dataElement);
            }
            if (dataElement instanceof MeasureInfo) {
                aggFunction = ((MeasureInfo) dataElement).getAggFunction();
            }
        } else {
            entity = set.getCurrentUniverse().getDatabase(set.getDataSourceName())
                    .getResourceByName(info.getFieldName());
        }
        initFieldInfo(info, entity, aggFunction);
    }

    /**
     * The style is written straight onto the field. fieldName is used for the lookup with resource
     * type 0, and blName for all other types.
     */
    private void addFooterInfo(DataSet set, IReport report, String fieldName, String blName, JetRptField field) {
        String resourceName = fieldName;
        JetUResourceEntity entity = null;
        String aggFunction = null;
        if (set.getDataResourceType() != 0) {
            BLNode dataElement = ObjectLogicFactory.getDataSetLogic()
                    .getRefDataElementByBLQualifyName(set.getCurrentUniverse(), report, set.getDataSourceName(),
                    set.getQueryName(), set.getBlName(), set.getDataResourceType(), blName);
            if (dataElement != null && dataElement instanceof DataElementInfo) {
                entity = ObjectLogicFactory.getDataSetLogic()
                        .getResourceEntity(set.getCurrentUniverse(), report, set.getDataSourceName(),
                        set.getQueryName(), set.getBlName(), set.getDataResourceType(),
                        (DataElementInfo) dataElement);
            }
            if (dataElement instanceof MeasureInfo) {
                aggFunction = ((MeasureInfo) dataElement).getAggFunction();
            }
        } else {
            entity = set.getCurrentUniverse().getDatabase(set.getDataSourceName()).getResourceByName(fieldName);
        }
        ObjectLogicFactory.getDataSetLogic().setFieldStyle(entity, aggFunction, field);
    }

    // Removes the object, deleting the whole replace element when it sits inside a paragraph.
    private JetObject removeField(JetObject object) {
        JetContainable parent = object.getParent();
        if (parent instanceof JetRptParaReplaceElement) {
            // The replace element's own parent is taken to be the paragraph. The whole replace
            // element is deleted, not just the object.
            return ObjectLogicFactory.getParagraphLogic()
                    .deleteParagraphReplaceElement((JetRptParagraph) ((JetObject) parent).getParent(),
                    (JetRptParaReplaceElement) parent);
        }
        return basicComponentLogic.remove(object);
    }

    // Puts the title into the last header row and the field into the first detail row of the column.
    private Vector addHeaderInfo(JetRptNewTable table, int column, JetObject field, JetObject title) {
        Vector added = new Vector<>();
        int rowNum = table.getRowNum();
        int row = 0;
        int headerRow = -1;
        int detailRow = -1;
        // The scan stops at the first detail row, so headerRow is the last header row before it.
        // Without a detail row the field is not placed, and without a header row before it the
        // title is not placed.
        JetRptTableRowObject tableRowObj = table.getTableRowObj(row);
        while (row < rowNum) {
            if (tableRowObj instanceof JetRptTableHeader) {
                headerRow = row;
            } else if (tableRowObj instanceof JetRptTableDetail) {
                detailRow = row;
                break;
            }
            row++;
            tableRowObj = table.getTableRowObj(row);
        }
        if (title != null && headerRow != -1) {
            JetObject placed = addToCell(table, headerRow, column, title);
            if (placed != null && !added.contains(placed)) {
                added.add(placed);
            }
        }
        if (field != null && detailRow != -1) {
            JetObject placed = addToCell(table, detailRow, column, field);
            if (placed != null && !added.contains(placed)) {
                added.add(placed);
            }
        }
        return added;
    }

    private JetObject addToCell(JetRptNewTable table, int row, int column, JetObject object) {
        JetRptTableCell tableCell = getTableCell(table, row, column);
        if (object instanceof JRObjectTemplate) {
            addField(tableCell, (JRObjectTemplate) object);
            // Rows only grow to fit the object and never shrink. In a horizontal table the
            // object's width is used, still compared against the cell's height.
            int unit = ((JRObjectTemplate) object).height.getUnit();
            if (table.horizontal.get()) {
                unit = ((JRObjectTemplate) object).width.getUnit();
            }
            if (unit > tableCell.height.getUnit()) {
                setRowHeight(table, row, unit, false);
            }
        }
        return object;
    }

    // Column of the first existing field at or after the given position, or -1.
    private int nextFieldColumn(Vector fieldInfos, int start, Hashtable fieldsByName) {
        for (int index = start; index < fieldInfos.size(); index++) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(index);
            // The search stops at the first info that is not of type 9 or 37 and is not being
            // added. If its field is missing, the result is -1 rather than a further search.
            if (info.getFieldType() != 9 && info.getFieldType() != 37 && info.getActionStatus() != 1) {
                JetRptTableCell cell = findFieldCell(info, fieldsByName);
                if (cell != null) {
                    return cell.getXIndex();
                }
                return -1;
            }
        }
        return -1;
    }

    // Column of the last existing field at or before the given position, or -1.
    private int previousFieldColumn(Vector fieldInfos, int start, Hashtable fieldsByName) {
        for (int index = start; index >= 0; index--) {
            DisplayFieldInfo info = (DisplayFieldInfo) fieldInfos.elementAt(index);
            // Same stopping rule as nextFieldColumn: the first eligible info decides, even if its field
            // is missing.
            if (info.getFieldType() != 9 && info.getFieldType() != 37 && info.getActionStatus() != 1) {
                JetRptTableCell cell = findFieldCell(info, fieldsByName);
                if (cell != null) {
                    return cell.getXIndex();
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Overwrites the properties receiving the default format, horizontal alignment and vertical
     * alignment, even if they are already set.
     */
    private void updateFieldInfo(DisplayFieldInfo info, JetUResourceEntity entity, String aggFunction) {
        info.setProperty(PropertyNameConstant.getNameByID(800),
                ObjectLogicFactory.getDataSetLogic().getDefaultFormat(entity, aggFunction));
        info.setProperty(PropertyNameConstant.getNameByID(979),
                ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(entity, aggFunction));
        info.setProperty(PropertyNameConstant.getNameByID(1760),
                ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(entity, aggFunction));
    }

    // Like applyStyle, but only fills the properties that are not set yet.
    private void initFieldInfo(DisplayFieldInfo info, JetUResourceEntity entity, String aggFunction) {
        if (info.getProperty(PropertyNameConstant.getNameByID(800)) == null) {
            info.setProperty(PropertyNameConstant.getNameByID(800),
                    ObjectLogicFactory.getDataSetLogic().getDefaultFormat(entity, aggFunction));
        }
        if (info.getProperty(PropertyNameConstant.getNameByID(979)) == null) {
            info.setProperty(PropertyNameConstant.getNameByID(979),
                    ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(entity, aggFunction));
        }
        if (info.getProperty(PropertyNameConstant.getNameByID(1760)) == null) {
            info.setProperty(PropertyNameConstant.getNameByID(1760),
                    ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(entity, aggFunction));
        }
    }

    // Whether the first DB or parameter field of the container is the given field.
    private boolean basicComponentLogic(JetContainable containable, JetRptField field) {
        Vector children;
        if (containable instanceof JetRptTableCell) {
            children = getObjectTemplate((JetRptTableCell) containable);
        } else {
            children = containable.getChildren();
        }
        JetRptField match = null;
        int index = 0;
        // Non-field children are skipped until the first DB or parameter field. If that field is
        // any other one, the result is false. Null children also give false. Cells are read
        // through getObjectTemplate instead of getChildren.
        while (children != null && index < children.size()) {
            Object child = children.get(index);
            if (!(child instanceof JetRptParameterField) && !(child instanceof JetRptDBField)) {
                index++;
                continue;
            }
            if (child.equals(field)) {
                match = field;
            }
            break;
        }
        if (match != null) {
            return true;
        }
        return false;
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
		Hashtable fieldProperty = field.getProperties();		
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
		Hashtable fieldProperty = field.getProperties();		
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
		Vector headers = getTableRows(table);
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
	
	private JetRptGroupFilter createGroupFilter(FilterInfo fi) {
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
	private void createTableChildren(TableRelatedData trd, JetRptNewTable table, JetRptObject parent, Vector v, TableContents tableInfo) {  
		Vector detailInfos = new Vector();  Vector groupInfos = new Vector();
		Vector headerInfos = new Vector();  
		Vector footerInfos = new Vector();
		createTable(v, detailInfos, groupInfos, headerInfos, footerInfos);      
		for (int i = 0; i < detailInfos.size(); i++) {
			createDetail(trd, parent, (DetailInfo) detailInfos.elementAt(i), tableInfo);
		}
		for (int i = 0; i < groupInfos.size(); i++) {
			GroupInfo gi = (GroupInfo) groupInfos.elementAt(i);      
			JetRptTableGroup group = updateGroup(createEditableGroup(), gi);
			createSystemField(parent, group); 
			// headerInfos and footerInfos are filled in step with groupInfos by createTable, so
			// index i refers to the same group in all three.
			Vector hi = (Vector) headerInfos.elementAt(i);  
			Vector fi = (Vector) footerInfos.elementAt(i);
			for (int j = 0; j < hi.size(); j++) {
				HeaderInfo header = (HeaderInfo) hi.elementAt(j); 
				// Header and footer rows get a group column only when the group does not create
				// one itself.
				JetRptTableRowObject row = createHeader(trd, group, header, tableInfo, !gi.isCreateGroupColumn());
				// Headers marked vertical-to-detail become inline rows.
				if (header.isVerticalToDetail()) {  
					row.setInline(true);
				}
			}
			createTableChildren(trd, table, group, gi.getChildren(), tableInfo); 
			for (int j = 0; j < fi.size(); j++) {
				FooterInfo footer = (FooterInfo) fi.elementAt(j); createFooter(trd, group, footer, tableInfo, !gi.isCreateGroupColumn());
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
				Vector tableColumnObj = collectHeaderRows(group);
				if (tableColumnObj.size() == 0) 
					row = createRowObject(group, 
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
			rbtext = newSystemField();
			if(displayFieldInfo != null)
				formatSystemField(trd, group,rbtext, displayFieldInfo.getProperties(), displayFieldInfo.getMarks(), displayFieldInfo.getFlags());
			else
				formatSystemField(trd, group,rbtext, null, null,null);			
			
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
					
					this.applyFieldProperties(text,getFieldStyleProperties(rbtext),  new Hashtable(),null ,false);					
					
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
				basicComponentLogic.add((JetContainable)table, group, indexInParent(getTable(table).getTableGrid()));  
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
	private JetRptTableDetail findDetailRow(JetRptObject table) {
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
		
		return createBasicTable(columCount, false);
	}
	
	private JetRptNewTable createBasicTable(int columCount, boolean isBuildTable) {
		// A negative count yields null; zero yields a table with no columns.
		if (columCount < 0) {
			return null;
		}
		JetRptNewTable table = createEmptyTable(isBuildTable);	
		for (int i = 0; i < columCount; i++) {
			createColumn(table, -1, true, table.getDefaultColumnWidth(), 
							   3, null, true, false);
		}
		
		refreshTableColumns(table, false);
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
		setPropertyValue(table.horizontal, String.valueOf(!table.horizontal.get()), true);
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
				int maxWidth = maxCellWidth(v);
				for (int j = 0; j < v.size(); j++) {
					JetRptTableCell cell = (JetRptTableCell) v.elementAt(j);
					// Group header and footer rows wider than 7200 units are capped, and their
					// children are restacked vertically so the height comes from the summed child
					// heights.
					if (maxWidth > 7200 && (rowObj instanceof JetRptTableGroupHeader 
							|| rowObj instanceof JetRptTableGroupFooter)) {
						maxWidth = 7200;
						Vector v4Panel = cell.getChildren();
						int totalHeight = sumChildHeights(v4Panel);
						// A spanning cell's height is shared evenly across its columns; for
						// example, 900 over 3 columns puts 300 into each, and a slot keeps the
						// largest share it sees.
						int height = totalHeight / cell.getColNum();
						for (int k = cell.getXIndex(); k < cell.getXIndex() + cell.getColNum(); k++) {
							if (height > rowHeight[k]) {
								rowHeight[k] = height;
							}
						}
						stackTemplates(v4Panel, true);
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
						stackTemplates(cell.getChildren(), false);
					}
				}
			}
			// The arguments go in the opposite order to applyGridSizes's parameter names, so the array
			// indexed by column sets the column widths and the array indexed by row sets the row
			// heights.
			applyGridSizes(table, colWidth, rowHeight);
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
						stackTemplates(cell.getChildren(), false);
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
				int maxHeight = maxCellHeight(v);
				for (int j = 0; j < v.size(); j++) {
					JetRptTableCell cell = (JetRptTableCell) v.elementAt(j);
					// Inline panels taller than 6000 are capped at 6000, and their children are
					// restacked vertically.
					if (maxHeight > 6000) {
						maxHeight = 6000;
						Vector v1 = cell.getChildren();     
						stackTemplates(v1, true);
					}
					int height = maxHeight / cell.getColNum();
					for (int k = cell.getXIndex(); k < cell.getXIndex() + cell.getColNum(); k++) {
						if (rowHeight[k] == 0) {
							rowHeight[k] = height;
						}
					}
				}
			}
			applyGridSizes(table, colWidth, rowHeight);
		}
		// Sizes are applied before the cell defaults are switched to the new orientation.
		refreshTableRows(table, true);
		refreshTableColumns(table, true);
		table.setDefaultCellWH(table.horizontal.get());
	}
	
	/**
	 * Sums child heights, counting a paragraph's children rather than the paragraph itself; an
	 * empty vector gives 0.
	 */
	private int sumChildHeights(Vector v) {
		int totalHeight = 0;
		for (int i = 0; i < v.size(); i++) {
			Object o = v.get(i);
			if (o instanceof JetRptParagraph) {
				Vector children = getParagraphTemplates((JetRptParagraph) o);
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
	private void stackTemplates(Vector v, boolean isRotate) {
		int x = 0;
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			if (isRotate) {
				if (o instanceof JetRptParagraph) {
					stackTemplates(getParagraphTemplates((JetRptParagraph) o), isRotate); 
				} else if (o instanceof JRObjectTemplate) {
					setPropertyValue(((JRObjectTemplate) o).x, String.valueOf(0), true);
					setPropertyValue(((JRObjectTemplate) o).y, String.valueOf(x), true);
					x = x + ((JRObjectTemplate) o).height.getUnit();
				}
			} else {
				if (o instanceof JetRptParagraph) {
					stackTemplates(getParagraphTemplates((JetRptParagraph) o), isRotate); 
				} else if (o instanceof JRObjectTemplate) {
					setPropertyValue(((JRObjectTemplate) o).x, String.valueOf(x), true);
					setPropertyValue(((JRObjectTemplate) o).y, String.valueOf(0), true);
					x = x + ((JRObjectTemplate) o).width.getUnit();
				}
			}
		}
	}
	
	/**
	 * Sets column widths and row heights, then resizes each cell to the sum of the rows and
	 * columns it spans, and shrinks its children to fit.
	 */
	private void applyGridSizes(JetRptNewTable table, int[] rowHeight, int[] colWidth) {
		for (int i = 0; i < colWidth.length; i++) {
			setPropertyValue(table.getTableColumn(i).colWidth, 
				   String.valueOf(colWidth[i]) , true);
		}
		Vector v = getTableRows(table);
		for (int j = 0; j < rowHeight.length; j++) {
			setPropertyValue(((JetRptTableRowObject) v.elementAt(j)).height, 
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
			setPropertyValue(tableCell.height, String.valueOf(h), true);
			int w = 0;
			for (int i = tableCell.getXIndex(); i < tableCell.getXIndex() 
					+ tableCell.getColNum(); i++) {
				w += table.getColumWidth(i).getUnit();
			}
			setPropertyValue(tableCell.width, String.valueOf(w), true);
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
				setPropertyValue(child.height, String.valueOf(cellX), true);
			}
			if (child.width.getUnit() > cellY) {
				setPropertyValue(child.width, String.valueOf(cellY), true);
			}
		} else {
			if (child.height.getUnit() > cellY) {
				setPropertyValue(child.height, String.valueOf(cellY), true);
			}
			if (child.width.getUnit() > cellX) {
				setPropertyValue(child.width, String.valueOf(cellX), true);
			}
		}
	}
	
	
	/**
	 * Returns the widest cell in the row, or 0 for an empty row.
	 */
	private int maxCellWidth(Vector v) { 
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
	private int maxCellHeight(Vector v) {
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
	private void scaleColumnWidths(JetRptNewTable table, float scale) {
		for (int i = table.getColumNum() - 1; i >= 0; i--) {
			adjustColumnWidth(table, i, (int) (table.getColumWidth(i).getUnit() * scale));
		}
	}
	
	// Scales every row height by the given factor.
	private void scaleRowHeights(JetRptNewTable table, float scale) {
		// Heights are truncated to int in the same way as widths.
		Vector v = getTableRows(table);
		for (int i = 0; i < v.size(); i++) {
			adjustRowHeight(table, (JetRptTableRowObject) v.elementAt(i), 
							(int) (table.getRowHeight(i).getUnit() * scale));
		}
	}
	
	// Gives every column the same width.
	private void setDefaultColumnWidths(JetRptNewTable table, int width) {
		for (int i = table.getColumNum() - 1; i >= 0; i--) {
			adjustColumnWidth(table, i, width);
		}
	}
	
	// Gives every row the same height.
	private void setDefaultRowHeights(JetRptNewTable table, int height) {
		Vector v = getTableRows(table);
		for (int i = 0; i < v.size(); i++) {
			adjustRowHeight(table, (JetRptTableRowObject) v.elementAt(i), height);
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
	private JetRptTableCell leadingCell(Vector v) {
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

	private JetRptTableCell trailingCell(Vector v) {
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
		JetRptTableRowObject row = addPanelRow(table, parent, product, numberFormat, active, value);
		row.setInline(true);
		JetRptTableRowObject preRow = table.getTableRowObj(product);
		// With no row at product there is no cell to take the column from, so null is returned.
		if (preRow == null) {
			return null;
		}
		int selectedColumn = 0;
		boolean isDetail = true;
		if (preRow != null) {
			selectedColumn = minColumnIndex(getRowCells(preRow));
		}
		JetRptTableColumn column = addGroupColumnAt(table,  
													selectedColumn, 
													isDetail, 
									table.getDefaultColumnWidth());
		int ind = table.getColumnIndex(column);
		// Columns from the new one to the last are shifted by one.
		shiftInlinePanelRefs(table, ind, table.getColumNum() - 1, 1); 
		row.setRefXIndex(ind);
		Tabular tab = table.getTabular();
		if (tab != null) {
			insertTabularColumn(tab, selectedColumn, isDetail);
			refreshTableCells(table, null);
		}
		merge(getRowCells(row));      
		mergeInlineRowCells(table, getColumnCells(column));
		refreshTableColumns(table, true);
		
		return row;  
	}

    @Override
	public JetRptTableRowObject insertInlinePanelRefCol(JetRptNewTable table,JetContainable parent,int y,int no,boolean isGroup,int colWidth){
        JetRptTableRowObject tableObject = addPanelRowByColumn(table,parent,y,no,isGroup,colWidth);
		tableObject.setInline(true);
		JetRptTableColumn entry = addGroupColumnAt(table,y,isGroup,table.getDefaultColumnWidth());
		int xIndex = table.getColumnIndex(entry);
		// Inserting at xIndex pushes existing columns right, so panels referencing xIndex to the
		// last column shift by one. This runs before setRefXIndex, so the new panel ends at xIndex
		// regardless of its prior value.
		shiftInlinePanelRefs(table,xIndex,table.getColumNum()-1,1);
		tableObject.setRefXIndex(xIndex);
		Tabular tabular = table.getTabular();
		if(tabular != null){
			insertTabularColumn(tabular,y,isGroup);
			refreshTableCells(table,null);
		}
		Vector allCellInRow = getRowObjectCells(tableObject);
		merge(allCellInRow);
		Vector headers = getColumnCells(entry);
		mergeInlineRowCells(table,headers);
		refreshTableColumns(table,true);
        return tableObject;
	}

	/**
	 * Same column insertion as insertInlinePanelRefCol, always as a group column, for an existing
	 * row object.
	 */
	private JetRptTableColumn addInlineRefColumn(JetRptNewTable table,JetRptTableRowObject tableObject,int no){
		boolean isGroup = true;
		JetRptTableColumn entry = addGroupColumnAt(table,no,isGroup,table.getDefaultColumnWidth());
		int xIndex = table.getColumnIndex(entry);
		shiftInlinePanelRefs(table,xIndex,table.getColumNum()-1,1);
		tableObject.setInline(true);
		tableObject.setRefXIndex(xIndex);
		Tabular tabular = table.getTabular();
		if(tabular != null){
			insertTabularColumn(tabular,no,isGroup);
			refreshTableCells(table,null);
		}
		Vector allCellInRow = getRowObjectCells(tableObject);
		merge(allCellInRow);
		Vector headers = getColumnCells(entry);
		mergeInlineRowCells(table,headers);
		return entry;
	}

	/**
	 * Returns the first child that is a table group, or null when there are no children or none
	 * match.
	 */
	private JetRptTableGroup firstTableGroup(JetContainable group){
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
		JetRptTableGroup tableGroup = firstTableGroup(para);
		if(tableGroup != null) output = getTableRows(tableGroup);
		else output.addAll(collectDetails((JetRptObject)para));
		if(output.size() > 0) return (JetRptTableRowObject)output.elementAt(output.size()-1);
		Vector tableRowObjects = new Vector();
		if((tableRowObjects.size()) > 0){
			Vector tableRows = !(para instanceof JetRptNewTable)?
			rowsOfClass(para,JetRptTableGroupHeader.class,false):
			rowsOfClass(para,JetRptTableHeader.class,false);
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
	private Vector rowsOfClass(JetContainable para,Class className,boolean isGroup){
		Vector source = getTableRows((JetRptObject)para);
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
	private int minColumnIndex(Vector vector){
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
			// Picks the first header, among those accepted by isHidden, whose cells hold no
			// template objects; j reaches the size only when no cell broke the scan.
			if(isHidden(object)){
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
		// moveColumnIntoHeader reads the row positions of these headers, so object1 is handed to
		// removeRowObject only afterwards.
		JetRptTableGroupHeader status = moveColumnIntoHeader(table,orderByProperty,entry,headers);
		if(object1 != null) removeRowObject(table,object1);
		Vector temp = new Vector();
		temp.add(status);
		applyTableStyle(table,temp,false);
		refreshTableRows(table,true);
		return status;
	}

	private JetRptTableGroupHeader moveColumnIntoHeader(JetRptNewTable table,JetRptTableGroup orderByProperty,JetRptTableGroupColumn entry,Vector headers){
		Vector allRows = table.getAllRows();
		int headerSize = headers.size();
		int tempIndex = -1;
		int startRow = -1;
		if(headerSize > 0){
			tempIndex = allRows.indexOf(headers.elementAt(0));
			startRow = headerSize == 1?tempIndex:allRows.indexOf(headers.elementAt(headerSize-1));
		}
		Vector type = collectDetails(table);
		int size = type.size();
		int groupStart = -1;
		int status = -1;
		if(size > 0){
			groupStart = allRows.indexOf(type.elementAt(0));
			status = size == 1?groupStart:allRows.indexOf(type.elementAt(size-1));
		}
		Vector allcells = getColumnCells(entry);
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
			if(i == 0) componentDescs = getCellProperties(temp);
		}
		Vector currentTableRows = orderByProperty.getHeaders();
		int startRowIndex = 0;
		if(currentTableRows.size() > 0) startRowIndex = table.getRowIndex((JetRptTableGroupHeader)currentTableRows.elementAt(currentTableRows.size()-1));
		else startRowIndex = countRowsBefore(table,table.getTemplateInfo(),orderByProperty);
		JetRptTableRowObject currentRow = insertPanelRow(table,orderByProperty,startRowIndex,3,false,table.getDefaultRowHeight());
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
			setBoxFlag(entry,"true",true);
		}
		Vector c = cellsInRow(table,table.getRowIndex(currentRow));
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
				if(out instanceof JetRptParagraph) elements = getParagraphTemplates((JetRptParagraph)out);
				else elements.add(out);
				Enumeration enumeration = elements.elements();
				while(enumeration.hasMoreElements()){
					Object object = enumeration.nextElement();
					if(object instanceof JetRptSystemField){
						JetRptSystemField jetRptSystemField = (JetRptSystemField)object;
						// A type 9 system field gets DataEvaluationSetting 1 when moved into a
						// header row; moveHeaderIntoColumn sets it back to 0 when moving into a column.
						if(jetRptSystemField.getFieldType() == 9){
							JetEnumeration enumNotXMLSenstive = (JetEnumeration)jetRptSystemField.nameToProperty("DataEvaluationSetting");
							enumNotXMLSenstive.set(new Integer(1));
						}
					}
				}
			}
			stackTemplates(instruction,false);
			applyCellProperties(para,componentDescs);
		}
		return (JetRptTableGroupHeader)currentRow;
	}

	/**
	 * Keeps only cell properties that are not key properties, not data-relative and not one of the
	 * three listed IDs, so they can be reapplied to the target cell.
	 */
	private Hashtable getCellProperties(JetRptTableCell tableCell){
		Hashtable tableEntry = tableCell.getProperties();
		Enumeration allkeys = tableEntry.keys();
		while(allkeys.hasMoreElements()){
			String keyName = (String)allkeys.nextElement();
			if(tableCell.isTableCellKeyProp(keyName) ||
				isDataRelative(tableCell.nameToProperty(keyName)) ||
				keyName.equals(PropertyNameConstant.getNameByID(1823)) ||
				keyName.equals(PropertyNameConstant.getNameByID(912))||
				keyName.equals(PropertyNameConstant.getNameByID(639))){
				tableEntry.remove(keyName);
			}
		}
		return tableEntry;
	}

	private boolean isDataRelative(JetProperty jetProperty){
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
		JetRptTableGroupColumn output = moveHeaderIntoColumn(table,header,table.getColumnIndex((JetRptTableColumn)columns.elementAt(columns.size()-1)) + 1);
		// The new column goes after the last group column, so the saved index of this earlier
		// group column still points at it when removed.
		if(indexes.size() > 0) removeColumn(table,((Integer)indexes.get(0)).intValue());
		return output;
	}

	private JetRptTableGroupColumn moveHeaderIntoColumn(JetRptNewTable table,JetRptTableGroupHeader header,int no){
		// Row index and cell contents are read before the header row may be removed below.
		int tempIndex = table.getRowIndex(header);
		Vector allTableCells = getRowObjectCells(header);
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
		JetRptTableGroupColumn column = (JetRptTableGroupColumn)insertGroupColumn(table,parent,no);
		Vector orderedHeaders = parent.getHeaders();
		int targetColumnIndex = getGroupCellIndex(table,parent,tempIndex,column);
		setupCells(table,table.getTableCells(column));
		// A sole header is kept and marked through getInLineHeaders; otherwise its row is deleted.
		if(orderedHeaders.size() == 1){
			setBoxFlag(header,"true",true);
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
				if(out instanceof JetRptParagraph) elements = getParagraphTemplates((JetRptParagraph)out);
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
			stackTemplates(modern,true);
			applyCellProperties(currentCell,props);
		}
		return column;
	}

	private int getGroupCellIndex(JetRptNewTable table,JetRptTableGroup orderByProperty,int tempIndex,JetRptTableColumn column){
		JetRptObject lastCell = firstDetailOrGroup(orderByProperty);
		int startRow = tempIndex;
		int endRow = tempIndex;
		Vector orderedHeaders = orderByProperty.getHeaders();
		int temp = 0;
		// The end row depends on what follows the header: a detail row, the last row of a nested
		// group (or the last header if it has none), or the row before the first footer.
		if(lastCell instanceof JetRptTableDetail) endRow = table.getRowIndex((JetRptTableDetail)lastCell);
		else if(lastCell instanceof JetRptTableGroup){
			Vector couple = getGroupRows(lastCell,false);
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
		Vector couple = getCellsInColumn(column);
		int startColumn = table.getColumnIndex(column);
		int count = couple.size();
		for(int i = 0;i < count;i++){
			JetRptTableCell cell = (JetRptTableCell)couple.elementAt(i);
			JetRptTableCell current = null;
			// Cells are split at startRow and endRow so that only the part inside the group's rows
			// is kept, then split at the column so only the part starting at startColumn remains.
			if((cell.getYIndex() + cell.getRowNum()) < startRow || cell.getYIndex() > endRow) continue;
			else if(cell.getYIndex() < startRow){
				current = splitCell(table,cell,startRow,true);
				if(current == null) continue;
				if((current.getYIndex() + current.getRowNum()) > endRow) splitCell(table,current,endRow,true);
			}else if((cell.getYIndex() + cell.getRowNum() - 1) > endRow){
				splitCell(table,cell,endRow,true);
				current = cell;
			}else {
				current = cell;
			}
			if((current.getXIndex() + current.getColNum() - 1) > startColumn) splitCell(table,current,startColumn+1,false);
			if(current.getXIndex() < startColumn) current = splitCell(table,current,startColumn,false);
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
				splitCell(table,element,index,isRow);
			}
		}else{
			Vector relatedTableCells = table.getRelatedTableCells(table.getTableColumn(index));
			int count = relatedTableCells.size();
			for(int i = 0;i < count;i++){
				JetRptTableCell element = (JetRptTableCell)relatedTableCells.elementAt(i);
				int xIndex = element.getXIndex();
				if(xIndex == index) continue;
				splitCell(table,element,index,isRow);
			}
		}
	}

	@Override
	public JetRptTableRowObject changeInlinePanelStatus(JetRptNewTable table,JetRptTableRowObject object){
		// A null row object is returned unchanged.
		if(object == null) return object;
		if(object.isInline()){
			Vector cells = getRowObjectCells(object);
			Vector comps = new Vector();
			Hashtable props = new Hashtable();
			int size = cells.size();
			for(int i = 0;i < size;i++){
				JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
				comps.addAll(cell.getChildren());
				if(i == 0) props = getCellProperties((JetRptTableCell)cells.elementAt(i));
			}
			// Removing the reference column moves later columns left, so panels referencing
			// columns after it shift by -1; with refs at 3 and 5, removing column 3 moves the
			// second to 4.
			removeColumn(table,object.getRefXIndex());
			shiftInlinePanelRefs(table,object.getRefXIndex()+1,table.getColumNum()-1,-1);
			object.setInline(false);
			object.setRefXIndex(-1);
			int tempIndex = 0;
			tempIndex = table.getRowIndex(object);
			Tabular tabular = table.getTabular();
			if(tabular!= null){
				insertTabularRow(tabular,tempIndex,true);
				refreshTableCells(table,null);
			}
			Vector rowTableCells = getRowObjectCells(object);
			JetRptTableCell cell1 = table.getTableCell(merge(rowTableCells));
			if(cell1 != null){
				for(int i = 0;i < comps.size();i++) basicComponentLogic.add(cell1,(JetObject)comps.elementAt(i));
				stackTemplates(comps,false);
				applyCellProperties(cell1,props);
			}
			mergeGroupRowCells(table,cellsInRow(table,table.getRowIndex(object)));
		}else{
			int table_row = table.getRowIndex(object);
			// The leftmost column of the row is taken before the row is changed; addInlineRefColumn inserts the
			// new reference column there.
			int leftIndex = minColumnIndex(getRowObjectCells(object));
			Vector collections = getRowObjectCells(object);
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
			setBoxFlag(object,"false",true);
			setPropertyValue(object.suppressedIfNoRecords,"false",true);
			setPropertyValue(object.exportToDHTML,"true",true);
			deleteTabularRow(table,table_row);
			refreshTableCells(table,null);
			addInlineRefColumn(table,object,leftIndex);
			JetRptTableCell para = null;
			Vector vector = getRowObjectCells(object);
			if(vector.size() > 0) para = (JetRptTableCell)vector.elementAt(0);
			if(para != null){
				for(int i = 0;i < possible.size();i++) basicComponentLogic.add(para,(JetObject)possible.elementAt(i));
				stackTemplates(possible,true);
				applyCellProperties(para,hashtable);
			}
		}
		refreshTableRows(table,true);
		refreshTableColumns(table,true);
		return object;
	}

	@Override
	public JetRptTableRowObject removeInlinePanel(JetRptTableRowObject tableObject){
		JetRptNewTable table = getTable(tableObject);
		// Non-inline rows are handed to removeRowObject; inline ones are removed together with
		// their reference column.
		if(!tableObject.isInline()) return removeRowObject(table,tableObject);///if the table object is not a inline panel.
		JetRptTableGroupHeader output = (JetRptTableGroupHeader)basicComponentLogic.remove(tableObject);
		removeColumn(table,tableObject.getRefXIndex());
		shiftInlinePanelRefs(table,tableObject.getRefXIndex()+1,table.getColumNum()-1,-1);
		return output;
	}

	// Shifts the reference column of every inline panel whose index lies in [leftIndex, rightIndex] by span.
	private void shiftInlinePanelRefs(JetRptNewTable table,int leftIndex,int rightIndex,int span){
		Vector headers = table.getInlinePanels();
		int size = headers.size();
		for(int i = 0;i < size;i++){
			JetRptTableGroupHeader object = (JetRptTableGroupHeader)headers.elementAt(i);
			int refXIndex = object.getRefXIndex();
			if(refXIndex >= leftIndex && refXIndex <= rightIndex) object.setRefXIndex(refXIndex + span);
		}
	}


    /**
     * The arguments describe one column moving from columnIndex to columnIndex1. For example, 5 to
     * 2 passes range 2..4 with offset 1, then 5..5 with offset -3. Equal indices make only the
     * last call, with offset 0.
     */
    private void followColumnMove(JetRptNewTable table, int columnIndex, int columnIndex1) {
        if (columnIndex > columnIndex1) {
            shiftInlinePanelRefs(table, columnIndex1, columnIndex - 1, 1);
        } else if (columnIndex < columnIndex1) {
            shiftInlinePanelRefs(table, columnIndex + 1, columnIndex1, -1);
        }
        shiftInlinePanelRefs(table, columnIndex, columnIndex, columnIndex1 - columnIndex);
    }

    /**
     * This only acts when the two rows differ, and each row gets the offset to the other. For
     * example, 1 and 4 pass row 1 with offset 3, then row 4 with offset -3.
     */
    private void swapInlinePanelRefs(JetRptNewTable jetRptNewTable, int rowIndex1, int rowIndex2) {
        if (rowIndex1 < rowIndex2 || rowIndex1 > rowIndex2) {
            shiftInlinePanelRefs(jetRptNewTable, rowIndex1, rowIndex1, rowIndex2 - rowIndex1);
            shiftInlinePanelRefs(jetRptNewTable, rowIndex2, rowIndex2, rowIndex1 - rowIndex2);
        }
    }

    /**
     * This always creates a JetRptTableGroupColumn. Location -1 appends after the last column.
     * columnBefore inserts at locationColumn, otherwise one after it.
     */
    private JetRptTableColumn addGroupColumnAt(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth) {
        int columnNum = -1;
        if (locationColumn == -1) {
            locationColumn = table.getColumNum() - 1;
            columnBefore = false;
            columnNum = locationColumn + 1;
        } else {
            if (columnBefore) {
                columnNum = locationColumn;
            } else {
                columnNum = locationColumn + 1;
            }
        }

        JetRptTableColumn col = new JetRptTableGroupColumn();
        col.setEditable();
        setPropertyValue(col.colWidth, String.valueOf(columnWidth), false);
        // The returned column is the one add hands back, not necessarily the object built here.
        col = (JetRptTableColumn) basicComponentLogic.add(table.getTableGrid().getTableColGroup(), col, columnNum);
        return col;
    }

    @Override
    public JetRptTableColumn insertColumn(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth, int columnType, Object column, boolean bind) {
        if (columnType == 0) {
            if (!(column instanceof JetRptTableGroup)) {
                if (JRLog.isTrace(6))
                    JRLog.trace(6, "insertColumn(...), wrong parameters.");
                return null;
            }

            JetRptTableGroup tg = (JetRptTableGroup) column;
            // gc location check.
            JetRptObject groupPanel = (JetRptObject) tg.getParent();  // group panel
            JetRptTableGroup genealogyGroup = firstTableGroup(tg);               // genealogy group
            int[] legalGcLocationRange = {0, table.getColumNum()};
            if (groupPanel instanceof JetRptTableGroup) {
                Vector gcInGroupPanel = table.getTableGroupColumns((JetRptTableGroup) groupPanel);
                if (gcInGroupPanel.size() > 0) {
                    legalGcLocationRange[0] = table.getColumnIndex((JetRptObject) gcInGroupPanel.elementAt(gcInGroupPanel.size() - 1)) + 1;
                }
            }
            // When the firstTableGroup result has group columns, its first one replaces the lower
            // bound set above.
            if (genealogyGroup != null) {
                Vector gcInDependencyGroup = table.getTableGroupColumns(genealogyGroup);
                if (gcInDependencyGroup.size() > 0) {
                    legalGcLocationRange[0] = table.getColumnIndex((JetRptObject) gcInDependencyGroup.elementAt(0));
                }
            }
            if (locationColumn < legalGcLocationRange[0] || locationColumn > legalGcLocationRange[1]) {
                locationColumn = legalGcLocationRange[1]; // append to current group panel.
            }
        }

        return createColumn(table, locationColumn, columnBefore, columnWidth, columnType, column, bind, true);
    }

    /**
     * basicLevel -1 means a type-0 call with a non-group object yields null.
     */
    private JetRptTableColumn createColumn(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth, int columnType, Object column, boolean bind, boolean setCopierDataEvaSetting) {
        JetRptTableColumn col = getBindGroupLevel(table, locationColumn, columnBefore, columnWidth, columnType, column, -1, bind, false);
        if (setCopierDataEvaSetting) {
            refreshTableColumns(table, true);
        }
        return col;
    }

    /**
     * Arguments map by position: locationColumn becomes the width, function the basic level,
     * isInitNull the bind flag, and bind the justAppendHeader flag.
     */
    private JetRptTableGroupColumn createGroupColumn(JetRptNewTable jetRptNewTable, int columnIndex, boolean getLast, int locationColumn,
                                                   String sourceColumn, int function, boolean isInitNull, boolean bind) {
        return (JetRptTableGroupColumn) getBindGroupLevel(jetRptNewTable, columnIndex, getLast, locationColumn, 0, sourceColumn, function, isInitNull, bind);
    }

    /**
     * columnNum is the child index in the column group. With 4 columns, -1 gives 4, so the column
     * lands after the last one. The grid update below sees the rewritten location, the last column
     * with columnBefore false.
     */
    private JetRptTableColumn getBindGroupLevel(JetRptNewTable table, int locationColumn, boolean columnBefore, int columnWidth, int columnType, Object column, int basicLevel, boolean bind, boolean justAppendHeader) {
        int columnNum = -1;
        if (locationColumn == -1) {
            locationColumn = table.getColumNum() - 1;
            columnBefore = false;
            columnNum = locationColumn + 1;
        } else {
            if (columnBefore) {
                columnNum = locationColumn;
            } else {
                columnNum = locationColumn + 1;
            }
        }

        // restrict conditions.
        JetRptTableColumn col = null;
        // Type 0 needs either a JetRptTableGroup or a String with basicLevel >= 0. Anything else
        // leaves col null and returns before the table changes.
        if (columnType == 0) {
            if (column instanceof JetRptTableGroup) {
                col = newColumnOfType(columnType, column);
            } else if (basicLevel >= 0) {
                col = new JetRptTableGroupColumn((String) column, basicLevel);
                col.setEditable();
            }
        } else {
            col = newColumnOfType(columnType, column);
        }

        if (null == col) {
            return null;
        }

        // set width
        setPropertyValue(col.colWidth, String.valueOf(columnWidth), false);

        col = (JetRptTableColumn) basicComponentLogic.add(table.getTableGrid().getTableColGroup(), col, columnNum);

        // An existing Tabular gets a grid column inserted. Otherwise one is created at the new
        // table size.
        Tabular tab = table.getTabular();
        if (null != tab) {
            insertTabularColumn(tab, locationColumn, columnBefore);
        } else {
            ensureTabular(table);
        }

        refreshTableCells(table, null);

        if (bind) {
            Vector inspValue = getColumnCells(col);
            mergeGroupRowCells(table, inspValue);
        }
        if (justAppendHeader) {
            setBoxFlag(col, "true", false);
        }
        return col;
    }

    /**
     * Type 0 needs a JetRptTableGroup, types 1 and 2 need a String, and unknown types return null.
     */
    private JetRptTableColumn newColumnOfType(int columnType, Object obj) {
        JetRptTableColumn col = null;
        switch (columnType) {
            case 0:
                col = new JetRptTableGroupColumn((JetRptTableGroup) obj);
                break;
            case 1:
                col = new JetRptTableDetailColumn((String) obj);
                break;
            case 2:
                col = new JetRptTableSummaryColumn((String) obj);
                break;
            case 3:
                col = new JetRptTableColumn();
                break;
            default:
                break;
        }
        if (col != null) {
            col.setEditable();
        }
        return col;
    }

    /**
     * A Tabular is created only when missing and the table has a row or a column. It may still
     * return null.
     */
    private Tabular ensureTabular(JetRptNewTable table) {
        int rows = table.getRowNum(); // row
        int columns = table.getColumNum(); // column

        Tabular tabular = table.getTabular();
        if (tabular == null && (rows > 0 || columns > 0)) {
            table.createTabular(rows, columns);
            tabular = table.getTabular();
        }

        return tabular;
    }

    private void clearTopLeftBorders(JetRptTableCell tc) {
        tc.top.set("None");
        tc.left.set("None");
    }

    private void finalizeTable(JetRptNewTable table) {
         table.bottom.set("None");
         table.right.set("None");
    }


    @Override
    public JetRptNewTable insertRow(JetRptNewTable jetRptNewTable, int rowIndex, int rowType, boolean value) {
        JetRptTableRowObject groupPanel = jetRptNewTable.getTableRowObj(rowIndex);
        JetRptTableRowObject row = insertPanelRow(jetRptNewTable, groupPanel.getParent(), rowIndex, rowType, value, jetRptNewTable.getDefaultRowHeight());
        if (row instanceof JetRptTableGroupHeader || row instanceof JetRptTableGroupFooter) {
            mergeGroupRowCells(jetRptNewTable, getRowCells(row));
        }
        refreshTableRows(jetRptNewTable, true);
        return jetRptNewTable;
    }

    /**
     * The target row is headerLocationRowTo: -1 means one past the last row, value true means
     * before rowIndex, otherwise after it. Against existing headers at rows 3..5, rowIndex 2 with
     * value true gives 2, so the row goes first. rowIndex 5 with value false gives 6, which leaves
     * the location at -1.
     */
    private JetRptTableRowObject insertPanelRow(JetRptNewTable table, JetContainable groupPanel, int rowIndex, int rowType, boolean value, int defaultRowHeight) {
        int headerLocationRowTo = -1;
        if (rowIndex == -1) {
            rowIndex = table.getRowNum() - 1;
            value = false;
            headerLocationRowTo = rowIndex + 1;
        } else {
            if (value) {
                headerLocationRowTo = rowIndex;
            } else {
                headerLocationRowTo = rowIndex + 1;
            }
        }
        JetRptTableRowObject row = newRowObject(rowType, getLabel((JetRptObject) groupPanel, rowType));
        setPropertyValue(row.height, String.valueOf(defaultRowHeight), false);
        // Check location.
        Vector existedHeadersInTheGroupPanel = getTableRows((JetRptObject) groupPanel);
        int childrenInsertLocation = -1;
        if (null != existedHeadersInTheGroupPanel && existedHeadersInTheGroupPanel.size() > 0) {
            int rBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(0));
            int lBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(existedHeadersInTheGroupPanel.size() - 1));
            if (headerLocationRowTo < rBoundary) {
                childrenInsertLocation = 0;
            } else if (headerLocationRowTo <= lBoundary) {
                // The row at the target must lie under groupPanel. The walk climbs parents until
                // it reaches a direct child of groupPanel and uses that child's index, so a row
                // outside the panel would run out of parents.
                JetRptTableRowObject r = table.getTableRowObj(headerLocationRowTo);
                JetRptObject rc = r;
                if (rc.getParent() != groupPanel) {
                    rc = (JetRptObject) rc.getParent();
                    while (rc.getParent() != groupPanel) {
                        rc = (JetRptObject) rc.getParent();
                    }
                    childrenInsertLocation = rc.getIndexInChildren();
                } else {
                    childrenInsertLocation = r.getIndexInChildren();
                }
            }
        }
        row = (JetRptTableRowObject) basicComponentLogic.add(groupPanel, row, childrenInsertLocation);
        // change Tabular
        Tabular tabular = table.getTabular();
        if (null != tabular) {
            insertTabularRow(tabular, rowIndex, value);
        } else {
            ensureTabular(table);
        }

        refreshTableCells(table, null);
        return row;
    }

    /**
     * This uses the same target and boundary rules as insertPanelRow, but a target row in a nested
     * panel makes that row's own parent the container. It never touches the Tabular or the formula
     * list.
     */
    private JetRptTableRowObject addPanelRow(JetRptNewTable table, JetContainable groupPanel, int rowIndex, int rowType, boolean value, int defaultRowHeight) {
        int headerLocationRowTo = -1;
        if (rowIndex == -1) {
            rowIndex = table.getRowNum() - 1;
            value = false;
            headerLocationRowTo = rowIndex + 1;
        } else {
            if (value) {
                headerLocationRowTo = rowIndex;
            } else {
                headerLocationRowTo = rowIndex + 1;
            }
        }

        JetRptTableRowObject row = newRowObject(rowType, getLabel((JetRptObject) groupPanel, rowType));
        setPropertyValue(row.height, String.valueOf(defaultRowHeight), false);

        // Check location.
        Vector existedHeadersInTheGroupPanel = getTableRows((JetRptObject) groupPanel);
        int childrenInsertLocation = -1;
        if (null != existedHeadersInTheGroupPanel && existedHeadersInTheGroupPanel.size() > 0) {
            int rBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(0));
            int lBoundary = table.getRowIndex((JetRptTableRowObject) existedHeadersInTheGroupPanel.elementAt(existedHeadersInTheGroupPanel.size() - 1));
            if (headerLocationRowTo < rBoundary) {
                childrenInsertLocation = 0;
            } else if (headerLocationRowTo <= lBoundary) {
                JetRptTableRowObject r = table.getTableRowObj(headerLocationRowTo);
                if (r.getParent() != groupPanel) {
                    groupPanel = r.getParent();
                }
                childrenInsertLocation = r.getIndexInChildren();
            }
        }

        row = (JetRptTableRowObject) basicComponentLogic.add(groupPanel, row, childrenInsertLocation);

        return row;
    }

    /**
     * Only a row object returned by getColumn(rowIndex) sets the location. In the same panel the
     * row goes at that row's index, plus one when inserting after. In another panel, inserting
     * after puts it first and inserting before leaves -1.
     */
    private JetRptTableRowObject addPanelRowByColumn(JetRptNewTable table, JetContainable groupPanel, int rowIndex, int rowType, boolean value, int defaultRowHeight) {
        JetRptTableRowObject row = newRowObject(rowType, getLabel((JetRptObject) groupPanel, rowType));
        setPropertyValue(row.height, String.valueOf(defaultRowHeight), false);
        int childrenInsertLocation = -1;
        JetRptObject orientingFieldHolder = table.getColumn(rowIndex);
        if (orientingFieldHolder instanceof JetRptTableRowObject) {
            JetContainable _rowGroupPanel = orientingFieldHolder.getParent();
            if (_rowGroupPanel != groupPanel) {
                if (!value) {
                    //row contains orientingField is belong to the group header or footer.
                    //which there are some other headers or footers;
                    //We just add the row first.
                    childrenInsertLocation = 0;
                }
            } else {
                Vector children = _rowGroupPanel.getChildren();
                childrenInsertLocation = children.indexOf(orientingFieldHolder);
                if (!value) {
                    childrenInsertLocation++;
                }
            }
        }
        row = (JetRptTableRowObject) basicComponentLogic.add(groupPanel, row, childrenInsertLocation);

        return row;
    }

    /**
     * Types 3 and 4 need groupPanel to be a JetRptTableGroup when non-null, and they fall back to
     * blColumnName when groupBy is blank. Unknown types return null.
     */
    private String getLabel(JetRptObject groupPanel, int rowType) {
        String label = "";
        switch (rowType) {
            case 0:
                label = "TableHeader";
                break;
            case 1:
                label = "TableFooter";
                break;
            case 2:
                label = "Detail";
                break;
            case 3:
                if (null != groupPanel) {
                    String name = ((JetRptTableGroup) groupPanel).groupBy.getInspValue();
                    if (name == null || name.trim().length() == 0) {
                        name = ((JetRptTableGroup) groupPanel).blColumnName.getInspValue();
                    }
                    label = "GroupHeader(" + name + ")";
                } else {
                    label = "GroupHeader";
                }
                break;
            case 4:
                if (null != groupPanel) {
                    String name = ((JetRptTableGroup) groupPanel).groupBy.getInspValue();
                    if (name == null || name.trim().length() == 0) {
                        name = ((JetRptTableGroup) groupPanel).blColumnName.getInspValue();
                    }
                    label = "GroupFooter(" + name + ")";
                } else {
                    label = "GroupFooter";
                }
                break;
            default:
                return null;
        }

        return label;
    }

    private JetRptTableRowObject insertNamedRow(JetRptObject groupPanel, int rowIndex, int rowType, String label, boolean value) {
        JetRptTableRowObject row = newRowObject(rowType, label);

        JetRptTableRowObject objectInserted = insertRowObject(groupPanel, rowIndex, row, value);

        return objectInserted;
    }

    private JetRptTableRowObject insertRowObject(JetRptObject groupPanel, int position, JetRptTableRowObject row, boolean value) {
        JetRptNewTable table = getTable(groupPanel);
        JetObject objectInserted = basicComponentLogic.add((JetContainable) groupPanel, row, position);
        updateGridForRow(table, getTableRows(table).indexOf(objectInserted), (JetRptTableRowObject) objectInserted, value);
        return (JetRptTableRowObject) objectInserted;
    }

    /**
     * -1 means the row was not found among the table's headers, and only appendGridRow runs then.
     * Otherwise the grid gets a row, or a Tabular is created when rows and columns are both above
     * zero.
     */
    private void updateGridForRow(JetRptNewTable table, int i, JetRptTableRowObject row, boolean rowBefore) {
        int _conditionSize = -1;  // Initial to default condition stand for appending a new row.
        if (_conditionSize == i) {
            appendGridRow(table, row);
        } else {
            int rows = table.getRowNum(); // row
            int columns = table.getColumNum(); // column

            Tabular tabular = table.getTabular();
            if (null == tabular) {
                if (rows > 0 && columns > 0) {
                    table.createTabular(rows, columns);
                }
            } else {
                insertTabularRow(tabular, i, rowBefore);
            }

            refreshTableCells(table, null);
        }
    }

    /**
     * Rows inside the grid use insertGridRow and each returned grid is split to its own height and
     * width. Append, also used for -1, returns null.
     */
    private int[] insertTabularRow(Tabular tabular, int rowIndex, boolean rowBefore) {
        int[] indeciesInserted = null;
        if (rowIndex < tabular.getRowNum() && rowIndex != -1) {  // old model
            indeciesInserted = tabular.insertGridRow(rowIndex, rowBefore);
        } else {  // append a new row.
            tabular.appandRow();
        }

        // In order to change gird's definition.
        for (int i = 0; indeciesInserted != null && i < indeciesInserted.length; i++) {
            tabular.split(indeciesInserted[i], tabular.getGridHeight(indeciesInserted[i]), tabular.getGridWidth(indeciesInserted[i]));
        }

        return indeciesInserted;
    }

    /**
     * An index at or past the grid's column count appends and returns null. Only insertGridColumn
     * results are split.
     */
    private int[] insertTabularColumn(Tabular tabular, int columnIndex, boolean columnBefore) {
        int[] indeciesInserted = null;
        if (columnIndex >= tabular.getColumnNum()) {  // append a new column.
            tabular.appandColumn();
        } else {
            indeciesInserted = tabular.insertGridColumn(columnIndex, columnBefore);
        }

        // In order to change gird's definition.
        for (int i = 0; indeciesInserted != null && i < indeciesInserted.length; i++) {
            tabular.split(indeciesInserted[i], tabular.getGridHeight(indeciesInserted[i]), tabular.getGridWidth(indeciesInserted[i]));
        }

        return indeciesInserted;
    }

    /**
     * This always takes the path that treats the row as appended.
     */
    private void updateGridForAppendedRow(JetRptNewTable table, JetRptTableRowObject row, boolean rowBefore) {
        updateGridForRow(table, -1, row, rowBefore);
    }

    /**
     * Matching is by identity, and -1 means obj is not among its parent's children.
     */
    private int indexInParent(JetRptObject obj) {
        JetRptObject parent = (JetRptObject) obj.getParent();
        Vector children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (obj == children.elementAt(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public JetRptTableRowObject addRow(JetRptObject jetRptObject, int i) {
        return createRowObject(jetRptObject, i, getLabel(jetRptObject, i), getTable(jetRptObject). getDefaultRowHeight());
    }

    private JetRptTableRowObject createRowObject(JetRptObject container, int rowType, String label, int defaultRowHeight) {
        JetRptTableRowObject row = newRowObject(rowType, label);
        setPropertyValue(row.height, String.valueOf(defaultRowHeight), false);
        return addRowToContainer(container, row);
    }

    private JetRptTableRowObject addRowToContainer(JetRptObject container, JetRptTableRowObject row) {
        JetRptNewTable table = null;
        JetRptObject groupPanel = null;
        if (container instanceof JetRptNewTable) {
            table = (JetRptNewTable) container;
        } else {
            // Row must be added to group panel or Table panel.
            table = getTable(container);
        }

        // Make sure the row is belong to the right place.
        return addRowToPanel(table, container, row);
    }

    /**
     * The public overload runs getOperator, then getOperands, only when the group sits in a table.
     */
    @Override
    public JetRptTableGroup insertGroup(JetRptObject table, String groupName, String columnBlName, boolean showGroupHeader,
                                        int insertColumnLocation, boolean set, int gcDataSourceColumn, String gcFieldName) {
        JetRptTableGroup tg = insertGroup(table, groupName, columnBlName, showGroupHeader, insertColumnLocation, set,
                gcDataSourceColumn, gcFieldName, null);
        JetRptNewTable jetRptNewTable = getTable(tg);
        if (jetRptNewTable != null) {
            refreshTableColumns(jetRptNewTable, true);
            refreshTableRows(jetRptNewTable, true);
        }
        return tg;
    }

    /**
     * The gc location is checked with the same adjustment made later. Location 3 with set false is
     * checked as 4. The range runs from just after the dependency group's last gc up to the
     * genealogy group's first gc.
     */
    private JetRptTableGroup insertGroup(JetRptObject dependency, String groupName, String columnBlName, boolean showGroupHeader, int insertColumnLocation,
                                         boolean set, int gcDataSourceColumn, String gcFieldName, DisplayFieldInfo reference) {
        JetRptNewTable jetRptNewTable = getTable(dependency);
        DataSet dataSet = getUsedDataSet(jetRptNewTable);
        // The same data set is passed for both arguments.
        TableRelatedData tableRelatedData = createTableRelatedData(jetRptNewTable, dataSet, dataSet);
        if (insertColumnLocation != -1) {
            int adjustIndex = insertColumnLocation;
            if (!set) {
                adjustIndex++;
            }
            int[] legalGcLocationRange = {0, jetRptNewTable.getColumNum()};
            JetRptTableGroup genealogyGroup = firstTableGroup((JetContainable) dependency);               // genealogy group
            Vector gcInDependencyGroup = null;
            if (dependency instanceof JetRptTableGroup) {
                gcInDependencyGroup = jetRptNewTable.getTableGroupColumns((JetRptTableGroup) dependency);
                if (gcInDependencyGroup.size() > 0) {
                    legalGcLocationRange[0] = jetRptNewTable.getColumnIndex((JetRptObject) gcInDependencyGroup.elementAt(gcInDependencyGroup.size() - 1)) + 1;
                }
            }
            if (genealogyGroup != null) {
                gcInDependencyGroup = jetRptNewTable.getTableGroupColumns(genealogyGroup);
                if (gcInDependencyGroup.size() > 0) {
                    legalGcLocationRange[1] = jetRptNewTable.getColumnIndex((JetRptObject) gcInDependencyGroup.elementAt(0));
                }
            }
            // An out-of-range location falls back to -1 instead of failing the insert.
            if (adjustIndex < legalGcLocationRange[0] || adjustIndex > legalGcLocationRange[1]) {
                if (JRLog.isTrace(6))
                    JRLog.trace(6, "fault-tolerance:new gc location can not meet conditions " +
                            "of new group structure. Change gc ref-column index " +
                            insertColumnLocation + " to -1.");
                insertColumnLocation = -1;
            }
        }
        shiftBindLevelsFrom(jetRptNewTable, dependency);
        JetRptTableGroup rg = insertGroup(tableRelatedData, dependency, groupName, columnBlName, false, !showGroupHeader);
        // This recomputes from the possibly reset value, so -1 stays -1 and is never incremented.
        int properColumnLocation = insertColumnLocation;
        if (insertColumnLocation != -1 && !set) {
            properColumnLocation++;
        }
        JetRptTableColumn newColumn = insertGroupColumn(jetRptNewTable, rg, properColumnLocation);
        // A hidden header makes the new column bind its fields. It also sets the inline header
        // flag to true, the opposite of showGroupHeader.
        if (!showGroupHeader) {
            mergeGroupRowCells(jetRptNewTable, getColumnCells(newColumn));
        }
        String g = "true";
        if (showGroupHeader) {
            g = "false";
        }
        setBoxFlag(newColumn, g, false);
        addGroupColumnFields(tableRelatedData, rg, (JetRptTableGroupColumn) newColumn, gcDataSourceColumn, gcFieldName, showGroupHeader, reference);
        // Must be applied at last.
        Vector declarations = new Vector();
        declarations.add(rg);
        addSummaryFields(tableRelatedData, declarations);

        return rg;
    }

    /**
     * i picks the row for the group value cell: 0 and 2 use the first group header, 1 uses the
     * group footer, and other values add nothing. The column name cell is always in the table
     * header row at the new column.
     */
    private void addGroupColumnFields(TableRelatedData tableRelatedData, JetRptTableGroup rg, JetRptTableGroupColumn newColumn,
                           int i, String value, boolean showGroupHeader, DisplayFieldInfo reference) {
        JetRptNewTable jetRptNewTable = tableRelatedData.table;
        JetRptTableCell tdGroupValue = null;
        JetRptTableCell tdColumnName = null;
        switch (i) {
            case 0: {
                Vector groupHeaders = collectHeaderRows(rg);
                if (groupHeaders.size() > 0) {
                    JetRptTableGroupHeader groupHeader = (JetRptTableGroupHeader) groupHeaders.elementAt(0);
                    refreshAndMergeGroupCells(jetRptNewTable, groupHeader, rg.getFooters().size() > 0 ? (JetRptTableGroupFooter) rg.getFooters().elementAt(0) : null);
                    JetRptTableHeader tableHeader = jetRptNewTable.getTableHeader();
                    int columnIndex = jetRptNewTable.getColumnIndex(newColumn);
                    // When a column exists to the right, case 0 puts the group value there and
                    // turns on inline headers. The column name stays in the new column.
                    if (jetRptNewTable.getTableColumn(columnIndex + 1) != null) {
                        setBoxFlag(newColumn, "true", false);
                        tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(groupHeader), columnIndex + 1);
                        tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(tableHeader), columnIndex);
                    } else {
                        tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(groupHeader), columnIndex);
                        tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(tableHeader), columnIndex);
                    }
                }
                break;
            }
            case 1: {
                JetRptTableRowObject valueRow = groupValueRow(rg);
                if (valueRow != null) {
                    int columnIndex = jetRptNewTable.getColumnIndex(newColumn);
                    tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(valueRow), columnIndex);
                    tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(jetRptNewTable.getTableHeader()), columnIndex);
                }
                break;
            }
            case 2: {
                Vector groupHeaders = collectHeaderRows(rg);
                if (groupHeaders.size() > 0) {
                    JetRptTableGroupHeader groupHeader = (JetRptTableGroupHeader) groupHeaders.elementAt(0);
                    int columnIndex = jetRptNewTable.getColumnIndex(newColumn);
                    if (groupHeader != null) {
                        tdGroupValue = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(groupHeader), columnIndex);
                        tdColumnName = getTableCell(jetRptNewTable, jetRptNewTable.getRowIndex(jetRptNewTable.getTableHeader()), columnIndex);
                    }
                }
                break;
            }
        }

        if (tdGroupValue != null) {
            // create group value field.
            JetRptSystemField groupValue = newSystemField();
            // add it to td
            addField(tdGroupValue, groupValue);
            formatBoundSystemField(tableRelatedData, rg.blColumnName.get(),
                rg.groupBy.get(), reference == null ? null : reference.getDisplayName(),
                groupValue,
                reference == null ? null : reference.getProperties(),
                reference == null ? null : reference.getMarks(),
                reference == null ? null : reference.getFlags());
            // Set gc implication
            groupValue.nameToProperty("LogicColumn").setUnitValue("2");
            if (!showGroupHeader || i == 0) {  // set group header implying gc's value is computed by operation of detail value.
                ((JetEnumeration) groupValue.nameToProperty("DataEvaluationSetting")).set(new Integer(1));
            }
            // create column name field.
            if (tdColumnName != null && value != null) {
                JetRptField columnName = this.simpleComponentLogic.createSimpleField("", "", 9, 0);
                ((JetRptTextField) columnName).text.set(value);
                applyFieldProperties(columnName, getFieldStyleProperties(groupValue), new Hashtable(), null, false);
                addField(tdColumnName, columnName);
            }
        }
    }

	  
	/**
	 * 刷新组头和组尾中跨行单元格的表达式，再合并其单元格。
	 * 
	 * @param table
	 * @param groupHeader
	 * @param groupFooter
	 */
	private void refreshAndMergeGroupCells(JetRptNewTable table, JetRptTableGroupHeader groupHeader,JetRptTableGroupFooter groupFooter){
		  Vector invisible = null;
		  JetRptTableCell cell = null;
		  int currentRowIndex = table.getRowIndex(groupHeader); //获取组头所在的行
		  if (groupHeader != null || groupFooter != null ){
		
			  //刷新组头中单元格的表达式
			  if (groupHeader != null){
				  invisible = getRowObjectCells(groupHeader);
				  for (int i = 0; i < invisible.size(); i++) {
					  cell = (JetRptTableCell)invisible.elementAt(i);
					  int rowNum = cell.getRowNum();  //行数量
					  if (rowNum > 1 && (cell.getYIndex()<currentRowIndex || cell.getYIndex()+cell.getRowNum()-1 >= currentRowIndex)){
						  cell = splitCell(table, cell, currentRowIndex, true);
					  }
					  // cell holds the result of getFormulaInfo here, which is why it is
					  // null-checked. A cell that reaches past the group row is refreshed again
					  // for the next row.
					  if (cell != null && cell.getRowNum() > 1 && cell.getYIndex()+cell.getRowNum()-1 > currentRowIndex){ //跨越下一行时再次刷新
						  splitCell(table, cell, currentRowIndex+1, true);
					  }
				  }
			  }
			  
			  //刷新组尾中单元格的表达式
			  if (groupFooter != null){
				  // The footer uses its own row index, not the header's.
				  currentRowIndex = table.getRowIndex(groupFooter);
				  invisible = getRowObjectCells(groupFooter);
				  for (int i = 0; i < invisible.size(); i++) {
					  cell = (JetRptTableCell)invisible.elementAt(i);
					  int rowNum = cell.getRowNum();  //行数量
					  if (rowNum > 1 && (cell.getYIndex()<currentRowIndex || cell.getYIndex()+cell.getRowNum()-1 >= currentRowIndex)){
						  cell = splitCell(table, cell, currentRowIndex, true);
					  }
					  if (cell != null && cell.getRowNum() > 1 && cell.getYIndex()+cell.getRowNum()-1 > currentRowIndex){ //跨越下一行时再次刷新
						  splitCell(table, cell, currentRowIndex+1, true);
					  }
				  }
			  }
			  
			  // Runs once, after both the header and the footer cells are refreshed.
			  refreshTableCells(table, null);
		  }
		  
		  merge(getRowObjectCells(groupHeader));
		  merge(getRowObjectCells(groupFooter));
	}

	/**
	 * 在分组的表头行中查找属于该分组的组头，返回相应的行对象。
	 * @param group
	 * @return
	 */
	private JetRptTableRowObject groupValueRow(JetRptTableGroup group){
		  Vector headers = getTableRows(group);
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
			  if(!isHidden(temp_trgh))
				  break;
		  }
		  if (temp_trgh != null){
			  setBoxFlag(trgh, "true", false);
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
			object = newGroupOverChildren(object, groupBy, blColumnName);
			retVal = (JetRptTableGroup)object;
			addGroupHeaderAndFooter(mainData, retVal, isRowHeightAndColumnWidth, isNeedLabelField);
			if(isRowHeightAndColumnWidth){
				formatGroupNameField(mainData, retVal);
			}
			
			return retVal;
		}
		
		return retVal;
	}

	/**
	 * Formats only the first group name field. Returns early when no data set is bound, or when a
	 * non-blank blColumnName does not resolve to a DataElementInfo.
	 */
	private void formatGroupNameField(TableRelatedData mainData, JetRptTableGroup group){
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
			applyFieldFormat(systemField, resEntity, aggFunction, null, null, null);
		}
	}

	/**
     * 按分组清单绑定的字段设置系统字段的格式和显示名称。
     * @param mainData TableRelatedData 表格相关数据
     * @param group JetRptTableGroup 当前分组清单节点
     * @param systemField JetRptSystemField 要设置的系统字段
     */
	private void formatSystemField(TableRelatedData mainData, JetRptTableGroup group,
			JetRptSystemField systemField, Hashtable htblIBoldFmt, Hashtable htblELFBoldFmt, Hashtable bdrInfoTable){
		String groupBy = group.groupBy.get();
		String blColumnName= group.blColumnName.get();
		// No display name is passed, so it comes from the business element or from groupBy.
		formatBoundSystemField(mainData, blColumnName, groupBy, null, systemField, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable);
	}

	/**
	 * displayName is kept when given; otherwise it is taken from the business element, then from
	 * groupBy. If blColumnName is set but does not resolve to a DataElementInfo, the field is
	 * formatted without a resource entity and gets the given displayName as it is, even null.
	 */
	private void formatBoundSystemField(TableRelatedData mainData, String blColumnName, String groupBy, String displayName,
			JetRptSystemField systemField, Hashtable htblIBoldFmt, Hashtable htblELFBoldFmt, Hashtable bdrInfoTable){
	    BLNode blNode = null;
	    DataSet dataSet = mainData.dataSet;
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
	    		applyFieldFormat(systemField, null, null, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable);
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
		applyFieldFormat(systemField, resEntity, aggFunction, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable);
    	systemField.displayName.set(displayName);
	}

	/**
	 * With format tables, borders are applied first, and the default format is set only when the
	 * table's entry for the field's format property is empty. Without them, style and format are
	 * set only when resEntity is non-null. In either case, a type-9 system field is then made bold
	 * with alignment 0.
	 */
	private void applyFieldFormat(JetRptField retField, JetUResourceEntity resEntity, String aggFunction,
			Hashtable htblIBoldFmt, Hashtable htblELFBoldFmt, Hashtable bdrInfoTable){
		  if (retField != null){
			  if (htblIBoldFmt != null){
			    	applyFieldProperties(retField, htblIBoldFmt, htblELFBoldFmt, bdrInfoTable, false);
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
				  boldGroupNameField((JetRptSystemField)retField);
			  }
		  }
	}

	private void boldGroupNameField(JetRptSystemField systemField){
		if (systemField != null){
			if(isGroupNameField(systemField)){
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
		List retList = collectGroupSystemFields(group, true);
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
		List systemFieldList = collectGroupSystemFields(group, false);
		return systemFieldList;
	}

	/**
	 * Collects type-9 system fields in two passes. The first pass reads the visible cells of the
	 * group's columns. It takes DataEvaluationSetting 0, and takes 1 only when the cell's row
	 * belongs to this group; other settings are skipped. The second pass reads the group's header
	 * and footer rows, skips cells seen in the first pass, and takes only setting 1, without
	 * duplicates. With onlyRetFisrtField, the first accepted field ends the search.
	 */
	private List collectGroupSystemFields(JetRptTableGroup group, boolean onlyRetFisrtField){
		JetRptSystemField retField = null;
		List systemFieldList = new ArrayList();
        JetRptNewTable table = getTable(group);
		List cellList = new ArrayList();
		if (table != null){
			Vector cols = table.getTableGroupColumns(group);
			for(int i = 0; i < cols.size(); i ++){
				Vector visibleCells = getColumnCells((JetRptTableColumn)cols.get(i));
				for (int j = 0; j < visibleCells.size(); j ++){
					JetRptTableCell cell = (JetRptTableCell) visibleCells.get(j);
					cellList.add(cell);
					List list = collectCellSystemFields(cell);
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
			        List list = collectCellSystemFields(cell);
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
	private List collectCellSystemFields(JetRptTableCell cell){
		List retList = new ArrayList();
		Vector paras = null;
		Object child = null;
		Object curObject = null;
		Vector vector = cell.getChildren();
		for (int j = 0; j < vector.size(); j ++){
			child = vector.get(j);
			if (child instanceof JetRptParagraph){
				paras = getParagraphTemplates((JetRptParagraph)child);
				for (int k = 0; k < paras.size(); k ++){
					curObject = paras.get(k);
					if (isGroupNameField((JetRptObject)curObject)){
						retList.add((JetRptSystemField)paras.get(k));
					}
				}
			}
			else {
				if (child instanceof JetRptSystemField){
					if (((JetRptSystemField)child).fieldType.intValue() == 9) {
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
	private boolean isGroupNameField(JetRptObject curObject){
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
	private JetRptTableGroup wrapInGroup(JetRptTableGroup current, JetRptTableGroup newGroup){
		JetContainable parentNode = current.getParent();
	 	int index = indexInParent(current);
	 	JetRptTableGroup removed = (JetRptTableGroup)basicComponentLogic.remove(current);
		JetRptTableGroup added = (JetRptTableGroup)basicComponentLogic.add(parentNode, newGroup, index);
	 	basicComponentLogic.add(added, removed, -1, false);
	 	return added;
	}

	private JetRptTableGroup getDataContainerType(JetRptTableGroup current, String groupby, String blColumnName){
		JetRptTableGroup	tgDup	= createEditableGroup();
	 	tgDup.groupBy.set(groupby);
	 	tgDup.blColumnName.set(blColumnName);
	 	tgDup = wrapInGroup(current, tgDup);
	 	return tgDup;
	}

	/**
	 * Children are scanned from the end, and each detail or group is inserted at position 0 of
	 * tgDup, so they keep their original order there. Table headers and group headers are only
	 * counted, and tgDup is added at that count. Example: children [header, group header, detail,
	 * group] leave both headers in place and put tgDup [detail, group] at index 2. Any other
	 * child, such as a group footer, stays in obj.
	 */
	private JetRptTableGroup moveChildrenIntoGroup(JetRptObject obj, JetRptTableGroup tgDup) {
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
	private JetRptTableGroup newGroupOverChildren(JetRptObject object,String groupBy,String blColumnName) {
		JetRptTableGroup tgDup	= createEditableGroup();
		tgDup.groupBy.set(groupBy);
		tgDup.blColumnName.set(blColumnName);
		return moveChildrenIntoGroup(object, tgDup);
	}

	/**
	 * The first row goes in at position 0 with kind 3. The second row's position is read after the
	 * first row is inserted, so it lands after every existing child.
	 */
	private void addGroupHeaderAndFooter(TableRelatedData mainData, JetRptTableGroup group,
			boolean isRowHeightAndColumnWidth,
			boolean isNeedLabelField){
		insertGroupHeaderRow(mainData, group, 0, isRowHeightAndColumnWidth, null, isNeedLabelField);
		insertGroupFooterRow(mainData.dataSet, group, group.getChildren().size(), isRowHeightAndColumnWidth, isNeedLabelField);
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
	private JetRptTableRowObject insertGroupHeaderRow(TableRelatedData mainData, JetRptTableGroup group,
			int sequence,
			boolean isRowHeightAndColumnWidth,
			DisplayFieldInfo displayFieldInfo,
			boolean isNeedLabelField){
		JetRptNewTable table = getTable(group);
		JetRptTableRowObject rowObject = insertNamedRow(group, sequence, 3, getLabel(group, 3), true);

		setRowObjectHeight(table, rowObject, table.getDefaultRowHeight());

		// 取该行对应的单元格
		Vector vector = getRowCells(rowObject);
    	// Columns are bound only when the new row has no cells and the group has no columns yet.
    	// The cell list is then read again, so merging sees the new cells.
    	if (vector.size() <= 0 && table.getTableGroupColumns(group).size() <= 0){  //新建分组清单
	    	createColumn(table, group.getGroupLevel(), true, table.getDefaultColumnWidth(), 0, group, false, false);
	    	vector = getRowCells(rowObject);
    	}

    	if (isNeedLabelField){
    		mergeCells(table, vector); // 合并单元格
    	}
    	// The field is created in every case, after any merge.
    	createSimpleField(mainData, group, isRowHeightAndColumnWidth, displayFieldInfo, null);
		return rowObject;
	}

	private JetRptTableRowObject insertGroupFooterRow(DataSet dataSet, JetRptTableGroup group, int sequence,
			boolean isRowHeightAndColumnWidth,
			boolean isNeedLabelField){
		JetRptNewTable table = getTable(group);
		JetRptTableRowObject rowObject = insertNamedRow(group, sequence, 4, getLabel(group, 4), true);

		setRowObjectHeight(table, rowObject, table.getDefaultRowHeight());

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
	private void moveColumnsToIndexes(JetRptNewTable table, IntVector allColumns, Vector columns) {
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
			// positions after the previous moveColumnsTo call.
			start = table.getColumnIndex((JetRptTableColumn)columns.elementAt(logicColumn));
			end = allColumns.elementAt(logicColumn);
			if (start == end) {
				logicColumn ++;
				continue;
			}
			singleScope = consecutiveRunFrom(columnIndexesOf(table, columns), start);
			scope = consecutiveRunFrom(allColumns, end);
			// Only the shorter of the two consecutive runs is passed on, and logicColumn advances
			// by its length. Example: a current run [6,7,8] against a target run [3,4] passes
			// [6,7] with target 3 and advances by 2.
			if (singleScope.size() == scope.size()){
				moveColumnsTo(table, singleScope, end);
				logicColumn = logicColumn + singleScope.size();
			}else{
				if (singleScope.size() > scope.size()){
					for (int m = singleScope.size() - 1; m >= scope.size(); m --){
						singleScope.removeElementAt(m);
					}
					moveColumnsTo(table, singleScope, end);
					logicColumn = logicColumn + scope.size();
				}else{
					moveColumnsTo(table, singleScope, end);
					logicColumn = logicColumn + singleScope.size();
				}
			}
		}
	}

	/**
	 * Table indices of the given columns, in the same order as the list.
	 */
	private IntVector columnIndexesOf(JetRptNewTable table, Vector columns) {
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
	private IntVector consecutiveRunFrom(IntVector allColumns, int start) {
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
    	this.swapGroups(table, current, displayName);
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
		displayName = moveSingleGroup(table, current, displayName, isExpandVertical, false);
		return table;
	}

	private JetRptTableGroup moveSingleGroup(JetRptNewTable table, JetRptTableGroup current, JetRptTableGroup displayName, boolean isExpandVertical, boolean isExpandHorizontal){
    	 displayName = moveGroups(table, current, 1, displayName, isExpandVertical, isExpandHorizontal);
    	 return displayName;
	}

	/**
	 * Moves the stepCount consecutive groups starting at ztabGroup next to ztabGroup2. It
	 * renumbers the bound levels of their group columns and rebuilds the group nesting. Returns
	 * ztabGroup2, or null when the target lies inside the moved run.
	 */
	private JetRptTableGroup moveGroups(JetRptNewTable table, JetRptTableGroup ztabGroup, int stepCount, JetRptTableGroup ztabGroup2, boolean forward, boolean flag) {
		int m = ztabGroup.getGroupLevel();
		int n = ztabGroup2.getGroupLevel();
		// A target level inside the moved run, m..m+stepCount-1, leaves nothing to move, so null
		// tells the caller no groups changed.
		for (int i = 0; i < stepCount; ++i) {
			if (m + i == n) {
				return null;
			}
		}
		Vector tabColumns = table.getTableColumns();
		Vector columns = new Vector();
		Vector gcv = new Vector();
		JetRptTableGroup ztab = ztabGroup;
		for (int i = 0; i < stepCount; ++i) {
			Vector v = table.getTableGroupColumns(ztab);
			gcv.add(v);
			columns.addAll(v);
			ztab = firstTableGroup(ztab);
		}
		Vector replacers = table.getTableGroupColumns(ztabGroup2);
		int index1 = -1;
		int index2 = -1;
		int index3 = -1;
		int moveStep = 0;
		int line = 1;
		int a = 0;
		int m1 = ztabGroup.getGroupLevel();
		int n1 = ztabGroup2.getGroupLevel();
		if (m1 < n1) {
			if (m1 + stepCount - 1 >= n1 && JRLog.isTrace(6)) {
				JRLog.trace(6, "Invaild move-groups action.");
			}
			index1 = tabColumns.indexOf(columns.elementAt(0));
			index2 = m1 + stepCount;
			if (forward) {
				index3 = n1 - 1;
				moveStep = n1 - stepCount;
				a = tabColumns.indexOf(replacers.elementAt(0)) - 1;
			} else {
				index3 = n1;
				moveStep = n1 - stepCount + 1;
				a = tabColumns.indexOf(replacers.elementAt(replacers.size() - 1));
			}
			// Lowers every level between the moved run and the target by stepCount to close the
			// gap. The moved run's own levels lie outside this range.
			shiftBindGroupLevels(table, index2, index3, -stepCount);
		} else {
			line = 0;
			if (m1 <= n1 && JRLog.isTrace(6)) {
				JRLog.trace(6, "Invaild move-groups action.");
			}
			a = tabColumns.indexOf(columns.elementAt(columns.size() - 1));
			index2 = m1 - 1;
			if (forward) {
				index3 = n1;
				moveStep = n1;
				index1 = tabColumns.indexOf(replacers.elementAt(0));
			} else {
				index3 = n1 + 1;
				moveStep = n1 + 1;
				index1 = tabColumns.indexOf(replacers.elementAt(replacers.size() - 1)) + 1;
			}
			// Raises the levels from the target up to just below the moved run by stepCount.
			// Example: m1=4, n1=1, stepCount=2, forward turns 1..3 into 3..5, and the moved
			// columns then take 1 and 2.
			shiftBindGroupLevels(table, index3, index2, stepCount);
		}
		// This must run after the shift above, because the moved columns take levels inside the
		// shifted range and setting them first would shift them again. Example: m1=1, stepCount=2,
		// n1=5, forward shifts levels 3..4 to 1..2, then the moved columns become 3 and 4.
		for (int i = 0; i < stepCount; ++i) {
			setBindGroupLevels((Vector)gcv.elementAt(i), moveStep + i);
		}
		IntVector v2 = new IntVector();
		Vector v1 = new Vector();
		// Only group columns are collected, so other columns in the span keep their positions. v2
		// holds the positions and v1 the columns to place there.
		for (int i = index1; i <= a; ++i) {
			if (!(tabColumns.elementAt(i) instanceof JetRptTableGroupColumn)) {
				continue;
			}
			v2.addElement(i);
			v1.add((JetRptTableColumn)tabColumns.elementAt(i));
		}
		// reorder the affected group columns so the moved ones end up on the target side
		if (line != 0) {
			for (int i = 0; i < columns.size(); ++i) {
				JetRptTableColumn r = (JetRptTableColumn)columns.elementAt(i);
				v1.remove(r);
				v1.add(r);
			}
		} else {
			for (int k = columns.size() - 1; k >= 0; --k) {
				JetRptTableColumn r = (JetRptTableColumn)columns.elementAt(k);
				v1.remove(r);
				v1.add(0, r);
			}
		}
		moveColumnsToIndexes(table, v2, v1);
		JetRptObject o = null;
		if (forward) {
			o = findTableOrGroupAncestor(ztabGroup2);
		} else {
			o = ztabGroup2;
			firstDetailOrGroup(ztabGroup2);
		}
		Vector v = new Vector();
		Vector v3 = new Vector();
		// o advances to each new group, so every moveChildrenIntoGroup call pairs a new group with
		// the one made just before it, the first with o.
		JetRptTableGroup gt = ztabGroup;
		for (int k = 0; k < stepCount; ++k) {
			ztab = createEditableGroup();
			v.add(ztab);
			v3.add(getGroupFilterInfos(gt));
			moveChildrenIntoGroup(o, ztab);
			JetObject.copyProperties(ztab, gt);
			o = ztab;
			gt = firstTableGroup(gt);
		}
		moveIntoPanels(table, v, v3);
		o = findTableOrGroupAncestor(ztabGroup);
		int tt = 0;
		JetRptObject oo = (JetRptObject)ztabGroup;
		// Walks down at most stepCount levels of nesting, stopping early at a non-group child, to
		// reach what sits below the moved run.
		while (tt < stepCount && oo instanceof JetRptTableGroup) {
			oo = firstDetailOrGroup((JetRptTableGroup)oo);
			++tt;
		}
		oo.getParent().getChildren().remove((Object)oo);
		oo.setParentDirectly(null);
		// The index of ztabGroup is read while it is still in its parent; it is removed only on
		// the next line.
		o.getChildren().add(ztabGroup.getParent().getChildren().indexOf(ztabGroup), (Object)oo);
		oo.setParentDirectly((JetContainable)o);
		basicComponentLogic.remove(ztabGroup);
		// Both calls in this class pass false.
		if (flag) {
			JetRptTableGroup r;
			if (m1 < n1) {
				if (forward) {
					r = table.getTableGroup(m1);
					processGroupsUpTo(table, r, n1 - m1);
				} else {
					r = table.getTableGroup(m1);
					processGroupsUpTo(table, r, n1 - m1 + 1);
				}
			} else if (forward) {
				r = table.getTableGroup(n1);
				processGroupsUpTo(table, r, m1 + stepCount - n1);
			} else {
				r = table.getTableGroup(n1 + 1);
				processGroupsUpTo(table, r, m1 + stepCount - n1 - 1);
			}
		}
		return ztabGroup2;
	}

	private void setBindGroupLevels(Vector colGroupColumns, int newBind) {
		for (int i = 0; i < colGroupColumns.size(); ++i) {
			((JetRptTableGroupColumn)colGroupColumns.elementAt(i)).setBindGroupLevel(newBind);
		}
	}

	/**
	 * Adds move to the bound level of each group column whose level is within index1..index2
	 * inclusive. An index2 of -1 means up to the last group column's level.
	 */
	private void shiftBindGroupLevels(JetRptNewTable table, int index1, int index2, int move) {
		Vector v1 = table.getTableGroupColumns();
		if (v1.size() == 0) {
			return;
		}
		if (index2 == -1) {
			JetRptTableGroupColumn oo = (JetRptTableGroupColumn)v1.elementAt(v1.size() - 1);
			index2 = oo.getBindGroupLevel();
		}
		for (int a2 = 0; a2 < v1.size(); ++a2) {
			JetRptTableGroupColumn obj = (JetRptTableGroupColumn)v1.elementAt(a2);
			if (obj.getBindGroupLevel() < index1 || obj.getBindGroupLevel() > index2) {
				continue;
			}
			obj.setBindGroupLevel(obj.getBindGroupLevel() + move);
		}
	}

	/**
	 * Returns the nearest ancestor that is the table or a group, or null.
	 */
	private JetRptObject findTableOrGroupAncestor(JetRptTableGroup group) {
		JetRptObject disp = (JetRptObject)group.getParent();
		while (disp != null) {
			if (disp instanceof JetRptNewTable || disp instanceof JetRptTableGroup) {
				return disp;
			}
			disp = (JetRptObject)disp.getParent();
		}
		return null;
	}

	/**
	 * Returns the first child that is a detail or a group, or null.
	 */
	private JetRptObject firstDetailOrGroup(JetRptTableGroup group) {
		Vector children = group.getChildren();
		for (int i = 0; i < children.size(); ++i) {
			Object obj = children.elementAt(i);
			if (obj instanceof JetRptTableDetail || obj instanceof JetRptTableGroup) {
				return (JetRptObject)obj;
			}
		}
		return null;
	}

	/**
	 * For a table, returns the index of the last header child, or -1 without one. For a group,
	 * returns minus the number of children after the last group header.
	 */
	private int getDisplayInfos(JetRptObject object) {
		Vector c = object.getChildren();
		int n = 0;
		if (object instanceof JetRptNewTable) {
			n = c.size() - 1;
			for (int i = c.size() - 1; i >= 0; --i) {
				if (c.elementAt(i) instanceof JetRptTableHeader) {
					break;
				}
				--n;
			}
		} else if (object instanceof JetRptTableGroup) {
			for (int j = c.size() - 1; j >= 0; --j) {
				if (c.elementAt(j) instanceof JetRptTableGroupHeader) {
					break;
				}
				--n;
			}
		}
		return n;
	}

	/**
	 * Swaps two groups: their bound levels, their columns at the two ends of the span (other group
	 * columns stay between), their properties and their filter infos.
	 */
	private JetRptTableGroup swapGroups(JetRptNewTable table, JetRptTableGroup tabGroup, JetRptTableGroup replaceGroup) {
		Vector columns1 = table.getTableGroupColumns(tabGroup);
		Vector columns2 = table.getTableGroupColumns(replaceGroup);
		int m = tabGroup.getGroupLevel();
		int n = replaceGroup.getGroupLevel();
		for (int i = 0; i < columns1.size(); ++i) {
			((JetRptTableGroupColumn)columns1.elementAt(i)).setBindGroupLevel(n);
		}
		for (int i = 0; i < columns2.size(); ++i) {
			((JetRptTableGroupColumn)columns2.elementAt(i)).setBindGroupLevel(m);
		}
		Vector tabColumns = table.getTableColumns();
		int index1 = -1;
		int index2 = -1;
		if (m < n) {
			index1 = tabColumns.indexOf(columns1.elementAt(0));
			index2 = tabColumns.indexOf(columns2.elementAt(columns2.size() - 1));
		} else {
			index1 = tabColumns.indexOf(columns2.elementAt(0));
			index2 = tabColumns.indexOf(columns1.elementAt(columns1.size() - 1));
		}
		IntVector v1 = new IntVector();
		Vector v2 = new Vector();
		for (int i = index1; i <= index2; ++i) {
			JetRptTableColumn r = (JetRptTableColumn)tabColumns.elementAt(i);
			if (!(r instanceof JetRptTableGroupColumn)) {
				continue;
			}
			v1.addElement(i);
			if (columns1.contains(r) || columns2.contains(r)) {
				continue;
			}
			v2.add((JetRptTableGroupColumn)r);
		}
		Vector v = new Vector();
		if (m < n) {
			v.addAll(columns2);
			v.addAll(v2);
			v.addAll(columns1);
		} else {
			v.addAll(columns1);
			v.addAll(v2);
			v.addAll(columns2);
		}
		moveColumnsToIndexes(table, v1, v);
		JetRptObject o = null;
		JetRptTableGroup temp = tabGroup;
		// The duplicate must be taken before the next line overwrites tabGroup, so replaceGroup
		// can still receive tabGroup's original properties.
		temp = (JetRptTableGroup)tabGroup.deepDupWithName();
		JetObject.copyProperties(tabGroup, replaceGroup);
		JetObject.copyProperties(replaceGroup, temp);
		// Both filter lists are read before either group is updated, so each group gets the
		// other's original list.
		Vector v3 = getGroupFilterInfos(tabGroup);
		moveIntoPanel(table, tabGroup, getGroupFilterInfos(replaceGroup));
		moveIntoPanel(table, replaceGroup, v3);
		return replaceGroup;
	}

	@Override
	public JetRptNewTable moveColumns(JetRptNewTable table, int[] indexs, int moveCount, boolean forward) {
		int preIndex = -1;
		IntVector v = new IntVector();
		// 1: move every selected column; 0 or 2: move only the non-group columns
		switch (prepareGroupColumnMove(table, indexs, moveCount, forward)) {
			case 1: {
				// Splits the selection into runs of consecutive indexes and moves each run on its
				// own, which expects ascending indexes. Example: {2, 3, 5} moves {2, 3}, then {5}.
				for (int k = 0; k < indexs.length; ++k) {
					if (preIndex == -1) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					if (preIndex + 1 == indexs[k]) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					this.moveColumnRun(table, v, moveCount, forward);
					v.removeAllElements();
					preIndex = indexs[k];
					v.addElement(indexs[k]);
				}
				this.moveColumnRun(table, v, moveCount, forward);
				break;
			}
			case 0:
			case 2: {
				for (int k = 0; k < indexs.length; ++k) {
					// Group columns are skipped here; for result 2 they were already moved.
					if (table.getTableColumn(indexs[k]) instanceof JetRptTableGroupColumn) continue;
					if (preIndex == -1) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					if (preIndex + 1 == indexs[k]) {
						preIndex = indexs[k];
						v.addElement(indexs[k]);
						continue;
					}
					this.moveColumnRun(table, v, moveCount, forward);
					v.removeAllElements();
					preIndex = indexs[k];
					v.addElement(indexs[k]);
				}
				this.moveColumnRun(table, v, moveCount, forward);
			}
		}
		return table;
	}

	/**
	 * The target for a run is its first index minus the distance when moving to lower indexes,
	 * otherwise its last index plus it. Example: run {4, 5} with distance 2 gives 2 or 7.
	 */
	private void moveColumnRun(JetRptNewTable table, IntVector run, int lengthOfMovement, boolean forward) {
		if (run.size() <= 0) {
			return;
		}
		int target = -1;
		if (forward) {
			target = run.elementAt(0) - lengthOfMovement;
		} else {
			target = run.elementAt(run.size() - 1) + lengthOfMovement;
		}
		this.moveColumnsTo(table, run, target);
	}

	/**
	 * Returns 1 when plain column moves are enough and 2 after the group columns were already
	 * moved. It returns 0 otherwise, including when the selection splits a group.
	 */
	private int prepareGroupColumnMove(JetRptNewTable t, int[] cols, int offset, boolean isSerNumAtLeft) {
		int index = -1;
		Vector columns = null;
		int[] indexs = new int[2];
		indexs = this.selectedGroupColumnEnds(t, cols);
		if (indexs == null) {
			return 0;
		}
		if (indexs[0] == -1 && indexs[1] == -1) {
			return 1;
		}
		if (isSerNumAtLeft) {
			index = cols[0] - offset;
		} else {
			index = cols[cols.length - 1] + offset;
		}
		columns = t.getTableGroupColumns();
		// selectedGroupColumnEnds found at least one selected group column, so this list is not empty here.
		JetRptTableGroupColumn c = (JetRptTableGroupColumn)columns.elementAt(0);
		int tempindex1 = t.getColumnIndex(c);
		c = (JetRptTableGroupColumn)columns.elementAt(columns.size() - 1);
		int tempindex2 = t.getColumnIndex(c);
		boolean flag = true;
		JetRptTableGroupColumn tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[0]);
		int bindgroup = tc.getBindGroupLevel();
		int rightindex = -1;
		if (cols.length > 1) {
			tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[1]);
			flag = bindgroup == tc.getBindGroupLevel();
		}
		IntVector columns_ = new IntVector();
		for (int i = 0; i < columns.size(); ++i) {
			JetRptTableGroupColumn col = (JetRptTableGroupColumn)columns.elementAt(i);
			int colindex = t.getColumnIndex(col);
			columns_.addElement(colindex);
		}
		int i = -1;
		int k = -1;
		int leftindex = -1;
		int tempoffset = 0;
		tempoffset = index;
		if (isSerNumAtLeft) {
			tempoffset = index - 1;
		}
		for (i = tempoffset; i >= tempindex1; --i) {
			if (columns_.contains(i)) {
				leftindex = i;
				break;
			}
			leftindex = -1;
		}
		// When moving right, the selection's own last group column does not count as a neighbour.
		if (!isSerNumAtLeft && leftindex == indexs[1]) {
			leftindex = -1;
		}
		tempoffset = k;
		if (isSerNumAtLeft) {
			tempoffset = index;
		} else {
			tempoffset = index + 1;
		}
		for (k = tempoffset; k <= tempindex2; ++k) {
			if (columns_.contains(k)) {
				rightindex = k;
				break;
			}
			rightindex = -1;
		}
		// When moving left, the selection's own first group column does not count as a neighbour.
		if (isSerNumAtLeft && rightindex == indexs[0]) {
			rightindex = -1;
		}
		if (leftindex != rightindex) {
			// There is no group column past the target on the moving side, so plain column moves
			// suffice.
			if (isSerNumAtLeft && rightindex == -1 || !isSerNumAtLeft && leftindex == -1) {
				return 1;
			}
			JetRptTableGroup gro = null;
			if (isSerNumAtLeft) {
				tc = (JetRptTableGroupColumn)t.getTableColumn(rightindex);
				if (flag) {
					flag = bindgroup == tc.getBindGroupLevel();
				}
				// The selected group columns and the neighbour share one level, so the group
				// columns move like plain columns.
				if (flag) {
					return 1;
				}
				gro = t.getTableGroup(tc.getBindGroupLevel());
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[0]);
				int j = tc.getBindGroupLevel();
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[1]);
				// The step count spans the levels from the first to the last selected group
				// column; levels 2 and 3 give 2.
				gro = this.moveGroups(t, t.getTableGroup(j), tc.getBindGroupLevel() - j + 1, gro, true, false);
			} else {
				tc = (JetRptTableGroupColumn)t.getTableColumn(leftindex);
				if (flag) {
					flag = bindgroup == tc.getBindGroupLevel();
				}
				if (flag) {
					return 1;
				}
				gro = t.getTableGroup(tc.getBindGroupLevel());
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[0]);
				int j = tc.getBindGroupLevel();
				tc = (JetRptTableGroupColumn)t.getTableColumn(indexs[1]);
				gro = this.moveGroups(t, t.getTableGroup(j), tc.getBindGroupLevel() - j + 1, gro, false, false);
			}
			if (gro == null) {
				return 0;
			}
			return 2;
		}
		if (leftindex == -1 && rightindex == -1) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns the positions of the first and last selected group columns, or {-1, -1} when there
	 * are none. Returns null when those two bind different levels and either end group has a
	 * column outside the selection. Groups between the two ends are not checked.
	 */
	private int[] selectedGroupColumnEnds(JetRptNewTable table, int[] cols) {
		Vector childs = null;
		int[] results = new int[2];
		results[0] = -1;
		results[1] = -1;
		for (int i = 0; i < cols.length; ++i) {
			if (!(table.getTableColumn(cols[i]) instanceof JetRptTableGroupColumn)) continue;
			if (results[0] == -1) {
				results[0] = cols[i];
			}
			results[1] = cols[i];
		}
		if (results[0] == -1 && results[1] == -1) {
			return results;
		}
		int i = 0;
		JetRptTableGroupColumn tc = (JetRptTableGroupColumn)table.getTableColumn(results[i]);
		int j = tc.getBindGroupLevel();
		tc = (JetRptTableGroupColumn)table.getTableColumn(results[1]);
		int k = tc.getBindGroupLevel();
		if (j != k) {
			JetRptTableGroup gro = table.getTableGroup(j);
			childs = table.getTableGroupColumns(gro);
			if (childs.size() > 1) {
				for (int a = 0; a < childs.size(); ++a) {
					JetRptTableGroupColumn c = (JetRptTableGroupColumn)childs.elementAt(a);
					if (this.containsIndex(cols, table.getColumnIndex(c))) continue;
					return null;
				}
			}
			gro = table.getTableGroup(k);
			childs = table.getTableGroupColumns(gro);
			if (childs.size() > 1) {
				for (int a = 0; a < childs.size(); ++a) {
					JetRptTableGroupColumn c = (JetRptTableGroupColumn)childs.elementAt(a);
					if (this.containsIndex(cols, table.getColumnIndex(c))) continue;
					return null;
				}
			}
		}
		return results;
	}

	private boolean containsIndex(int[] cols, int index) {
		for (int i = 0; i < cols.length; ++i) {
			if (cols[i] != index) continue;
			return true;
		}
		return false;
	}

	private void moveColumnsTo(JetRptNewTable table, IntVector v, int offset) {
		int[] indexs = new int[v.size()];
		for (int i = 0; i < v.size(); ++i) {
			indexs[i] = v.elementAt(i);
		}
		this.moveColumnsTo(table, indexs, offset);
	}

	private void moveColumnsTo(JetRptNewTable table, int[] cols, int offset) {
		if (cols.length == 0) {
			return;
		}
		int rowNum = -1;
		boolean leftShift = false;
		// A target inside the run's own span, cols[0]..last, leaves the table unchanged.
		if (offset > cols[cols.length - 1]) {
			leftShift = false;
		} else {
			if (offset >= cols[0]) {
				return;
			}
			leftShift = true;
		}
		Vector rows = this.orderIndexesFromFirst(table, cols);
		JetRptTableColGroup tableColGroup = table.getTableGrid().getTableColGroup();
		if (leftShift) {
			int vle2;
			IntVector groupColumns;
			int colIndex = offset;
			for (int i = 0; i < rows.size(); ++i) {
				groupColumns = (IntVector)rows.elementAt(i);
				if (groupColumns.size() == 0) {
					return;
				}
				vle2 = groupColumns.elementAt(0);
				int offset2 = vle2 - colIndex;
				this.splitCellsForMove(table, groupColumns, offset2, leftShift, false);
				this.moveRowsOrColumns(table, groupColumns.elementAt(0), colIndex, leftShift, groupColumns, false);
				for (int j = 0; j < groupColumns.size(); ++j) {
					JetRptTableColumn o = table.getTableColumn(groupColumns.elementAt(j));
					this.moveColumnInto(o, tableColGroup, colIndex++);
				}
				colIndex += groupColumns.size();
			}
		} else {
			int vle2;
			IntVector groupColumns;
			int colIndex = offset;
			for (int i = rows.size() - 1; i >= 0; --i) {
				groupColumns = (IntVector)rows.elementAt(i);
				if (groupColumns.size() == 0) {
					return;
				}
				vle2 = groupColumns.elementAt(groupColumns.size() - 1);
				int offset2 = colIndex - vle2;
				this.splitCellsForMove(table, groupColumns, offset2, leftShift, false);
				this.moveRowsOrColumns(table, groupColumns.elementAt(0), colIndex, leftShift, groupColumns, false);
				for (int j = groupColumns.size() - 1; j >= 0; --j) {
					JetRptTableColumn o = table.getTableColumn(groupColumns.elementAt(j));
					this.moveColumnInto(o, tableColGroup, colIndex--);
				}
				colIndex -= groupColumns.size();
			}
		}
		this.refreshTableCells(table, null);
	}

	/**
	 * Starting from the first remaining index, gathers the indexes from it up to the last column
	 * in ascending order, then those below it in descending order. Example: {5, 2, 7} gives one
	 * list [5, 7, 2].
	 */
	private Vector orderIndexesFromFirst(JetRptNewTable table, int[] cols) {
		IntVector remaining = new IntVector();
		for (int i = 0; i < cols.length; ++i) {
			remaining.addElement(cols[i]);
		}
		Vector results = new Vector();
		int columnNum = table.getColumNum();
		int length = columnNum - 1;
		while (remaining.size() > 0) {
			IntVector v = new IntVector();
			int first = remaining.elementAt(0);
			for (int i = first; i <= length; ++i) {
				if (!remaining.contains(i)) continue;
				if (!v.contains(i)) {
					v.addElement(i);
				}
				remaining.removeElement(i);
			}
			for (int i = first - 1; i >= 0; --i) {
				if (!remaining.contains(i)) continue;
				if (!v.contains(i)) {
					v.addElement(i);
				}
				remaining.removeElement(i);
			}
			results.add(v);
		}
		return results;
	}

	/**
	 * Returns true when cols1 holds every element of cols2, and so also for an empty cols2.
	 */
	private boolean containsEvery(IntVector cols1, IntVector cols2) {
		for (int i = 0; i < cols2.size(); ++i) {
			if (cols1.contains(cols2.elementAt(i))) continue;
			return false;
		}
		return true;
	}
	
	/**
	 * Splits multi-span cells at the edges of the block objs and of the neighbour num indexes
	 * away, so the block can move num steps (toward lower indexes when direction is true). A num
	 * of zero or less means there is no move and nothing is split.
	 */
	private void splitCellsForMove(JetRptNewTable table, IntVector objs, int num, boolean direction, boolean isRow)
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
 			 	splitCellAtBlockEdges(table, relatedCell, objs, num, direction, isRow);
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
 			splitCellForMove(table, relatedCell, objs, num, direction, isRow);
 		}
	}
	
	/**
	 * Uses the same tests as splitCellForMove, but it always splits at the block's own edges: at start1
	 * and one past its last index.
	 */
	private void splitCellAtBlockEdges(JetRptNewTable table, JetRptTableCell currentCell, IntVector objs, int num, boolean direction, boolean isRow)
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

 		if(containsEvery(objs, objs1))
 			return ;

 		int start1 = objs.elementAt(0);
 		int length = objs.elementAt(objs.size() - 1);
 		if(containsEvery(objs1, objs))
 		{			
 			if(containsEvery(objs1, objs2))
 				return ;
 			splitCell(table, splitCell(table, currentCell, start1, isRow), length + 1, isRow);
 		}
 		else
 		{
 			if(start < start1)
 			{
 				splitCell(table, currentCell, length + 1, isRow);
 			}
 			else
 			{
 				splitCell(table, currentCell, start1, isRow);
 			}
 		}
	}
	
	private void splitCellForMove(JetRptNewTable table, JetRptTableCell currentCell, IntVector objs, int num, boolean direction, boolean isRow)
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
		
 		if(containsEvery(objs, objs1))
 			return ;		//新区域包含单元格区域

		int start1 = objs.elementAt(0); //new area begin
		int length = objs.elementAt(objs.size() - 1);   //new area end
		int tempIndex;
		if(direction)
			tempIndex = start1 + num;
		else
			tempIndex = length + num;

		if(containsEvery(objs1, objs))
		{
			if(containsEvery(objs1, objs2))
				return ;
			JetRptTableCell tempCell = splitCell(table, currentCell, start1, isRow);
			splitCell(table, tempCell, length + 1, isRow);
		}
		else
		{
			if(direction)
 			{
				splitCell(table, currentCell, tempIndex, isRow);
			}
			else
			{
				splitCell(table, currentCell, tempIndex + 1, isRow);
			}
		}
	}

	/**
	 * Splits a cell that spans more than one row (isRow) or column at index num, which must lie
	 * strictly inside it, since end is exclusive. For a cell at row 3 with rowNum 4 and num 5, the
	 * cell keeps rows 3-4 and a new cell takes rows 5-6. Returns the new cell, the unchanged cell
	 * when num is outside its span, or null for a single-span cell.
	 */
	private JetRptTableCell splitCell(JetRptNewTable table, JetRptTableCell currentCell, int num, boolean isRow)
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
			resetGridCells(table, currentCell);
			resetGridCells(table, tempCell);
			fitCellWidth(table, currentCell, false);
			fitCellHeight(table, currentCell, false);
			fitCellWidth(table, tempCell, false);
			fitCellHeight(table, tempCell, false);
			clearTopLeftBorders(tempCell);
			ObjectLogicFactory.getViewLogic().applyStyle(tempCell, table.styleList.get(), true);
			return tempCell;
		}
		return currentCell;
	}

	/**
	 * Replaces the grid cells of the tabular cell with those the table now reports for the cell's
	 * span. The old ones are taken as an array first, so removing them does not disturb the loop.
	 */
	private void resetGridCells(JetRptNewTable table, JetRptTableCell currentCell)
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
	private void clipCellsToRows(JetRptNewTable table, JetRptTableRowObject row, int width, int start1, int end)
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
					 fitCellWidth(table, tempCell, false);
					 fitCellHeight(table, tempCell, false);
				 }
				 else
				 {
					 basicComponentLogic.remove(tempCell);					 
				 }
			}
			// The cell returned by leadingCell keeps its last row but starts at start1; for example,
			// rows 2-5 with start1 3 become rows 3-5 (rowNum 3). A zero span removes it.
			JetRptTableCell leading = leadingCell(getRowCells(row));
			int temp = leading.getYIndex() + leading.getRowNum() - 1;
			leading.setYIndex(start1);
			leading.setRowNum(temp - leading.getYIndex() + 1);
 			if(leading.getRowNum() == 0)
				basicComponentLogic.remove(leading);
 			else
 			{
 				fitCellWidth(table, leading, false);
 				fitCellHeight(table, leading, false);
 			}
 			JetRptTableCell trailing = trailingCell(getRowCells(row));
 			// The cell from trailingCell is cut so it ends at end, and a zero span removes it.
 			trailing.setRowNum(end - trailing.getYIndex() + 1);
 			if(trailing.getRowNum() == 0)
				basicComponentLogic.remove(trailing);
 			else
 			{
 				fitCellWidth(table, trailing, false);
 				fitCellHeight(table, trailing, false);
 			}
 		}
 	}
	/**
	 * This is the column counterpart of clipCellsToRows: it clips cells to columns start1..end and
	 * puts them at row length.
	 */
	private void clipCellsToColumns(JetRptNewTable table, JetRptTableRowObject row, int length, int start1, int end)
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
					fitCellWidth(table, tempCell, false);
					fitCellHeight(table, tempCell, false);
				}
				else
				{
					basicComponentLogic.remove(tempCell);
				}
			}
			JetRptTableCell leading = leadingCell(getRowCells(row));
			int temp = leading.getXIndex() + leading.getColNum() - 1;
			leading.setXIndex(start1);
			leading.setColNum(temp - leading.getXIndex() + 1);
 			if(leading.getColNum() == 0)
				basicComponentLogic.remove(leading);
 			else
 			{
 				fitCellWidth(table, leading, false);
 				fitCellHeight(table, leading, false);
 			}
 			JetRptTableCell trailing = trailingCell(getRowCells(row));
 			trailing.setColNum(end - trailing.getXIndex() + 1);
 			if(trailing.getColNum() == 0)
				basicComponentLogic.remove(trailing);
 			else
 			{
 				fitCellWidth(table, trailing, false);
 				fitCellHeight(table, trailing, false);
 			}
		}
	}
	
	/**
	 * Headers are inserted at 0 and footers at the end while walking backward, so both keep their
	 * original order. jj grows with each header because that insert pushes the end back by one.
	 */
	private void moveIntoPanel(JetRptNewTable table, JetContainable o2, Vector v)
	{
		if(o2 == null)
			return;
		Vector cells = o2.getChildren();
		Vector v1[] = splitHeadersAndFooters(v);
		// placeHeadersAndFooters reads the current row indexes of the headers and footers, so it has to run
		// before they are moved into o2.
		placeHeadersAndFooters(table, o2, v1[0], v1[1]);
		int ii = 0;				
		int jj = cells.size();
		for(int i = v.size() - 1; i >= 0; i --)
		{
			JetRptObject temp = (JetRptObject)v.elementAt(i);
			if(temp instanceof JetRptTableGroupHeader)
			{
				moveRowInto((JetRptTableRowObject)temp, o2, ii, true);
				jj ++;
			}
			else if(temp instanceof JetRptTableGroupFooter)
			{
				moveRowInto((JetRptTableRowObject)temp, o2, jj, true);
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
		refreshTableCells(table, null);	
	}
	
	/**
	 * rowObj and v are parallel lists, and empty or mismatched input does nothing.
	 */
	private void moveIntoPanels(JetRptNewTable table, Vector rowObj, Vector v)
	{
		if(rowObj.size() == 0 || rowObj.size() != v.size())
			return;
		Vector temp1 = new Vector();
		Vector temp2 = new Vector();
		for(int i = 0; i < v.size(); i ++)
		{
			Vector v1[] = splitHeadersAndFooters((Vector)v.elementAt(i));
			temp1.addAll(v1[0]);
			// Footers of later entries are put in front of earlier ones. Only the first row object
			// is used for the layout step.
			temp2.addAll(0, v1[1]);
		}
		placeHeadersAndFooters(table, (JetContainable)rowObj.elementAt(0), temp1, temp2);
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
 					moveRowInto((JetRptTableRowObject)temp, o2, ii, true);
 					jj ++;
 				}
 				else if(temp instanceof JetRptTableGroupFooter)
 				{
 					moveRowInto((JetRptTableRowObject)temp, o2, jj, true);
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
		refreshTableCells(table, null);	
	}

	/**
	 * Returns {headers, footers}, and any other objects are dropped.
	 */
	private Vector[] splitHeadersAndFooters(Vector groupFields)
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
	private void placeHeadersAndFooters(JetRptNewTable table, JetContainable group, Vector headers, Vector footers)
	{
		TableTemplateInfo templateInfo = table.getTemplateInfo();
 		int yIndex = countRowsBefore(table, templateInfo, (JetRptObject)group) - 1;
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
 			splitCellsForMove(table, objs, num, flag, true);
 			moveRowsOrColumns(table, j, newYIndex, flag, objs, true);
 		}
 		int width = yIndex + getGroupRows((JetRptObject)group, true).size() + 1;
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
 			splitCellsForMove(table, objs, num, flag, true);
 			moveRowsOrColumns(table, j, newYIndex, flag, objs, true);
 		}
		
	}

 	/**
 	 * Moves the rows or columns listed in movedIndexes so they start at index targetIndex; flag true means they
 	 * move toward lower indexes. Nothing happens when targetIndex already falls inside movedIndexes.
 	 */
 	private void moveRowsOrColumns(JetRptNewTable table, int firstIndex, int targetIndex, boolean flag, IntVector movedIndexes, boolean isRow)
	{
		if(movedIndexes.contains(targetIndex))
			return;

		Tabular tabular = table.getTabular();
		int start = firstIndex;
		int end = targetIndex;
		if(flag)
		{
			start = targetIndex;
			end = firstIndex + movedIndexes.size() - 1;
		}
		
		IntVector l1 = new IntVector();
		IntVector l2 = new IntVector();
		IntVector l3 = new IntVector();

		// Cell ids are sorted into l1 (seen only in the movedIndexes indexes), l2 (seen only in the rest
		// of the range) and l3 (seen in both); l3 cells are kept out of the move.
		for(int i = start; i <= end; i ++)
		{			
			Vector v = isRow ? table.getRelatedTableCells(table.getTableRowObj(i)) : table.getRelatedTableCells(table.getTableColumn(i));
 			if(movedIndexes.contains(i))  //单元格跨越区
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
	private int countRowsBefore(JetRptNewTable table, TableTemplateInfo templateInfo, JetRptObject jj)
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

	private void moveRowInto(JetRptTableRowObject rowObj, JetContainable group, int index, boolean isGroupRow)
	{
		JetObject tempGroupField = basicComponentLogic.remove(rowObj);
		basicComponentLogic.add(group, tempGroupField, index, false);
	}
	
	private void moveColumnInto(JetRptTableColumn col, JetContainable group, int index)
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
		TableRelatedData relatedData = createTableRelatedData(table, dataSet, dataSet);		
		JetRptTableGroup group = getGroupInfos(relatedData, referenceObj, fieldname, fieldAliasname, true);
		formatGroupNameField(relatedData, group);		
		if(showgrouprow)
		{
			Vector headers = group.getHeaders();
			// Only the first header's inline panel status is changed.
			if(headers != null && headers.size() > 0)
				changeInlinePanelStatus(table,(JetRptTableRowObject)headers.elementAt(0));
		}
		
		Vector v = new Vector();
 		v.add(group);
 		addSummaryFields(relatedData, v);
		return group;
	}

	
	/**
	 * When referenceObj has no group container yet, two rows are added (at the table's group level
	 * when one exists) and the container is looked up again.
	 */
	private JetRptTableGroup getGroupInfos(TableRelatedData relatedData, JetRptObject referenceObj, String field, String alias, boolean visible)
	{
	 	Vector groupName = collectDetails(referenceObj);
 	 	if(groupName.size() == 0)
 	 	{
 			JetRptNewTable table = getTable(referenceObj);
 	 		JetRptTableRowObject groupLevel = lastFooterRow(referenceObj);
 	 		if(groupLevel == null)
 			{
 	 			createRowObject(referenceObj, 2, getLabel(null, 2), table.getDefaultRowHeight());
 			}
 	 		else
 	 		{
 	 			int y = getTableRows(table).indexOf(groupLevel);
 	 			insertRow(table, y, 2, true);
 	 		}
 	 		groupName = collectDetails(referenceObj);
 	 	}
 	 	return  getGroupNameContainer(relatedData, groupName, field, alias, visible);
	}	

	/**
	 * Returns the last footer-type child (group footer or table footer), or null if there are no
	 * children or no footer.
	 */
	private JetRptTableRowObject lastFooterRow(JetRptObject group) {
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
	private Vector collectDetails(JetRptObject container){
		Vector allDetails = new Vector();
		Vector children = container.getChildren();
		for(int i=0; i<children.size(); ++i){
			JetRptObject obj = (JetRptObject)children.elementAt(i);
			if ( obj instanceof JetRptTableDetail )
				allDetails.add(obj);
			else if(obj instanceof JetRptTableGroup)
				allDetails.addAll(collectDetails(obj));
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
		JetRptTableGroup group = createEditableGroup();
		group.groupBy.set(expr);
		group.blColumnName.set(localFormula);


		JetRptTableDetail first = (JetRptTableDetail)moveDetails.elementAt(0);
		JetContainable container  = first.getParent();
		firstDetaiIndex = indexInParent(first);

		//Reparent
		for(int j=0; j<moveDetails.size(); ++j){
			JetRptObject p = (JetRptObject)moveDetails.elementAt(j);
			p = (JetRptObject)basicComponentLogic.remove(p);
			// An index of -1 appends, so the details keep their order inside the new group.
			basicComponentLogic.add(group, p, -1, false);
		}
		group = (JetRptTableGroup)basicComponentLogic.add(container,group,firstDetaiIndex);

		addGroupHeaderAndFooter(relObject, group, true, change);

		return group;
	}

	@Override
	public JetRptNewTable removeGroup(JetRptTableGroup group) {
		JetRptNewTable table = getTable(group);
		dissolveGroup(table, group, true);
		return table;
	}	

	/**
	 * Dissolves a group. Header and footer rows are detached and kept; every other child moves
	 * into the parent right after the group's position. The group itself is then removed, with the
	 * kept rows reattached, and returned.
	 */
	private JetRptTableGroup dissolveGroup(JetRptNewTable table, JetRptTableGroup group, boolean removeColumn){

		group.setSpecialFunction(null);
		JetContainable container   = group.getParent();

		// Pass1 : Calc the level of the group
		int index = container.getChildren().indexOf(group);

		Vector children = group.getChildren();
		int j=0;

		int groupLevel = group.getGroupLevel();


		// Get group columns
		Vector groups = table.getTableGroupColumns(group);

		shiftBindGroupLevels(table, groupLevel+1, -1, -1);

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
				groupTypes.add(removeRowObject(table, (JetRptTableRowObject) obj));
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
	private JetRptTableRowObject newRowObject(int type,String panelName){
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


	private JetRptTableRowObject addRowToPanel(JetRptNewTable table, JetRptObject panel, JetRptTableRowObject obj){
		if(panel.equals(table)){
			JetRptTableGrid grid = table.getTableGrid();
			basicComponentLogic.add(table,obj,indexInParent(grid));
			appendGridRow(table,obj);
		}else if(panel instanceof JetRptTableGroup){
			basicComponentLogic.add((JetContainable)panel,obj);
			if(nextRowObject(panel) == null){
				appendGridRow(table,obj);
			}else{
				updateGridForAppendedRow(table,obj,true);
			}
		}
		return obj;
	}	

	private JetRptTableRowObject nextRowObject(JetRptObject object){
		JetRptObject obj = nextSibling(object);
		if(obj == null)
			return null;

		Vector detail = getTableRows(obj);
		if(detail.size() == 0)
			return nextRowObject(obj);

		else return (JetRptTableRowObject)detail.elementAt(0);
	}

	/**
	 * Returns the next sibling, or null when the object is last or the next sibling is the grid.
	 */
	private JetRptObject nextSibling(JetRptObject object){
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


	private JetRptObject appendGridRow(JetRptNewTable table, JetRptTableRowObject rowObject){

		int row    = table.getRowNum();
		int col    = table.getColumNum();
		Tabular obj = table.getTabular();
		// A tabular is created only when the table has at least one row and one column; an
		// existing one is refreshed instead.
		if (obj == null && row > 0 && col > 0)
			table.createTabular(row, col);
		else if (obj != null) 
			insertTabularRow(obj, -1, false);

		refreshTableCells(table,null);

		return table;
	}

	private Vector getTableRows(JetRptObject object){
		return getGroupRows(object,true);
	}


	/**
	 * Collects row objects in tree order. Cells and grids are not descended into. Inline group
	 * headers with a reference X index other than -1 are left out. With onlyLast false, containers
	 * below the root are listed but not entered.
	 */
	private Vector getGroupRows(JetRptObject object, boolean onlyLast){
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
		JetRptTableRowObject obj = (JetRptTableRowObject)getTableRows(table).elementAt(rowIndex);
		obj = removeRowObject(table,obj);
		refreshTableRows(table, true);

		return table;
	} 	   


	/**
	 * Cells are gathered and the grid row deleted while the row is still in the table, because
	 * both depend on its row index. The gathered cells are then passed by id, so the refresh can
	 * re-home cells that still exist in the tabular.
	 */
	private JetRptTableRowObject removeRowObject(JetRptNewTable table, JetRptTableRowObject rowObj){
		if (rowObj.isInline()) return removeInlinePanel(rowObj);
		Vector cells = getRowObjectCells(rowObj);
		JetRptTableRowObject result = null;
		deleteTabularRow(table, table.getRowIndex(rowObj));
		result = (JetRptTableRowObject)basicComponentLogic.remove(rowObj);
		IntKeyHashtable idTable = new IntKeyHashtable();
		for(int i=0; i<cells.size(); ++i){
			JetRptTableCell c = (JetRptTableCell)cells.elementAt(i);
			idTable.put(c.getId(), c);
		}
		syncCellsWithTabular(table, null, idTable);
		return result;
	}

	private void deleteTabularRow(JetRptNewTable table, int rowIndex ){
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

		JetRptTableRowObject object = (JetRptTableRowObject)getTableRows(table).elementAt(rowIndex);

		// elementAt throws for an index out of range, so this check only covers a null entry.
		if (object == null) {
			JRLog.trace(3,3215013,new Object[] {"Set row height: "," table=" + table.getInstName()," rowIndex="+rowIndex," height="+y});
			return table;
		}

		setPropertyValue(object.height, String.valueOf(y), true);
		Vector cells = getRowObjectCells(object);
		for (int i=0; cells != null && i<cells.size(); i++)
			fitCellHeight(table, (JetRptTableCell)cells.elementAt(i), caubht);

		refreshTableRows(table, true);

		return table;
	}	

	/**
	 * A null property is ignored. The old value is captured for undo only when the property is not
	 * a JetReference, so references are recorded with a null old value. The change-by markers are
	 * cleared after every set.
	 */
	private void setPropertyValue(JetProperty param, String chg, boolean doUndo) {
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

	private void setBoxFlag(VisualBox param, String delta, boolean doUndo) {
		setPropertyValue(param.getInvisible(), delta, doUndo);
		setPropertyValue(param.getSuppressed(), delta, doUndo);

	}	

	/**
	 * True when the box is either invisible or suppressed.
	 */
	private boolean isHidden(VisualBox param) {
		return param.getInvisible().booleanValue() || param.getSuppressed().booleanValue();
	}


	private JetRptNewTable getIndentX(JetRptNewTable table, int rowIndex, int val){

		JetRptTableRowObject object = (JetRptTableRowObject)getTableRows(table).elementAt(rowIndex);

		if (object == null) {
			JRLog.trace(3,3215013,new Object[] {"Set row height: "," table=" + table.getInstName()," rowIndex="+rowIndex," height="+val});
			return table;
		}

		return adjustRowHeight(table,object, val);

	}

	private JetRptNewTable setRowObjectHeight(JetRptNewTable table, JetRptTableRowObject object, int val){

		setPropertyValue(object.height, String.valueOf(val), true);
		Vector cells = getRowObjectCells(object);
		for (int i=0; cells != null && i<cells.size(); i++)
			fitCellHeight(table, (JetRptTableCell)cells.elementAt(i), false);

		refreshTableRows(table, true);


		return table;
	}


	private JetRptNewTable adjustRowHeight(JetRptNewTable table, JetRptTableRowObject row, int val){

		setPropertyValue(row.height, String.valueOf(val), true);
		Vector cells = getRowObjectCells(row);
		for (int i=0; cells != null && i<cells.size(); i++)
			fitCellHeight(table, (JetRptTableCell)cells.elementAt(i), true);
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
			JetRptTableColumn deleteCol = createColumn(table, -1, false, table.getDefaultColumnWidth(), 3, null, false, false);
			Vector expressionPairs = getColumnCells(deleteCol);
			setupCells(table,expressionPairs);
		}
		JetRptTableColumn column = table.getTableColumn(index);
		if (column == null)	return table;
		// The grid column is deleted using the column's index before the column object is removed.
		if (table.getTabular() != null)
			table.getTabular().deleteGridColumn(table.getColumnIndex(column));
		basicComponentLogic.remove(column);
		refreshTableCells(table,null);
		refreshTableColumns(table, true);
		return table;
	}	

	private Vector getColumnCells(JetRptTableColumn column){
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

	private Vector cellsInRow(JetRptNewTable table,int rowIndex){
		Vector result = new Vector();

		Vector cells = table.getTableCells().elements();
		for(int i=0;i<cells.size();++i){
			JetRptTableCell c = (JetRptTableCell)cells.elementAt(i);

			if(rowIndex == c.getYIndex())
				result.add(c);  	    
		}
		return result;
	}

	private Vector getCellsInColumn(JetRptTableColumn column){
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


	private Vector getRowObjectCells(JetRptTableRowObject row){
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


	private void refreshTableCells(JetRptNewTable table,IntKeyHashtable idTable){
		syncCellsWithTabular(table, idTable, null);
	}

	/**
	 * Brings the cell objects into line with the tabular's row groups. A cell whose id is already
	 * in the table is reused. A detached cell found in cellTable is put back under the row at its
	 * minY. Otherwise a new cell is created. Any cell whose id no row group lists is removed at
	 * the end.
	 */
	private void syncCellsWithTabular(JetRptNewTable table,IntKeyHashtable idTable, IntKeyHashtable cellTable){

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
					clearTopLeftBorders(newCell);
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
											setPropertyValue(((JRObjectTemplate) obj).width, String.valueOf(p.height.getUnit()), true);
										else if (!table.horizontal.get() && ((JRObjectTemplate) obj).width.getUnit() > p.width.getUnit())
											setPropertyValue(((JRObjectTemplate) obj).width, String.valueOf(p.width.getUnit()), true);
									}
								}
							}
						}
					}
				}
				fitCellWidth(table, p, false);
				fitCellHeight(table, p, false);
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
	private void fitCellWidth(JetRptNewTable table, JetRptTableCell cell, boolean resize) {
		int x = cell.getXIndex();
		int width = cell.getColNum();
		int realWidth = 0;
		float ratio = 1.0f;
		for (int i=0;i<width; i++)
			realWidth += table.getColumWidth(i+x).getUnit();
		int oldWidth = cell.width.getUnit();
		setPropertyValue(cell.width, String.valueOf(realWidth), true);
		if (resize) {
			// An old width of 0 keeps ratio at 1.0, which avoids a division by zero.
			if (oldWidth != 0) // Keep same ratio
				ratio = ((float)getMore(realWidth,cell))/getMore(oldWidth,cell);
			// Horizontal tables scale the fields' y and height; other tables scale their x and
			// width.
			if (table.horizontal.get()) 
				scaleFieldsVertically(cell, ratio);
			else
				scaleFieldsHorizontally(cell, ratio);
		}
	}


	private void scaleFieldsHorizontally(JetRptTableCell cell, float ratio) {
		Vector children = cell.getChildren();
		for (int i=0;i<children.size(); i++) {
			JetRptObject obj = (JetRptObject) children.elementAt(i);
			if (obj instanceof JetRptParagraph) {
				Vector flds = getParagraphTemplates((JetRptParagraph)obj);
				for (int j=0; j<flds.size(); j++) 
					if (flds.elementAt(j) instanceof JetRptField)
						scaleFieldHorizontally(cell, (JetRptField) flds.elementAt(j), ratio);
			} else if (obj instanceof JetRptField) 
				scaleFieldHorizontally(cell, (JetRptField) obj, ratio);
		}

	}
	/**
	 * Scales x and width by ratio and truncates toward zero. For example, x=20 with ratio 1.5
	 * gives 30. A width of 0 or less takes the whole cell width instead of being scaled.
	 */
	private void scaleFieldHorizontally(JetRptTableCell cell, JRObjectTemplate obj, float ratio) {
		setPropertyValue(obj.x, String.valueOf((int)(obj.x.getUnit()*ratio)), true);
		if (obj.width.getUnit() <= 0)
			setPropertyValue(obj.width, String.valueOf(cell.width.getUnit()), true);
		else 
			setPropertyValue(obj.width, String.valueOf((int)(obj.width.getUnit()*ratio)), true);
	}	 	

	private void scaleFieldsVertically(JetRptTableCell cell, float ratio) {
		Vector children = cell.getChildren();
		for (int i=0;i<children.size(); i++) {
			JetRptObject obj = (JetRptObject) children.elementAt(i);
			if (obj instanceof JetRptParagraph) {
				Vector flds = getParagraphTemplates((JetRptParagraph)obj);
				for (int j=0; j<flds.size(); j++)
					if (flds.elementAt(j) instanceof JetRptField)
						scaleFieldVertically(cell, (JetRptField) flds.elementAt(j), ratio);
			} else if (obj instanceof JetRptField)
				scaleFieldVertically(cell, (JetRptField) obj, ratio);
		}
	}
	/**
	 * Same as the x/width scaling, on y and height; a height of 0 or less takes the cell height.
	 */
	private void scaleFieldVertically(JetRptTableCell cell, JRObjectTemplate obj, float ratio) {
		setPropertyValue(obj.y, String.valueOf((int)(obj.y.getUnit()*ratio)), true);
		if (obj.height.getUnit() <= 0)
			setPropertyValue(obj.height, String.valueOf(cell.height.getUnit()), true);
		else 
			setPropertyValue(obj.height, String.valueOf((int)(obj.height.getUnit()*ratio)), true);
	} 
	// set the cell height to the sum of the heights of the rows it spans
	private void fitCellHeight( JetRptNewTable table, JetRptTableCell cell, boolean doSizeAdjustment )
	{
		int yIndex=cell.getYIndex();
		int rowSize=cell.getRowNum();
		int yEnd=0;
		for (int i=0; i<rowSize; i++ )
			yEnd+=table.getRowHeight( yIndex+i ).getUnit();
		int minYOld=cell.height.getUnit();
		setPropertyValue( cell.height, String.valueOf( yEnd ), true );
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
				scaleFieldsHorizontally( cell, rate );	
			else
				scaleFieldsVertically( cell, rate );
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
		Vector vSrc=getColumnCells(column );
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
		vSrc = cellsInSpannedColumns(table,srcCell);
		Vector vDest = cellsPassedOver(table,srcCell,src,newSrcIndex);
		// This check comes before any change, so a rejected move leaves the table untouched.
		boolean bChanged = canMoveCells(vSrc,vDest);
		if (!bChanged)
			return table;
	
		followColumnMove(table,src,destIndex);
		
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
			refreshTableCells(table,null);
		}

		return table;
	}
	/**
	 * 取得该单元格所跨各列中, 跨列数不超过它的单元格
	 */
	private Vector cellsInSpannedColumns( JetRptNewTable table, JetRptTableCell leftCellOrigin )
	{
		Vector data=new Vector();		
		int origColNum = leftCellOrigin.getColNum();
    	int beginCol = leftCellOrigin.getXIndex();
    	int endCol = beginCol + leftCellOrigin.getColNum() -1;
		for (int k=beginCol;k<=endCol;k++)
		{
	    	Vector vLeft=getColumnCells( table.getTableColumn( k ) );
	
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
	private Vector cellsPassedOver( JetRptNewTable table, JetRptTableCell leftCellOrigin, int colIndexSrc, int colIndexDest )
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
	    	Vector vLeft=getColumnCells( table.getTableColumn( k ) );
	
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
	private boolean canMoveCells(Vector vSrc, Vector vDest)
	{
		// A move is allowed only if both sides use the same set of row indices and each side has
		// one uniform total span per row. Spans are not compared between sides, so rows {0:1,1:1}
		// against {0:2,1:2} pass.
		IntKeyHashtable vSrcLogic = spanPerRow(vSrc);
		IntKeyHashtable vDestLogic = spanPerRow(vDest);
		
		if (vSrcLogic.size()!=vDestLogic.size())
		{
			return false;
		}
		if (!hasUniformSpans(vSrcLogic) || !hasUniformSpans(vDestLogic))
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
	private IntKeyHashtable spanPerRow(Vector vector)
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
	private boolean hasUniformSpans(IntKeyHashtable map)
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
		int indexS = getTableRows( table ).indexOf(srcHeader);
		JetRptTableRowObject rowObj = (JetRptTableRowObject)basicComponentLogic.add( destCell, basicComponentLogic.remove(srcHeader), action, false );
		// index of the moved row after the move
		int indexD = getTableRows( table ).indexOf(rowObj);
		Vector vSrc=getRowObjectCells(srcHeader);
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
		vDest = getRowObjectCells(nextRowObj);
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
			refreshTableCells(table,null);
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

		setPropertyValue( column.colWidth, String.valueOf( width ), true );	
		Vector vLeft=getCellsInColumn( column );
		for (int i=0;i<vLeft.size();i++)
		{
			fitCellWidth( table, (JetRptTableCell)vLeft.elementAt(i), doSizeAdjustment );		
		}

		// The table width is recomputed after every column width change, so it always equals the
		// column sum plus borders.
		refreshTableColumns( table, true );
		return table;
	}
	
	// on-the-fly, the sizeAdjustment will be true by default
	private JetRptNewTable adjustColumnWidth( JetRptNewTable table, 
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
		setPropertyValue( column.colWidth, String.valueOf( width ), true );	
		Vector vLeft=getColumnCells( column );
		for (int i=0;i<vLeft.size();i++)
		{
			fitCellWidth( table, (JetRptTableCell)vLeft.elementAt(i), true );		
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
		Vector v=getTableRows( table );
		// An index outside the header list throws.
		JetRptTableRowObject obj=(JetRptTableRowObject)v.elementAt( index );
		return obj.height.getUnit();
	}
		
	private void refreshTableRows( JetRptNewTable table, boolean doSizeAdjustment )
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
		setPropertyValue( table.height, String.valueOf( rowEnd ), doSizeAdjustment );	
	}
	
	private void refreshTableColumns( JetRptNewTable table, boolean doSizeAdjustment )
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
		setPropertyValue( table.width, String.valueOf( colEnd ), doSizeAdjustment );	
	}

	// Rebuilds the table's tabular from its rows, columns and cells.
	private void refreshTable(JetRptNewTable table) {
		table.refreshTabular();
	}

	// Rebuilds the tabular, then sets the table's height and width from its rows and columns.
	private void refreshTable(JetRptNewTable table, boolean doUndo) {
		refreshTable(table);
		refreshTableRows(table, doUndo);
		refreshTableColumns(table, doUndo);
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
		
		Vector vLeft=getColumnCells( colLeft );
		Vector vRight=getColumnCells( colRight );
		
		// 列的结构不一致时不能pivot
		if (vLeft.size()<1 || 
		   		  !coversRowsUniformly( vLeft, table.getRowNum() ) )
			return table;
		if (vRight.size()<1 ||
				  !coversRowsUniformly( vRight, table.getRowNum() ) )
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
		
		swapInlinePanelRefs( table, from, to );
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
			refreshTableCells(table,null);
		}
		
		return table;
	}

	// true if the cells span all rows and every row has the same total column span
	private boolean coversRowsUniformly(Vector vector, int rowNum)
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

		setBoxFlag( column, "true", true );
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

		setBoxFlag( column, "false", true );	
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
			setBoxFlag( column, "true", true );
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
			setBoxFlag( column, "false", true );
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
			refreshTableCells( table, columnGroup );
		}
		return index;
	}
	
	@Override
	public JetRptNewTable unMerge( JetRptTableCell cell )
	{
		JetRptNewTable table = getTable(cell);
		int[] cols = splitMergedCell(table,cell);
		Hashtable options = getCellProperties(cell);
		// cols may be null, so the loop guard must stay.
		for (int i=0;cols!=null && i<cols.length;i++)
		{
			int data = cols[i];
			// The original cell keeps its own settings; only the newly split cells receive the
			// options.
			if (data == cell.getId())
				continue;
			applyCellProperties(table.getTableCell(data),options);
		}
		return table;
	}
	
	// splits a merged cell; returns the ids of the resulting cells
	private int[] splitMergedCell(JetRptNewTable table, JetRptTableCell leftCellOrigin)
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
			refreshTableCells( table, null );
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
		rebindGroupColumns(table,grp,dataSet);
		return table;
	}
	
	// rebinds the group columns and updates the header text
	private void rebindGroupColumns(JetRptNewTable table, JetRptTableGroup group, DataSet dataSet)
	{
		Vector obs = table.getTableGroupColumns(group);
		// A group with no columns changes nothing.
		if (obs.size()<=0)
			return;
		String groupBy = group.groupBy.get();
		String blColumnName = group.blColumnName.get();
		JetRptTableHeader header = table.getTableHeader();
		String bindName = groupBy;
		String textName = groupBy;
		// With resource type 0, both the binding and the header text use the group-by expression.
		// Otherwise the columns bind to the business column name and the header shows its display
		// name, or an empty string if the name is not found.
		if (dataSet.getDataResourceType() != 0)
		{
			BLNode element = dataSet.getRefDataElement(blColumnName);
			textName = element==null?"":element.getDisplayName();
			bindName = blColumnName;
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


    //by value
    @Override
    public JetRptNewTable drilToByValueOnGroup(
            JetRptTableGroup table,
            String groupBy,
            String blName,
            JetFilterExpression filter) {
        table.groupBy.set(groupBy);
        table.blColumnName.set(blName);

        // Replaces only the first filter expression child of the table. A null filter just removes
        // the old one.
        JetRptNewTable newTable = getTable(table);
        JetFilterExpression oldFilter = findFilterExpression(newTable);

        if (oldFilter != null)
            newTable.remove(oldFilter);

        if (filter != null)
            newTable.add(filter);

        JetRptSystemField groupName = getGroupName(table);

        DataSet theDataSet = getUsedDataSet(getDataContainer(table, true));

        // The grouping column defaults to groupBy. A non-empty blName is mapped through the data
        // set instead.
        String columnName = groupBy;
        if (blName != null && !blName.equals("")) {
            columnName = theDataSet.getRefMappingName(blName);
        }

        String format = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(theDataSet, columnName, null);

        if (groupName != null)
            groupName.format.set(format);

        rebindGroupColumns(newTable, table, theDataSet);

        return newTable;
    }


    /**
     * Returns the first filter expression child, or null if there is none.
     */
    private JetFilterExpression findFilterExpression(JetRptDataContainer table) {
        Vector c = table.getChildren();
        for (int i = 0; i < c.size(); i++) {
            JetRptObject o = (JetRptObject) c.elementAt(i);
            if (o instanceof JetFilterExpression)
                return (JetFilterExpression) o;
        }

        return null;
    }

    @Override
    public JetRptTableRowObject getTableRow(JetRptNewTable parent,
                                            int selectedRow) {
        return parent.getTableRowObj(selectedRow);
    }

    /**
     * Finds the cell whose span covers the given position. Spans are half-open, so a cell at row 2
     * with 3 rows covers rows 2, 3 and 4. Returns the first match, or null.
     */
    @Override
    public JetRptTableCell getTableCell(JetRptNewTable table, int row,
                                        int column) {

        Vector cells = table.getTableCells().elements();

        for (int i = 0; i < cells.size(); i++) {
            JetRptTableCell tcell = (JetRptTableCell) cells.elementAt(i);
            int startrow = tcell.getYIndex();
            int endrow = startrow + tcell.getRowNum();

            if (row < startrow || row >= endrow)
                continue;

            int startcol = tcell.getXIndex();
            int endcol = startcol + tcell.getColNum();

            if (column < startcol || column >= endcol)
                continue;

            return tcell;
        }

        return null;
    }


    @Override
    public JetRptNewTable format(JetRptNewTable table, TableInfo tableInfo) {
        adjustVisibility(tableInfo, table);
        applyBasicTableInfo(table, tableInfo);

        IExpression aIExpression = tableInfo.getFilter();

        if (aIExpression != null)
            setTableIExpression(table, aIExpression);

        DataSet detailDataSet = getUsedDataSet(table);
        DataSet theDS = tableInfo.getDataSet();
        TableRelatedData tabInfo = createTableRelatedData(table, detailDataSet, theDS);
        // initialized is true only when the table environment is 1.
        tabInfo.initialized = (tableInfo.getTableEnv() == 1);

        if (tableInfo.getHeaderInfo() != null)
            updateHeaderRow(table, table.getTableHeader(), tableInfo.getHeaderInfo());

        if (tableInfo.getFooterInfo() != null)
            updateFooterRow(table, table.getTableFooter(), tableInfo.getFooterInfo());

        // The row index map is built only when there are child infos to apply.
        if (tableInfo.getChildren() != null) {
            Hashtable rowIndex = mapGroupInfosToGroups(table, tableInfo);
            applyChildInfos(tabInfo, table, table, tableInfo.getChildren(), rowIndex, countVerticalGroupHeaders(tableInfo));
        }

        if (tableInfo.getAdvOption() != null)
            applyTableAdvanceOption(table, tableInfo.getAdvOption());

        if (tableInfo.getSortInfos() != null) {
            applySortInfos(table, tableInfo.getSortInfos());
        }

        // Header and footer display infos are applied after the child rows have been formatted.
        formatHeaderAndFooterRows(tabInfo, tableInfo);

        this.refreshTableRows(table, true);
        this.refreshTableColumns(table, true);

        return table;
    }

    private TableRelatedData createTableRelatedData(JetRptNewTable table, DataSet detailDS, DataSet theDS) {
        TableRelatedData tabInfo = new TableRelatedData();
        tabInfo.table = table;
        tabInfo.report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
        tabInfo.dataSet = theDS;
        tabInfo.detailDataSet = getUsedDataSet(table);
        return tabInfo;
    }


    /**
     * Pairs the n-th table header row with the n-th HeaderInfo, and likewise for footers, counting
     * the two separately. Rows beyond the supplied infos are left unchanged.
     */
    private void formatHeaderAndFooterRows(TableRelatedData tabInfo, TableInfo tableInfo) {
        JetRptNewTable table = tabInfo.table;
        Vector headerinfos = tableInfo.getHeaderInfos();
        Vector footerinfos = tableInfo.getFooterInfos();

        Vector children = table.getChildren();

        int headerIndex = 0;
        int footerIndex = 0;

        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptTableHeader) {
                if (headerIndex < headerinfos.size()) {
                    Vector headerinfo = ((HeaderInfo) headerinfos.elementAt(headerIndex)).getDisplayInfos();
                    rebuildRowFields(tabInfo, (JetRptTableRowObject) child, headerinfo);
                    headerIndex++;
                }
            }//end if tableheader
            else if (child instanceof JetRptTableFooter) {
                if (footerIndex < footerinfos.size()) {
                    Vector footerinfo = ((FooterInfo) footerinfos.elementAt(footerIndex)).getDisplayInfos();
                    rebuildRowFields(tabInfo, (JetRptTableRowObject) child, footerinfo);
                    footerIndex++;
                }
            }
        }
    }//end formatHeaderAndFooterRows

    /**
     * Same pairing as formatHeaderAndFooterRows, but for the header and footer rows of one group panel.
     */
    private void formatGroupHeaderAndFooterRows(TableRelatedData tabInfo, JetRptTableGroup panel, GroupInfo groupinfo) {

        Vector headerinfos = groupinfo.getHeaderInfos();
        Vector footerinfos = groupinfo.getFooterInfos();

        Vector rowObjs = panel.getChildren();

        int headerIndex = 0;
        int footerIndex = 0;

        for (int i = 0; i < rowObjs.size(); i++) {
            Object child = rowObjs.elementAt(i);
            if (child instanceof JetRptTableGroupHeader) {
                if (headerIndex < headerinfos.size()) {
                    Vector headerinfo = ((HeaderInfo) headerinfos.elementAt(headerIndex)).getDisplayInfos();
                    rebuildRowFields(tabInfo, (JetRptTableGroupHeader) child, headerinfo);
                    headerIndex++;
                }
            } else if (child instanceof JetRptTableGroupFooter) {
                if (footerIndex < footerinfos.size()) {
                    Vector footerinfo = ((FooterInfo) footerinfos.elementAt(footerIndex)).getDisplayInfos();
                    rebuildRowFields(tabInfo, (JetRptTableGroupFooter) child, footerinfo);
                    footerIndex++;
                }
            }
        }
    }//end formatGroupHeaderAndFooterRows

    /**
     * All flags start true, and getProperties clears them as conditions fail.
     */
    private class DefaultTableStatus {
        private boolean detailInvisible = true;
        private boolean createGroupColumn = true;
        private boolean combineGroupHeader = true;
        private boolean createFooterColumn = true;
        private Vector detailStates = new Vector();
        private Vector detailColumns = new Vector();
        private Vector groupColumns = new Vector();

        private JetRptTableDetail detail = null;
    }


    /**
     * Derives the default layout flags from the detail rows, detail columns and group columns of
     * the table.
     */
    private DefaultTableStatus getDefaultTableStatus(JetRptNewTable table) {
        DefaultTableStatus ret = new DefaultTableStatus();

        boolean createAllDetails = true, showGroupColumns = true, createFooterColumn = true;
        int i;

        Vector detailstates = collectDetailRows(table.getAllRows());
        Vector columns = table.getTableDetailColumns();

        ret.detailStates = detailstates;
        ret.detailColumns = columns;

        // The first detail row for which isHidden is false turns off both allDetails and the
        // footer column, and it is recorded.
        for (i = 0; i < detailstates.size(); i++) {
            JetRptTableDetail row = (JetRptTableDetail) detailstates.elementAt(i);
            boolean hidden = isHidden(row);
            if (!hidden) {
                createAllDetails = createFooterColumn = false;
                ret.detail = row;
                break;
            }
        }

        // Reached only when every detail row passed, including when there are none; then any
        // visible detail column clears createAllDetails.
        if (i == detailstates.size()) {
            for (int j = 0; j < columns.size(); j++) {
                JetRptTableDetailColumn column = (JetRptTableDetailColumn) columns.elementAt(j);
                if (!column.isInvisible()) {
                    createAllDetails = false;
                    break;
                }
            }
        }

        boolean combineGroups = false;

        Vector groupColumns = table.getTableGroupColumns();
        // A single invisible group column hides all group columns.
        for (i = 0; i < groupColumns.size(); i++) {
            JetRptTableGroupColumn column = (JetRptTableGroupColumn) groupColumns.elementAt(i);
            if (column.isInvisible()) {
                showGroupColumns = false;
                break;
            }
        }

        ret.groupColumns = groupColumns;

        // Combining group headers is only considered when all group columns are visible.
        if (showGroupColumns) {
            Vector groups = table.getGroupPanels();
            boolean result = canCombineGroupHeaders(groups, createFooterColumn, createAllDetails);
            if (result) {
                combineGroups = true;
            }
        }

        ret.detailInvisible = createAllDetails;
        ret.createGroupColumn = showGroupColumns;
        ret.combineGroupHeader = combineGroups;

        ret.createFooterColumn = createFooterColumn;
        return ret;
    }


    /**
     * Decides whether group headers can be combined. Every group must have exactly one header and
     * one footer, or the answer is false. The footer check expects the last group to differ from
     * the others in which row isHidden accepts. The loop stops early once both flags are
     * false, and the result is true if either flag survives. An empty group list gives true unless
     * showfooter is false and createall is true.
     */
    private boolean canCombineGroupHeaders(Vector groups, boolean showfooter, boolean createall) {
        boolean footer = showfooter ? true : false;
        boolean inline = createall ? false : true;

        for (int i = 0; (footer || inline) && i < groups.size(); i++) {
            JetRptTableGroup panel = (JetRptTableGroup) groups.elementAt(i);
            Vector headers = collectHeaderRows(panel);
            if (headers.size() != 1)
                return false;

            Vector footers = collectFooterRows(panel);
            if (footers.size() != 1)
                return false;

            JetRptTableGroupHeader header = (JetRptTableGroupHeader) headers.elementAt(0);
            JetRptTableGroupFooter footer1 = (JetRptTableGroupFooter) footers.elementAt(0);

            if (footer && showfooter) {
                if (i == groups.size() - 1) {
                    if (isHidden(header))
                        footer = false;
                    else if (!isHidden(footer1))
                        footer = false;
                }
                else {
                    if (!isHidden(header))
                        footer = false;
                    else if (isHidden(footer1))
                        footer = false;
                }
            }

            if (inline && !createall) {
                if (!isHidden(header))
                    inline = false;
                else if (isHidden(footer1))
                    inline = false;
            }
        }

        if (!footer && !inline)
            return false;

        return true;
    }


    /**
     * Creates one summary field per summary column, keyed by the column's index, then adds a copy
     * to the target rows of every container. Every container must be a table or a group panel. If
     * two columns share an index, the later field replaces the earlier one.
     */
    private Vector addSummaryFields(TableRelatedData tabInfo, Vector containers) {
        IReport report = tabInfo.report;
        Vector columns = tabInfo.table.getTableSummaryColumns();
        DataSet dataset = tabInfo.dataSet;

        String dataName = "";
        String name = "";
        String qname = "";
        Hashtable names = new Hashtable();
        JetRptField field;
        String aggFunction = "";

        for (int i = 0; i < columns.size(); i++) {
            JetRptTableSummaryColumn column = (JetRptTableSummaryColumn) columns.elementAt(i);

            if (dataset.getDataResourceType() == 0) {
                dataName = column.getBindDataName();
                qname = dataName;

                // only dynamic summaries get a summary field
                Object elem = dataset.getResourceByName(dataName);
                if (!(elem instanceof JetUSummary) || !ReportTools.isUseDynamicSummary((JetUSummary) elem))
                    continue;
            }
            else {
                name = column.getBindDataName();
                qname = name;

                BLNode node = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(dataset.getCurrentUniverse(),
                        report,
                        dataset.getDataSourceName(),
                        dataset.getQueryName(),
                        dataset.getBlName(),
                        dataset.getDataResourceType(),
                        qname);
                int ntype = node.getElementType();

                // Only element type 5 nodes are read as MeasureInfo for their aggregate function.
                if (ntype == 5 || ntype == 5) {
                    MeasureInfo mi = (MeasureInfo) node;
                    aggFunction = mi.getAggFunction();
                }
            }

            DisplayFieldInfo dfInfo = new DisplayFieldInfo(name, dataName, "", null);
            dfInfo.setFieldType(10);

            this.updateFieldInfo(dfInfo, ObjectLogicFactory.getDataSetLogic().getResourceEntity(dataset.getCurrentUniverse(),
                    report,
                    dataset.getDataSourceName(),
                    dataset.getQueryName(),
                    dataset.getBlName(),
                    dataset.getDataResourceType(),
                    qname,
                    dataset.getDataResourceType() != 0), aggFunction);

            field = createDisplayField(dfInfo);

            names.put(tabInfo.table.getColumnIndex(column), field);
        }

        Vector allRow = tabInfo.table.getAllRows();

        Vector ret = new Vector();
        for (int i = 0; i < containers.size(); i++) {
            Vector found = addSummaryFieldsToRows((JetRptObject) containers.elementAt(i), names, allRow);
            ret.addAll(found);
        }

        return ret;
    }

    /**
     * Collects the rows that receive summary cells: table footers, and group headers or footers
     * for which isHidden is false. Children are scanned last to first, so rows are gathered
     * in reverse order. Gives null for any container that is not a table or a group panel.
     */
    private Vector addSummaryFieldsToRows(JetRptObject container, Hashtable names, Vector allRow) {
        if (!(container instanceof JetRptNewTable) && !(container instanceof JetRptTableGroup))
            return null;

        Vector children = container.getChildren();

        Vector headers = new Vector();
        Vector footers = new Vector();
        Vector hiddenFooters = new Vector();

        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.elementAt(i);

            if (child instanceof JetRptTableFooter) {
                footers.add((JetRptTableRowObject) child);
            } else if (child instanceof JetRptTableGroupFooter) {
                if (!isHidden((JetRptTableRowObject) child))
                    footers.add((JetRptTableRowObject) child);
                else
                    hiddenFooters.add((JetRptTableRowObject) child);
            } else if (child instanceof JetRptTableGroupHeader) {
                if (!isHidden((JetRptTableRowObject) child))
                    headers.add((JetRptTableRowObject) child);
            }
        }

        // If there are no footers, fall back to qualifying group headers, then to the group
        // footers that were passed over.
        if (footers.size() == 0) {
            if (headers.size() != 0)
                footers = headers;
            else
                footers = hiddenFooters;
        }

        Vector ret = new Vector();
        if (footers.size() > 0) {
            JetRptNewTable table = getTable(container);
            Enumeration keys = names.keys();

            while (keys.hasMoreElements()) {
                int i = ((Integer) keys.nextElement()).intValue();
                JetObject d = (JetObject) names.get(Integer.valueOf(i));

                // The first row gets the original field. Each later row gets a deep duplicate of
                // the previous one, so no field object is shared between rows.
                for (int j = 0; j < footers.size(); j++) {
                    int index = allRow.indexOf((JetRptTableRowObject) footers.elementAt(j));
                    ret.add(addToCell(table, index, i, d));
                    d = d.deepDupWithName();
                }
            }
        }


        return ret;
    }

    @Override
    public JetRptNewTable formatGroup(JetRptNewTable table, TableInfo tableInfo) {
        Hashtable hashtable = mapGroupInfosToGroups(table, tableInfo);
        DataSet detailDataSet = getUsedDataSet(table);
        DataSet theDataSet = tableInfo.getDataSet();
        TableRelatedData info = createTableRelatedData(table, detailDataSet, theDataSet);

        info.initialized = (tableInfo.getTableEnv() == 1);

        applyGroupInfos(info, table, table, tableInfo.getChildren(), hashtable);

        refreshTableRows(table, true);
        refreshTableColumns(table, true);

        return table;
    }


    /**
     * Builds the property changes that indent the group name of each group panel in turn. Panels
     * and group infos are paired by index, so there must be at least as many group infos as
     * panels.
     */
    @Override
    public Hashtable getIndentSize(JetRptNewTable table, TableInfo tableInfo) {
        Hashtable props = new Hashtable();
        if (table.horizontal.get()) {
            int tableWidth = table.width.getUnit();
            Vector panels = table.getGroupPanels();
            Vector groupInfos = tableInfo.getGroupInfos();

            IndentInfo preInfo = new IndentInfo();
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);
                GroupInfo groupinfo = (GroupInfo) groupInfos.get(i);
                int size = groupinfo.getIndentSize();
                // A group whose name is not indented steps by 1037, the same value the helper uses
                // as the default name height.
                if (!groupinfo.isIndentGroupName())
                    size = 1037;
                preInfo = placeGroupNameAlongY(panel, preInfo.indent, size,
                        preInfo.overflowed, tableWidth, props);
            }
        }
        else {
            // The vertical layout also takes table.width as its limit and steps by 6000 when the
            // name is not indented, matching the helper's default name width.
            int tableHeight = table.width.getUnit();
            Vector panels = table.getGroupPanels();
            Vector groupInfos = tableInfo.getGroupInfos();

            IndentInfo preInfo = new IndentInfo();
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);
                GroupInfo groupinfo = (GroupInfo) groupInfos.get(i);
                int size = groupinfo.getIndentSize();
                if (!groupinfo.isIndentGroupName())
                    size = 6000;
                preInfo = placeGroupNameAlongX(panel, preInfo.indent, size, preInfo.overflowed, tableHeight, props);
            }
        }
        return props;
    }

    @Override
    public Hashtable getIndentSize(JetRptNewTable table, int indentSize) {
        Hashtable props = new Hashtable();
        if (table.horizontal.get()) {
            int tableWidth = table.width.getUnit();
            Vector panels = table.getGroupPanels();

            IndentInfo preInfo = new IndentInfo();
            int delta = 0;
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);

                // In the horizontal layout the step is always 0, so indentSize only affects the
                // vertical layout.
                preInfo = placeGroupNameAlongY(panel, preInfo.indent, delta, preInfo.overflowed, tableWidth, props);
            }
        }
        else {
            int tableHeight = table.width.getUnit();
            Vector panels = table.getGroupPanels();

            IndentInfo preInfo = new IndentInfo();
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);

                preInfo = placeGroupNameAlongX(panel, preInfo.indent, indentSize, preInfo.overflowed, tableHeight, props);
            }
        }
        return props;
    }

    /**
     * Running position and overflow flag carried from one group to the next.
     */
    private class IndentInfo {
        private int indent = 0;
        private boolean overflowed = false;
    }


    /**
     * Moves one group's name field along the layout axis (x and width here) and returns the
     * running position for the next group. Groups that start with an inline header, or a negative
     * step, pass the position and overflow flag through unchanged. A group is moved only when its
     * IndentX equals the name's x; with no name field, x is -1 and the width defaults to 6000.
     */
    private IndentInfo placeGroupNameAlongX(JetRptTableGroup qcontainer, int indent, int indentSize, boolean overflowed, int tableHeight, Hashtable props) {
        if (startsWithInlineHeader(qcontainer) || indentSize < 0) {
            IndentInfo info = new IndentInfo();
            info.indent = indent;
            info.overflowed = overflowed;
            return info;
        }

        JetRptSystemField name = getGroupName(qcontainer);

        int px = -1;
        int width = 6000;

        if (name != null) {
            px = name.x.getUnit();
            width = name.width.getUnit();
        }

        //是否需要调整。
        if (qcontainer.getIndentX() == px) {
            // Clamp once. For example, with a limit of 10000, a width of 6000 and an indent of
            // 5000, the sum 11000 is too large, so the indent becomes 4000 and overflowed is set;
            // it never goes below 0.
            if (!overflowed && indent + width > tableHeight) {
                indent = tableHeight - width;
                if (indent < 0)
                    indent = 0;
                overflowed = true;
            }

            // Properties are written only when the position really changes. Values are stored as
            // strings keyed by the property names of the name field and the group.
            if (indent != px) {
                if (name != null)
                    props.put(name.nameToProperty("X"), String.valueOf(indent));

                props.put(qcontainer.nameToProperty("IndentX"), String.valueOf(indent));
            }
        }


        // After an overflow the indent stops growing, so every later group stays at the clamped
        // position.
        if (!overflowed)
            indent += indentSize;

        IndentInfo info = new IndentInfo();
        info.indent = indent;
        info.overflowed = overflowed;

        return info;
    }

    /**
     * Same as placeGroupNameAlongX, but works on y and height and clamps against tableWidth. With no
     * name field, y is -1 and the height defaults to 1037.
     */
    private IndentInfo placeGroupNameAlongY(JetRptTableGroup qcontainer, int indent, int indentSize, boolean overflowed, int tableWidth, Hashtable props) {
        if (startsWithInlineHeader(qcontainer) || indentSize < 0) {
            IndentInfo info = new IndentInfo();
            info.indent = indent;
            info.overflowed = overflowed;
            return info;
        }

        JetRptSystemField name = getGroupName(qcontainer);

        int py = -1;
        int height = 1037;

        if (name != null) {
            py = name.y.getUnit();
            height = name.height.getUnit();
        }

        //是否需要调整。
        if (qcontainer.getIndentX() == py) {
            if (!overflowed && indent + height > tableWidth) {
                indent = tableWidth - height;
                if (indent < 0)
                    indent = 0;
                overflowed = true;
            }

            if (indent != py) {

                if (name != null)
                    props.put(name.nameToProperty("Y"), String.valueOf(indent));

                props.put(qcontainer.nameToProperty("IndentX"), String.valueOf(indent));
            }
        }


        if (!overflowed)
            indent += indentSize;

        IndentInfo info = new IndentInfo();
        info.indent = indent;
        info.overflowed = overflowed;

        return info;
    }

    /**
     * True when the group's first row is an inline group header. An empty group gives false.
     */
    private boolean startsWithInlineHeader(JetRptTableGroup qcontainer) {
        Vector children = qcontainer.getChildren();
        // only the first row of the group is checked for an inline header
        if (children.size() > 0) {
            Object one = children.get(0);
            return one instanceof JetRptTableGroupHeader && ((JetRptTableGroupHeader) one).isInline();
        }
        return false;
    }

    /**
     * Counts header infos that belong to a group and lie vertical to the detail. Two such headers
     * give 2.
     */
    private int countVerticalGroupHeaders(TableInfo tableInfo) {
        Vector rowinfo = tableInfo.getRowInfo();
        int index = 0;
        for (int i = 0; i < rowinfo.size(); i++) {
            Object elem = rowinfo.elementAt(i);
            if (elem instanceof HeaderInfo && ((HeaderInfo) elem).getParent() instanceof GroupInfo && ((HeaderInfo) elem).isVerticalToDetail())
                index++;
        }
        return index;
    }


    @Override
    public void formatCellInfo(JetRptNewTable table, TableCellInfo cellInfo) {
    }


    /**
     * Syncs the cell's children with formats. Children that are not listed are removed first, then
     * missing entries are appended at the end, with templates going through addField.
     */
    private void getRelatedTableCells(JetRptTableCell tableCell, Vector formats) {

        Vector formats1 = tableCell.getChildren();
        int i;

        for (i = 0; formats1 != null && i < formats1.size(); i++) {
            JetObject one = (JetObject) formats1.elementAt(i);
            if (!formats.contains(one))
                this.basicComponentLogic.remove(one);
        }

        for (i = 0; formats != null && i < formats.size(); i++) {
            if (!formats1.contains((JetObject) formats.elementAt(i))) {
                JetObject o = (JetObject) formats.elementAt(i);
                if (o instanceof JRObjectTemplate)
                    addField(tableCell, (JRObjectTemplate) o);
                else
                    this.basicComponentLogic.add(tableCell, o, -1, false);
            }
        }
    }

    /**
     * Copies the data set reference and passes the size, orientation and inheritance settings as
     * strings.
     */
    private void applyBasicTableInfo(JetRptNewTable table, TableInfo tableInfo) {
        table.dataSet.setReference(tableInfo.getDataSet());
        setPropertyValue(table.height, String.valueOf(tableInfo.getHeight()), true);
        setPropertyValue(table.width, String.valueOf(tableInfo.getWidth()), true);
        setPropertyValue(table.horizontal, String.valueOf(tableInfo.isHorizontal()), true);
        setPropertyValue(table.dataInherit, String.valueOf(tableInfo.isInheritDataSet()), true);
    }


    private void setTableIExpression(JetRptNewTable table, IExpression aIExpression) {
        setIExpression(table, aIExpression);
    }

    private void updateHeaderRow(JetRptNewTable table, JetRptTableRowObject rowObject, HeaderInfo headerInfo)
    {
        if (rowObject == null)
            return;
        if (headerInfo == null)
            return;
        // Sizes are applied only when positive, so 0 keeps the current height or width.
        if (headerInfo.getHeight() > 0)
            setPropertyValue(rowObject.height, String.valueOf(headerInfo.getHeight()), true);
        if (headerInfo.getWidth() > 0)
            setPropertyValue(rowObject.width, String.valueOf(headerInfo.getWidth()), true);
        applyFieldProperties(rowObject, headerInfo.getProperties(), headerInfo.getMarks(), headerInfo.getFlags(), true);
        JetRptObject parentRpt = (JetRptObject)rowObject.getParent();
        // Label code 0 is used when the row sits directly in the table and 3 when it sits in a
        // group. Footers use 1 and 4.
        rowObject.label.set(getLabel(parentRpt, 
                        parentRpt == table? 0: 3));
    }

    /**
     * Copies cellProps onto properties the cell already has. Key properties, names the cell lacks,
     * and properties for which isDataRelative holds are skipped.
     */
    private void applyCellProperties(JetRptTableCell cell, Hashtable cellProps)
    {
        if (cell == null || cellProps == null)
            return;
        Hashtable properties = cell.getProperties();
        Enumeration enum1 = cellProps.keys();
        while (enum1.hasMoreElements()) {
            String propName = (String)enum1.nextElement();
            JetProperty jetProp = (JetProperty) properties.get(propName);
            if (!cell.isTableCellKeyProp(propName) && !this.isDataRelative(jetProp)) {
                if (properties.containsKey(propName)) {
                    Object cellPropObj = cellProps.get(propName);
                    if (cellPropObj instanceof String) {
                        setPropertyValue(jetProp, (String)cellProps.get(propName), true);
                    } else if (cellPropObj instanceof JetProperty) {
                        if (((JetProperty)cellPropObj).isChangeByBL()) {
                            jetProp.setChangeByBL(((JetProperty)cellPropObj).getChangeByBL());
                        }
                        if (((JetProperty)cellPropObj).isChagneByFmtt()) {
                            jetProp.setChangeByFmtt(((JetProperty)cellPropObj).getChangeByFmtt());
                        }
                        if (((JetProperty)cellPropObj).isChangeByOther()) {
                            jetProp.setChangeByObject(((JetProperty)cellPropObj).getChangeByObject());
                        }
                        if (((JetProperty)cellPropObj).toUnitString() != null) {
                            setPropertyValue(jetProp,  ((JetProperty)cellPropObj).toUnitString(), true);
                        }
                    }
                }
            }
        }
    }

    private void updateFooterRow(JetRptNewTable table, JetRptTableRowObject rowObject, FooterInfo footerInfo)
    {
        if (rowObject == null)
            return;
        if (footerInfo == null)
            return;
        if (footerInfo.getHeight() > 0)
            setPropertyValue(rowObject.height, String.valueOf(footerInfo.getHeight()), true);
        if (footerInfo.getWidth() > 0)
            setPropertyValue(rowObject.width, String.valueOf(footerInfo.getWidth()), true);
        applyFieldProperties(rowObject, footerInfo.getProperties(), footerInfo.getMarks(), footerInfo.getFlags(), true);
        JetRptObject parentRpt = (JetRptObject)rowObject.getParent();
        rowObject.label.set(getLabel(parentRpt, 
                        parentRpt == table? 1: 4));
    }

    /**
     * Unlike headers and footers, height and width are always applied, zero included. detailInfo
     * and its Invisible property must be non-null.
     */
    private void updateDetailRow(TableRelatedData tableData, JetRptTableRowObject rowObject, DetailInfo detailInfo, int type)
    {
        if (rowObject == null)
            return;
        setPropertyValue(rowObject.height, String.valueOf(detailInfo.getHeight()), true);
        setPropertyValue(rowObject.width, String.valueOf(detailInfo.getWidth()), true);
        applyFieldProperties(rowObject, detailInfo.getProperties(), detailInfo.getMarks(), detailInfo.getFlags(), true);
        this.addDisplayInfo(tableData, rowObject, detailInfo.getDisplayInfos(), type, detailInfo.getProperty("Invisible").equals("true"));
    }

    /**
     * Returns the direct child groups whose group name resolves. A BL group uses its BL column
     * name and any other group uses groupBy, with a change-by-other name taking precedence in both
     * cases. Groups with no name are logged and left out, so callers cannot match them.
     */
    private Vector namedChildGroups(JetRptObject group)
    {
        Vector    groupObj = new Vector();
        Vector    tempVector = group.getChildren();
        for (int i = 0; i < tempVector.size(); i++) {
            JetRptObject groups = (JetRptObject)tempVector.elementAt(i);
            if (groups instanceof JetRptTableGroup) {
                Object objs = null;
                JetRptTableGroup jetTableGroup = (JetRptTableGroup)groups;
                String groupName = null;
                if (ObjectLogicFactory.getDataSetLogic().isFromBl(groups)) {
                    if (jetTableGroup.blColumnName.isChangeByOther()) {
                        groupName = jetTableGroup.blColumnName.getChangeByObjectName();
                    } else {
                        groupName = jetTableGroup.blColumnName.get();
                    }
                } else {
                    if (jetTableGroup.groupBy.isChangeByOther()) {
                        groupName = jetTableGroup.groupBy.getChangeByObjectName();
                    } else {
                        groupName = ((JetColumnName)jetTableGroup.groupBy).getDispName();
                    }
                }
                if (groupName != null) {
                    groupObj.add(groups);
                } else 
                    JRLog.trace(2, "NPE + group name can not be null");
            }
        }
        return groupObj;
    }

    /**
     * Maps each GroupInfo in the first-group chain to the template group with the same instance
     * name. Hashtable rejects null values, so the named group has to exist in the table.
     */
    private Hashtable mapGroupInfosToGroups (JetRptNewTable table, TableInfo tableInfo)
    {
        Vector children = firstGroupChain(tableInfo.getChildren(), new Vector());
        Hashtable rowHT = new Hashtable();

        for (int i = 0; i < children.size(); i++) {
            GroupInfo group = (GroupInfo) children.elementAt(i);
            if (group.getInstName() != null) {
                JetRptTableGroup tableGroup = (JetRptTableGroup) table.nameToObject(group.getInstName());
                rowHT.put(group, tableGroup);
            }
        }
        return rowHT;
    }

    /**
     * Follows only the first GroupInfo at each level. Example: children [detail, G1, G2], where G1
     * holds G1a, gives [G1, G1a], and G2 is ignored.
     */
    private Vector firstGroupChain(Vector child, Vector groupVec)
    {
        GroupInfo group;
        for (int i = 0; i < child.size(); i++) {
            Object lastObj = child.elementAt(i);
            if (lastObj instanceof GroupInfo) {
                group = (GroupInfo) lastObj;
                groupVec.add((GroupInfo) lastObj);
                firstGroupChain(group.getChildren(), groupVec);
                break;
            }
        }
        return groupVec;
    }

    /**
     * First pass resolves or queues groups, second pass creates the queued ones, and border widths
     * are then applied along the first-group chain.
     */
    private void applyChildInfos (TableRelatedData tableData, JetRptNewTable table, JetRptObject group, 
                Vector child, Hashtable indexHT, int type)
    {
        Hashtable groupHT = new Hashtable();
        Vector rowWidth = new Vector();

        resolveChildInfos(tableData, table, group, child, indexHT, groupHT, rowWidth, type);
        createQueuedGroups(tableData,  groupHT, rowWidth);
        dissolveExtraGroups(table, firstGroupChain(child, new Vector()));
    }

    private void resolveChildInfos(TableRelatedData tableData, JetRptNewTable table, JetRptObject group, 
        Vector child, Hashtable indexHT, Hashtable groupHT, Vector rowWidth, int type)
    {
        GroupInfo groupObj;
        Vector detailGroup = new Vector();
        Vector groupALl = new Vector();
        createTable(child, detailGroup, groupALl, new Vector(), new Vector());
        updateDetailRows(tableData, group, detailGroup, type);
        
        Vector groupVec2 = namedChildGroups(group);
        // group is reassigned on each pass, so every later GroupInfo is resolved from the node
        // returned for the one before it. groupVec2 still holds the child groups of the starting
        // node.
        for (int i = 0; i < groupALl.size(); i++) {
            groupObj = (GroupInfo)groupALl.elementAt(i);
            group = resolveGroupInfo(tableData, group, groupObj, groupVec2, indexHT, groupHT, rowWidth);
            resolveChildInfos(tableData, table, group, groupObj.getChildren(), indexHT, groupHT, rowWidth, type);
        }
    }

    /**
     * Resolves one GroupInfo against the template and returns the node that the caller uses as
     * parent for the next GroupInfo. Infos with status 1 (add) only get queued here, in groupHT
     * and rowWidth, and are created later by createQueuedGroups or insertQueuedGroups.
     */
    private JetRptObject resolveGroupInfo(TableRelatedData tableData, JetRptObject group, GroupInfo groupObj,
                Vector groupVector, Hashtable indexHT, Hashtable groupHT, Vector rowWidth)
    {
        JetRptNewTable table = tableData.table;
        JetRptTableGroup tableGroup = null;
        Object obj1 = null;
        JetRptTableGroup group2 = (JetRptTableGroup)indexHT.get(groupObj);

        if (groupObj.getActionStatus() != 1) {
            if (group2 == null) {
                JRLog.trace(6, new Exception("GroupInfo operation is not to add, " + groupObj.toString() +
                    " .Template has no corresponding group."));
                return group;
            }
            // The template group is a direct child group of the current node, so it is reused in
            // place.
            if (groupVector.contains(group2)) {
                removeGroupFilters(group2);
                tableGroup = updateGroup(group2, groupObj);
            } else {
                Vector returnVec = matchingGroupInfoChain(group2, groupObj);
                JetRptTableGroup tableGroup2 = null;
                Object groupObjl = null;

                // Only the first child group of the current node serves as the anchor for the walk
                // below.
                if (groupVector.size() > 0) {
                    tableGroup2 = (JetRptTableGroup) groupVector.elements().nextElement();
                    GroupInfo ownerInfo = (GroupInfo)keyOfValue(indexHT, tableGroup2);
                }
                if (tableGroup2 != null) {
                    JetRptTableGroup newGroup = moveGroups(table, group2, returnVec.size(), tableGroup2, true, tableData.initialized);
                    JetRptTableGroup parentGroup = tableGroup2;
                    // Walks up one parent from the anchor for each collected info, innermost info
                    // first. The innermost info maps to the anchor's parent, and groupObj maps to
                    // the topmost ancestor reached. When the node has no child groups, tableGroup
                    // stays null and null is returned as the new parent.
                    for (int i = returnVec.size()-1; i >= 0 ;i--) {
                        GroupInfo childInfo = (GroupInfo)returnVec.elementAt(i);
                        parentGroup = (JetRptTableGroup)parentGroup.getParent();
                        newGroup = parentGroup;
                        indexHT.put(childInfo, newGroup);
                    }
                    tableGroup = updateGroup(newGroup, groupObj);
                }
            }
            this.formatGroupHeaderAndFooterRows(tableData, tableGroup, groupObj);
            group = tableGroup;
        } else {
            // Bold text and the first horizontal alignment are set on the field info now, before
            // the group that will show it exists.
            DisplayFieldInfo dFieldInfo = groupObj.getGroupFieldInfo();
            dFieldInfo.setProperty("Bold", "true");
            dFieldInfo.setProperty("HorizontalAlignment", EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0]);
            // If the current node already has a queued info, this one is keyed by its parent
            // GroupInfo instead. Later, when the parent's table group is created, that GroupInfo
            // entry in rowWidth is replaced by the new group, so the nested group lands inside it.
            if (groupHT.get(group) != null) {
                groupHT.put(groupObj.getParent(), groupObj);
                rowWidth.add(groupObj.getParent());
            } else {
                groupHT.put(group, groupObj);
                rowWidth.add(group);
            }
        }
        return group;
    }

    /**
     * Collects group plus each following first-child GroupInfo for as long as its instance name
     * matches that of the first child group one level further down the table.
     */
    private Vector matchingGroupInfoChain(JetRptTableGroup tableGroup, GroupInfo group)
    {
        Vector firstChildGroup = new Vector();
        firstChildGroup.add(group);
        GroupInfo childGroup = firstChildGroupInfo(group);

        while (childGroup != null) {
            JetRptTableGroup newType = firstTableGroup(tableGroup);
            String name = childGroup.getInstName();
            if (newType != null && name != null && name.equals(newType.getInstNameDirectly())) {
                firstChildGroup.add(childGroup);
                tableGroup = newType;
            } else
                return firstChildGroup;
            childGroup = firstChildGroupInfo(childGroup);
        }
        return firstChildGroup;
    }
    
    private GroupInfo firstChildGroupInfo (GroupInfo group)
    {
        Vector groupChild = group.getChildren();
        for (int i = 0; i < groupChild.size(); i++) {
            if (groupChild.elementAt(i) instanceof GroupInfo)
                return (GroupInfo)groupChild.elementAt(i);
        }
        return null;
    }
    
    /**
     * Reverse lookup that returns the first key whose value equals obj, or null. With duplicate
     * values, the key returned depends on Hashtable order.
     */
    private Object keyOfValue(Hashtable buffer, Object obj)
    {
        Enumeration enum1 = buffer.keys();
        while (enum1.hasMoreElements()) {
            Object key = enum1.nextElement();
            if (buffer.get(key).equals(obj))
                return key;
        }      
        return null;
    }

    private void applyGroupInfos(TableRelatedData tableData, JetRptNewTable table, JetRptObject groupNode, Vector child, Hashtable indexHT)
    {
        Hashtable groupHT = new Hashtable();
        Vector groupVector = new Vector();

        resolveGroupInfos(tableData, groupNode, child, indexHT, groupHT, groupVector);
        insertQueuedGroups(tableData,  groupHT, groupVector);
        dissolveExtraGroups(table, firstGroupChain(child, new Vector()));
    }
    
    private void insertQueuedGroups(TableRelatedData tableData, Hashtable groupHT, Vector rowWidth)
    {
        Vector queryTypeVec = new Vector();
        for (int i = 0; i < rowWidth.size(); i++) {
            Object totalObj = rowWidth.get(i);
            if (totalObj instanceof JetRptObject) {
                GroupInfo groupObj = (GroupInfo) groupHT.get(totalObj);
                String fieldName = groupObj.getGroupFieldInfo().getDisplayName();
                // A blank display name falls back to the field name.
                if (fieldName == null || fieldName.trim().length() == 0) {
                    fieldName = groupObj.getGroupFieldInfo().getFieldName();
                }
                JetRptTableGroup specifiedTableGroup = insertGroup((JetRptObject)totalObj, 
                    groupObj.getGroupFieldInfo().getFieldName(),
                    groupObj.getGroupFieldInfo().getBLName(),
                    true, -1, true, groupObj.getGroupNameLocation(), fieldName, groupObj.getGroupFieldInfo());
                if (tableData.initialized){
                    processStudioTableGroup(tableData.table, specifiedTableGroup);
                }
                queryTypeVec.add(specifiedTableGroup);
                // addSummaryFields is called with exactly one group each time, and the vector is
                // cleared afterwards.
                addSummaryFields(tableData, queryTypeVec);
                queryTypeVec.clear();
                setupGroupCells(specifiedTableGroup);
                updateGroup(specifiedTableGroup, groupObj);
                if (groupHT.get(groupObj) != null) {
                    groupHT.put(specifiedTableGroup, groupHT.get(groupObj));
                }
                int index = rowWidth.indexOf(groupObj);
                if (index != -1) {
                    rowWidth.remove(index);
                    rowWidth.add(index, specifiedTableGroup);
                }
            }
        }
    }

    private void createQueuedGroups(TableRelatedData tableData,  Hashtable groupHT, Vector rowWidth)
    {
        GroupInfo groupObj;
        Vector groupLayoutVec = new Vector();
        DataSet dataset = tableData.dataSet;
        JetRptTableGroup specifiedTableGroup = null;
        Object obj = null;
        JetRptTableRowObject rowObjects = null;
        Hashtable alterGroup = new Hashtable();

        // Parents must come before children in rowWidth. Example: new G1 under the table with new
        // G2 inside it gives rowWidth [table, G1info] and groupHT {table: G1info, G1info: G2info}.
        // Step 0 creates T1 and turns entry 1 into T1, so step 1 creates G2 under T1.
        for (int i = 0; i < rowWidth.size(); i++) {
            Object totalObj = rowWidth.get(i);
            if (totalObj instanceof JetRptObject) {
                groupObj = (GroupInfo) groupHT.get(totalObj);

                JetRptTableRowObject rowObject = groupObj.getFirstVisibleRow();
                specifiedTableGroup = createGroupFromInfo(tableData, (JetRptObject)totalObj, groupObj, dataset, rowObject);
                // Carries any queued child info over to the new group, so the key still matches
                // once rowWidth holds the group instead of the GroupInfo.
                if (groupHT.get(groupObj) != null)
                    groupHT.put(specifiedTableGroup, groupHT.get(groupObj));
                // Groups whose name row location is 1 and that are created with a group name are
                // finished after the loop, once a reference header row exists.
                if (groupObj.getGroupNameRowLocation() == 1 && groupObj.doseCreateWithGroupName()) {
                    alterGroup.put(specifiedTableGroup, groupObj);
                } else {    
                    this.formatGroupHeaderAndFooterRows(tableData, specifiedTableGroup, groupObj);
                    groupLayoutVec.add(specifiedTableGroup);
                    addSummaryFields(tableData, groupLayoutVec);
                    groupLayoutVec.clear();
                }
                int index = rowWidth.indexOf(groupObj);
                if (index != -1) {
                    rowWidth.remove(index);
                    rowWidth.add(index, specifiedTableGroup);
                }
                if (tableData.initialized)
                    processStudioTableGroup(tableData.table, specifiedTableGroup);
            }
        }

        // The header row is taken from the last group created in the loop. It stays null when
        // nothing was created.
        rowObjects = null;
        if (specifiedTableGroup != null) {
            rowObjects = (JetRptTableRowObject)specifiedTableGroup.getHeaders().elementAt(0); 
        }
        
        // Hashtable key order is unspecified, so deferred groups are finished in no fixed order.
        Enumeration enum1 = alterGroup.keys();
        while (enum1.hasMoreElements()) {
            JetRptTableGroup group = (JetRptTableGroup)enum1.nextElement();
            groupObj = (GroupInfo)alterGroup.get(group);
            JetRptSystemField simpleField = createSimpleField(tableData, group, true, groupObj.getGroupFieldInfo(), rowObjects);
            // Evaluation setting 1 is set only when no real group column is created.
            if (simpleField != null && !groupObj.isCreateGroupColumn())
                ((JetEnumeration)simpleField.nameToProperty("DataEvaluationSetting")).set(new Integer(1));
            this.formatGroupHeaderAndFooterRows(tableData, group, groupObj);
            groupLayoutVec.add(group);
            addSummaryFields(tableData, groupLayoutVec);
            groupLayoutVec.clear();
            setupGroupCells(group);
        }
    }

    private void resolveGroupInfos (TableRelatedData tableData, JetRptObject groupNode, Vector childGroup, Hashtable tagHT, Hashtable groupHT, Vector rowWidth)
    {
        Vector typeVec = groupInfosAtLevel(childGroup);
        GroupInfo groupObj;
        Vector groupLayoutVec = namedChildGroups(groupNode);

        for (int i = 0; i < typeVec.size(); i++) {
            groupObj = (GroupInfo)typeVec.elementAt(i);
            // groupNode is reassigned, so each sibling is resolved from the node the previous one
            // returned.
            groupNode = resolveGroupInfo(tableData, groupNode, groupObj, groupLayoutVec, tagHT, groupHT, rowWidth);
            resolveGroupInfos(tableData, groupNode, groupObj.getChildren(), tagHT, groupHT, rowWidth);
        }
    }
    
    /**
     * Unlike firstGroupChain, this keeps every GroupInfo at this one level, in order.
     */
    private Vector groupInfosAtLevel (Vector group)
    {
        Vector newVec = new Vector();
        for (int i = 0; i < group.size(); i++) {
            Object groupObj = group.elementAt(i);
            if (groupObj instanceof GroupInfo) {
                newVec.add(groupObj);
            }
        }
        return newVec;
    }
    
    /**
     * The group column is a placeholder unless the info asks for a real group column.
     */
    private JetRptTableGroup createGroupFromInfo(TableRelatedData tableData, JetRptObject totalObj, GroupInfo group, 
                DataSet dataset, JetRptTableRowObject refer)
    {
        JetRptTableColumn column;
        JetRptTableGroup newGroup = null; 
        shiftBindLevelsFrom(tableData.table, totalObj);
        newGroup = newGroupOverChildren(totalObj, group.getGroupFieldName(), group.getBLName());
        column = insertGroupColumn(tableData.table, newGroup, -1);
        String isPlaceHolder = "true";
        if (group.isCreateGroupColumn())
            isPlaceHolder = "false";
        setBoxFlag(column, isPlaceHolder, false);

        applyGroupRowInfos(tableData, tableData.table, newGroup, group, refer);
        // For name row location 1, this step is left to the deferred pass in createQueuedGroups.
        if (group.getGroupNameRowLocation() != 1)
            setupGroupCells(newGroup);
        return this.updateGroup(newGroup, group);
    }

    /**
     * The table itself is index 0, and a group uses its level plus one. For example, a level 2
     * group gives 3.
     */
    private void shiftBindLevelsFrom(JetRptNewTable table, JetRptObject tableGroup)
    {
        int index;
        if (tableGroup.equals(table))
            index = 0;
        else
            index = ((JetRptTableGroup)tableGroup).getGroupLevel() + 1;
        shiftBindGroupLevels(table, index, -1, 1);
    }

    /**
     * index is the position among all table columns of the last group column, or -1 if there are
     * no group columns.
     */
    private JetRptTableColumn insertGroupColumn(JetRptNewTable table, JetRptTableGroup group, int columnIndex)
    {
        JetRptObject displayInfo = firstDetailOrGroup(group);
        Vector detailColumn = table.getTableColumns();
        Vector dragColumn = table.getTableGroupColumns();
        int index = -1;
        JetRptTableColumn newGroupColumn;
        if (dragColumn.size() > 0)
            index = detailColumn.indexOf(dragColumn.elementAt(dragColumn.size() - 1));

        if (displayInfo instanceof JetRptTableGroup) { //group type
            if (columnIndex >= 0) {
                newGroupColumn = createColumn(table, columnIndex, true, table.getDefaultColumnWidth(), 
                                                0, group, false, false);
            } else {
                Vector columns = table.getTableGroupColumns((JetRptTableGroup)displayInfo);
                JetRptObject tableGroupColumn = columns.size() > 0? (JetRptObject)columns.elementAt(0): null;
                int ColumnIndex = table.getColumnIndex(tableGroupColumn);
                // Places the column at the parent's first group column if that column is in the
                // table, otherwise after the last group column.
                if (ColumnIndex >= 0) {
                    newGroupColumn = createColumn(table, ColumnIndex, true, 
                                                   table.getDefaultColumnWidth(), 0, group, false, false);
                } else {
                    newGroupColumn = createColumn(table, index, false, table.getDefaultColumnWidth(), 
                                                    0, group, false, false);
                }

                int departIndex = detailColumn.indexOf((JetRptTableColumn)table.getTableGroupColumns((JetRptTableGroup)displayInfo).elementAt(0));
                IntVector intVec = new IntVector();
                Vector databases = new Vector();
                // The range is inclusive at both ends. Only group columns in it are collected, and
                // index + 1 is added for the new column, which goes at the front of the list.
                for (int j = departIndex; j <= index; j++) { //include the end column
                    if (detailColumn.elementAt(j) instanceof JetRptTableGroupColumn) {
                        intVec.addElement(j);
                        databases.add((JetRptTableGroupColumn)detailColumn.elementAt(j));
                    }
                }
                intVec.addElement(index + 1);
                databases.add(0, (JetRptTableGroupColumn)newGroupColumn);
                moveColumnsToIndexes(table, intVec, databases);
            }
        } else {
            if (columnIndex >= 0) {
                newGroupColumn = createColumn(table, columnIndex, true, table.getDefaultColumnWidth(), 0, group, false, false);
            } else if (index < 0) {
                newGroupColumn = createColumn(table, 0, true, table.getDefaultColumnWidth(), 0, group, false, false);
            } else {
                newGroupColumn = createColumn(table, index, false, table.getDefaultColumnWidth(), 0, group, false, false);
            }
        }
        return newGroupColumn;
    }

    /**
     * Status 2 matches on groupBy, ignoring case. For sort info, the old field name is tried
     * first. Other statuses use getTableCell. The first match wins, and null is returned when
     * nothing matches.
     */
    private JetRptTableGroup getStyle(GroupInfo groupObj, Vector groupLayoutVec, boolean isSortInfo)
    {
        JetRptTableGroup tableSpec = null;
        JetRptTableGroup   tableGroup;
        for (int i = 0; i < groupLayoutVec.size(); i++) {
            tableGroup = (JetRptTableGroup)groupLayoutVec.elementAt(i);
            if (groupObj.getActionStatus() == 2) {
                if (isSortInfo && getStyleNameList(groupObj).equalsIgnoreCase(tableGroup.groupBy.get())) {
                    return tableGroup;
                }
                if (groupObj.getGroupFieldName().equalsIgnoreCase(tableGroup.groupBy.get())) {
                    return tableGroup;
                }
            } else {
                if (matchesGroupInfo(groupObj, tableGroup)) {
                    tableSpec = tableGroup;
                    break;
                }
            }
        }
        return tableSpec;
    }

    private String getStyleNameList(GroupInfo groupInfo)
    {
        return groupInfo.getGroupFieldInfo().getOldFieldName();
    }

    private void setupGroupCells(JetRptTableGroup group)
    {
        setupGroupCells(group, true);
    }

    /**
     * Gathers the direct header and footer children. When isDetail is set, it also adds cells of
     * the group's group columns, skipping duplicates. A null child list counts as empty.
     */
    private void setupGroupCells(JetRptTableGroup group, boolean isDetail)
    {
        JetRptNewTable table = getTable(group);
        Vector tableComps = new Vector();
        Vector children = group.getChildren() == null? new Vector(): group.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptTableGroupHeader || child instanceof JetRptTableGroupFooter) {
                tableComps.add(child);
            }
        }
        if (isDetail) {
            Vector tableGroupColumns = table.getTableGroupColumns(group);
            Vector insps = new Vector();
            for (int i = 0; i < tableGroupColumns.size(); i++) {
                Vector cells = getColumnCells((JetRptTableGroupColumn)tableGroupColumns.get(i));
                for (int j = 0; j < cells.size(); j++) {
                    Object o = cells.elementAt(j);
                    if (!tableComps.contains(o)) {
                        tableComps.add(o);
                    }
                }
            }
        }
        setupCells(table, tableComps);

    }

    private void applyGroupRowInfos(TableRelatedData data, JetRptNewTable table, JetRptTableGroup jrtGroup, GroupInfo gInfo, JetRptTableRowObject currentRow){
        Vector tGroups = collectHeaderRows(jrtGroup); //只取header
        Vector hInfos = gInfo.getHeaderInfos();
        for (int i = 0; i < hInfos.size(); i++) {
            HeaderInfo hInfo = (HeaderInfo) hInfos.elementAt(i);
            JetRptTableRowObject tGroup;
            // Header rows that already exist are reused by position. For each header info beyond
            // their count, a new row is created.
            if (i >= tGroups.size()){
                tGroup = insertGroupHeaderRow(data, jrtGroup, i, false, null, !gInfo.isCreateGroupColumn());
            }else{
                tGroup = (JetRptTableRowObject) tGroups.elementAt(i);
            }
            //判断是否创建实体RptField
            updateHeaderRow(table, tGroup, hInfo);
            //判断是否创建Group前面的RptField
            if (i == 0 && gInfo.doseCreateWithGroupName() && gInfo.getGroupNameRowLocation() != 1){
                JetRptSystemField jrtField = createSimpleField(data, jrtGroup, gInfo.doseCreateWithGroupName(), gInfo.getGroupFieldInfo(), currentRow);
                // Evaluation setting 1 is forced only when no group column is created and the
                // action status is 1.
                if (jrtField != null && !gInfo.isCreateGroupColumn() && gInfo.getActionStatus() == 1){
                    JetEnumeration dataEvalSetting = (JetEnumeration)jrtField.nameToProperty("DataEvaluationSetting");
                    dataEvalSetting.set(new Integer(1));
                }
            }
        }
        Vector hFooters = collectFooterRows(jrtGroup); //只取footer
        Vector fInfos = gInfo.getFooterInfos();
        for (int i = 0; i < fInfos.size(); i++) {
            FooterInfo fInfo = (FooterInfo) fInfos.elementAt(i);
            JetRptTableRowObject hFooter;
            if (i >= hFooters.size()){
                // A missing footer row is created at the end of the group's children.
                hFooter = insertGroupFooterRow(data.dataSet, jrtGroup, jrtGroup.getChildren().size(), false, !gInfo.isCreateGroupColumn());
            }else{
                hFooter = (JetRptTableRowObject)(hFooters.elementAt(i));
            }
            //判断创建实体RptField
            updateFooterRow(table, hFooter, fInfo);
        }
    }
    private void dissolveExtraGroups(JetRptNewTable table, Vector jrtGroups){
        Vector tGroups = table.getGroupPanels();
        if (tGroups.size() > jrtGroups.size()){
            // Only panels at index jrtGroups.size() and above are handled, from the last one down.
            // Nothing happens when the table has no more panels than jrtGroups.
            for (int i = tGroups.size() - 1; i >= jrtGroups.size() ; i--) {
                JetRptTableGroup jrtGroup = (JetRptTableGroup)tGroups.get(i);
                dissolveGroup(table, jrtGroup, true); 
            }
        }
    }
    private boolean matchesGroupInfo(GroupInfo gInfo, JetRptGroupPanel tableGroup){
        // A match needs equal group field names, and getGroupFieldName must not return null. When
        // the special functions differ, the instance names must also be equal. When they are the
        // same, any non-null instance name matches. A null instance name never matches.
        if (gInfo.getGroupFieldName().equals(tableGroup.groupBy.toUnitString())){
            if (!sameFunction(gInfo.getSpecialFunction(), tableGroup.getSpecialFunction())){
                if (gInfo.getInstName() == null)
                    return false;
                if (gInfo.getInstName().equals(tableGroup.getInstName()))
                    return true;
            }else{
                if (gInfo.getInstName() == null)
                    return false;
                return true;
            }
        }
        return false;
    }
    /**
     * Matches on group field and special function only; instance names are ignored.
     */
    private boolean getTableCells(GroupInfo gInfo, JetRptGroupPanel tableGroup){
        if (gInfo.getGroupFieldName().equals(tableGroup.groupBy.toUnitString())){
            if (sameFunction(gInfo.getSpecialFunction(), tableGroup.getSpecialFunction()))
                return true;
        }
        return false;
    }
    /**
     * Null-safe equality. Two nulls count as equal, and one null never equals a non-null value.
     */
    private boolean sameFunction(SpecialFunction sp1, SpecialFunction sp2){
        if(sp1 == sp2)
            return true;
        if (sp1 != null && sp2 != null)
            return sp1.equals(sp2);
        return false;
    }
    private void removeGroupFilters(JetRptTableGroup jrtGroup){
        Vector jCols = jrtGroup.getChildren();
        for (int i = 0; i < jCols.size(); i++) {
            JetRptObject col = (JetRptObject)jCols.elementAt(i);
            if (col instanceof JetRptGroupFilter){
                basicComponentLogic.remove(col);
            }
        }
    }
    /**
     * Collects the header rows only, in child order.
     */
    private Vector collectHeaderRows(JetRptTableGroup jrtGroup){ 
        Vector jCols = new Vector();
        Vector rowObjs = jrtGroup.getChildren(); //只取header
        for (int i = 0; i < rowObjs.size(); i++) {
            JetRptObject col = (JetRptObject)rowObjs.elementAt(i);
            if (col instanceof JetRptTableGroupHeader){
                jCols.add(col);
            }
        }
        return jCols;
    }
    /**
     * Collects the footer rows only, in child order.
     */
    private Vector collectFooterRows(JetRptTableGroup jrtGroup){
        Vector jCols = new Vector();
        Vector rowObjs = jrtGroup.getChildren(); //只取footer
        for (int i = 0; i < rowObjs.size(); i++) {
            JetRptObject col = (JetRptObject)rowObjs.elementAt(i);
            if (col instanceof JetRptTableGroupFooter){
                jCols.add((JetRptTableGroupFooter)col);
            }
        }
        return jCols;
    }
    private void updateDetailRows(TableRelatedData data, JetRptObject jrtObject, Vector gInfoCol, int type){
        if (gInfoCol != null && gInfoCol.size() > 0){
            Vector allDetailColumns = collectDetails(jrtObject);
            for (int i = 0; i < allDetailColumns.size(); i++) {
                // The first detail level is always filled from the first info, with all its
                // settings. Levels that have an info get its display infos, and levels beyond the
                // infos go to removeRowObject. A null or empty gInfoCol does nothing.
                if (i == 0) {//第一层必须有
                    JetRptTableDetail tableDetail = (JetRptTableDetail) allDetailColumns.elementAt(i);
                    DetailInfo dtlInfo = (DetailInfo) gInfoCol.elementAt(i);
                    this.updateDetailRow(data, tableDetail,dtlInfo, type);
                } else {
                    if (gInfoCol.size() > i){
                        DetailInfo dtlInfo = (DetailInfo)gInfoCol.elementAt(i);
                        Vector dispInfo = dtlInfo.getDisplayInfos();
                        JetRptTableDetail detailColumn = (JetRptTableDetail) allDetailColumns.elementAt(i);
                        this.rebuildRowFields(data, detailColumn, dispInfo);
                    }else{
                        JetRptTableDetail detailColumn = (JetRptTableDetail) allDetailColumns.elementAt(i);
                        removeRowObject(data.table, detailColumn);
                    }
                }
            }
        }
    }

    /**
	 * replace the sort container of the specified table with the given one.
	 */
    @Override
    public JetRptSortContainer setSortContainer(JetRptNewTable table, JetRptSortContainer container)
	{
        // A table holds at most one sort container through this method. Any existing one is
        // removed before the new one is added.
        if (this.getSortContainer(table) != null)
            this.removeSortContainer(table);
        
        return (JetRptSortContainer)basicComponentLogic.add(table, container);
	}


	/**
	 * return the sort container contained by the specified table.
	 */
    @Override
    public JetRptSortContainer getSortContainer(JetRptNewTable table)
	{
		Vector users = table.getChildren();
		for (int i = 0; users != null && i < users.size(); i ++)
		{
			Object obj = users.elementAt(i);
			if (obj instanceof JetRptSortContainer)
				return (JetRptSortContainer)obj;
		}
		return null;
	}

	/**
	  * remove the sortContainer from the specified table.
	  */
    @Override
    public JetRptSortContainer removeSortContainer(JetRptNewTable table)
	{
		// Only the first sort container found is removed. Returns null when there is none or the
		// table has no children.
		Vector users = table.getChildren();
		for (int i = 0; users != null && i < users.size(); i ++)
		{
			Object obj = users.elementAt(i);
			if (obj instanceof JetRptSortContainer)
				return (JetRptSortContainer)basicComponentLogic.remove((JetObject)obj);
		}
		return null;
	}

	/**
	  * set the width of all the border of table
	  */
    @Override
    public void setBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setTopBorder(w);
		// Each side's property is set from the value the tabular holds after the set, so the
		// property and the tabular agree. The overall borderWidth takes w directly.
		table.topBorderWidth.setUnitValue(tabular.getTopBorder());
		viewLogic.setProperty(table, table.topBorderWidth);
		tabular.setBottomBorder(w);
		table.bottomBorderWidth.setUnitValue(tabular.getBottomBorder());
		viewLogic.setProperty(table, table.bottomBorderWidth);
		tabular.setLeftBorder(w);
		table.leftBorderWidth.setUnitValue(tabular.getLeftBorder());
		viewLogic.setProperty(table, table.leftBorderWidth);
		tabular.setRightBorder(w);
		table.rightBorderWidth.setUnitValue(tabular.getRightBorder());
		viewLogic.setProperty(table, table.rightBorderWidth);
		table.borderWidth.setUnitValue(w);
		viewLogic.setProperty(table, table.borderWidth);
	}

	/**
	  * set the width of the top border of table
	  */
    @Override
    public void setTopBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setTopBorder(w);
		table.topBorderWidth.setUnitValue(tabular.getTopBorder());
		viewLogic.setProperty(table, table.topBorderWidth);
	}

	/**
	  * set the width of the bottom border of table
	  */
    @Override
    public void setBottomBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setBottomBorder(w);
		table.bottomBorderWidth.setUnitValue(tabular.getBottomBorder());
		viewLogic.setProperty(table, table.bottomBorderWidth);
	}

	/**
	  * set the width of the left border of table
	  */
    @Override
    public void setLeftBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setLeftBorder(w);
		table.leftBorderWidth.setUnitValue(tabular.getLeftBorder());
		viewLogic.setProperty(table, table.leftBorderWidth);
	}

	/**
	  * set the width of the right border of table
	  */
    @Override
    public void setRightBorderWidth(JetRptNewTable table, int w)
	{
        Tabular tabular = table.getTabular();
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
		tabular.setRightBorder(w);
		table.rightBorderWidth.setUnitValue(tabular.getRightBorder());
		viewLogic.setProperty(table, table.rightBorderWidth);
	}

    private void getTableDetailWidth(JetRptNewTable table, float zoom){
        // All row heights (or column widths) are scaled before any cell is processed, so the cells
        // see the new sizes. Scaled sizes are cut to int, for example 37 * 1.5 gives 55.
        if (table.horizontal.get()){
            int iCount = table.getRowNum();
            for (int i = 0; i < iCount; i++) {
                JetRptTableRowObject tempTRow = this.getTableRow(table, i);
                setPropertyValue(tempTRow.height, String.valueOf((int)(tempTRow.height.getUnit()*zoom)), true);
            }
            for (int i = 0; i < iCount; i++) {
                JetRptTableRowObject tempTRow = this.getTableRow(table, i);
                Vector children = getRowCells(tempTRow);
                for (int j = 0; j < children.size(); j++) {
                    JetRptTableCell tempTCol = (JetRptTableCell) children.elementAt(j);
                    fitCellHeight(table, tempTCol, true);
                }
            }
            // The other dimension is not scaled. It grows by both borders instead, for example a
            // width of 500 with borders 2 and 3 becomes 505.
            setPropertyValue(table.width, String.valueOf(table.width.getUnit() + table.leftBorderWidth.getUnit() + table.rightBorderWidth.getUnit()), true);
        }else{
            int iCount = table.getColumNum();
            for (int i = 0; i < iCount; i++) {
                JetRptTableColumn tempTCol = table.getTableColumn(i);
                setPropertyValue(tempTCol.colWidth, String.valueOf((int)(tempTCol.colWidth.getUnit()*zoom)), true);
            }
            for (int i = 0; i < iCount; i++) {
                JetRptTableColumn tempTCol = table.getTableColumn(i);
                Vector children = getColumnCells(tempTCol);
                for (int j = 0; j < children.size(); j++) {
                    JetRptTableCell tempTCell = (JetRptTableCell) children.elementAt(j);
                    fitCellWidth(table, tempTCell, true);
                }
            }
            setPropertyValue(table.height, String.valueOf(table.height.getUnit() + table.topBorderWidth.getUnit()+table.bottomBorderWidth.getUnit()), true);
        }
    }

    //取得Table内各层分组Panel的实例名称
    @Override
    public Vector getGroupPanelInstNames(JetRptNewTable table){
        Vector tgps = nestedGroupPanels(table);
        Vector col = new Vector();
        for (int i = 0; i < tgps.size(); i++) {
            JetRptGroupPanel element = (JetRptGroupPanel)tgps.elementAt(i);
            col.add(element.getInstName());
        }
        return col;
    }
	/**
	 * collect the nested GroupPanels, following the first GroupPanel found on each level
	 */
	private Vector nestedGroupPanels(JetRptObject table){
        Vector col = new Vector();
        Enumeration childs = table.getChildren().elements();
        while(childs.hasMoreElements()){
          Object child = childs.nextElement();
          if(child instanceof JetRptGroupPanel){
              col.addElement(child);
              // Once a group panel is found, the walk switches to that panel's children, so any
              // siblings after it are never visited. The result lists one panel per nesting level,
              // outermost first.
              childs = ((JetRptGroupPanel)child).getChildren().elements(); //找子分组Panel
          }
        }
        return col;
    }
    
    //取得指定分组Panel的分组字段名称
    @Override
    public String getGroupByName(JetRptNewTable table, String insName){
        JetObject jetObj = table.nameToObject(insName);
        // Returns null when the name does not resolve to a group panel, or resolves to the report
        // panel. In mode 2, the business-logic column name is returned instead of groupBy.
        if (!(jetObj instanceof JetRptGroupPanel) || jetObj instanceof JetRptReportPanel){
			JRLog.trace(6,"get groupBy's value.");
            JRLog.trace(6,3215010,new String[]{insName});
            return null;
        }
        String groupBy = null;
        int mode =ObjectLogicFactory.getDataContainerLogic().getDataContainerType(table);
        if (mode == 2){
            groupBy = ((JetRptGroupPanel)jetObj).blColumnName.get();
        }else{
            groupBy = ((JetRptGroupPanel)jetObj).groupBy.get();
        }
        return groupBy;
    }

    @Override
    public JetRptNewTable convertGCToDC(JetRptNewTable table, JetRptTableGroupColumn jrtTGColumn){
        return this.convertGCToDC(table, jrtTGColumn, false);
    }

    @Override
    public JetRptNewTable convertGCToDC(JetRptNewTable table, JetRptTableGroupColumn jrtTGColumn, boolean bo){
        // Every group column bound to the same group level as jrtTGColumn is converted, not only
        // jrtTGColumn.
        JetRptTableGroup jrtTGroup = table.getTableGroup(jrtTGColumn.getBindGroupLevel());
        Vector tgColumns = table.getTableGroupColumns(jrtTGroup);
        dissolveGroup(table, jrtTGroup, false);
        String groupby = jrtTGroup.groupBy.get();
        String group = jrtTGroup.blColumnName.get();
        String groupName = groupby;
        String dName = groupby;
        // A non-blank business-logic column name takes precedence over groupBy, both as the column
        // name and as the source of the display name. The display name comes from the existing
        // group field, or else is looked up in the data set.
        if (group != null && group.trim().length() != 0){ //有BL的显示为BL的名字
            groupName = group;
            JetRptField tmpField = getGroupName(jrtTGroup);
            if (tmpField != null){
                dName = tmpField.getDisplayName();
            }else{
                IReport report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
                DataSet dataSet = this.getUsedDataSet(table);
                dName = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(
                    dataSet.getCurrentUniverse(), report, dataSet.getDataSourceName(), dataSet.getQueryName(), dataSet.getBlName(), dataSet.getDataResourceType(), group).getDisplayName();
            }
        }
        JetContainable tgGroup = null;
        Vector tcColumns = null;
        int start = -1;
        Vector fields = new Vector();
        Vector resultColumns = new Vector();
        for (int i = 0; i < tgColumns.size(); i++) {
            JetRptTableGroupColumn tgColumn = (JetRptTableGroupColumn)tgColumns.elementAt(i);
            if (tgGroup == null){
                tgGroup = tgColumn.getParent();
                tcColumns = table.getTableColumns();
                Vector tableRows = table.getAllRows();
                JetRptTableDetail tgridDetail = findDetailRow(tableRows);
                if (tgridDetail != null){
                    start = tableRows.indexOf(tgridDetail);
                }
            }
            JetRptTableDetailColumn dColumn = new JetRptTableDetailColumn(groupName);
            //将分组列的属性拷贝到新的明细列
            copyColumnSettings(dColumn, tgColumn);

            // The new detail column is inserted at the old column's index before the old column is
            // removed, so the column keeps its position.
            int index = tcColumns.indexOf(tgColumn);
            basicComponentLogic.add(tgGroup, dColumn, index);
            basicComponentLogic.remove(tgColumn);
            resultColumns.add(dColumn);
            
            // start is the row index of the first detail row. The detail cells are filled only
            // when that row exists and is not row 0, so start of 0 or -1 skips this block.
            if (start > 0){
                JetRptTableCell cell = getTableCell(table, start, index);
                Vector fs = new Vector();
                basicComponentLogic.getAllPosterityComponentByClass(cell, JetRptDBField.class, fs);
                JetRptDBField field = findGroupByField(fs, group, groupby);
                // Each cell is handled once, even if more than one converted column reaches it.
                // The vector holds cells despite its name.
                if (!fields.contains(cell)){
                    fields.add(cell);
                    // When the cell has no field bound to the group column, a new field is built
                    // with field type 10, registered through addFooterInfo, and placed in the
                    // cell.
                    if (field == null){
                        DisplayFieldInfo dInfo = new DisplayFieldInfo(group, groupby, dName, null);
                        dInfo.setFieldType(10);
                        JetRptField jrtField = createDisplayField(dInfo);
                        
                        IReport report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
                        addFooterInfo(getUsedDataSet(table), report, groupby, group, jrtField);
                        
                        addField(cell, jrtField);
                        field = (JetRptDBField)jrtField;
                    }
                    if (bo){
                        Vector child = cell.getChildren();
                        // Children are walked from last to first so that removing one does not
                        // shift the ones still to be visited. The group field itself is always
                        // kept.
                        for (int j = child.size()  - 1; j >= 0; j--) {
                            Object obj = child.get(j);
                            if (obj instanceof JetRptDBField && obj.equals(field))
                                continue;
                            // Inside a paragraph, elements that are not replace elements are
                            // always removed. Replace elements are removed only when they point at
                            // something other than the group field and the paragraph passes
                            // getDataContainer.
                            if (obj instanceof JetRptParagraph){
                                Vector c = ((JetRptParagraph)obj).getChildren();
                                for (int k = c.size()  - 1; k >= 0; k--) {
                                    Object o = c.get(k);
                                    if (o instanceof JetRptParaReplaceElement){
                                        if (!((JetRptParaReplaceElement)o).getObject().equals(field) && obj instanceof JetRptObject && isGroupNameField((JetRptObject)obj)){
                                            basicComponentLogic.remove((JetObject)o);
                                        }
                                    }else
                                        basicComponentLogic.remove((JetObject)o);
                                }
                                continue;
                            }
                            if (obj instanceof JetRptObject && isGroupNameField((JetRptObject)obj)){
                                basicComponentLogic.remove((JetObject)obj);
                            }
                        }
                    }
                }
            }
        }
        if (bo && resultColumns.size() > 0){
            Vector tgColumns1 = table.getTableGroupColumns();
            int tcIndex = -1;
            // Nothing is moved when the table has no group columns left after the conversion.
            if (tgColumns1.size() > 0){
                tcIndex = table.getColumnIndex((JetRptObject)tgColumns1.elementAt(tgColumns1.size() - 1));
                // The converted columns are moved in runs of consecutive column indexes. If the
                // first one lies right of the last remaining group column, each run is shifted
                // left to follow it. Example: last group column at 2, run starting at 5, so dir =
                // 5 - 2 - 1 = 2.
                if (table.getColumnIndex((JetRptObject)resultColumns.elementAt(0)) > tcIndex){
                    Vector col = new Vector();
                    int dir = 0;
                    for (Enumeration e = resultColumns.elements(); e.hasMoreElements();) {
                        JetRptTableDetailColumn element = (JetRptTableDetailColumn)e.nextElement();
                        int index = table.getColumnIndex(element);
                        if (col.size() == 0 || index == ((Integer)col.elementAt(col.size() - 1)).intValue() + 1){
                            if (col.size() == 0){
                                // dir is fixed by the first index of a run. The last group
                                // column's index is read again after each move because the move
                                // can change it.
                                dir = index - tcIndex - 1;
                            }
                            col.add(new Integer(index));
                        }else{
                            int[] cs = new int[col.size()];
                            for (int i = 0; i < col.size(); i++) {
                                cs[i] = ((Integer)col.elementAt(i)).intValue();
                            }
                            moveColumns(table, cs, dir, true);
                            tcIndex = table.getColumnIndex((JetRptObject)tgColumns1.elementAt(tgColumns1.size() - 1));
                            col.clear();
                        }
                    }
                    int[] cs = new int[col.size()];
                    for (int i = 0; i < col.size(); i++) {
                        cs[i] = ((Integer)col.elementAt(i)).intValue();
                    }
                    moveColumns(table, cs, dir, true);
                }else{
                    Vector col = new Vector();
                    int dir = 0;
                    for (Enumeration e = resultColumns.elements(); e.hasMoreElements();) {
                        JetRptTableDetailColumn element = (JetRptTableDetailColumn)e.nextElement();
                        int index = table.getColumnIndex(element);
                        if (col.size() == 0 || index == ((Integer)col.elementAt(col.size() - 1)).intValue() + 1){
                            if (col.size() == 0){
                                // The columns lie at or left of the last group column, so the run
                                // is shifted right by the gap. Example: last group column at 4,
                                // run starting at 1, so dir = 4 - 1 = 3.
                                dir = tcIndex - index;
                            }
                            col.add(new Integer(index));
                        }else{
                            int[] cs = new int[col.size()];
                            for (int i = 0; i < col.size(); i++) {
                                cs[i] = ((Integer)col.elementAt(i)).intValue();
                            }
                            moveColumns(table, cs, dir, false);
                            tcIndex = table.getColumnIndex((JetRptObject)tgColumns1.elementAt(tgColumns1.size() - 1));
                            col.clear();
                        }
                    }
                    int[] cs = new int[col.size()];
                    for (int i = 0; i < col.size(); i++) {
                        cs[i] = ((Integer)col.elementAt(i)).intValue();
                    }
                    moveColumns(table, cs, dir, false);
                }
            }
        }
        return table;
    }

    private JetRptDBField findGroupByField(Vector fields, String group, String groupby){
        // A non-blank business-logic name is matched case-insensitively against the fields'
        // business-logic names. Otherwise groupBy is matched only against fields that have no
        // business-logic name. Returns null when both are blank.
        if (group != null && group.trim().length() != 0){
            for (int i = 0; i < fields.size(); i++) {
                JetRptDBField field = (JetRptDBField) fields.elementAt(i);
                if (group.equalsIgnoreCase(field.blColumnName.get()))
                    return field;
            }
        }else if (groupby != null && groupby.trim().length() != 0){
            for (int i = 0; i < fields.size(); i++) {
                JetRptDBField field = (JetRptDBField) fields.elementAt(i);
                if (field.blColumnName.get() == null || field.blColumnName.get().trim().length() == 0){
                    if (groupby.equalsIgnoreCase(field.columnName.get()))
                        return field;
                }
            }
        }
        return null;
    }
    
    private void copyColumnSettings(JetRptTableColumn tColumn, JetRptTableColumn from){
        // The group binding, group level and display name are not carried over to the new column.
        Hashtable pros = from.getProperties();
        pros.remove("BindDataName");
        pros.remove("BindGroupLevel");
        pros.remove("DisplayName");
        copyFieldProperties(tColumn, pros, false);
    }

    /**
     * Returns the first detail row, or null when there is none.
     */
    private JetRptTableDetail findDetailRow(Vector rowObjs){
        for (int i = 0; i < rowObjs.size(); i++) {
            Object rowObj = rowObjs.elementAt(i);
            if (rowObj instanceof JetRptTableDetail)
                return (JetRptTableDetail)rowObj;
        }
        return null;
    }

    /**
     * Collects every detail row, in row order.
     */
    private Vector collectDetailRows(Vector rowObjs){
        Vector groups = new Vector();
        for (int i = 0; i < rowObjs.size(); i++) {
            Object rowObj = rowObjs.elementAt(i);
            if (rowObj instanceof JetRptTableDetail)
                groups.add((JetRptTableDetail) rowObj);
        }
        return groups;
    }

    @Override
    public JetRptNewTable convertDCToGC(JetRptNewTable table, JetRptTableDetailColumn jrtTColumn, int index){
            return this.convertDCToGC(table, jrtTColumn, index, false);
    }

	@Override
	public JetRptNewTable convertDCToGC(JetRptNewTable table, JetRptTableDetailColumn column, int columnType,
			boolean isStudio) {
		JetRptObject parent = table;

		DataSet dataSet = getUsedDataSet(table);

		TableRelatedData tableRelatedData = createTableRelatedData(table, dataSet, dataSet);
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
		String headers = this.getGroupHeaderText(dataSet, bindResourceCode, bindElement);
        JetRptTableGroup tableHeadergroup = replaceWithGroupColumn(
                 tableRelatedData, parent, bindResourceCode, bindElement, true, -1,
                 true, columnType, headers, column, isStudio);
		Vector allJetRptTableGroup = new Vector();
		allJetRptTableGroup.add(tableHeadergroup);
		addSummaryFields(tableRelatedData, allJetRptTableGroup);
		if (isStudio) {
			processStudioTableGroup(table, tableHeadergroup);
		}
		refreshTableColumns(table, true);
		return table;
	}

    private JetRptTableGroup getTableGroupColumns(TableRelatedData tableRelatedData,
        JetRptObject paraTableGroup,String fieldName,String originalSystem,boolean isReplace,
        int position, boolean pageStatus, int columnType,String headers,JetRptTableDetailColumn detailColumn) {
    	return replaceWithGroupColumn(tableRelatedData,
    	        paraTableGroup,fieldName,originalSystem,isReplace,
    	        position,pageStatus,columnType,headers,detailColumn,false);
    }

	/**
	 * Replaces detailColumn with a new group column bound to a newly inserted group. When
	 * hasToCells is true, it also removes the fields from the new column's cell in the first detail row.
	 */
	private JetRptTableGroup replaceWithGroupColumn(TableRelatedData tableRelatedData,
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

		shiftBindLevelsFrom(table, paraTableGroup);

		// The last argument is the inverse of isReplace.
		JetRptTableGroup tableGroup = insertGroup(tableRelatedData, paraTableGroup, fieldName, originalSystem, false, !isReplace);

		JetRptTableGroupColumn column = new JetRptTableGroupColumn();
        column.setBindGroupLevel(tableGroup.getGroupLevel());
        column.setBindDataName(detailColumn.getBindDataName());
        this.copyColumnSettings(column, detailColumn);
        // The new group column goes in at the detail column's index in the same parent, so it
        // takes over the removed column's slot.
        basicComponentLogic.add(detailColumn.getParent(), column,
                detailColumn.getIndexInChildren());
        basicComponentLogic.remove(detailColumn);
        if (hasToCells) {
	        Vector detailRows = this.collectDetails(table);
	        if (detailRows.size() > 0) {
	            JetRptTableRowObject detailRow = (JetRptTableRowObject) detailRows
	                    .elementAt(0);
	            int detailRowIndex = table.getRowIndex(detailRow);
		        JetRptTableCell cell = this.getTableCell(table, detailRowIndex, column.getIndexInChildren());
	            Vector children = cell.getChildren();
	            // Children are walked from last to first. Only JetRptField objects, whether direct
	            // children or inside a paragraph, are removed.
	            for (int i = children.size() - 1; i >= 0; i--) {
	                Object obj = children.elementAt(i);
	                if (obj instanceof JetRptParagraph) {
	                    Vector objs = getParagraphTemplates((JetRptParagraph) obj);
	                    int objsLen = objs.size();
	                    for (int j = objsLen - 1; j >= 0; j--) {
	                        if (!(objs.elementAt(j) instanceof JetRptField)) {
	                            continue;
	                        }
	                        JetObject copyObj = (JetObject) objs.elementAt(j);
	                        removeField(copyObj);
	                    }
	                }
	                else  if (obj instanceof JetRptField) {
	                    JetRptField copyObj = (JetRptField) obj;
	                    removeField(copyObj);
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

		        moveColumnsTo(table, columnLevels, lastGroupIndex + 1);
		    }
		}else{
		    int columnLevel = table.getColumnIndex(column);
            int[] columnLevels = new int[1];
            columnLevels[0] = columnLevel;

            moveColumnsTo(table, columnLevels, lastGroupIndex);
		}
		// Passed as a string: "false" when the group replaces the column, "true" otherwise.
		String shouldNotBreakOver = "true";
		if (isReplace) {
			shouldNotBreakOver =  "false";
		} else {
			shouldNotBreakOver = "true";
		}
		setBoxFlag(column, shouldNotBreakOver, false);
		addGroupColumnFields(tableRelatedData, tableGroup, column, columnType, condition, isReplace, null);
		setupGroupCells(tableGroup, false);
		return tableGroup;
	}
	
	/**
	 * Returns "" when dataSet is null, and also when a non-type-0 data set has no DataElementInfo
	 * for bindElement.
	 */
	private String getGroupHeaderText(DataSet dataSet, String bindResourceCode, String bindElement) {
	    String headers = "";
	    if (dataSet == null) return headers;
	    if (dataSet.getDataResourceType() == 0) {
	        JetUResourceEntity ure = dataSet.getResourceByName(bindResourceCode);
	        headers = ure.name.get();
	    } else {
	        BLNode dataElement = dataSet.getRefDataElement(bindElement);
	        if(dataElement != null && dataElement instanceof DataElementInfo){
	            headers = ((DataElementInfo)dataElement).getDisplayName();
	        }
	    }
	    return headers;
	}

	private void setupCells(JetRptNewTable table, Vector detailColumns) {
		applyTableStyle(table, detailColumns, true);
	}

	private void applyTableStyle(JetRptNewTable table, Vector columns, boolean firstRow) {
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
		GroupInfo groupInfo = createGroupInfo(tableRelatedData, group, null);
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
		DisplayFieldInfo fieldInfo = createGroupFieldInfo(tableRelatedData, field);

		return fieldInfo;
	}

	@Override
	public JRObjectTemplate formatTitle(JRObjectTemplate jrObjTemplate, DisplayFieldInfo fieldDisp) {
		JetRptTitleTextField otherObj = jrObjTemplate.getTitleObject();
		if (otherObj == null && fieldDisp == null) {
			return jrObjTemplate;
		}
		else if (otherObj != null && fieldDisp != null) {
			applyFieldProperties(otherObj, fieldDisp.getProperties(), fieldDisp.getMarks(), fieldDisp.getFlags(), true);
			setPropertyValue(otherObj.text, fieldDisp.getDisplayName(), true);
		} else if (otherObj == null) {
			otherObj = (JetRptTitleTextField) ObjectLogicFactory.getSimpleComponentLogic().createField(fieldDisp);
			jrObjTemplate.setTitleObject(otherObj);
			otherObj.setBelongTo(jrObjTemplate);
			basicComponentLogic.add(jrObjTemplate.getParent(), otherObj, jrObjTemplate.getIndexInChildren());
			applyFieldProperties(otherObj, fieldDisp.getProperties(), fieldDisp.getMarks(), fieldDisp.getFlags(), false);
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
		AdvanceOption templateInfo = createTableAdvanceOption(table);
		tableInfo.setAdvOption(templateInfo);
		tableInfo.setSortInfos(createTableSortInfos(table));
		Vector children = table.getChildren();
		for (int i = 0; i < children.size(); i++) {
            JetRptObject child = (JetRptObject) children.elementAt(i);
            if(child instanceof JetRptTableHeader){
                HeaderInfo headerInfo = createGroupHeaderInfo(tableRelatedData,(JetRptTableRowObject)child);
                tableInfo.addHeaderInfo(headerInfo);
            }else if(child instanceof JetRptTableFooter){
                FooterInfo footerInfo = createGroupFooterInfo(tableRelatedData,(JetRptTableRowObject)child);
                tableInfo.addFooterInfo(footerInfo);
            }else if (child instanceof JetRptTableGroup) {
                tableInfo.addChild(createGroupInfo(tableRelatedData,(JetRptTableGroup) child, tableInfo));
			}else if(child instanceof JetRptTableDetail){
                DetailInfo detailInfo = createDetailInfo(tableRelatedData,(JetRptTableRowObject)child);
                tableInfo.addChild(detailInfo);
			}
		}
		tableInfo.setStyle(table.styleFile.get());
		tableInfo.setStyleInherit(table.styleInherit.get());
		tableInfo.setColumnInfos(getColumnInfos(table));
		// Runs after all group infos have been added.
		applyDefaultTableStatus(tableInfo, table);

		return tableInfo;
	}

	/**
	 * The default table status is computed once, and only when there is at least one group info.
	 * That one status is then applied to every group.
	 */
	private void applyDefaultTableStatus(TableInfo TableInfo, JetRptNewTable table) {
		DefaultTableStatus status = null;
		Vector groupInfos = TableInfo.getGroupInfos();
		for (int i = 0; i < groupInfos.size(); i++) {
			if (status == null) {
				status = getDefaultTableStatus(table);
			}
			GroupInfo info = (GroupInfo) groupInfos.get(i);
			info.setCreateGroupColumn(status.createGroupColumn);
			info.setCombineGroupHeader(status.combineGroupHeader);
		}

	}

	private HeaderInfo createGroupHeaderInfo(TableRelatedData tableRelatedData, JetRptTableRowObject jetRptTableRow) {
		Vector properties = new Vector();
		HeaderInfo headerInfo = new HeaderInfo(properties, jetRptTableRow.width.getUnit(), jetRptTableRow.height.getUnit());
		// Header, footer and detail rows share this collection of display infos. They differ only
		// in the info class and in the header's vertical-to-detail flag.
		collectRowFieldInfos(properties, jetRptTableRow, tableRelatedData);
		headerInfo.setDisplayInfos(properties);
		applyProperties(headerInfo, jetRptTableRow);
		headerInfo.setVerticalToDetail(jetRptTableRow.isInline());
		return headerInfo;
	}

	private FooterInfo createGroupFooterInfo(TableRelatedData tableRelatedData, JetRptTableRowObject jetRptTableRow) {
		Vector properties = new Vector();
		FooterInfo footerInfo = new FooterInfo(properties, jetRptTableRow.width.getUnit(), jetRptTableRow.height.getUnit());
		collectRowFieldInfos(properties, jetRptTableRow, tableRelatedData);
		footerInfo.setDisplayInfos(properties);
		applyProperties(footerInfo, jetRptTableRow);
		return footerInfo;
	}
	private DetailInfo createDetailInfo(TableRelatedData tableRelatedData, JetRptTableRowObject jetRptTableRow) {
        Vector properties = new Vector();
        DetailInfo detailInfo= new DetailInfo(properties, jetRptTableRow.width.getUnit(), jetRptTableRow.height.getUnit(),false,false,false);
        collectRowFieldInfos(properties, jetRptTableRow, tableRelatedData);
        detailInfo.setDisplayInfos(properties);
        applyProperties(detailInfo, jetRptTableRow);
        return detailInfo;
    }

	private AdvanceOption createTableAdvanceOption(JetRptNewTable table) {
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
	private Vector createTableSortInfos(JetRptNewTable table) {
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
	 * Same pairing rule as createTableSortInfos, applied to a group's own sort settings.
	 */
	private Vector createSortInfos(JetRptTableGroup paraTableGroup) {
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

	private AdvanceOption createAdvanceOption(JetRptTableGroup tableGroup) {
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
	private SpecifieldOption createSpecOption(JetRptTableGroup tableGroup, TableInfo tableInfo) {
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

	private void collectRowFieldInfos(Vector unitDisplayInfos, JetRptTableRowObject tableRow,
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
					Vector fields = getParagraphTemplates((JetRptParagraph) obj);
					for (int k = 0; k < fields.size(); k++) {
						addFieldInfo(unitDisplayInfos, tableRelatedData, (JetRptObject) fields.get(k));
					}
				} else if(obj instanceof JetRptObject){
					addFieldInfo(unitDisplayInfos, tableRelatedData, (JetRptObject) obj);
				}
			}
		}
	}

	/**
	 * Only fields produce an entry, and a null description is not added.
	 */
	private void addFieldInfo(Vector unitDisplayInfos, TableRelatedData tableRelatedData, JetRptObject object) {
		if (object instanceof JetRptField) {
			int fieldState = ((JetRptField) object).getObjectType();
			if (fieldState == 4096) {
				return;
			}
			DisplayFieldInfo dispInfo = createGroupFieldInfo(tableRelatedData, object);
			if (dispInfo != null) {
				unitDisplayInfos.add(dispInfo);
			}
		}
	}

	/**
	 * Returns null for a null object or an unsupported type. Each supported class gets its own
	 * field type code: 343 title text, 9 text, 10 DB field, 45 parameter, 37 system.
	 */
	private DisplayFieldInfo createGroupFieldInfo(TableRelatedData tableRelatedData, JetRptObject jetObj) {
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
			this.setDisplayFieldSummary(fieldInfo, ((JetRptDBField) jetObj), tableRelatedData);
			// The SQL type is set only when the table has a data set.
			if (dataSet != null) {
				fieldInfo.setSqlType(getFieldSqlType(tableRelatedData, ((JetRptDBField) jetObj)));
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
			setDisplayProperties(fieldInfo, jetObj);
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
        JetRptTableCell parentCell = findCellAncestor(jetObj);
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
    private JetRptTableCell findCellAncestor(JetObject object) {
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
	private int getFieldSqlType(TableRelatedData tableRelatedData, JetRptField jetObj) {
		DataSet dataSet = tableRelatedData.dataSet;
		int intSqlType = -26803;
		if (dataSet == null || jetObj == null) {
			return intSqlType;
		}
		String expression = null;

		if (jetObj instanceof JetRptDBField) {
			intSqlType = getDBFieldSqlType(tableRelatedData, (JetRptDBField) jetObj);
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
	private int getDBFieldSqlType(TableRelatedData tableRelatedData, JetRptDBField jetObj) {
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
		TableContents contents= getTableContents(info);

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
				// With no footer column and a detail row, every group hides its headers and shows
				// its footers. Groups in action status 1 put the group name at location 2, anchored on
				// the detail row.
				if (!createFooterColumn && detail != null)
				{
					for (int i=0;i< groupIndos.size();i++)
					{
						GroupInfo tabular=(GroupInfo)groupIndos.elementAt(i);
						setHeadersInvisible( tabular.getHeaderInfos(),true);
						setFootersInvisible( tabular.getFooterInfos(),false);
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
						// The innermost group hides its footers and shows its headers. Outer groups
						// hide their headers and show their footers.
						if (i== groupIndos.size()-1)
						{
							setHeadersInvisible( tabular.getHeaderInfos(),false);
							setFootersInvisible( tabular.getFooterInfos(),true);
						}
						else {
							setHeadersInvisible( tabular.getHeaderInfos(),true);
							setFootersInvisible( tabular.getFooterInfos(),false);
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
		applyGroupNameContainers(result);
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
					HeaderInfo duplicate=moveSummaries(info,header);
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

	/**
	 * 为组头或组尾中的统计控件生成标题控件，并重新排列位置
	 * @param table
	 * @param currentObject
	 *            当前头或尾对象
	 * @param columnObject
	 *            已有的列集合
	 */
	private void placeAlignedInfo(TableInfo table, Object currentObject, Vector columnObject) {

		HeaderInfo headerInfo = null;
		FooterInfo footerInfo = null;
		boolean bIsHeader = true;
		Vector v = new Vector(0);

		if (currentObject instanceof HeaderInfo) {
			headerInfo = (HeaderInfo) currentObject;
			v = headerInfo.getDisplayInfos();
			v = this.getVisibleInfos(v);
			bIsHeader = true;
		} else if (currentObject instanceof FooterInfo) {
			footerInfo = (FooterInfo) currentObject;
			v = footerInfo.getDisplayInfos();
			v = this.getVisibleInfos(v);
			bIsHeader = false;
		} else {
			return;
		}

		// Old titles are removed from the summary's parent before new ones are added, so repeated
		// layout does not pile up titles.
		Vector replaceElements = insertReplaceElement(v);
		int totalHeight = 0;
		int totalWidth = 0;

		// New columns are numbered after the existing ones.
		int refColumnIndex = columnObject.size();
		for (int i = 0; i < v.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) v.get(i);
			if (replaceElements.contains(df)) {
				int x = 0;
				int ow = df.getWidth();
				int oh = df.getHeight();
				DisplayFieldInfo newField = new DisplayFieldInfo(null, null, df.getDisplayName(), null, ow, oh, x, totalHeight);
				newField.setFieldType(9);
				Hashtable props = getTitleProperties(df);
				newField.setProperties(props);
				newField.setProperty("LogicColumn", "2");

				if (bIsHeader) {
					headerInfo.addDisplayInfo(newField);
				} else {
					footerInfo.addDisplayInfo(newField);
				}

				df.setTitle(newField);

				// The title sits at x = 0 and the field just after it. With ow = 1200 and oh = 300
				// the title is at (0, 0), the field at (1200, 0), the next pair at y = 300, and
				// totalWidth = 2400.
				x = x + ow;
				df.setX(x);
				df.setY(totalHeight);

				totalHeight = totalHeight + oh;
				totalWidth = x + ow;

				// In a horizontal table each title and field pair shares one column and the index
				// advances per pair. Otherwise the title takes refColumnIndex and the field the
				// next one, so every pair reuses the same two columns.
				if (table.isHorizontal()) {
					newField.setRefClmIndex(refColumnIndex);
					df.setRefClmIndex(refColumnIndex);
				} else {
					newField.setRefClmIndex(refColumnIndex);
					df.setRefClmIndex(refColumnIndex + 1);
				}
				if (table.isHorizontal())
					refColumnIndex = refColumnIndex + 1;
			}
		}
		// Horizontal tables take the header or footer height from totalWidth, which is the width
		// of the last pair. Other tables take it from the stacked height. A zero result leaves the
		// height unchanged.
		if (table.isHorizontal()) {
			if (totalWidth != 0) {
				if (bIsHeader)
					headerInfo.setHeight(totalWidth);
				else
					footerInfo.setHeight(totalWidth);
			}
		} else {
			if (totalHeight != 0) {
				if (bIsHeader)
					headerInfo.setHeight(totalHeight);
				else
					footerInfo.setHeight(totalHeight);
			}
		}

		// Indentation runs after the titles are added so it includes them.
		if (bIsHeader)
			this.arrangeDisplayInfos(headerInfo.getDisplayInfos());
		else
			this.arrangeDisplayInfos(footerInfo.getDisplayInfos());
	}

	/**
	 * Every summary field in v is returned, whether or not it had a title.
	 */
	private Vector insertReplaceElement(Vector v) {
		Vector replaceField = new Vector(0);
		for (int j = 0; j < v.size(); j++) {
			DisplayFieldInfo tmpDF = (DisplayFieldInfo) v.get(j);
			if (tmpDF.isSummary()) {
				if (tmpDF.getTitle() != null) {
					Object parent = tmpDF.getParent();
					if (parent instanceof HeaderInfo) {
						((HeaderInfo) parent).removeDisplayInfo(tmpDF.getTitle());
					} else if (parent instanceof FooterInfo) {
						((FooterInfo) parent).removeDisplayInfo(tmpDF.getTitle());
					} else if (parent instanceof DetailInfo) {
						((DetailInfo) parent).removeDisplayInfo(tmpDF.getTitle());
					}
				}
				replaceField.add(tmpDF);
			}
		}
		return replaceField;
	}

	/**
	 * 布局组尾中的控件，按表格方向分别处理
	 */
	private void placeFooter(TableInfo table, FooterInfo currentFoot, Vector comparedFooters, Vector columnObject, Vector headerArray) {

		Vector v = currentFoot.getDisplayInfos();
		// Nothing is laid out for a footer without display infos.
		if (v == null || v.size() == 0)
			return;

		prepareHeaderInfos(table, v);
		this.arrangeDisplayInfos(v);

		// The display infos are read again because isCompareAble may have added titles to the
		// footer.
		v = this.getVisibleInfos(currentFoot.getDisplayInfos());

		if (table.isHorizontal()) {
			this.placeInfosHorizontally(table, currentFoot, v, columnObject, headerArray);
		} else {
			// bForward is false only when the table was created with way 1.
			this.placeInfosVertically(table, currentFoot, v, comparedFooters, columnObject, headerArray, table.getCreateTableWay() != 1);
			this.mergeDisplayInfos(currentFoot, v);
		}
	}

	/**
	 * 横向表格中头或尾控件的布局
	 * 
	 * @param table
	 * @param currentObject
	 *            当前头或尾对象
	 * @param columnArray
	 *            当前头或尾的控件集合
	 * @param columnObject
	 *            不参与布局的控件集合
	 */
	private void placeInfosHorizontally(TableInfo table, Object currentObject, Vector columnArray, Vector columnObject, Vector headerArray) {
		HeaderInfo headerInfo = null;
		FooterInfo footerInfo = null;
		Vector rowArray = new Vector();

		if (currentObject instanceof HeaderInfo) {
			headerInfo = (HeaderInfo) currentObject;
		} else if (currentObject instanceof FooterInfo) {
			footerInfo = (FooterInfo) currentObject;
		} else {
			return;
		}
		for (int i = 0; i < columnArray.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) columnArray.elementAt(i);
			if (!columnObject.contains(df)) {
				rowArray.add(df);
			}
		}

		Object[] os = groupSummariesByFunction(table, rowArray);
		Hashtable newGroupHeader = (Hashtable) os[0];
		Hashtable createColumnHeader = (Hashtable) os[1];
		Vector summaryArray = (Vector) os[2];
		// Display-mode-2 groups are merged in, so they are laid out like mode-1 groups.
		newGroupHeader.putAll((Hashtable) os[3]);
		
		Vector groupFieldNameColumn = new Vector(0);
		// Grouped rows follow Hashtable key enumeration, not the order the functions appeared in.
		Enumeration key = newGroupHeader.keys();

		int deltaHeight = 0;
		int refCount = headerArray.size();
		// Ungrouped summaries come first, one per row. Then each aggregate function gets a row
		// holding its title, if any, and its fields. Each row is packed from x = 0 and shifted
		// down by the heights of the earlier rows.
		while (summaryArray.size() > 0 || key.hasMoreElements()) {
			groupFieldNameColumn.clear();
			if (summaryArray.size() > 0) {
				DisplayFieldInfo currentField = (DisplayFieldInfo) summaryArray.get(0);
				groupFieldNameColumn.add(currentField);
				summaryArray.remove(0);
			} else {
				String fieldName = (String) key.nextElement();
				Object groupHeader = createColumnHeader.get(fieldName);
				if (groupHeader != null)
					groupFieldNameColumn.add(groupHeader);
				groupFieldNameColumn.addAll((Vector) newGroupHeader.get(fieldName));
			}

			for (int i = 0; i < groupFieldNameColumn.size(); i++) {

				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				df.setY(df.getY() + deltaHeight);
			}
			int[] wh = null;
			if (footerInfo != null)
				wh = measureInfos(footerInfo, groupFieldNameColumn, false);
			else if (headerInfo != null)
				wh = measureInfos(headerInfo, groupFieldNameColumn, false);
			else
				return;

			int x = 0;
			for (int i = 0; i < groupFieldNameColumn.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				int tmpwidth = df.getWidth();
				df.setX(x);
				x = x + tmpwidth;
				// Only fields without a column get the row's column; refCount advances once per
				// row.
				if (df.getRefClmIndex() < 0)
					df.setRefClmIndex(refCount);
			}
			deltaHeight = deltaHeight + wh[1];
			refCount++;
		}
	}

	private void placeInfosVertically(TableInfo table, Object currentObject, Vector columnArray, Vector columnObject, Vector comparedFooters, Vector headerArray, boolean bForward) {
		HeaderInfo headerInfo = null;
		FooterInfo footerInfo = null;
		// Forward layout puts summaries after all group header columns. Backward layout puts them
		// in the parent group's position in headerArray, which is -1 when the group is absent.
		int groupDF = headerArray.size();
		if (!bForward)
			groupDF = 0;

		if (currentObject instanceof HeaderInfo) {
			headerInfo = (HeaderInfo) currentObject;
			Object groupInfo = headerInfo.getParent();
			if (groupInfo instanceof GroupInfo) {
				((GroupInfo) groupInfo).getGroupFieldInfo();
				if (!bForward) {
					groupDF = headerArray.indexOf(groupInfo);
				}
			}
		} else if (currentObject instanceof FooterInfo) {
			footerInfo = (FooterInfo) currentObject;
			if (footerInfo.getParent() instanceof GroupInfo) {
				((GroupInfo) footerInfo.getParent()).getGroupFieldInfo();
				if (!bForward) {
					groupDF = headerArray.indexOf(footerInfo.getParent());
				}
			}
		} else {
			return;
		}

		Object[] os = groupSummariesByFunction(table, columnArray);
		Hashtable newGroupHeader = (Hashtable) os[0];
		Hashtable createColumnHeader = (Hashtable) os[1];

		Vector summaryArray = (Vector) os[2];
		int newColumn = 1;
		if (!bForward && headerArray.size() > 0)
			newColumn = 0;
		Hashtable replacedField = alignLabelsToFields(columnArray, newGroupHeader, columnObject, headerArray.size(), newColumn);
		// When alignLabelsToFields reports replaced fields, the grouping is recomputed, so os[0], os[3]
		// and os[4] are taken from the second pass. createColumnHeader and summaryArray keep their
		// first-pass values.
		if (replacedField.size() > 0) {
			os = groupSummariesByFunction(table, columnArray);
		}
		newGroupHeader = (Hashtable) os[0];
		Hashtable dfInfos2NewColumns = (Hashtable) os[3];

		// Each key in groupIndex is consumed once; the loop ends when all lists and groupIndex are
		// empty.
		Vector replaceInfo = new Vector(0);
		Vector groupFieldNameColumn = new Vector(0);
		Vector dataFieldColumnIndex = new Vector(0);
		Vector groupIndex = (Vector) os[4];

		Vector afterLayout = new Vector(0);
		Vector afterLayoutNewColumn = new Vector(0);

		int deltaHeight = 0;

		// This walks backwards so removing by object does not skip the next entry, and add(0, ...)
		// keeps the original order in afterLayout and afterLayoutNewColumn.
		for (int i = summaryArray.size() - 1; i >= 0; i--) {
			DisplayFieldInfo oo = (DisplayFieldInfo) summaryArray.get(i);
			if (comparedFooters.contains(oo) || oo.isTitle()) {
				afterLayout.add(0, oo);
				summaryArray.remove(oo);
			} else if (oo.isSpecialLayout()) {
				afterLayoutNewColumn.add(0, oo);
				summaryArray.remove(oo);
			}
		}

		DisplayFieldInfo otmp = null;
		// 每轮处理一组控件，逐层向下排列
		while (afterLayoutNewColumn.size() > 0 || afterLayout.size() > 0 || summaryArray.size() > 0 || groupIndex.size() > 0) {

			otmp = null;
			groupFieldNameColumn.clear();
			dataFieldColumnIndex.clear();
			int columnIndex = headerArray.size();
			boolean newLayout = false;

			if (afterLayout.size() > 0) {
				groupFieldNameColumn.addAll(afterLayout);
				afterLayout.clear();

				newLayout = true;
			} else if (summaryArray.size() > 0) {
				groupFieldNameColumn.add((DisplayFieldInfo) summaryArray.get(0));
				summaryArray.remove(0);
				columnIndex = groupDF;
			} else if (afterLayoutNewColumn.size() > 0) {
				groupFieldNameColumn.addAll(afterLayoutNewColumn);
				afterLayoutNewColumn.clear();
			} else {
				// 判断对应关系
				String fieldName = (String) groupIndex.get(0);
				if (newGroupHeader.containsKey(fieldName)) {
					Object title = createColumnHeader.get(fieldName);
					if (title != null && !replaceInfo.contains(title)) {
						// A title is placed only once, tracked by replaceInfo. When laying out
						// backwards with group headers present, it goes into otmp at x = 0 in
						// column groupDF instead of into the row.
						if (headerArray.size() > 0 && !bForward)
							otmp = (DisplayFieldInfo) title;
						else
							groupFieldNameColumn.add(title);
						replaceInfo.add(title);
					} else if (replaceInfo.contains(title) && (headerArray.size() <= 0 || bForward)) {
						// A later row whose title was already placed starts one column further
						// right, in forward mode or when there are no group headers.
						columnIndex++;
					}
					groupFieldNameColumn.addAll((Vector) newGroupHeader.get(fieldName));
					Vector column = (Vector) dfInfos2NewColumns.get(fieldName);
					if (column != null)
						dataFieldColumnIndex.addAll(column);
				} else {
					Object title = createColumnHeader.get(fieldName);

					if (title != null && !replaceInfo.contains(title)) {
						if (headerArray.size() > 0 && !bForward)
							otmp = (DisplayFieldInfo) title;
						else
							groupFieldNameColumn.add(title);
						replaceInfo.add(title);
					} else if (replaceInfo.contains(title) && (headerArray.size() <= 0 || bForward)) {
						columnIndex++;
					}
					dataFieldColumnIndex.addAll((Vector) dfInfos2NewColumns.get(fieldName));
				}
				groupIndex.remove(0);
			}
			for (int i = 0; i < groupFieldNameColumn.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				df.setY(df.getY() + deltaHeight);
			}

			if (otmp != null) {
				otmp.setY(otmp.getY() + deltaHeight);
			}
			for (int i = 0; dataFieldColumnIndex != null && i < dataFieldColumnIndex.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) dataFieldColumnIndex.get(i);
				df.setY(df.getY() + deltaHeight);
			}

			// Data fields count toward the row height as well.
			Vector combined = new Vector(groupFieldNameColumn);
			combined.addAll(dataFieldColumnIndex);
			int[] wh = null;
			if (footerInfo != null)
				wh = measureInfos(footerInfo, combined, false);
			else if (headerInfo != null)
				wh = measureInfos(headerInfo, combined, false);
			else
				return;

			deltaHeight = deltaHeight + wh[1];

			int x = 0;
			int rf = columnIndex;
			if (otmp != null) {
				otmp.setX(x);
				otmp.setRefClmIndex(groupDF);
				x = otmp.getX() + otmp.getWidth();
			}
			for (int i = 0; i < groupFieldNameColumn.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) groupFieldNameColumn.get(i);
				// Fields reported by alignLabelsToFields never move left of their current X; packing
				// resumes from that X.
				if (replacedField.containsKey(df)) {
					if (x < df.getX())
						x = df.getX();
				}
				int tmpwidth = df.getWidth();
				if (!newLayout)
					df.setX(x);

				x = x + tmpwidth;
				// A field that already has a column keeps it, and the next unassigned field takes
				// the column after it.
				if (df.getRefClmIndex() < 0) {
					df.setRefClmIndex(rf);
					rf = rf + 1;
				} else {
					rf = df.getRefClmIndex() + 1;
					
				}
			}

			// Display-mode-2 fields take their column from the detail layout, not from their row.
			// For example, 2 group headers and detail column index 3 give column 5.
			for (int i = 0; dataFieldColumnIndex != null && i < dataFieldColumnIndex.size(); i++) {
				DisplayFieldInfo df = (DisplayFieldInfo) dataFieldColumnIndex.get(i);
				df.setRefClmIndex(headerArray.size() + df.getDetailColumnIndex());
			}
		}

	}

	/**
	 * 累计各组缩进所需的宽度
	 * 
	 * @param levelArray
	 *            组集合
	 * @return 总宽度
	 */
	private int isAlignSummaryVertically(Vector levelArray) {
		int totalWidth = 0;
		for (int i = 0; i < levelArray.size(); i++) {
			GroupInfo groupInfo = (GroupInfo) levelArray.elementAt(i);
			totalWidth = totalWidth + groupIndentWidth(groupInfo);
		}
		return totalWidth;
	}

	/**
	 * @param groupInfo
	 * @return 外界计算缩进时候，要增加多少
	 */
	private int groupIndentWidth(GroupInfo groupInfo) {
		// A group not created with its group name adds a fixed 6000; otherwise it adds the width
		// of its group field.
		if (!groupInfo.doseCreateWithGroupName()) {
			return 6000;
		} else {
			return groupInfo.getGroupFieldInfo().getWidth();
		}

	}

	/**
	 * @param detailInfo
	 * @return Detail中所有控件的集合
	 */
	private Vector collectDetailChanges(DetailInfo detailInfo) {

		// A null detail gives an empty vector. The result is a new vector, so adding to it does
		// not change the detail.
		Vector v = new Vector(0);

		if (detailInfo != null) {
			Vector dfs = detailInfo.getDisplayInfos();
			for (int i = 0; i < dfs.size(); i++) {
				DisplayFieldInfo dff = (DisplayFieldInfo) dfs.get(i);
				v.add(dff);
			}
		}
		return v;
	}

	/**
	 * 在集合中查找与控件对应的统计控件
	 * 
	 * @param v
	 *            控件集合
	 * @param df
	 *            要匹配的控件
	 * @param newClmKey
	 *            统计函数
	 * @return 对应控件的索引，没有则为-1
	 */
	private int indexOfMatchingSummary(Vector v, DisplayFieldInfo df, String newClmKey) {
		// Only field type 10 is matched. A named field matches on both aggregate function and
		// summed field; otherwise the business-logic name must be equal. The first match wins.
		if (df.getFieldType() != 10) {
			return -1;
		}

		Vector dataFieldFrom = v;
		String dF = df.getFieldName();
		// 引用的是一个字段
		if (dF != null && dF.trim().length() != 0) {
			for (int i = 0; i < dataFieldFrom.size(); i++) {
				DisplayFieldInfo deltaf = (DisplayFieldInfo) dataFieldFrom.get(i);
				if (deltaf.getAggFunc().equals(newClmKey) && deltaf.getSumOnFieldName().equals(dF)) {
					return dataFieldFrom.indexOf(deltaf);
				}
			}
		} else {

			// 引用的是一个业务逻辑
			for (int i = 0; i < dataFieldFrom.size(); i++) {
				DisplayFieldInfo deltaf = (DisplayFieldInfo) dataFieldFrom.get(i);
				if (deltaf.getBLName().equals(df.getBLName())) {
					return dataFieldFrom.indexOf(deltaf);
				}
			}
		}
		return -1;

	}

	/**
	 * 计算一组控件所占的宽度和高度
	 * 
	 * @param currentObject
	 *            当前头尾对象
	 * @param columnArray
	 *            统计控件集合
	 * @param isv
	 *            为true时纵向叠加高度，否则横向叠加宽度
	 * @return {宽度, 高度}
	 */
	private int[] measureInfos(Object currentObject, Vector columnArray, boolean isv) {
		int width = 0;
		int height = 0;
		// Horizontally, widths add up and the height is the tallest field. A field whose title
		// attaches to currentObject counts its width twice to leave room for the title. For
		// example, widths 1000 and 1500, heights 300 and 400, with the second titled here, give
		// {4000, 400}.
		int size = columnArray.size();
		for (int k = 0; k < size; k++) {
			DisplayFieldInfo df = (DisplayFieldInfo) columnArray.get(k);
			if (isv) {
				width = df.getWidth() > width ? df.getWidth() : width;
				height = height + df.getHeight();
				if (df.getTitleAttachingPlace() == currentObject) {
					height = height + df.getHeight();
				}
			} else {
				width = width + df.getWidth();
				height = df.getHeight() > height ? df.getHeight() : height;
				if (df.getTitleAttachingPlace() == currentObject) {
					width = width + df.getWidth();
				}
			}
		}
		return new int[] { width, height };
	}

	/**
	 * 为没有标题的统计控件创建标题控件
	 * 
	 * @param table
	 *            选中的表
	 * @param currentFooter
	 *            当前控件集合
	 */
	private void prepareHeaderInfos(TableInfo table, Vector currentFooter) {

		// Titles are created only for resource type 1, for display mode 1, for non-title summaries
		// without a title, and only when isDataMatch holds.
		if (table.getDataSet().getDataResourceType() != 1)
			return;

		for (int i = 0; i < currentFooter.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) currentFooter.get(i);
			if (df.getFieldType() == 9)
				continue;
			if (!df.isSummary())
				continue;
			if (df.getShowSummaryColumn() != 1)
				continue;
			if (df.getTitle() != null)
				continue;
			DisplayFieldInfo newField = null;
			if (isDataMatch(table)) {
				newField = new DisplayFieldInfo(null, null, df.getDisplayName(), null);
				newField.setFieldType(9);
			}
			if (newField != null) {
				// The title is added to the summary's own parent; with a null parent it is
				// attached nowhere.
				attachInfo(df.getParent(), newField);
				newField.setProperty("LogicColumn", "2");
				df.setTitle(newField);
			}
		}
	}

	/**
	 * 按统计函数对统计控件分组
	 * 
	 * @param table
	 * @param detail
	 *            控件集合
	 * @return [0]按统计函数分组的控件, [1]各组的标题, [2]其余控件, [3]另一种显示方式的分组控件, [4]统计函数顺序
	 */
	private Object[] groupSummariesByFunction(TableInfo table, Vector detail) {

		// A null input returns null instead of the five-element array.
		if (detail == null)
			return null;

		Object[] o = new Object[5];
		Hashtable newGroupHeader = new Hashtable(0);
		Hashtable createColumnHeader = new Hashtable(0);
		Vector f1 = new Vector(0);

		Hashtable columnIndex2NewColumns = new Hashtable(0);
		Vector groupIndex = new Vector();

		for (int i = 0; i < detail.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) detail.get(i);
			if (df.getFieldType() == 9)
				continue;
			if (!df.isSummary())
				continue;
			String newClmKey = df.getAggFunc();
			if (newClmKey == null) {
				this.completeSummaryInfo(table.getDataSet(), df);
				newClmKey = df.getAggFunc();
			}
			// With isDataMatch, mode-1 summaries are only flagged for special layout. They get no
			// group, title entry or groupIndex key, and they end up in [2].
			if (df.getShowSummaryColumn() == 1) {
				// 不用分列，只改变布局位置
				if (isDataMatch(table)) {
					df.setSpecialLayout(true);
					if (df.getTitle() != null)
						df.getTitle().setSpecialLayout(true);
					continue;
				} else {
					f1 = (Vector) newGroupHeader.get(newClmKey);
					if (f1 == null) {
						f1 = new Vector(0);
						newGroupHeader.put(newClmKey, f1);
					}
					f1.add(df);
				}

			} else if (df.getShowSummaryColumn() == 2) {
				f1 = (Vector) columnIndex2NewColumns.get(newClmKey);
				if (f1 == null) {
					f1 = new Vector(0);
					columnIndex2NewColumns.put(newClmKey, f1);
				}
				f1.add(df);
			}
			DisplayFieldInfo title = df.getTitle();
			if (title != null) {
				// A title is recorded only when it belongs to the same set of controls.
				if (detail.contains(title)) {
					title.setProperty("LogicColumn", "2");
					createColumnHeader.put(newClmKey, title);
				}
			}
			// groupIndex keeps each function once, in first-seen order.
			if (!groupIndex.contains(newClmKey))
				groupIndex.add(newClmKey);
		}

		f1 = new Vector(0);

		// [2] holds every control not recorded as a title and not grouped, including non-summaries
		// and special-layout fields.
		for (int i = 0; i < detail.size(); i++) {
			DisplayFieldInfo df = (DisplayFieldInfo) detail.get(i);
			if (!createColumnHeader.containsValue(df)) {
				if (!this.isInheritDataSet(newGroupHeader, df)) {
					if (!this.isInheritDataSet(columnIndex2NewColumns, df))
						f1.add(df);
				}
			}
		}

		o[0] = newGroupHeader;
		o[1] = createColumnHeader;
		o[2] = f1;
		o[3] = columnIndex2NewColumns;
		o[4] = groupIndex;

		return o;
	}

	private boolean isDataMatch(TableInfo table) {
		// True when the data resource type or table environment is 1, and the table was not
		// created with way 1.
		return (table.getDataSet().getDataResourceType() == 1 || table.getTableEnv() == 1) && table.getCreateTableWay() != 1;
	}

	/**
	 * 根据引用的字段或业务逻辑补全控件的统计信息
	 * 
	 * @param dataset
	 * @param df
	 *            统计控件
	 */
	private void completeSummaryInfo(DataSet dataset, DisplayFieldInfo df) {
		String num = df.getFieldName();
		String num2 = null;

		if (num != null) {
			JetUResourceEntity obj = dataset.getCurrentUniverse().getResourceByName(num);
			if (obj instanceof JetUSummary) {
				num2 = ((JetUSummary) obj).getFieldName();
				df.setSummaryInfo(true, ((JetUSummary) obj).getFunction(), "");
				
				Object o = dataset.getResourceByName(num2);
				// A summary built on another summary is followed down to the base field it sums.
				while (o instanceof JetUSummary) {
					num2 = ((JetUSummary) o).getFieldName();
					o = dataset.getResourceByName(num2);
				}
				df.setSumOnFieldName(num2);
			} else {
				// A name that is not a summary resource keeps the summary flag, with an empty
				// function and the break field name.
				df.setSummaryInfo(df.isSummary(), "", df.getBreakFieldName());
			}
		} else {
			num = df.getBLName();
			if (num != null) {
				BLNode o = ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataset, num);
				if (o == null) {
					df.setSummaryInfo(df.isSummary(), "", df.getBreakFieldName());
				} else {
					// Only element type 5 supplies a function and a summed field; other found
					// elements leave the field unchanged.
					if (o.getElementType() == 5) {
						df.setSummaryInfo(true, ((MeasureInfo) o).getAggFunction(), null);
						df.setSumOnFieldName(((MeasureInfo) o).getRefMappingName());
					}
				}
			}
		}
	}

	/**
	 * 把新的控件加入到所属的头、尾或Detail中
	 * 
	 * @param o
	 *            所属对象
	 * @param newGroupHeader
	 *            新控件
	 */
	private void attachInfo(Object o, DisplayFieldInfo newGroupHeader) {

		if (o == null)
			return;

		if (o instanceof HeaderInfo) {
			((HeaderInfo) o).addDisplayInfo(newGroupHeader);
		} else if (o instanceof FooterInfo) {
			((FooterInfo) o).addDisplayInfo(newGroupHeader);
		} else if (o instanceof DetailInfo) {
			((DetailInfo) o).addDisplayInfo(newGroupHeader);
		}
	}

	private void detachInfo(Object o, DisplayFieldInfo newGroupHeader) {
		if (o == null)
			return;

		if (o instanceof HeaderInfo) {
			((HeaderInfo) o).removeDisplayInfo(newGroupHeader);
		} else if (o instanceof FooterInfo) {
			((FooterInfo) o).removeDisplayInfo(newGroupHeader);
		} else if (o instanceof DetailInfo) {
			((DetailInfo) o).removeDisplayInfo(newGroupHeader);
		}
	}
    /**
     * For each condition with labels, scans the data fields from fieldStart. Each label matched by
     * indexOfMatchingSummary is moved in nonGroupLabels so matched labels follow match order from
     * labelStart + fieldStart. Returns a map from each moved label to the data field it matched. A
     * label whose position already equals curIdx is not moved.
     */
    private Hashtable alignLabelsToFields(Vector nonGroupLabels, Hashtable groupInhertInfo,Vector datafields,int labelStart,int fieldStart)
    {
        Hashtable inheritInfo = new Hashtable();
            
        Enumeration enum2 = groupInhertInfo.keys();
        while( enum2.hasMoreElements() )
        {        
            String            sCondition = (String)enum2.nextElement();     
            Vector            v           = (Vector)groupInhertInfo.get( sCondition );
            
            if( v.size() <= 0 )
                continue;
            
            int               orignalIdx  = labelStart + fieldStart;
            int               curIdx      = 0;            

            for(int j=fieldStart;j<datafields.size();j++)
            {
                DisplayFieldInfo       fieldInfo      = (DisplayFieldInfo)datafields.get( j );

                int                     matchIndex    = indexOfMatchingSummary( v, fieldInfo, sCondition );

                if( matchIndex >= 0 )
                {
                    DisplayFieldInfo    info          = (DisplayFieldInfo)v.get( matchIndex );
                    
					// The data field's position and column index are copied only when the
					// condition has no more labels than there are data fields left. For example, 3
					// labels with 5 fields and fieldStart 2 gives 3 <= 3, so they are copied.
					if( v.size() <= (datafields.size() - fieldStart) )
					{
						info.setX( fieldInfo.getLocationX() );
						info.setY( fieldInfo.getLocationY() );	
						info.setRefClmIndex( labelStart + j );						
					}

                    int               adjacentIdx   = orignalIdx + curIdx;
                    int               infoIdx       = nonGroupLabels.indexOf( info );

                    // Each move adds the label at its new slot first and then removes the old
                    // copy. When the insert lands before the old slot, the old copy shifts right
                    // by one, so this branch removes infoIdx + 1. The other two branches remove
                    // infoIdx. For example, with orignalIdx 2, curIdx 0 and the label at 4, it is
                    // added at 2 and the old copy, now at 5, is removed.
                    if( curIdx > v.size() - 1 )
                    {
                        nonGroupLabels.add( orignalIdx + v.size(), info );
                        nonGroupLabels.remove( infoIdx );
                    }
                    else if( curIdx > v.indexOf( info ) )
                    {
                        nonGroupLabels.add( orignalIdx + curIdx + 1, info );
                        nonGroupLabels.remove( infoIdx );
                    }
                    else if( curIdx < v.indexOf( info ) )
                    {
                        nonGroupLabels.add( adjacentIdx, info );
                        nonGroupLabels.remove( infoIdx + 1 );
                    }

                    inheritInfo.put( info, fieldInfo );
                    curIdx++;
                }
            }
        }//while
        
        return inheritInfo;
    }    
    
    /**
     * Moves each field's title to just before that field. Inserting before index i pushes the
     * current field to i + 1, so it is visited again; the labels list keeps a title from being
     * handled twice.
     */
    private void arrangeDisplayInfos(Vector members)
    {        
        Vector labels = new Vector( 0 );

        for(int i=0;i<members.size();i++)
        {
            DisplayFieldInfo    objectInfo = (DisplayFieldInfo)members.get( i );    

            if( objectInfo.isSummary() )  //统计列的字段无title
                if( objectInfo.getShowSummaryColumn() == 0 )
                    continue;
            
            DisplayFieldInfo    title      = objectInfo.getTitle();

            if( title != null && !labels.contains( title ) )
            {
                // The title is moved only if it is already a member, has no attaching place, or is
                // attached to the field's own parent.
                if( members.contains( title ) || objectInfo.getTitleAttachingPlace() == null || objectInfo.getTitleAttachingPlace() == objectInfo.getParent() )
                {
                    // The title is removed before indexOf runs, so the insert index is taken after
                    // the removal.
                    members.remove( title );
                    members.add( members.indexOf( objectInfo ), title );
                    if( title.getParent() == null )
                        title.setParent( objectInfo.getParent() );
                }

                labels.add( title );
            }//if
        }//for
    }

    private boolean isInheritDataSet(Hashtable groupInhertInfo, Object obj)
    {
        Enumeration enum2 = groupInhertInfo.keys();
        while( enum2.hasMoreElements() )
        {        
            Object            key = enum2.nextElement();     
            Vector            v   = (Vector)groupInhertInfo.get( key );

            if( v.contains( obj ) )
                return true;
        }

        return false;
    }   
    
    
    /**
     * Only style properties that are set are copied, since Hashtable rejects null values.
     */
    private Hashtable getTitleProperties(DisplayFieldInfo displayFieldInfo)
    {
        Hashtable inlineStl = new Hashtable();  

        if( displayFieldInfo.getProperty( "FontFace" ) != null )
            inlineStl.put( "FontFace", displayFieldInfo.getProperty( "FontFace" ) );
       
        if( displayFieldInfo.getProperty( "FontSize" ) != null )
            inlineStl.put( "FontSize", displayFieldInfo.getProperty( "FontSize" ) );

        if( displayFieldInfo.getProperty( "HorizontalAlignment" ) != null )
            inlineStl.put( "HorizontalAlignment", displayFieldInfo.getProperty( "HorizontalAlignment" ) );  

        if( displayFieldInfo.getProperty( "VerticalAlignment" ) != null )
            inlineStl.put( "VerticalAlignment", displayFieldInfo.getProperty( "VerticalAlignment" ) );         

        return inlineStl;
    }      
    
    /**
     * Same four keys as getTitleProperties, but the values are stored as unit strings.
     */
    private Hashtable getFieldStyleProperties(JetRptField dataField)
    {
        Hashtable instanceStl = new Hashtable();   
        
        if( dataField.getProperty( "FontFace" ) != null )
           instanceStl.put( "FontFace", dataField.getProperty( "FontFace" ).toUnitString() );

        if( dataField.getProperty( "FontSize" ) != null )
           instanceStl.put( "FontSize", dataField.getProperty( "FontSize" ).toUnitString() );

        if( dataField.getProperty( "HorizontalAlignment" ) != null )
           instanceStl.put( "HorizontalAlignment", dataField.getProperty( "HorizontalAlignment" ).toUnitString() );  

        if( dataField.getProperty( "VerticalAlignment" ) != null )
           instanceStl.put( "VerticalAlignment", dataField.getProperty( "VerticalAlignment" ).toUnitString() );         

        return instanceStl;
    }    
    
    /**
     * Flattens the tree depth first: details are added as found, and for each group its headers,
     * then its footers, then its children. Entries that are not DetailInfo must be GroupInfo, or
     * the cast fails.
     */
    private void flattenInfos(Vector versionInfoBL,Vector otherInfo)
    {
        for( int i=0; i<otherInfo.size(); i++ )
        {
            Object      obj         = otherInfo.get( i );
            
            if( obj instanceof DetailInfo )
                versionInfoBL.add( obj );
            else
            {
                appendInfos( versionInfoBL, ((GroupInfo)obj).getHeaderInfos() );
                appendInfos( versionInfoBL, ((GroupInfo)obj).getFooterInfos() );
                flattenInfos( versionInfoBL,((GroupInfo)obj).getChildren() );
            }
        }
    }     
    
    /**
     * A null or empty source leaves the target unchanged.
     */
    private void appendInfos(Vector versionInfoBL,Vector infoVector)
    {
        if( infoVector == null || infoVector.size() == 0 ) 
            return;
        
        for(int i=0;i<infoVector.size();i++)
        {
            Object info = infoVector.get( i );
        
            versionInfoBL.add( info );
        }
    }    
    
    /**
     * Lays out group field cells recursively along the table's growth axis: y when horizontal, x
     * otherwise. curX and curY are passed by value, so siblings start at the same offset and only
     * children are shifted. A child is shifted by the group's extent, or by its indent size when
     * the group name is indented.
     */
    private void layoutChildren(TableInfo sumryTbl, Vector tbl,
                                        int resizeAfterPos,int curX,int curY)
    {       
        JetRptDataSet dataSet = sumryTbl.getDataSet();

        int     sumryTblWdth  = 0;
        int     sumryTblHt    = 0;
        
        for(int i=0;i<tbl.size();i++)
        {
            Object objectInfo = tbl.get( i );
            
            if(objectInfo instanceof GroupInfo)
            {
                DisplayFieldInfo info = ((GroupInfo)objectInfo).getGroupFieldInfo();
                
                // A group without a name field takes no room: its children start where it does.
                if( !((GroupInfo)objectInfo).doseCreateWithGroupName() )
                {
                    layoutChildren(sumryTbl,((GroupInfo)objectInfo).getChildren(),resizeAfterPos,curX,curY);
                    continue;
                }
                
                //生成表格时将对应分组字段的元信息的属性（字体、字号、前/背景色等）
                //对应赋给分组Field
                if( dataSet != null )
                {
                    String mappingName = info.getFieldName();
                    if( mappingName == null )
                        mappingName = dataSet.getRefMappingName(info.getBLName());
                        
                    Object uResource = dataSet.getCurrentUniverse().getResourceByName( mappingName );
            
                    if( uResource instanceof JetUResourceEntity )
                    {
                        Hashtable properties = ((JetUResourceEntity)uResource).getProperties();
                        Enumeration enum2 = properties.keys();
                        while(enum2.hasMoreElements())
                        {
                            String key = (String)enum2.nextElement();
                            String value = ((JetUResourceEntity)uResource).nameToProperty( key ).toUnitString();
                            
                            // Universe resource properties only fill gaps; properties already set
                            // on the field are kept.
                            if( info.getProperty( key ) == null )
                                info.setProperty( key, value );
                        }
                    }
                }
            
                int groupWdth = info.getWidth();
                int groupHt   = info.getHeight();
                
                if( sumryTbl.isHorizontal() )
                {
                    // Keeps the group cell inside the table height, never above 0; a height of 0
                    // or less means no limit. For example, height 1000, groupHt 300 and curY 800
                    // give curY 700.
                    if( sumryTbl.getHeight() > 0 && curY + groupHt > sumryTbl.getHeight() )
                    {
                        curY = sumryTbl.getHeight() - groupHt;
                        if( curY < 0 )
                            curY = 0;
                    }
                }
                else
                {
	                // Same clamp along x against resizeAfterPos. For example, a limit of 500,
	                // width 200 and curX 400 give curX 300.
	                if( curX + groupWdth > resizeAfterPos )
	                {
	                    curX = resizeAfterPos - groupWdth;
	                    if( curX < 0 ) curX = 0;
	                } 
                }
                
                setCellBounds( info, curX, curY, groupWdth, groupHt );
                
                // IndentX stores the offset along the growth axis.
                if( sumryTbl.isHorizontal() )
                    ((GroupInfo)objectInfo).setProperty("IndentX",String.valueOf(curY));
                else
                    ((GroupInfo)objectInfo).setProperty("IndentX",String.valueOf(curX));
             
                info.setProperty("Bold","true");                
                info.setProperty("HorizontalAlignment",
                                  EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0]);
                
                // Header labels start just past the group cell on the growth axis.
                if( sumryTbl.isHorizontal() )
                    layoutGroupNameHeader(sumryTbl,((GroupInfo)objectInfo),curX,curY+groupHt);
                else
                    layoutGroupNameHeader(sumryTbl,((GroupInfo)objectInfo),curX+groupWdth,curY);
                
                if( sumryTbl.isHorizontal() )
                {
                    if(((GroupInfo)objectInfo).isIndentGroupName())
                        groupHt = ((GroupInfo)objectInfo).getIndentSize();

                    layoutChildren(sumryTbl,((GroupInfo)objectInfo).getChildren(),resizeAfterPos,curX,curY+groupHt);
                }
                else
                {
                    if(((GroupInfo)objectInfo).isIndentGroupName())
                        groupWdth = ((GroupInfo)objectInfo).getIndentSize();

                    layoutChildren(sumryTbl,((GroupInfo)objectInfo).getChildren(),resizeAfterPos,curX+groupWdth,curY);
                }
            }
        }        
    }  
    
    /**
     * Only the header that is the group's name container is laid out; footers are collected but
     * left as they are.
     */
    private void layoutGroupNameHeader(TableInfo sumryTbl,GroupInfo tbl,int x,int y)
    {
        Vector  items = new Vector();

        appendInfos( items, tbl.getHeaderInfos() );
        appendInfos( items, tbl.getFooterInfos() );
                
        for(int i=0;i<items.size();i++)
        {
            Object objectInfo = items.get(i);
            
            if( objectInfo instanceof HeaderInfo )
            {   
                if( tbl.getGroupNameContainer() != null &&
                    tbl.getGroupNameContainer() == objectInfo )
                {
                    if( sumryTbl.isHorizontal() )
                        layoutLabels(sumryTbl,tbl,x,y,getVisibleInfos(((HeaderInfo)objectInfo).getDisplayInfos()));
                    else
                        layoutLabels(sumryTbl,tbl,x,y,getVisibleInfos(((HeaderInfo)objectInfo).getDisplayInfos()));
                }
            }
            else if( objectInfo instanceof FooterInfo )
            {
            }
        }
    }    
    
    /**
     * In a horizontal table, label heights other than the group field's are scaled down if they
     * would pass the table height. For example, height 2000, y 1000 and a total of 2000 give a
     * scale of 0.5, so a label of 800 becomes 400. Positions are offset by y but not scaled. In a
     * vertical table, labels are only moved down by the group field's height.
     */
    private void layoutLabels(TableInfo sumryTbl,GroupInfo tbl,int x,int y,Vector labels)
    {
        float     scale = 1.0f;
        int       sumryTotal = 0;
        
        if( labels == null || labels.size() == 0 ) return;
        
        if( sumryTbl.isHorizontal() )
        {
            sumryTotal = sumLabelHeights(labels,tbl.getGroupFieldInfo());
            if( sumryTbl.getHeight() > 0 &&
                y + sumryTotal > sumryTbl.getHeight() )
                scale = (float)(sumryTbl.getHeight() - y)/sumryTotal;
        }
        else
        {
            sumryTotal = sumLabelWidths(labels,tbl.getGroupFieldInfo());
            if( sumryTbl.getWidth() > 0 &&
                x + sumryTotal > sumryTbl.getWidth() )
                scale = (float)(sumryTbl.getWidth() - x)/sumryTotal;
        }
        
        if( sumryTbl.isHorizontal() )
        {
            int startY = y;
            
            for(int i=0;i<labels.size();i++)
            {
                DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
                
                int                 wdth = info.getWidth();
                int                 ht   = info.getHeight();
                int                 posx = info.getX();
                int                 posy = info.getY();
                
                posy += y;

                if( scale != 1.0f )
                    ht = (int)(info.getHeight()*scale);
                
                setCellBounds( info, posx, posy, wdth, ht );
            }
        }
        else
        {
            for( int i=0; i<labels.size(); i++ )
            {
                DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
                int               ht  = tbl.getGroupFieldInfo().getHeight();
                
                info.setY( info.getY() + ht );
            }
        }    
    }    
    
    /**
     * Sums label widths, skipping the group field; a width of 0 or less counts as 6000. A null
     * groupInfo skips every label, so the total is 0.
     */
    private int sumLabelWidths(Vector labels, DisplayFieldInfo groupInfo)
    {
        int total = 0;

        for(int i=0;i<labels.size();i++)
        {
            DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
            
            if( groupInfo == null || 
                info == groupInfo )
                continue;
            
            total += info.getWidth() > 0 ? info.getWidth() : 6000;
        }
        
        return total;
    }     
    
    /**
     * Same as sumLabelWidths, but for heights, with 1037 used for heights of 0 or less.
     */
    private int sumLabelHeights(Vector labels, DisplayFieldInfo groupInfo)
    {
        int total = 0;

        for(int i=0;i<labels.size();i++)
        {
            DisplayFieldInfo info = (DisplayFieldInfo)labels.get( i );
            
            if( groupInfo == null || 
                info == groupInfo )
                continue;
            
            total += info.getHeight() > 0 ? info.getHeight() : 1037;
        }
        
        return total;
    }    
    
    private void setCellBounds(DisplayFieldInfo info, int x, int y,
                                             int width, int height)
    {
        info.setX( x );
        info.setY( y );
        info.setWidth( width );
        info.setHeight( height );
    }     
    
    /**
     * A column is blank when none of its cells has children, so a column with no cells counts as
     * blank.
     */
    public IntVector getBlankClmIndex(JetRptNewTable table)
    {
        IntVector intvector = new IntVector();
                    
        for(int j = 0; j < table.getColumNum(); j++)
        {
            Vector vector = getColumnCells(table.getTableColumn(j));
            int i;
            
            for(i = 0; i < vector.size() && ((JetRptTableCell)vector.get(i)).getChildren().size() <= 0; i++);

            if(i == vector.size())
                intvector.addElement(j);
        }

        return intvector;
    }    

    /**
     * Same as getBlankClmIndex, but for rows.
     */
    public IntVector getBlankRowIndex(JetRptNewTable table)
    {
        IntVector intvector = new IntVector();

        for(int j = 0; j < table.getRowNum(); j++)
        {
            Vector vector = getRowObjectCells(getTableRow(table, j));
            int i;
            for(i = 0; i < vector.size() && ((JetRptTableCell)vector.get(i)).getChildren().size() <= 0; i++);
            if(i == vector.size())
                intvector.addElement(j);
        }

        return intvector;
    }  
    
    /**
     * Returns null when the field is not bound to a JetRptNewTable. Without BL names, it lists
     * upper-case resource names that pass isAvailableResource. With BL names, it lists qualified names of
     * passing BL elements and on-the-fly formulas, then every on-the-fly measure.
     */
    public List getAvailableRscListForConditionFM(JetRptField rptfield, boolean bUseBLQName)
    {
        JetRptDataContainer rptdatacontainer = getBindDataContainer(rptfield);
        if(!(rptdatacontainer instanceof JetRptNewTable))
            return null;

        List vectorAvailableRsc = new Vector();

        DataSet dataset = getUsedDataSet(rptdatacontainer);

        IReport ireport = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(rptfield);

        JetRptTableRowObject rptTableRowObject = findRowAncestor(rptfield);

        String strMappingNameOfParentGroup = null;

        JetRptTableGroup rptTableGroup = getGroupPanelBelongsto(rptfield);

        if(rptTableGroup != null)
        {
            strMappingNameOfParentGroup = rptTableGroup.groupBy.get();

            // A blank groupBy falls back to the data set mapping of the group's BL column name.
            if(strMappingNameOfParentGroup == null || strMappingNameOfParentGroup.trim().length() == 0)
                strMappingNameOfParentGroup = dataset.getRefMappingName(rptTableGroup.blColumnName.get());
        }

        Vector vectorAvailableRE = dataset.getCurrentUniverse().getAvailableResourceEntitys(dataset.getDataSourceName(), dataset.getQueryName());
        int i;
        if(!bUseBLQName)
        {
            for(i = 0; i < vectorAvailableRE.size(); i++)
            {
                JetUResourceEntity ure = (JetUResourceEntity)vectorAvailableRE.get(i);

                if(isAvailableResource(dataset, ure, rptTableRowObject, strMappingNameOfParentGroup))
                {
	                String strrsc = null;
                    strrsc = ure.getResourceNameInUpperCase();

                    vectorAvailableRsc.add(strrsc);
                }
            }

        }else
        {
            JBusinessLogic bl =  ObjectLogicFactory.getDataSetLogic().getBusinessLogic(dataset);
            TreeIterater treeIterator = new TreeIterater(bl, false);
            Object obj = null;
            while((obj = treeIterator.next()) != null) 
            {
                if(!(obj instanceof BLNode))
                    continue;

                if(((BLNode)obj).getElementType() == 4 || ((BLNode)obj).getElementType() == 7) {
                    String strrsc = ((DataElementInfo)obj).getBLQualifyName();

                    JetUResourceEntity ure = dataset.getResourceByName(((DataElementInfo)obj).getRefMappingName()); 

                    if(ure == null)
                        continue;
                    // Entities outside this data source and query's available list are skipped.
                    if(!vectorAvailableRE.contains(ure))
                        continue;

                    if(isAvailableResource(dataset, ure, rptTableRowObject, strMappingNameOfParentGroup))
                        vectorAvailableRsc.add(strrsc);
                }
            }
            
            Scope scope = new Scope(ireport, dataset);
            OnTheFlyFormulaMeasureLogic logic = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic();
            Vector jetRptFlyFormulaVector = logic.getJetRptFlyFormulaList(scope);

            for(i = 0; i < jetRptFlyFormulaVector.size(); i++) {
                JetRptFlyFormula rff = (JetRptFlyFormula)jetRptFlyFormulaVector.elementAt(i);
                JetUResourceEntity ure = ObjectLogicFactory.getDataSetLogic().getResourceEntity(dataset.getCurrentUniverse(), ireport,
                                                   dataset.getDataSourceName(), dataset.getQueryName(),
                                                   dataset.getBlName(), dataset.getDataResourceType(), rff);

                if(!isAvailableResource(dataset, ure, rptTableRowObject, strMappingNameOfParentGroup))
                    continue;

                vectorAvailableRsc.add(rff.getBLQualifyName());
            }
            
            Vector jetRptFlyMeasureVector = logic.getJetRptFlyMeasureList(scope);
            for(i = 0; i < jetRptFlyMeasureVector.size(); i++)
            {
                JetRptFlyMeasure rfm = (JetRptFlyMeasure)jetRptFlyMeasureVector.elementAt(i);
                // Measures are added without the isAvailableResource check.
                vectorAvailableRsc.add(rfm.getBLQualifyName());
            }
        }
        return vectorAvailableRsc;
    }   
    
    /**
     * Only comparable SQL types qualify. DB fields always do, parameters never do, summaries and
     * formulas are checked further, and any other kind is rejected.
     */
    private boolean isAvailableResource(DataSet dataset, JetUResourceEntity jetuResourceEntity, JetRptTableRowObject rptTableRowObject, String strMappingNameOfParentGroup)
    {
        if(!DataTypeUtils.isCompareAble(jetuResourceEntity.getColDesc().getSqlType()))
            return false;

        if(jetuResourceEntity instanceof JetUDBField)
            return true;
        if(jetuResourceEntity instanceof JetUParameter)
            return false;
        if(jetuResourceEntity instanceof JetUSummary)
        {
            if(isAvailableSummary((JetUSummary)jetuResourceEntity, rptTableRowObject, strMappingNameOfParentGroup))
                return true;
        } else
        if(jetuResourceEntity instanceof JetUFormula)        
        {
            if(isAvailableFormula(dataset, (JetUFormula)jetuResourceEntity, rptTableRowObject, strMappingNameOfParentGroup))
                return true;
        }
        return false;
    }     
    
    /**
     * Summaries never qualify in detail rows. For a dynamic summary the group-by value must parse
     * as an integer, or parseInt throws. Zero qualifies in any non-detail row. A negative depth
     * qualifies when the parent group's level + 1 reaches the distance; for example, depth -2 in a
     * level-1 group gives 2 >= 2, which is true. Positive depths, and negative depths without a
     * group parent, fall through to false.
     */
    private boolean isAvailableSummary(JetUSummary jetusummary, JetRptTableRowObject targetRptTableRowObject, String strMappingNameOfParentGroup)
    {
        if(targetRptTableRowObject instanceof JetRptTableDetail)
            return false;

        String mappingName = jetusummary.getGroupByFld();
        if(isDynamicSummary(jetusummary))
        {
            int depth = Integer.parseInt(mappingName);
            if(depth == 0)
                return true;
            if(depth < 0)
            {
                int distance = -depth;

                Object parent = targetRptTableRowObject.getParent();       

                if((parent instanceof JetRptTableGroup))
                    if(((JetRptTableGroup)parent).getGroupLevel() + 1 >= distance)
                        return true;
                    else
                        return false;
            }
            return false;
        }
        // A static summary matches the enclosing group by mapping name, ignoring case. Outside any
        // group, only summaries with a blank group-by qualify.
        if(strMappingNameOfParentGroup != null && mappingName != null && mappingName.equalsIgnoreCase(strMappingNameOfParentGroup))
            return true;

        if(strMappingNameOfParentGroup == null && (mappingName == null || mappingName.trim().length() == 0))
            return true;
        else
            return false;
    }       
    
    /**
     * A formula qualifies only if it parsed and every name it references resolves to a DB field, a
     * summary passing isAvailableSummary, or a formula of type 100. Names that resolve to nothing, or to
     * other kinds, reject it. A parsed formula with no references qualifies.
     */
    private boolean isAvailableFormula(DataSet dataset, JetUFormula jetuFormula, JetRptTableRowObject targetRptTableRowObject, String strMappingNameOfParentGroup)
    {
        FormulaInfo formulaInfo = jetuFormula.getFormulaInfo();

        if(formulaInfo.parseOK) {
            Vector vRefFormula = formulaInfo.refFormula;

            for(int j = 0; (vRefFormula != null) && (j < vRefFormula.size()); j++) {
                String f = (String)vRefFormula.elementAt(j);
                JetUResourceEntity ure = dataset.getResourceByName(f);

                if(ure instanceof JetUDBField)
                    continue; 
                if(ure instanceof JetUSummary)
                {
                    if(isAvailableSummary((JetUSummary)ure, targetRptTableRowObject, strMappingNameOfParentGroup))
                        continue; else
                        return false;
                }
                if(ure instanceof JetUFormula)
                    if(ReportTools.getFormulaType(dataset.getCurrentUniverse(), dataset.getDataSourceName(),
                                                  (JetUFormula)ure) == 100)
                        continue; else
                        return false;
                else
                    return false;
            }
            return true;
        }
        return false;
    }     
    
    /**
     * Returns the nearest row ancestor, or null if the parent chain ends first.
     */
    private JetRptTableRowObject findRowAncestor(JetRptObject rptObject)
    {
        if(rptObject == null)
            return null;

        Object parent = rptObject.getParent();

        if((parent instanceof JetRptTableRowObject))
            return (JetRptTableRowObject)parent; else
            return findRowAncestor((JetRptObject)parent);
    }      
    
    public JetRptTableGroup getGroupPanelBelongsto(JetRptObject fld)
    {   
        if((fld instanceof JetRptSystemField))
            return systemFieldGroup((JetRptSystemField)fld); 
        return findGroupAncestor(fld);
    }    
    
    /**
     * Returns the nearest group ancestor, or null if there is none.
     */
    private JetRptTableGroup findGroupAncestor(JetRptObject cellobj)
    {
        if(cellobj == null) return null;

        Object tableOrGroup = cellobj.getParent();

        if((tableOrGroup instanceof JetRptTableGroup))
            return (JetRptTableGroup)tableOrGroup; else
            return findGroupAncestor((JetRptObject)tableOrGroup); 
    }   
    
    /**
     * For field type 9 evaluated with setting 0, the group comes from the cell's column: a group
     * column yields its bound level, and any other column yields null. Everything else uses the
     * parent chain.
     */
    private JetRptTableGroup systemFieldGroup(JetRptSystemField rptSysField)
    {
        int fldType = rptSysField.fieldType.intValue();
        if(fldType != 9)
            return findGroupAncestor(rptSysField); 
        else
        {
            JetRptNewTable table = getTable(rptSysField);
            if(table == null) return null;

            JetRptTableCell cellobj = findCellAncestor(rptSysField);
            int evalSetting = ((JetEnumeration)rptSysField.nameToProperty("DataEvaluationSetting")).intValue();
            if( evalSetting == 0 )
            {
                JetRptTableColumn clm = table.getTableColumn(cellobj.getXIndex());
                if(clm instanceof JetRptTableGroupColumn)
                    return table.getTableGroup( ((JetRptTableGroupColumn)clm).getBindGroupLevel() );
                else
                    return null;
            }
            else
                return findGroupAncestor( rptSysField ); 
        }
    }    
    
    /**
     * nPos 0 to 3 selects top, bottom, left or right. Any other value, or a border whose visible
     * flag is 0, gives 0.
     */
    public int getTableBorderWidth(JetRptNewTable table, int nPos)
    {
        int nVisible = 0;
        int nSize = 0;

        switch(nPos)
        {
        case 0: 
            nVisible = table.top.intValue();
            nSize = table.topBorderWidth.getUnit();
            break;

        case 1: 
            nVisible = table.bottom.intValue();
            nSize = table.bottomBorderWidth.getUnit();
            break;

        case 2: 
            nVisible = table.left.intValue();
            nSize = table.leftBorderWidth.getUnit();
            break;

        case 3: 
            nVisible = table.right.intValue();
            nSize = table.rightBorderWidth.getUnit();
            break;
        }

        int nWidth = (nVisible == 0 ? 0 : nSize);

        return nWidth;
    }

	@Override
	public void processGroups(JetRptNewTable table) {
		Vector groupPanels = table.getGroupPanels();
		int offset = 0;
		// Each group without inline headers adds one group column and shifts the fact columns
		// right. The running offset keeps header.getRefXIndex() pointing at the same fact column
		// for later groups.
		for (int i = 0; i < groupPanels.size(); i++) {
			offset += processGroup(table, (JetRptTableGroup) groupPanels
					.elementAt(i), offset);
		}
	}

	private int processGroup(JetRptNewTable table, JetRptTableGroup group,
			int offset) {
		Vector renderers;
		int ret = 0;

		renderers = group.getInLineHeaders();
		// Returns 1 only when a group column was added. Converting inline headers replaces fact
		// columns one for one, so the column count is unchanged.
		if (renderers.size() == 0) {

			addGroupColumn(table, group);
			ret = 1;
		} else {
			Vector columns = table.getTableColumns();

			for (int i = 0; i < renderers.size(); i++) {
				JetRptTableGroupHeader header = (JetRptTableGroupHeader) renderers
						.elementAt(i);

				convertToInlineHeader(table, table.getTableColumn(header
						.getRefXIndex()
						+ offset), (JetRptTableGroup) header.getParent(),
						header, columns);
			}
		}
		return ret;
	}

	private void addGroupColumn(JetRptNewTable table, JetRptTableGroup group) {
		JetRptTableColGroup columnGroup = table.getTableGrid().getTableColGroup();

		JetRptTableGroupColumn column = new JetRptTableGroupColumn(group);
		setBoxFlag(column, "true", false);
		column.colWidth.setUnitValue(table.getDefaultColumnWidth());

		// The new group column goes after the existing group columns.
		int index = table.getTableGroupColumns().size();
		ObjectLogicFactory.getBasicComponentLogic().add(columnGroup, column, index);
		// we really need a grid column to match the group column
		table.getTabular().insertGridColumn(index, true);
		refreshTableCells(table, null);
		Vector cells = table.getTableCells(column);
		JetRptTableHeader header = table.getTableHeader();
		if (null != header) {
			JetRptTableCell cell = getTableCell(table, table
					.getRowIndex(header), index);
			JetRptField field = simpleComponentLogic.createSimpleField("", "",
					9, 0);
			// set the group field name in table header
			String headerStr = getGroupHeaderText(getUsedDataSet(table),
					((JetColumnName) group.groupBy).getDispName(), group.blColumnName
							.get());
			((JetRptTextField) field).text.set(headerStr);
			addField(cell, field);
			cells.add(field);
		}
		setupCells(table, cells);

		refreshTable(table, true);
	}

	private JetRptTableColumn convertToInlineHeader(JetRptNewTable table,
			JetRptTableColumn factColumn, JetRptTableGroup group,
			JetRptTableGroupHeader header, Vector factColumns) {
		JetRptTableGroupColumn column = new JetRptTableGroupColumn(group);
		JetContainable columnGroup = factColumn.getParent();
		// The group column takes over the fact column's settings and visibility before the fact
		// column is removed, so the column count stays the same.
		copyColumnSettings(column, factColumn);
		int index = factColumns.indexOf(factColumn);
		ObjectLogicFactory.getBasicComponentLogic().add(columnGroup, column, index);
		column.getInvisible().loadFullChangeBy(factColumn.hide.saveFullChangeBy());
		column.getInvisible().set(factColumn.hide.get());
		ObjectLogicFactory.getBasicComponentLogic().remove(factColumn);
		header.setInline(false);
		setPropertyValue(header.nameToProperty("inline"), "false", true);
		setBoxFlag(header, "true", true);

		// turn off the repeat of the system fields in the first cell
		// under the header object
		JetRptTableCell sourceCell = null;
		Vector cells = header.getTableCells();
		if (cells.size() > 0)
			sourceCell = (JetRptTableCell) cells.elementAt(0);
		if (sourceCell != null) {
			Vector sysFields = new Vector();
			ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(sourceCell,
					JetRptSystemField.class, sysFields);
			for (int i = 0; i < sysFields.size(); i++) {
				JetRptSystemField sysField = (JetRptSystemField) sysFields
						.elementAt(i);
				JetProperty repeatProperty = sysField
						.nameToProperty("Repeat");
				if (repeatProperty != null) {
					repeatProperty.setUnitValue("false");
				}
			}
		}

		// we really need one row for converted object
		int index1 = table.getAllRows().indexOf(header);
		table.getTabular().insertGridRow(index1, true);
		refreshTableCells(table, null);
		JetRptTableCell cell = table.getTableCell(getGroupCellIndex(table,
				group, index1, column));
		Vector cells1 = table.getTableCells(header);
		// The group cell is kept out of setupCells so it is not reset with the rest of the header
		// cells.
		cells1.remove(cell);
		setupCells(table, cells1);

		if (sourceCell != null) {
			// The group cell inherits the source cell's advanced options except JoiningMerge,
			// which is then forced to true.
			Hashtable hashtable = this.getCellProperties(sourceCell);
			hashtable.remove("JoiningMerge");
			applyCellProperties(cell, hashtable);
		}
		setPropertyValue(cell.nameToProperty("JoiningMerge"), "true", false);
		// The cell gets the header's background only when it has none of its own.
		if (cell.backColor.get() == null) {
			cell.backColor.set(header.backColor.get());
			ObjectLogicFactory.getViewLogic().setProperty(cell, cell.backColor);
		}
		return column;
	}

	private TableContents createTableContents(final TableInfo tableInfo) {
		// The order matters. Group display infos come before top-level ones. classifyTable sets
		// allDetailsInvisible, which adjustHeaders reads, so classifyTable must run first.
		TableContents contents = collectChildren(tableInfo);
		contents.columnInfos.addAll(collectDisplayInfos(tableInfo
				.getHeaderInfos()));
		contents.columnInfos.addAll(collectFooterDisplayInfos(tableInfo
				.getFooterInfos(), false));
		contents.depth = classifyTable(tableInfo, contents);
		adjustHeaders(contents);
		contents.titleInfos = createTitleInfos(tableInfo, contents.groupInfos);

		return contents;
	}

	private TableContents collectChildren(TableInfo tableInfo) {
		Vector children = tableInfo.getChildren();
		TableContents contents = new TableContents();
		DetailInfo detailInfo;
		for (int j = 0; j < children.size(); j++) {
			Object child = children.elementAt(j);
			if (child instanceof DetailInfo) {
				contents.detailInfos.add(child);
				detailInfo = (DetailInfo) child;
				// rowCount is the largest number of display infos in any single detail.
				if (detailInfo.getDisplayInfos().size() > contents.rowCount) {
					contents.rowCount = detailInfo.getDisplayInfos().size();
				}
			}
			// Nested groups are collected depth first, so groupInfos runs from outermost to
			// innermost.
			if (child instanceof GroupInfo) {
				// the header and footer and infos were collcted in recursion
				collectGroup((GroupInfo) child, contents);
			}
		}
		// now collect the top level headers and footers
		contents.headerInfos.addAll(tableInfo.getHeaderInfos());
		contents.footerInfos.addAll(tableInfo.getFooterInfos());

		return contents;
	}

	private Vector createTitleInfos(TableInfo tableInfo, Vector groupInfoList) {
		Vector titleInfos = new Vector();
		HeaderInfo hi = tableInfo.getHeaderInfo();
		// Titles are created only when the table has a header. There is one per group with a name
		// field, and its column index equals the group's position.
		if (hi != null) {
			for (int i = 0; i < groupInfoList.size(); i++) {
				GroupInfo groupInfo = (GroupInfo) groupInfoList.elementAt(i);
				if (!groupInfo.doseCreateWithGroupName()) {
					continue;
				}
				DisplayFieldInfo groupField = groupInfo.getGroupFieldInfo();
				String name = groupField.getDisplayName();

				// A null or blank display name falls back to the field name.
				if (name == null || name.trim().length() == 0) {
					name = groupField.getFieldName();
				}

				DisplayFieldInfo titleInfo = new DisplayFieldInfo(null, null,
						name, null, groupField.getWidth(), groupField
								.getHeight(), 0, 0);
				titleInfo
						.setFieldType(9);
				titleInfo.setProperties(getTitleProperties(groupField));
				titleInfo.setRefClmIndex(i);
				titleInfo.setTitle(true);
				hi.addDisplayInfo(titleInfo);
				titleInfos.add(titleInfo);
			}
		}
		return titleInfos;
	}

	/*
	 * When there is inline headers, invisible details, repeat by group and
	 * summary, all headers need to be adjusted
	 */
	private void adjustHeaders(TableContents contents) {
		Vector groupInfos = contents.groupInfos;

		GroupInfo groupInfo;
		HeaderInfo headerInfo = null;
		// Groups are walked innermost first. When all details are invisible, headerInfo is set at
		// the innermost group and reused for every outer group. So all combined group names end up
		// in that one header.
		for (int i = groupInfos.size() - 1; i >= 0; --i) {
			groupInfo = (GroupInfo) groupInfos.elementAt(i);
			// see if we need to move group name into detail or header
			if (groupInfo.isCreateGroupColumn()
					&& groupInfo.isCombineGroupHeader()) {
				if (contents.allDetailsInvisible) {
					if (i == groupInfos.size() - 1) {
						if (groupInfo.getHeaderInfos().size() == 0) {
							groupInfo.addChild(new HeaderInfo(groupInfo
									.getGroupFilterInfos()));
						}
						headerInfo = groupInfo.getHeaderInfo(0);
						setFootersInvisible(groupInfo.getFooterInfos(), true);
					} else {
						setHeadersInvisible(groupInfo.getHeaderInfos(), true);
					}
					if (groupInfo.doseCreateWithGroupName()) {
						groupInfo.setGroupNameContainer(headerInfo);
					}

				} else {
					setHeadersInvisible(groupInfo.getHeaderInfos(), true);
					// With no details, no name container is set here.
					if (contents.detailInfos.size() > 0) {
						DetailInfo detailInfo = (DetailInfo) contents.detailInfos
								.elementAt(0);
						// if doseCreateWithGroupName, move it into the first
						// detail
						if (groupInfo.doseCreateWithGroupName()) {
							groupInfo.setGroupNameContainer(detailInfo);
						}
					}
				}
			} else {
				// if there is no group column, the first
				// header is the group name container
				Vector headerInfos = groupInfo.getHeaderInfos();
				Object groupNameContainer = null;
				HeaderInfo headerInfo0;
				// An empty header is created when the group has none, so the group name always has
				// a container.
				if (headerInfos.size() == 0) {
					headerInfo0 = new HeaderInfo(groupInfo
							.getGroupFilterInfos());
					groupInfo.addChild(headerInfo0);
				} else {
					headerInfo0 = (HeaderInfo) headerInfos.elementAt(0);
				}
				// if doseCreateWithGroupName, move it into
				// the first header
				if (groupInfo.doseCreateWithGroupName()) {
					groupInfo.setGroupNameContainer(headerInfo0);
				}
			}
		}
		return;
	}

	private void applyGroupNameContainers(TableContents contents) {
		Vector groupInfos = contents.groupInfos;
		GroupInfo groupInfo;
		Object groupNameContainer = null;
		// Each name is inserted at position 0, innermost first. When several groups share one
		// container, the outermost name therefore ends up first.
		for (int i = groupInfos.size() - 1; i >= 0; --i) {
			groupInfo = (GroupInfo) groupInfos.elementAt(i);
			// move the group name field into its container
			if (groupInfo.doseCreateWithGroupName()) {

				groupInfo.getGroupFieldInfo().setFieldType(
						37);
				moveGroupFieldInto(groupInfo, groupInfo
						.getGroupNameContainer());

			}
		}
	}

	/**
	 * moves the group name field of groupInfo into containerObj
	 * if(groupinfo.doseCreateWithGroupName && containerObj != null)
	 */
	private void moveGroupFieldInto(GroupInfo groupInfo, Object containerObj) {
		if (!groupInfo.doseCreateWithGroupName() || containerObj == null) {
			// do nothing
		} else {
			// get the group name field
			DisplayFieldInfo groupName = groupInfo
					.getGroupFieldInfo();
			// set logic column--for table logic ,
			groupName.setProperty("LogicColumn", "2");

			// remove from the original position
			Object parent = groupName.getParent();
			if (parent != null) {
				if (parent instanceof HeaderInfo) {
					// remove the group name from the header
					((HeaderInfo) parent).removeDisplayInfo(groupName);
				} else if (parent instanceof FooterInfo) {
					((FooterInfo) parent).removeDisplayInfo(groupName);
				}
			}

			// move group name to containerObj
			if (containerObj instanceof HeaderInfo) {
				((HeaderInfo) containerObj).addDisplayInfo(0, groupName);
			} else if (containerObj instanceof DetailInfo) {
				((DetailInfo) containerObj).addDisplayInfo(0, groupName);
			}
		}
	}

	private Vector collectDisplayInfos(Vector headerInfo) {
		Vector displayInfos = new Vector();
		for (int i = 0; i < headerInfo.size(); i++) {
			HeaderInfo head = (HeaderInfo) headerInfo.elementAt(i);
			displayInfos.addAll(head.getDisplayInfos());
		}
		return displayInfos;
	}

	private Vector collectFooterDisplayInfos(Vector footerInfo,
			boolean checkSummaryCol) {
		Vector displayInfos = new Vector();
		for (int i = 0; i < footerInfo.size(); i++) {
			FooterInfo foot = (FooterInfo) footerInfo.elementAt(i);
			displayInfos.addAll(foot.getDisplayInfos());
			int j = 0;
			while (j < foot.getDisplayInfos().size()
					&& !foot.getDisplayInfo(j).isSummary()) {
				j++;
			}
		}
		return displayInfos;
	}

	/**
	 * Returns the layout type of the table: 0 no group columns and no
	 * summary columns, 1 group columns, 2 group columns with in-line group
	 * headers, 3 all details invisible, 4 any other layout.
	 */
	private int classifyTable(TableInfo tableInfo, TableContents contents) {
		int depth = 0;
		DetailInfo dt;
		Vector detailInfos = contents.detailInfos;
		int invisible = 0;
		for (int i = 0; detailInfos != null && i < detailInfos.size(); i++) {
			dt = (DetailInfo) detailInfos.elementAt(i);
			String invisbility = (String) dt.getProperty("Invisible");
			if (invisbility != null && invisbility.equals("true")) {
				invisible++;
			}
		}
		// all details are invisible
		if (invisible == detailInfos.size()) {
			contents.allDetailsInvisible = true;
		}
		boolean noCascadeColumn = true;

		GroupInfo grp;
		Vector groupInfos = contents.groupInfos;
		int g1Count = 0;
		int g2Count = 0;
		boolean noGroupSummary = true;
		for (int i = 0; groupInfos != null && i < groupInfos.size(); i++) {
			grp = (GroupInfo) groupInfos.get(i);
			// see if it is a group column
			if (grp.isCreateGroupColumn()) {
				if (i == 0) {
					contents.firstGroupIsColumn = true;
				}
				g1Count++;
			}
			// see if it is a in-line header footer
			if (grp.isCombineGroupHeader()) {
				g2Count++;
			}
			// set the column index of the group name
			if (grp.doseCreateWithGroupName()) {
				grp.getGroupFieldInfo().setRefClmIndex(i);
			}
			// as long as no group summary is found, look for one in the
			// headers and footers of the group
			if (noGroupSummary) {
				Vector displayInfos = collectDisplayInfos(grp.getHeaderInfos());
				displayInfos.addAll(collectFooterDisplayInfos(grp
						.getFooterInfos(), true));
				displayInfos = filterSummaries(displayInfos);
				int j = 0;
				while (j < displayInfos.size()) {
					DisplayFieldInfo di = (DisplayFieldInfo) displayInfos
							.elementAt(j);
					Object parent = di.getParent();
					if (di.isSummary()) {
						// The innermost group counts only summaries in its footers, and outer
						// groups count only summaries in their headers. After the first match,
						// later groups are not searched.
						if (i == groupInfos.size() - 1) {
							if (parent instanceof FooterInfo) {
								break;
							}
						} else {
							if (parent instanceof HeaderInfo) {
								break;
							}
						}
					}
					j++;
				}
				if (j != displayInfos.size()) {
					noGroupSummary = false;
					noCascadeColumn = false;
				}
			}
		}

		Vector columnInfos = contents.columnInfos;
		int dynamicSummaryCount = 0;
		int newColIdx = 0;
		int nextColSumIndex = 0;
		int realSumCount = 0;
		int summaryCount = 0;
		Vector addSumInfo = new Vector();
		// Summary columns are numbered after one column per group plus the widest detail row. With
		// 2 groups and a 3-field detail, the first summary column gets index 5.
		nextColSumIndex = contents.groupInfos.size() + contents.rowCount;
		Hashtable sumId = new Hashtable();
		HeaderInfo hi = tableInfo.getHeaderInfo();
		Vector addTitleInfos = new Vector();
		for (int j = 0; columnInfos != null && j < columnInfos.size(); j++) {
			DisplayFieldInfo fi = (DisplayFieldInfo) columnInfos.elementAt(j);
			if (fi.isSummary()) {
				summaryCount++;
				if (fi.getParent() instanceof HeaderInfo) {
					dynamicSummaryCount++;
				}
				if (fi.getShowSummaryColumn() == 0) {

					realSumCount++;
					addSumInfo.add(fi);
					// Summaries with the same aggregate function and summed field share one
					// column, compared case-insensitively. So "sum"/"amount" and "SUM"/"Amount"
					// both give the key SUMAMOUNT and the same index. Only the first of each key
					// gets a new header title.
					String temkey = fi.getAggFunc().toUpperCase()
							+ fi.getSumOnFieldName().toUpperCase();
					Integer oldId = (Integer) sumId.get(temkey);
					if (oldId != null) { // has defined
						fi.setRefClmIndex(oldId);

						// clear title displayinfo
						DisplayFieldInfo di = fi.getTitle();
						if (di != null) {
							detachInfo(di.getParent(), di);
							fi.setTitle(null);
						}

					} else {
						newColIdx = nextColSumIndex++;
						fi.setRefClmIndex(newColIdx);
						sumId.put(temkey, new Integer(newColIdx));

						DisplayFieldInfo di = fi.getTitle();
						if (di != null) {
							detachInfo(di.getParent(), di);
							fi.setTitle(null);
						}

						DisplayFieldInfo titleInfo = new DisplayFieldInfo(null,
								null, fi.getDisplayName(), null, fi.getWidth(),
								fi.getHeight(), fi.getX(), fi.getY());
						titleInfo
								.setFieldType(9);
						titleInfo.setProperties(getTitleProperties(fi));
						titleInfo.setRefClmIndex(newColIdx);
						titleInfo.setTitle(true);
						titleInfo.setShowSummaryColumn(0);
						titleInfo.setProperty("LogicColumn", "2");
						hi.addDisplayInfo(titleInfo);
						addTitleInfos.add(titleInfo);
					}
				}
			}
		}

		contents.titleInfos.addAll(addTitleInfos);

		// for change the index of title
		if ((summaryCount != realSumCount) && contents.rowCount == 0) {
			contents.columnCount = 1;
			addSumInfo.addAll(addTitleInfos);

			for (int i = 0; i < addSumInfo.size(); i++) {
				DisplayFieldInfo di = (DisplayFieldInfo) addSumInfo
						.elementAt(i);
				di.setRefClmIndex(di.getRefClmIndex() + 1);
			}
		}

		if (invisible == contents.detailInfos.size()) {
			if (g1Count == contents.groupInfos.size()
					&& g2Count == contents.groupInfos.size()
					&& summaryCount == realSumCount) {
				if (noCascadeColumn) {
					depth = 3;
				} else {
					depth = 4;
				}
			} else {
				depth = 4;
			}
		} else if (invisible == 0) {
			if (g1Count == contents.groupInfos.size()) {
				if (g2Count == 0) {
					if (summaryCount == realSumCount
							&& dynamicSummaryCount == 0) {
						depth = 1;
					} else {
						depth = 4;
					}
				} else if (g2Count == contents.groupInfos.size()) {
					if (realSumCount == 0) {
						depth = 2;
					} else {
						depth = 4;
					}
				} else {
					depth = 4;
				}
			} else if (g1Count == 0) {
				if (g2Count == 0 && realSumCount == 0
						&& dynamicSummaryCount == 0) {
					depth = 0;
				} else {
					depth = 4;
				}
			} else {
				depth = 4;
			}
		} else {
			depth = 4;
		}
		// Layout 3 hides the footers of the innermost group.
		if (depth == 3 && groupInfos.size() > 0) {
			setFootersInvisible(((GroupInfo) groupInfos
					.elementAt(groupInfos.size() - 1)).getFooterInfos(), true);

		}
		return depth;
	}

	private Vector filterSummaries(Vector displayInfos) {
		Vector summaries = new Vector();
		DisplayFieldInfo di;
		for (int i = 0; i < displayInfos.size(); i++) {
			di = (DisplayFieldInfo) displayInfos.get(i);
			if (di.isSummary()) {
				summaries.add(di);
			}
		}
		return summaries;
	}

	private void setHeadersInvisible(Vector headerInfos, boolean isInvisible) {
		HeaderInfo hi;
		for (int i = 0; i < headerInfos.size(); i++) {
			hi = (HeaderInfo) headerInfos.elementAt(i);
			// Invisible and Suppressed are always set together to the same value.
			if (isInvisible) {
				hi.setProperty("Invisible", "true");
				hi.setProperty("Suppressed", "true");

			} else {
				hi.setProperty("Invisible", "false");
				hi.setProperty("Suppressed", "false");
			}
		}
	}

	private void setFootersInvisible(Vector footerInfos, boolean isInvisible) {
		FooterInfo fi;
		for (int i = 0; i < footerInfos.size(); i++) {
			fi = (FooterInfo) footerInfos.elementAt(i);
			if (isInvisible) {
				fi.setProperty("Invisible", "true");
				fi.setProperty("Suppressed", "true");
			} else {
				fi.setProperty("Invisible", "false");
				fi.setProperty("Suppressed", "false");
			}
		}
	}

	private void collectGroup(GroupInfo groupInfo, TableContents contents) {
		if (!groupInfo.isCreateGroupColumn()) {
			// For a group without a group column, the group field's evaluation setting is set to
			// the second enumerated name, so the field is read back as the name of the group of
			// its header row.
			if (groupInfo.doseCreateWithGroupName()) {
				groupInfo
						.getGroupFieldInfo()
						.setProperty(
								"DataEvaluationSetting",
								EnumerationConstant.DATA_EVALUATION_SETTING_NAMES[1]);

			}

		}

		contents.groupInfos.add(groupInfo);
		contents.headerInfos.addAll(groupInfo.getHeaderInfos());
		contents.footerInfos.addAll(groupInfo.getFooterInfos());
		contents.columnInfos.addAll(collectDisplayInfos(groupInfo
				.getHeaderInfos()));
		contents.columnInfos.addAll(collectFooterDisplayInfos(groupInfo
				.getFooterInfos(), true));
		Vector children = groupInfo.getChildren();
		for (int k = 0; k < children.size(); k++) {
			Object child = children.elementAt(k);
			if (child instanceof DetailInfo) {
				contents.detailInfos.add(child);
				DetailInfo detailInfo = (DetailInfo) child;

				if (detailInfo.getDisplayInfos().size() > contents.rowCount) {
					contents.rowCount = detailInfo.getDisplayInfos().size();
				}
			}
			if (child instanceof GroupInfo) {
				collectGroup((GroupInfo) child, contents);
			}
		}
	}

	private HeaderInfo moveSummaries(TableInfo tableInfo, HeaderInfo header) {
		DisplayFieldInfo di;
		Vector headerFields = header.getDisplayInfos();
		HeaderInfo summaryInfo = null;
		// Walking backwards keeps removals from skipping entries. As a result, summaryInfo holds
		// the summaries in reverse order, each followed by its title. A header [a, S1, S2] gives
		// [S2, S1] plus titles.
		for (int i = headerFields.size() - 1; i >= 0; --i) {
			di = (DisplayFieldInfo) headerFields.elementAt(i);
			if (di.isSummary()) {
				// The summary header is created lazily. If the header has no summaries, nothing is
				// added and null is returned.
				if (summaryInfo == null) {
					summaryInfo = new HeaderInfo(new Vector());
					tableInfo.addHeaderInfo(summaryInfo);
				}
				header.removeDisplayInfo(di);
				summaryInfo.addDisplayInfo(di);
				DisplayFieldInfo title = di.getTitle();
				if (title != null) {
					detachInfo(title.getParent(), title);
					summaryInfo.addDisplayInfo(title);
				}
			}
		}
		return summaryInfo;
	}

	@Override
	public int[] getTableWidthHeight(final JetRptNewTable table,
			boolean isCalculate) {
		int widthHeight[] = new int[2];
		int colWidth, rowHeight;
		colWidth = rowHeight = 0;
		if (!isCalculate) {
			Vector rows = table.getAllRows();
			Vector cols = table.getTableColumns();
			for (Iterator it = rows.iterator(); it.hasNext();) {
				JetRptTableRowObject row = (JetRptTableRowObject) it.next();
				// Hidden rows and invisible columns do not count toward the size.
				if (isHidden(row)) {
					continue;
				}
				rowHeight += row.height.getUnit();

			}
			for (Iterator it = cols.iterator(); it.hasNext();) {
				JetRptTableColumn col = (JetRptTableColumn) it.next();
				if (col.isInvisible()) {
					continue;
				}
				colWidth += col.getWidth().getUnit();
			}
			// For a horizontal table, rows run across, so the sums are swapped.
			if (table.horizontal.booleanValue()) {
				widthHeight[0] = rowHeight;
				widthHeight[1] = colWidth;
			} else {
				widthHeight[0] = colWidth;
				widthHeight[1] = rowHeight;

			}
			// Borders 2 and 3 are added to the first entry, and borders 0 and 1 to the second.
			widthHeight[0] = widthHeight[0]
					+ getTableBorderWidth(table, 2)
					+ getTableBorderWidth(table, 3);
			widthHeight[1] = widthHeight[1]
					+ getTableBorderWidth(table, 0)
					+ getTableBorderWidth(table, 1);
		} else {
			// In calculate mode the table's stored width and height are used without adding
			// borders.
			if (table.horizontal.booleanValue()) {
				widthHeight[0] = table.height.getUnit();
				widthHeight[1] = table.width.getUnit();
			} else {
				widthHeight[0] = table.width.getUnit();
				widthHeight[1] = table.height.getUnit();
			}

		}
		return widthHeight;
	}

	/**
	 * get the table title display infos;
	 */
	@Override
	public DisplayFieldInfo getComponentTitleInfo(JetRptNewTable table) {
		DisplayFieldInfo titleInfo = null;
		JetRptTitleTextField titleObj = table.getTitleObject();

		// Returns null when the table has no title object.
		if (titleObj != null) {
			titleInfo = ObjectLogicFactory.getSimpleComponentLogic()
					.createFieldInfo(titleObj, null);
		}
		return titleInfo;
	}

	@Override
	public TransferTableInfo getTranferedTableInfo(final JetRptNewTable table) {
		TransferTableInfo tableInfo = new TransferTableInfo(this
				.getTableInfo(table));
		tableInfo.setTitleObjInfo(getComponentTitleInfo(table));

		return tableInfo;
	}
}
