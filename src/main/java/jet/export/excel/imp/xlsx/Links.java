package jet.export.excel.imp.xlsx;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.HyperLink;

/**
 * The links of the cells of a sheet, collected while its cells are written and then written as
 * its hyperlinks element. A link of type 8 goes to a place in the workbook (its location); the
 * others open an address, which gets a relationship id from the sheet's URLs. Past the limit in
 * memory the links go to the temporary file.
 */
class Links {
	private SpillList list;
	private URLs urls;

	Links(RandomAccessFile tempFile, int maxInMem, URLs urls) {
		this.list = new SpillList(tempFile, maxInMem);
		this.urls = urls;
	}

	void add(String ref, HyperLink link) throws IOException {
		String s = link.getLinkString();
		// A null or empty link string adds nothing.
		if (s == null || s.length() == 0)
			return;
		// Each entry holds the cell reference, "L" for a place in the workbook or "U" for an
		// address, and the link text.
		list.add(new String[] {ref, link.getType() == 8 ? "L" : "U", s});
	}

	void write(XMLStreamWriter writer) throws XMLStreamException, IOException {
		// The hyperlinks element is written only when there is at least one link.
		if (list.size() == 0)
			return;
		List all = list.readAll();
		writer.writeStartElement("hyperlinks");
		for (int i = 0; i < all.size(); i++) {
			String[] r = (String[]) all.get(i);
			writer.writeEmptyElement("hyperlink");
			writer.writeAttribute("ref", r[0]);
			if ("L".equals(r[1]))
				writer.writeAttribute("location", r[2]);
			else
				writer.writeAttribute("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id",
						urls.add(r[2]));
		}
		writer.writeEndElement();
	}
}
