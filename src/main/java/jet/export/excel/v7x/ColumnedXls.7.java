package jet.export.excel.v7x;
import guitools.toolkit.Unit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelShapeInfo;
import jet.export.excel.api.LocInfo;
import jet.export.excel.reLayout.ExcelInfo;
import jet.export.relayout.table.exp.ExcelTable;
import jet.util.Containable;

class ColumnedXls extends ExportToXls1 {
	private int addOffset;
	private short columnWidths[];
	private int valueIndex = -1;
	private ExcelTable tableExporter;
	private boolean hasCell = false;
	private Hashtable templateCache;
	private Hashtable sharedCache;

    private boolean colEnabled = true;

	
	private Object[][] buildCellGrid(List list){
		Object[][] values = null;
		if (list != null && list.size() != 0) {
			final int size = list.size();
			Hashtable store = new Hashtable(5); //store the DSContainer by key Y.
			DSContainer container = null;
			int height[] = new int[size];
			for(int i = 0; i < size; i++){//by default, all the marker are MAX_VALUE.
				height[i] = Integer.MAX_VALUE;
			}
			
			int row = 1;
			for (int i = 0; i < size; i++) {
				container = (DSContainer) list.get(i);

				int y = container.getY();
				String key = "" + y;
				if (!store.containsKey(key)) {		
					store.put(key, container);
					// height keeps the distinct y values in ascending order, and unused slots stay
					// MAX_VALUE, so after the loop it lists the grid rows from top to bottom.
					for(int j = 0; j < size; j++){//put marker to height[] by y order.
						if(y < height[j]){//if less found a marker , use it.
							System.arraycopy(height, j, height, j + 1, size - j - 1);
							height[j] = y;
							break;
						}
					}
				} else {
					Object obj = store.get(key);
					if (obj instanceof Vector) {
						Vector v = (Vector) obj;
						// This counts the container about to be inserted, so row ends as the
						// largest number of containers sharing one y.
						if(row < v.size() + 1){
							row = v.size() + 1;
						}
						int j = 0;
						for (; j < v.size(); j++) {
							DSContainer c = (DSContainer) v.get(j);
							// Each row stays sorted by x. On equal x the smaller area goes first,
							// and a new container goes behind existing ones of equal area.
							if (c.getX() > container.getX()) {
								v.add(j, container);
								break;
							}
							if (c.getX() == container.getX()) {
								if (container.getWidth() * container.getHeight() < c.getHeight()*c.getWidth()) {
									v.add(j, container);
									break;
								}
							}
						}
						if (j == v.size())
							v.add(container);
						store.put(key, v);
					} else {
						Vector v = new Vector(2);

						DSContainer containner = (DSContainer) obj;
						int ox = containner.getX();
						int k = container.getX();
						if (ox < k) {
							v.add(containner);
							v.add(container);
						} else if (k < ox) {
							v.add(container);
							v.add(containner);
						} else if (container.getWidth() * container.getHeight() > containner.getHeight() * containner.getWidth()) {
							v.add(containner);
							v.add(container);
						} else {
							v.add(container);
							v.add(containner);
						}
						if (row < 2)
							row = 2;
						store.put(key, v);
					}
				}
			}

			// There is one grid row per distinct y and as many columns as the fullest row, so
			// shorter rows leave trailing nulls.
			values = new Object[store.size()][row];
			Object obj;
			for (int i = 0; i < height.length; i++) {
				int j = height[i];
				String key = "" + j;
				// The first MAX_VALUE slot means every distinct row is already filled, so the
				// remaining slots are skipped.
				if (!store.containsKey(key))
					break;

				obj = store.get(key);
				if (obj instanceof Vector) {
					Vector v = (Vector) obj;
					for (int p = 0; p < v.size(); p++)
						values[i][p] = v.get(p);
				} else
					values[i][0] = obj;
			}
		}
		return values;
	}
	
	/**
	 * get the items under the table cell.
	 */
	private Object[][] collectValues(DSTabularCell ele) throws JRStopEngineException, DocumentException {
		return collectContainerValues(ele, 0, false, false);
	}
	
