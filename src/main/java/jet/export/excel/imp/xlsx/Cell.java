package jet.export.excel.imp.xlsx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.CellStyle;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.HyperLink;

/**
 * A cell of an xlsx sheet: its row and column (0 based), its style and the index the workbook's
 * styles gave it, its link and spans. Cells of a row are linked in column order. On disk a cell
 * is its value (written by the subclass) followed by its style index; its link and spans are
 * handed to the sheet's links and merges when it is written, so they are not kept on disk.
 */
abstract class Cell implements ExcelCell {
	private int rowNum;
	private short colNum;
	private CellStyle style;
	/**
	 * -1 means the styles gave no index, and write then leaves out the s attribute.
	 */
	private int styleIndex = -1;
	private HyperLink link;
	private int rowSpan = 1;
	/**
	 * A span is cut to a short, so it can not hold more than 32767 columns.
	 */
	private short colSpan = 1;
	private boolean kept = false;
	private Cell prev, next;

	Cell(int rowNum, short colNum) {
		this.rowNum = rowNum;
		this.colNum = colNum;
	}

	public int getRow() {
		return rowNum;
	}

	public int getCol() {
		return colNum;
	}

	int getRowNum() {
		return rowNum;
	}

	short getColNum() {
		return colNum;
	}

	public abstract byte getCellType();

	public CellStyle getCellStyle() {
		return style;
	}

	public void setCellStyle(CellStyle cellStyle) {
		this.style = cellStyle;
	}

	CellStyle getStyle() {
		return style;
	}

	int getStyleIndex() {
		return styleIndex;
	}

	void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public HyperLink getHyperLink() {
		return link;
	}

	public void setHyperLink(HyperLink link) {
		this.link = link;
	}

	public void setRowSpan(int rowSpan) {
		// A zero or negative span becomes 1, so no merge is written for it.
		this.rowSpan = rowSpan > 0 ? rowSpan : 1;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = (short) (colSpan > 0 ? colSpan : 1);
	}

	int getRowSpan() {
		return rowSpan;
	}

	short getColSpan() {
		return colSpan;
	}

	/**
	 * A kept cell is a filler of its column (such as a blank of a spanned area): it does not
	 * replace a cell of the column that is not kept, and a cell loaded for the column replaces it.
	 */
	boolean isKept() {
		return kept;
	}

	void setKept(boolean kept) {
		this.kept = kept;
	}

	Cell getPrev() {
		return prev;
	}

	void setPrev(Cell prev) {
		this.prev = prev;
	}

	Cell getNext() {
		return next;
	}

	void setNext(Cell next) {
		this.next = next;
	}

	void dump(DataOutput out) throws IOException {
		// The value comes before the style index; load and every skip must read in this same
		// order.
		dumpValue(out);
		out.writeInt(styleIndex);
	}

	void load(DataInput in) throws IOException {
		loadValue(in);
		styleIndex = in.readInt();
	}

	/** skips the style index of a cell on disk */
	static void skip(DataInput in) throws IOException {
		// Only the style index is skipped here; each subclass skip reads its value before calling
		// this.
		in.readInt();
	}

	abstract void dumpValue(DataOutput out) throws IOException;

	abstract void loadValue(DataInput in) throws IOException;

	/** writes the value's type attribute and value element of the c element */
	abstract void writeValue(XMLStreamWriter streamWriter) throws XMLStreamException;

	/**
	 * Writes the c element of the cell and hands its link and spans to the sheet's links and
	 * merges.
	 * @param gap whether a column without a cell comes before this one (the reference is then
	 *            always written)
	 */
	void write(XMLStreamWriter stream, Links links, Merges merges, boolean gap)
			throws XMLStreamException, IOException, XlsxDocumentException {
		// The same reference names the c element and starts the link and the merged area.
		String ref = getReference(rowNum, colNum);
		stream.writeStartElement("c");
		stream.writeAttribute("r", ref);
		if (styleIndex >= 0)
			stream.writeAttribute("s", String.valueOf(styleIndex));
		writeValue(stream);
		stream.writeEndElement();
		// A link is only collected here; the sheet writes all of them later as its hyperlinks
		// element.
		if (link != null)
			links.add(ref, link);
		if (rowSpan > 1 || colSpan > 1)
			merges.add(ref + ":" + getReference(rowNum + rowSpan - 1, colNum + colSpan - 1));
	}

	/** the A1 reference of the 0 based row and column */
	static String getReference(int row, int col) {
		StringBuffer sb = new StringBuffer();
		// This is base 26 without a zero digit: column 0 is "A", 25 is "Z", 26 is "AA", 701 is
		// "ZZ" and 702 is "AAA".
		int c = col + 1;
		while (c > 0) {
			// Taking 1 away before % and / makes 26 give "Z" rather than a carry into the next
			// letter.
			int m = (c - 1) % 26;
			sb.insert(0, (char) ('A' + m));
			c = (c - 1) / 26;
		}
		return sb.append(row + 1).toString();
	}
}
