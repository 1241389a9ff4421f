package jet.export.relayout.table;

import java.util.List;

import jet.datastream.DSTableObject;
import jet.export.relayout.table.imp.TableRows;
import jet.export.util.Cache;

/**
 * The visible rows of a table and the marks of its groups, for the exports that place the cells
 * of a table themselves (Excel, text, XML). Walked once with hasMoreChild and nextChild.
 */
public class VisibleRowTable {
	/**
	 * Rows and group marks in table order. next is the only cursor and is never reset, so a second
	 * walk needs a new instance.
	 */
	private List rows;
	private int next = 0;

	private VisibleRowTable(List rows) {
		this.rows = rows;
	}

	/**
	 * @param type the export format, as Tool names them: 1 Excel, 2 text, 4 XML
	 */
	public static VisibleRowTable getInstance(DSTableObject table, Cache cache, byte type) {
		// With false, TableRows gives plain LogicRows, not drawing layouts.
		return new VisibleRowTable(TableRows.build(table, cache, new Tool(type), false));
	}

	public boolean hasMoreChild() {
		return next < rows.size();
	}

	/**
	 * Past the end this throws, as List.get does.
	 */
	public LogicObj nextChild() {
		return (LogicObj) rows.get(next++);
	}
}