	private Object[][] tableObjectValues(DSTableObject table, int offsetRow, int offsetColumn, int currentRow) throws JRStopEngineException{
        boolean noCache = true;
        if(noCache){
            // The table exporter builds the grid itself. The offsets place it under the parent's
            // row and column.
            ExcelInfo excelInfo = new ExcelInfo();
            excelInfo.setOjectRowIndex(offsetRow);
            excelInfo.setObjectColIndex(offsetColumn);
            excelInfo.setCurrentRow(currentRow);
            excelInfo.setCurSheet(currentSheetNo, getCurSheetName());
            return tableExporter.getTableObject(table, excelInfo);
        }
        
		List list = table.getChildren();
		
		DSTemplatible template = table.getTemplate();
		sharedCache.clear();
		Hashtable map = (Hashtable) templateCache.get(template);
		boolean flag = table.isHorizontal();

		int count = list.size();
		boolean hasSubReport = excelFormular.hasSubSummary(table);
		Object[][] values = null;
		Object[][] vs1 = null;
		int x = offsetRow + currentRow;//the parent row + the row of the parent point to.
		int y = offsetColumn;//parent column.
		JRObjectResult result;
		for (int i = 0; i < count; i++) {
			result = (JRObjectResult) list.get(i);
			if (isGroup(result)) {
				if (hasSubReport)
					addSubSummary(result);
			} else {
				excelFormular.hasSubSummary(table);
				vs1 = rowValues((DSTableRow) result, map);
				if (vs1 != null) {
					values = appendValues(x, y, values, vs1, false, hasSubReport, flag, table);
					x += vs1.length;
				}
			}
		}
		return values;
	}
	
	private Object[][] rowValues(DSTableRow tablerow, Hashtable colWidth){
		List list = tablerow.getChildren();
		Object[][] rowValues = null;
		for (int i = 0; i < list.size(); i++) {
			DSTableCell cell = (DSTableCell) list.get(i);

			// Every cell's x/width pair must have an entry in colWidth, otherwise unboxing the
			// null throws a NullPointerException.
			short s = (Short) colWidth.get(new PDI(cell.getX(), cell.getWidth()));
			Object[][] values = cellValues(cell);
			rowValues = mergeColumns(rowValues, values, s);// one cell is belong to one row.
		
		}
		return rowValues;
	}
	
	/**
	 * join values information of the two same row cells.
	 * 
	 * @param w finished column
	 */
	private Object[][] mergeColumns(Object[][] vs1, Object[][] vs, short w){
		int width = 0;
		
		if (vs1 == null)
			return vs;
		else if (vs == null)
			return vs1;

		for (int i = 0; i < vs.length; i++)
			if (vs[i].length > width)
				width = vs[i].length;

		// The result has as many rows as the taller input. vs starts at column w, so the column
		// count is w plus the widest row of vs. E.g. vs1 of 2x3, vs of 3 rows of 2 and w 3 give
		// 3x5.
		Object[][] values = new Object[vs1.length > vs.length ? vs1.length : vs.length][w + width];
		for (int i = 0; i < vs1.length; i++)
			for (int j = 0; j < vs1[i].length; j++)
				values[i][j] = vs1[i][j];

		for (int i = 0; i < vs.length; i++)
			for (int j = 0; j < vs[i].length; j++)
				values[i][j + w] = vs[i][j];
		return values;
	}
	
	
	/**
	 * read cell's children elements.
	 */
	private Object[][] cellValues(DSTableCell cell){
		List list = cell.getChildren();
		if (list.size() == 0)
			return null;

		int count = -1;//row
		int w = -1;//column
		Hashtable map = new Hashtable();
		JRObjectResult result;
		for (int i = 0; i < list.size(); i++) {
			result = (JRObjectResult) list.get(i);

			int lineWidth = 0;//column
			int height = 0;//row
            int type = result.getObjectType();
            if((type & 0x100) == 256){
            	lineWidth = getColumnIndex(result);
            	height = getRowIndex(result);
            	map.put(result, new PDI(height, lineWidth));
            } else if ((type & 0x80) == 128 || type == 71) {
				lineWidth = getColumnIndex(result);
				height = getRowIndex(result);
				map.put(result, new PDI(height, lineWidth));

				// Only these elements widen the grid by their extra rows and columns, but they are
				// still stored at their top-left cell only.
				lineWidth += getExtraColumns(result);
				height += getExtraRows(result);
			}

			if (height > count)
				count = height;

			if (lineWidth > w)
				w = lineWidth;
		}

		if (count == -1 || w == -1)
			return null;

		Object[][] values = new Object[count + 1][w + 1];
		Enumeration enu = map.keys();
		while (enu.hasMoreElements()) {
			result = (JRObjectResult) enu.nextElement();
			PDI info = (PDI) map.get(result);
			// position is the row and dimension the column of the element's top-left cell. If two
			// elements share a cell, the one kept depends on Hashtable enumeration order.
			values[info.position][info.dimension] = result;
		}
		return values;
	}
	
