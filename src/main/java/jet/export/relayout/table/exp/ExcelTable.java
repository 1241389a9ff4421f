package jet.export.relayout.table.exp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.ExcelCache;
import jet.export.excel.ExcelFormular;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.chart.ChartFactory;
import jet.export.excel.reLayout.ExcelInfo;
import jet.export.relayout.table.LogicObj;
import jet.export.relayout.table.LogicRow;
import jet.export.relayout.table.TableCellWrap;
import jet.export.relayout.table.Tool;
import jet.export.relayout.table.VisibleRowTable;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;

/**
 * Lays the tables of a columned Excel export out as grids of objects: a row for each visible row
 * of the table and a column for each grid column (DSTableCell.getGridX) that the tables of the
 * same template registered so far have shown, so the columns of a table split over pages stay in
 * line. Registering a table also registers the colours of its objects with the workbook, which
 * must know every colour before the first sheet is laid out.
 */
public class ExcelTable {
	/** the colour properties of an object that go into the workbook's palette */
	private static final String[] COLORS = {"Foreground", "Background", "BorderColor"};

	private ExcelFormular formular;
	private ExcelWorkBook workBook;
	private ChartFactory chartFactory;
	private boolean exportShape;
	private ExcelCache cache;
	private Tool tool = new Tool(Tool.EXCEL);
	/** template of a table to the sorted grid columns (Integer) its tables showed */
	private Hashtable columns = new Hashtable();

	private int pageNumber;
	private int commuIndex;
	private Hashtable chartKeyCounts;
	private Hashtable chartImages;
	private Hashtable chartInfoStores;

	ExcelTable(ExcelFormular formular, ExcelWorkBook workBook, ChartFactory chartFactory, boolean exportShape,
			ExcelCache cache) {
		this.formular = formular;
		this.workBook = workBook;
		this.chartFactory = chartFactory;
		this.exportShape = exportShape;
		this.cache = cache;
	}

	/** the page and report being registered, with the export's chart tables */
	public void setCurrentInfo(int pageNumber, int commuIndex, Hashtable chartKeyCounts, Hashtable chartImages,
			Hashtable chartInfoStores) {
		this.pageNumber = pageNumber;
		this.commuIndex = commuIndex;
		this.chartKeyCounts = chartKeyCounts;
		this.chartImages = chartImages;
		this.chartInfoStores = chartInfoStores;
	}

	/**
	 * Adds the grid columns the table shows to those of its template and the colours of its
	 * exported objects to the workbook.
	 */
	public void register(DSTableObject table) {
		// Run this for every table of a template before building any of its grids. Grids are as
		// wide as the columns known when they are built.
		Vector cols = columnsOf(table);
		VisibleRowTable rows = VisibleRowTable.getInstance(table, cache, Tool.EXCEL);
		while (rows.hasMoreChild()) {
			LogicObj obj = rows.nextChild();
			if (obj.getType() != LogicObj.ROW)
				continue;
			LogicRow row = (LogicRow) obj;
			while (row.hasMoreChild()) {
				TableCellWrap wrap = row.nextChild();
				DSTableCell cell = wrap.getDSCell();
				// Colours are registered before the column test so that cells in columns already
				// known still add theirs.
				registerColors(cell);
				List children = wrap.getChildren();
				for (int i = 0; children != null && i < children.size(); i++) {
					JRObjectResult child = ExportUtil.getRealObject((JRObjectResult) children.get(i));
					// Only children that are visible and exported give colours, the same objects
					// that getTableObject may place.
					if (child != null && tool.isVisible(child) && tool.isExport(child))
						registerColors(child);
				}
				// Sorted insert. For example, cols [1, 4] and gx 3 give k = 1, then [1, 3, 4].
				Integer gx = new Integer(cell.getGridX());
				if (cols.contains(gx))
					continue;
				int k = 0;
				while (k < cols.size() && ((Integer) cols.elementAt(k)).intValue() < gx.intValue())
					k++;
				cols.insertElementAt(gx, k);
			}
		}
	}

	private void registerColors(JRObjectResult obj) {
		for (int i = 0; i < COLORS.length; i++) {
			// A missing property is skipped, and so is a present one that gives no colour.
			if (obj.getPropertyByName(COLORS[i]) == null)
				continue;
			Color c = CCUtil.getColorPropertyByName(obj, COLORS[i]);
			if (c != null)
				workBook.registerColor(c);
		}
	}

	private Vector columnsOf(DSTableObject table) {
		// A table with no template is its own key, so its columns are shared with no other table.
		Object key = table.getTemplate() != null ? (Object) table.getTemplate() : table;
		Vector cols = (Vector) columns.get(key);
		if (cols == null) {
			cols = new Vector();
			columns.put(key, cols);
		}
		return cols;
	}

	/**
	 * @param info where the table goes on the sheet
	 * @return a row for each visible row of the table, holding in each registered column the
	 *         first exported object of the cell there (the topmost, then leftmost), or null; null
	 *         when the table shows no row
	 */
	public Object[][] getTableObject(DSTableObject table, ExcelInfo info) {
		Vector cols = columnsOf(table);
		List lines = new ArrayList();
		VisibleRowTable rows = VisibleRowTable.getInstance(table, cache, Tool.EXCEL);
		while (rows.hasMoreChild()) {
			LogicObj obj = rows.nextChild();
			if (obj.getType() != LogicObj.ROW)
				continue;
			LogicRow row = (LogicRow) obj;
			// Columns this row has no cell in stay null.
			Object[] line = new Object[cols.size()];
			while (row.hasMoreChild()) {
				TableCellWrap cell = row.nextChild();
				int k = cols.indexOf(new Integer(cell.getDSCell().getGridX()));
				// A cell whose grid column was never registered is dropped from the row.
				if (k >= 0)
					line[k] = firstObject(cell.getChildren());
			}
			lines.add(line);
		}
		// Unlike the delimited text layout, an empty table gives null here, not an empty array.
		if (lines.size() == 0)
			return null;
		return (Object[][]) lines.toArray(new Object[lines.size()][]);
	}

	private Object firstObject(List children) {
		JRVisiableResult first = null;
		for (int i = 0; children != null && i < children.size(); i++) {
			JRObjectResult obj = ExportUtil.getRealObject((JRObjectResult) children.get(i));
			if (!(obj instanceof JRVisiableResult) || !tool.isVisible(obj) || !tool.isExport(obj))
				continue;
			JRVisiableResult v = (JRVisiableResult) obj;
			// If two objects share both y and x, the earlier child wins.
			if (first == null || v.getY() < first.getY() || (v.getY() == first.getY() && v.getX() < first.getX()))
				first = v;
		}
		return first;
	}

	/**
	 * This drops the registered columns and the chart tables passed in with setCurrentInfo.
	 */
	public void free() {
		columns.clear();
		chartKeyCounts = null;
		chartImages = null;
		chartInfoStores = null;
	}
}
