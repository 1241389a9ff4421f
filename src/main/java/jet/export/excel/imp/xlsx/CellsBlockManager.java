package jet.export.excel.imp.xlsx;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The rows of the workbook's sheets by sheet id, each row an InnerRow holding its cells in column
 * order and its height, written in row order.
 */
class CellsBlockManager {
	/** sheet id to its rows by row number */
	private Hashtable sheets = new Hashtable();

	private InnerRow getRow(int rowNum, int sheetId) {
		Integer key = new Integer(sheetId);
		TreeMap rows = (TreeMap) sheets.get(key);
		if (rows == null) {
			// A TreeMap keeps the rows in ascending row number, so they are written in sheet order
			// whatever order they were added in.
			rows = new TreeMap();
			sheets.put(key, rows);
		}
		Integer r = new Integer(rowNum);
		InnerRow row = (InnerRow) rows.get(r);
		if (row == null) {
			row = new InnerRow(rowNum);
			rows.put(r, row);
		}
		return row;
	}

	/** a cell at the place of another replaces it */
	void addCell(Cell cell, int sheetId) throws IOException {
		getRow(cell.getRowNum(), sheetId).addCell(cell);
	}

	void setRowHeight(int rowNum, double height, int sheetId) throws IOException {
		// Setting a height makes the row even when it has no cells.
		getRow(rowNum, sheetId).setHeight(height);
	}

	/** writes the rows of the sheet, handing the links and merged areas of its cells on */
	void writeCells(XMLStreamWriter writer, Links links, Merges merges, int sheetId)
			throws IOException, XMLStreamException, XlsxDocumentException {
		// The rows are removed as they are written. A second call for the same sheet writes
		// nothing.
		TreeMap rows = (TreeMap) sheets.remove(new Integer(sheetId));
		// A sheet with no rows writes nothing.
		if (rows == null)
			return;
		for (Iterator it = rows.values().iterator(); it.hasNext();)
			((InnerRow) it.next()).write(writer, links, merges);
	}
}
