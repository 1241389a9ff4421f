package jet.export.excel.imp.xlsx;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.WindowsOptions;

/**
 * How an xlsx sheet is shown: its view, the first of the workbook's views.
 */
class WindowsOptionsImp implements WindowsOptions {
	/**
	 * The class holds no settings, so every sheet gets the same single view.
	 */
	void write(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("sheetViews");
		writer.writeEmptyElement("sheetView");
		writer.writeAttribute("workbookViewId", "0");
		writer.writeEndElement();
	}
}
