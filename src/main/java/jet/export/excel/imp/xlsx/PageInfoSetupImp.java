package jet.export.excel.imp.xlsx;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.PageInfoSetup;

/**
 * The print settings of an xlsx sheet: grid lines, and the header and footer texts (in Excel's
 * header codes, as given).
 */
class PageInfoSetupImp implements PageInfoSetup {
	private boolean printGridlines;
	private String header;
	private String footer;

	public void setIsPrintGridlines(boolean printGridlines) {
		this.printGridlines = printGridlines;
	}

	public void setPrinterHeader(String header) {
		this.header = header;
	}

	public void setPrinterFooter(String footer) {
		this.footer = footer;
	}

	/** what goes before the sheet's data: none of these settings */
	void writeBeforeData(XMLStreamWriter writer) throws XMLStreamException {
	}

	/** the print options, margins and header and footer, which follow the data and links */
	void writeAfterData(XMLStreamWriter writer) throws XMLStreamException {
		// The schema order is printOptions, then pageMargins, then headerFooter, so these must be
		// written in this order.
		if (printGridlines) {
			writer.writeEmptyElement("printOptions");
			writer.writeAttribute("gridLines", "1");
		}
		// The margins are always written, in inches, whatever the settings.
		writer.writeEmptyElement("pageMargins");
		writer.writeAttribute("left", "0.75");
		writer.writeAttribute("right", "0.75");
		writer.writeAttribute("top", "1");
		writer.writeAttribute("bottom", "1");
		writer.writeAttribute("header", "0.5");
		writer.writeAttribute("footer", "0.5");
		// An empty text counts as none, and no headerFooter element is written when both are
		// empty.
		boolean hasHeader = header != null && header.length() > 0;
		boolean hasFooter = footer != null && footer.length() > 0;
		if (hasHeader || hasFooter) {
			writer.writeStartElement("headerFooter");
			if (hasHeader) {
				writer.writeStartElement("oddHeader");
				writer.writeCharacters(header);
				writer.writeEndElement();
			}
			if (hasFooter) {
				writer.writeStartElement("oddFooter");
				writer.writeCharacters(footer);
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}
}
