package jet.export.excel.imp.xlsx.shapeprops;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.LocInfo;

/**
 * The place of a drawing object on an xlsx sheet: the cells of its top left and bottom right
 * corners (columns and rows from 0) with offsets into them in pixels.
 */
public class TwoCellAnchor implements LocInfo {
	public static final String XDR = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
	/** English metric units in a pixel at 96 dpi */
	private static final int EMU_PER_PIXEL = 9525;

	private int left, top, right, bottom;
	private int leftOffset, topOffset, rightOffset, bottomOffset;

	/**
	 * The offsets start at 0, so the corners lie on cell edges until they are set.
	 */
	public TwoCellAnchor(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}

	public int getBottom() {
		return bottom;
	}

	public int getRight() {
		return right;
	}

	public void setTop(int row) {
		top = row;
	}

	public void setBottom(int row) {
		bottom = row;
	}

	public void setRight(int col) {
		right = col;
	}

	public void setTopOffset(int pixels) {
		topOffset = pixels;
	}

	public void setLeftOffset(int pixels) {
		leftOffset = pixels;
	}

	public void setBottomOffset(int pixels) {
		bottomOffset = pixels;
	}

	public void setRightOffset(int pixels) {
		rightOffset = pixels;
	}

	/** writes the from and to corners of the anchor */
	public void writeCorners(XMLStreamWriter w) throws XMLStreamException {
		// from must come before to, as the spreadsheet drawing schema orders them.
		writeCorner(w, "from", left, leftOffset, top, topOffset);
		writeCorner(w, "to", right, rightOffset, bottom, bottomOffset);
	}

	private void writeCorner(XMLStreamWriter w, String name, int col, int colOff, int row, int rowOff)
			throws XMLStreamException {
		w.writeStartElement(XDR, name);
		// col, colOff, row, rowOff is the order the schema requires inside a corner.
		writeValue(w, "col", col);
		// Pixels become EMUs as a long, so 10 pixels give 95250; the cast keeps offsets above
		// 225458 pixels from overflowing an int.
		writeValue(w, "colOff", (long) colOff * EMU_PER_PIXEL);
		writeValue(w, "row", row);
		writeValue(w, "rowOff", (long) rowOff * EMU_PER_PIXEL);
		w.writeEndElement();
	}

	private void writeValue(XMLStreamWriter w, String name, long value) throws XMLStreamException {
		w.writeStartElement(XDR, name);
		w.writeCharacters(String.valueOf(value));
		w.writeEndElement();
	}
}
