package jet.export.relayout.table;

import java.util.ArrayList;
import java.util.List;

import jet.datastream.DSTableObject;
import jet.export.relayout.table.imp.TableRows;
import jet.export.util.Cache;

/**
 * The visible rows of a table laid out for drawing (PDF, RTF): each row's cells become RectCells
 * whose objects are ContentCells, the objects of a cell reaching into the empty cells beside it
 * where they overflow. Walked once with hasMoreChild and nextChild.
 */
public class DrawingTable {
	private List rows;
	/**
	 * Only moves forward, so the rows can be walked once.
	 */
	private int next = 0;

	private DrawingTable(List rows) {
		this.rows = rows;
	}

	/**
	 * @param type the export format, as Tool names them (0 PDF)
	 */
	public static DrawingTable getInstance(DSTableObject table, Cache cache, byte type) {
		// TableRows yields rows and group marks mixed together; only the rows are kept.
		List all = TableRows.build(table, cache, new Tool(type), true);
		List rows = new ArrayList();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Row)
				rows.add(all.get(i));
		}
		return new DrawingTable(rows);
	}

	public boolean hasMoreChild() {
		return next < rows.size();
	}

	public Row nextChild() {
		// Call only while hasMoreChild is true; there is no way to restart the walk.
		return (Row) rows.get(next++);
	}
}
