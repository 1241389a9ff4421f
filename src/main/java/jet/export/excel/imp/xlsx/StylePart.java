/*
 * Gathers the distinct cell styles as cells are written and emits them as the styles document. For
 * the style at list index k - 1 the code writes three entries: font k, fill k + 1 and cell format
 * k. These sit behind the default font, the two fixed fills and the default format. addStyle
 * returns that cell format index, so the order of the list must not change between adding and
 * writing.
 */
package jet.export.excel.imp.xlsx;

import java.awt.Color;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.CellStyle;

/**
 * The styles of the workbook (xl/styles.xml): the default format at index 0 and a cell format
 * for each distinct style the cells were given, from index 1, each with a font of its
 * foreground (the default font without one), a solid fill of its background (none without
 * one) and its wrap, after the default font and fills.
 */
class StylePart extends NoneRelsPart {
	private static final String NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

	private Vector styles = new Vector();

	StylePart(OPCPackage pack) {
		super(pack, "styles.xml");
	}

	/** @return the index of the cell format of the style, added when new */
	int addStyle(CellStyle style) {
		// Styles are matched with equals, so equal styles share one format.
		int i = styles.indexOf(style);
		if (i < 0) {
			styles.addElement(style);
			i = styles.size() - 1;
		}
		// Index 0 is the default format, so the first style added gets 1.
		return i + 1;
	}

	void write() throws XlsxDocumentException {
		try {
			XMLStreamWriter w = pack.getXmlWriter();
			try {
				w.writeStartDocument(pack.getEncoding(), "1.0");
				w.setDefaultNamespace(NS);
				w.writeStartElement("styleSheet");
				w.writeDefaultNamespace(NS);
				w.writeStartElement("fonts");
				w.writeAttribute("count", String.valueOf(styles.size() + 1));
				writeFont(w, null);
				for (int i = 0; i < styles.size(); i++)
					writeFont(w, ((CellStyle) styles.get(i)).getForeground());
				w.writeEndElement();
				w.writeStartElement("fills");
				// The two fixed fills, none and gray125, come before the styles' fills, which is
				// why a style's fill index is one more than its font index.
				w.writeAttribute("count", String.valueOf(styles.size() + 2));
				writeFill(w, "none", null);
				writeFill(w, "gray125", null);
				for (int i = 0; i < styles.size(); i++) {
					Color back = ((CellStyle) styles.get(i)).getBackground();
					writeFill(w, back == null ? "none" : "solid", back);
				}
				w.writeEndElement();
				w.writeStartElement("borders");
				w.writeAttribute("count", "1");
				w.writeStartElement("border");
				w.writeEmptyElement("left");
				w.writeEmptyElement("right");
				w.writeEmptyElement("top");
				w.writeEmptyElement("bottom");
				w.writeEmptyElement("diagonal");
				w.writeEndElement();
				w.writeEndElement();
				w.writeStartElement("cellStyleXfs");
				w.writeAttribute("count", "1");
				writeXf(w, 0, 0, false, false);
				w.writeEndElement();
				w.writeStartElement("cellXfs");
				w.writeAttribute("count", String.valueOf(styles.size() + 1));
				writeXf(w, 0, 0, true, false);
				// e.g. the first style (list index 0) gets xf 1 with font 1 and fill 2.
				for (int i = 1; i <= styles.size(); i++)
					writeXf(w, i, i + 1, true, ((CellStyle) styles.get(i - 1)).isWrap());
				w.writeEndElement();
				w.writeEndElement();
				w.writeEndDocument();
			} finally {
				w.close();
			}
		} catch (XMLStreamException e) {
			throw new XlsxDocumentException(e);
		}
	}

	/** the default font, in the colour given when there is one */
	private void writeFont(XMLStreamWriter w, Color color) throws XMLStreamException {
		w.writeStartElement("font");
		w.writeEmptyElement("sz");
		w.writeAttribute("val", "10");
		if (color != null) {
			w.writeEmptyElement("color");
			w.writeAttribute("rgb", rgb(color));
		}
		w.writeEmptyElement("name");
		w.writeAttribute("val", "Arial");
		w.writeEndElement();
	}

	private void writeFill(XMLStreamWriter w, String pattern, Color color) throws XMLStreamException {
		w.writeStartElement("fill");
		w.writeStartElement("patternFill");
		w.writeAttribute("patternType", pattern);
		if (color != null) {
			w.writeEmptyElement("fgColor");
			w.writeAttribute("rgb", rgb(color));
		}
		w.writeEndElement();
		w.writeEndElement();
	}

	private static String rgb(Color color) {
		// OR-ing in 0x1000000 always gives seven hex digits, so dropping the first keeps leading
		// zeros: blue (0, 0, 255) gives "10000ff", then "0000FF", then "FF0000FF" with an opaque
		// alpha in front.
		return "FF" + Integer.toHexString(0x1000000 | (color.getRGB() & 0xffffff)).substring(1).toUpperCase();
	}

	private void writeXf(XMLStreamWriter w, int font, int fill, boolean cell, boolean wrap) throws XMLStreamException {
		// With wrap the xf needs an alignment child, so it is opened instead of written empty; all
		// its attributes must be written before that child.
		if (wrap)
			w.writeStartElement("xf");
		else
			w.writeEmptyElement("xf");
		w.writeAttribute("numFmtId", "0");
		w.writeAttribute("fontId", String.valueOf(font));
		w.writeAttribute("fillId", String.valueOf(fill));
		w.writeAttribute("borderId", "0");
		// Cell formats point at the single style format 0; that style format itself is written
		// with cell false.
		if (cell)
			w.writeAttribute("xfId", "0");
		// Only the styles' formats (font above 0) say to apply their font and fill; the default
		// format leaves both unset.
		if (font > 0) {
			w.writeAttribute("applyFont", "1");
			w.writeAttribute("applyFill", "1");
		}
		if (wrap) {
			w.writeAttribute("applyAlignment", "1");
			w.writeEmptyElement("alignment");
			w.writeAttribute("wrapText", "1");
			w.writeEndElement();
		}
	}

	void release() {
		styles.removeAllElements();
	}

	public String getTargetName() {
		return partNameSuffix;
	}

	public String getTargetType() {
		return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
	}

	public boolean isExternal() {
		return false;
	}

	String getPartName() {
		return "/xl/" + partNameSuffix;
	}

	String getZipItemName() {
		return "xl/" + partNameSuffix;
	}

	String getExtension() {
		return "xml";
	}

	String getContentType() {
		return "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml";
	}
}