	private Object[][] objectValues(DSTableObject table) throws JRStopEngineException{
		return tableObjectValues(table, 0, 0, 0);
	}
	
	/**
	 * statistics of the rows and columns taken by the exported elements of a table cell.
	 * 
	 * @param cell
	 * @param horizontal columns statistics of information.
	 * @param vertical row statistics of information.
	 * @return false if the cell is empty or its only element is not exported.
	 */
	private boolean computeCellInfo(DSTableCell cell, CRInfor horizontal, CRInfor vertical){
		List list = cell.getChildren();
		horizontal.reset();
		vertical.reset();
		if (list != null) {
			int count = list.size();
			if (count == 0) {
				return false;
			} else if (count == 1) {
				if (isExport((JRObjectResult) list.get(0))) {
					JRVisiableResult result = (JRVisiableResult) list.get(0);
					int x = result.getX();
					int y = result.getY();
					int w = result.getWidth();
					int h = result.getHeight();
					horizontal.addToLevel(new PDI(x, w), 1);
					vertical.addToLevel(new PDI(y, h), 1);
					return true;
				} else {
					return false;
				}
			}

			Vector list_ = new Vector(count);
			Hashtable yMap = new Hashtable(count);
			Hashtable xMap = new Hashtable(count);
			for (int i = 0; i < count; i++) {
				JRObjectResult ele = (JRObjectResult) list.get(i);
				if (isExport(ele)) {
					JRVisiableResult result = (JRVisiableResult) ele;
					int x = result.getX();
					int y = result.getY();
					int w = result.getWidth();
					int h = result.getHeight();

					String yToH = y + "*" + h;
					String xToW = x + "*" + w;
					list_.add(result);
					if (yMap.get(yToH) == null)
						yMap.put(yToH, new PDI(y, h));
					if (xMap.get(xToW) == null)
						xMap.put(xToW, new PDI(x, w));
				}
			}

			Object key;
			int yLevel = countLevels(yMap);
			int xLevel = countLevels(xMap);
			yMap.clear();
			key = null;
			xMap.clear();
			key = null;
			// If no child is exported, nothing is added to either statistic, but true is still
			// returned.
			for (int i = 0; i < list_.size(); i++) {
				JRVisiableResult result = (JRVisiableResult) list_.get(i);
				int x = result.getX();
				int y = result.getY();
				int w = result.getWidth();
				int h = result.getHeight();

				// The first element opens a level with the total count. The others join that
				// level's list only when there is more than one row or column.
				if (i == 0) {
					horizontal.addToLevel(new PDI(x, w), xLevel);
					vertical.addToLevel(new PDI(y, h), yLevel);
				} else {
					if (yLevel > 1)
						vertical.addToCurrent(new PDI(y, h));
					if (xLevel > 1) {
						horizontal.addToCurrent(new PDI(x, w));
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * sorts the position/dimension entries of the map and groups them into levels:
	 * an entry that starts before the middle of the first entry of the current level
	 * stays in that level. The map is refilled with key to level index.
	 * 
	 * @param map position/dimension entries of the elements.
	 * @return the row or column number.
	 */
	private int countLevels(Hashtable map){
		if (map.size() == 0)
			return 0;

		PDI[] s = new PDI[map.size()];
		int count = 0;
		Enumeration enu = map.elements();
		while (enu.hasMoreElements()) {
			int i = 0;

			Object obj = enu.nextElement(); 
			// Insertion sort by ascending position; for equal positions the larger dimension comes
			// first, so each level starts from its widest entry.
			for (; i < count; i++) {
				PDI element = s[i];
				if (((PDI) obj).position < element.position)
					break;
				if (((PDI) obj).position == element.position)
					if (((PDI) obj).dimension > element.dimension)
						break;
			}

			System.arraycopy(s, i, s, i + 1, count - i);
			s[i] = (PDI)obj;
			count++;
		}

		// Levels group the sorted entries by midpoint: an entry joins the current level while it
		// starts before the level's first entry position plus half its dimension. E.g.
		// (0,20),(5,10),(10,20) gives sub 10; 0 and 5 stay at level 0, 10 opens level 1, so 2 is
		// returned.
		int sub = s[0].position + s[0].dimension / 2;
		int level = 0;
		map.clear();
		map.put(dimensionKey(s[0]), new Integer(level));
		int i = 0;
		for (; i < s.length; i++) {
			if (s[i].position < sub) {
				map.put(dimensionKey(s[i]), new Integer(level));
			} else {
				map.put(dimensionKey(s[i]), new Integer(++level));
				sub = s[i].position + s[i].dimension / 2;
			}
		}

		return level + 1;
	}
	
	private String dimensionKey(PDI info){
		return info.position + "*" + info.dimension;
	}
	
	/**
	 * calculate element infomation of the body and write it out.
	 */
	private void exportBody(DSBody container) throws IOException, JRStopEngineException, DocumentException{

		Object[][] values = buildContainerGrid(container);
		writeGrid(values);
	}
	
	private void addSummary(JRObjectResult t) throws IOException{
		excelFormular.getSummary(t, currentSheetNo);
	}
	
	private void addSubSummary(JRObjectResult t){
		excelFormular.getSubRSum(t);
	}
	
	/**
	 * add the shape to the sheet at its location.
	 * @throws DocumentException
	 */
	private void addShapeInfo(DSShape result, int index) throws DocumentException{
		LocInfo loc = shapeLocation(result);
		if (loc != null) {
			ExcelShapeInfo shapeInfo = getShapeProp(result, loc);
			this.sheet.addShape(shapeInfo, loc);
		}
	}
	
	/**
	 * obtain the position information of the elements in the workbook.
	 * 
	 * @return the position information of the elements in the workbook.
	 */
	private LocInfo shapeLocation(DSShape result){
		int x1, x2, y1, y2;
		try {
			// The attach properties are 1-based. x1 and y1 are read as columns, x2 and y2 as rows,
			// and a value of 0 or less gives no location.
			x1 = ((Integer) result.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
			x2 = ((Integer) result.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;
			y1 = ((Integer) result.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
			y2 = ((Integer) result.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;
		} catch (ArrayIndexOutOfBoundsException e) {
			// All four become 0 here, which passes the check below and anchors the shape at the
			// first cell.
			x1 = x2 = y1 = y2 = 0;
		}

		if (x1 < 0 || y1 < 0 || x2 < 0 || y2 < 0)
			return null;

		JRVisiableResult t1 = null;
		JRVisiableResult t2 = null;
		int index1 = result.getTopAttachIndex();
		int index2 = result.getBottomAttachIndex();
		Vector info = null;
		if (subReportVectors == null || subReportVectors.empty())
			info = null;
		else
			info = (Vector) subReportVectors.peek();

		// inside a sub-report, the attach cells are offset by the position of the attached elements.
		if (info != null && !info.isEmpty()) {
			int[] offset1 = index1 == -1 ? null : (int[]) info.elementAt(index1);
			int[] offset2 = index2 == -1 ? null : (int[]) info.elementAt(index2);

			if (offset1 != null) {
				x1 += offset1[1];
				x2 += offset1[0] + addOffset;
			}

			if (offset2 != null) {
				y1 += offset2[1];
				y2 += offset2[0] + addOffset;
			}
			return factory.createLocInfo(x1, x2, y1, y2);
		}

		if (index1 == -1 && index2 == -1) {
			t1 = t2 = null;
		} else {
			// find the page holding the shape.
			Containable c = result.getParent();
			// The shape must have a DSPage ancestor, since this loop has no other exit.
			while (!(c instanceof DSPage)) {
				c = ((JRObjectResult) c).getParent();
			}

			DSPage page = (DSPage) c;
			t1 = index1 == -1 ? null : (JRVisiableResult) page.getObject(index1);
			t2 = index2 == -1 ? null : (JRVisiableResult) page.getObject(index2);
		}

		if (t1 != null) {
			if (getInvisible(t1)) {
				return null;
			}
			// deal with shape belong to dsSection on position.
			if (t1 instanceof DSSection) {
				// partCache must hold the section's row offset, otherwise unboxing fails.
				Object obj = partCache.get(t1);
				x2 += ((Integer) obj).intValue();
			}
		} else {
			// Without a top attach element the shape starts at contentTop, and without a bottom
			// one it ends at contentBottom.
			x2 = contentTop;

		}
		if (t2 != null) {
			if (getInvisible(t2)) {
				return null;
			}
			if (t2 instanceof DSSection) {
				Object obj = partCache.get(t2);
				y2 += ((Integer) obj).intValue();
			}
		} else {
			y2 = contentBottom;
		}

		return factory.createLocInfo(x1, x2, y1, y2);
	}

	/**
	 * widen the column to fit the text.
	 */
	private void setWidthAt(int position, String value, int cellWidth, int fontSize){
		updateWidth(position, getWidth(value, cellWidth, fontSize));
	}
	
	private void setTextWidth(int col, String text, JRObjectResult t){
		int width = 0;
		if (t instanceof DSParagraph)
			width = ((DSParagraph) t).getWidth();
		else
			width = getIntPropertyByName(t, "Width");

		setWidthAt(col, text, width, getIntPropertyByName(t, "FontSize"));
	}
	
	/**
	 * set the real column width.
	 */
	private void setColumnWidth(int col, int w){
		// E.g. 1 inch gives 3898, while 9 inches gives 35089 and is capped at 32767, the short
		// maximum. Zero or negative results also become 32767.
		int value = (int) (Unit.convertUnitToInch(w) * 3898.8);//one inch = 3898.8
		if (value > 32767) {
			value = 32767;
		} else if (value <= 0) {
			value = 32767;
		}

		updateWidth(col, (short) value);
	}
	
	/**
	 * Widths only ever grow. Nothing is recorded while columnWidths is null, and col must be
	 * inside the array.
	 */
	private void updateWidth(int col, short value){
		if (columnWidths == null)
			return;

		if (columnWidths[col] < value)
			columnWidths[col] = value;
	}
	
	/**
	 * row or column statistics of the elements in table cells.
	 */
	class CRInfor{

		int level; // the highest level added so far.
		ArrayList items; // elements added since the level last increased.
		Hashtable levelMap; // level key <-> ArrayList value storage.
		boolean hasItems; // false after reset, until the level increases again.
		ArrayList current; // the list of the last used level in levelMap.

		void addToLevel(PDI info, int level){
			if (level > this.level) {  // level values increased.
				this.level = level;
				items = new ArrayList();
				items.add(info);
				hasItems = true;
			}

			Integer key = new Integer(level);
			current = (ArrayList) levelMap.get(key);
			if (current == null) {
				current = new ArrayList(4);
				levelMap.put(key, current);
			}
			if (!current.contains(info))
				current.add(info);
		}

		/**
		 * This needs an earlier addToLevel call, because current is null until then.
		 */
		void addToCurrent(PDI info){
			if (hasItems)
				items.add(info);
			if (!current.contains(info))
				current.add(info);
		}

		void reset(){
			this.hasItems = false;
		}

	}
	
	class PDI{
		int position;
		int dimension;

		public PDI(int position, int dimension) {
			this.position = position;
			this.dimension = dimension;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof PDI) {
				PDI info = (PDI) obj;
				if (info.position == position && info.dimension == dimension)
					return true;
				else
					return false;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// A constant hash keeps equal PDIs in the same bucket, consistent with equals, but
			// every lookup scans all entries.
			return 0;
		}
	}

}
