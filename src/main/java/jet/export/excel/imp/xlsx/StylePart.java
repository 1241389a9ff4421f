package jet.export.excel.imp.xlsx;

import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.CellStyle;

/**
 * The styles of the workbook (xl/styles.xml): the default format at index 0 and a cell format
 * for each distinct style the cells were given, from index 1. A style carries nothing the
 * format is built from (CellStyle has no members), so each gets the default font, fill and
 * border.
 */
class StylePart extends NoneRelsPart {
	private static final String NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

	private Vector styles = new Vector();

	StylePart(OPCPackage pack) {
		super(pack, "styles.xml");
	}

	/** @return the index of the cell format of the style, added when new */
	int addStyle(CellStyle style) {
		int i = styles.indexOf(style);
		if (i < 0) {
			styles.addElement(style);
			i = styles.size() - 1;
		}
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
				w.writeAttribute("count", "1");
				w.writeStartElement("font");
				w.writeEmptyElement("sz");
				w.writeAttribute("val", "10");
				w.writeEmptyElement("name");
				w.writeAttribute("val", "Arial");
				w.writeEndElement();
				w.writeEndElement();
				w.writeStartElement("fills");
				w.writeAttribute("count", "2");
				writeFill(w, "none");
				writeFill(w, "gray125");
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
				writeXf(w, false);
				w.writeEndElement();
				w.writeStartElement("cellXfs");
				w.writeAttribute("count", String.valueOf(styles.size() + 1));
				for (int i = 0; i <= styles.size(); i++)
					writeXf(w, true);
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

	private void writeFill(XMLStreamWriter w, String pattern) throws XMLStreamException {
		w.writeStartElement("fill");
		w.writeEmptyElement("patternFill");
		w.writeAttribute("patternType", pattern);
		w.writeEndElement();
	}

	private void writeXf(XMLStreamWriter w, boolean cell) throws XMLStreamException {
		w.writeEmptyElement("xf");
		w.writeAttribute("numFmtId", "0");
		w.writeAttribute("fontId", "0");
		w.writeAttribute("fillId", "0");
		w.writeAttribute("borderId", "0");
		if (cell)
			w.writeAttribute("xfId", "0");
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
