package jet.export.relayout.table.exp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.relayout.table.LogicObj;
import jet.export.relayout.table.LogicRow;
import jet.export.relayout.table.TableCellWrap;
import jet.export.relayout.table.Tool;
import jet.export.relayout.table.VisibleRowTable;
import jet.export.util.Cache;
import jet.export.util.ExportUtil;

/**
 * Lays the tables of a delimited text export out as grids of values: a line for each visible row
 * and a column for each grid column (DSTableCell.getGridX) that the tables of the same template
 * registered so far have shown, so the columns of a table split over pages stay in line.
 */
public class CsvTable {
	private Cache cache;
	private Tool tool = new Tool(Tool.CSV);
	/** template of a table to the sorted grid columns (Integer) its tables showed */
	private Hashtable columns = new Hashtable();

	CsvTable(Cache cache) {
		this.cache = cache;
	}

	/** adds the grid columns the table shows to those of its template */
	public void register(DSTableObject table) {
		Vector cols = columnsOf(table);
		VisibleRowTable rows = VisibleRowTable.getInstance(table, cache, Tool.CSV);
		while (rows.hasMoreChild()) {
			LogicObj obj = rows.nextChild();
			if (obj.getType() != LogicObj.ROW)
				continue;
			LogicRow row = (LogicRow) obj;
			while (row.hasMoreChild()) {
				DSTableCell cell = row.nextChild().getDSCell();
				Integer gx = new Integer(cell.getGridX());
				if (cols.contains(gx))
					continue;
				// Sorted insert. For example, cols [1, 4] and gx 3 give k = 1, then [1, 3, 4].
				int k = 0;
				while (k < cols.size() && ((Integer) cols.elementAt(k)).intValue() < gx.intValue())
					k++;
				cols.insertElementAt(gx, k);
			}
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
	 * @return a line for each visible row of the table, holding in each registered column the
	 *         first exported object of the cell there (the topmost, then leftmost), or null
	 */
	public Object[][] getTableObject(DSTableObject table) {
		Vector cols = columnsOf(table);
		List lines = new ArrayList();
		VisibleRowTable rows = VisibleRowTable.getInstance(table, cache, Tool.CSV);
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
				// A cell whose grid column was never registered is dropped from the line.
				if (k >= 0)
					line[k] = firstObject(cell.getChildren());
			}
			lines.add(line);
		}
		// A table with no visible row gives an empty array, not null.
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

	public void free() {
		columns.clear();
	}
}
