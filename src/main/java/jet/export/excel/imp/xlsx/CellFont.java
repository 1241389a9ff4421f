package jet.export.excel.imp.xlsx;

import java.awt.Color;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The font of a run of text in a cell: face, size in points, bold, italic, underline, strike
 * and color.
 */
class CellFont {
	String name;
	double size;
	boolean bold, italic, underline, strike;
	Color color;

	CellFont(String name, double size) {
		this.name = name;
		this.size = size;
	}

	/** writes the properties of a run (rPr) */
	void writeRunProperties(XMLStreamWriter stream) throws XMLStreamException {
		stream.writeStartElement("rPr");
		if (bold)
			stream.writeEmptyElement("b");
		if (italic)
			stream.writeEmptyElement("i");
		if (strike)
			stream.writeEmptyElement("strike");
		if (underline)
			stream.writeEmptyElement("u");
		// A size of 0 or less leaves the sz element out.
		if (size > 0) {
			stream.writeEmptyElement("sz");
			stream.writeAttribute("val", String.valueOf(size));
		}
		if (color != null) {
			stream.writeEmptyElement("color");
			// ARGB with the alpha always FF; the alpha of the Color is not used. OR-ing in
			// 0x1000000 and dropping the first digit pads to six digits, so blue becomes
			// "FF0000FF".
			stream.writeAttribute("rgb", "FF" + Integer.toHexString(0x1000000 | (color.getRGB() & 0xffffff)).substring(1).toUpperCase());
		}
		if (name != null) {
			stream.writeEmptyElement("rFont");
			stream.writeAttribute("val", name);
		}
		stream.writeEndElement();
	}
}
