package jet.export.excel.imp.xlsx;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The merged areas of a sheet (such as "A1:C2"), collected while its cells are written and then
 * written as its mergeCells element. Past the limit in memory they go to the temporary file.
 */
class Merges {
	private SpillList list;

	Merges(RandomAccessFile tempFile, int maxInMem) {
		list = new SpillList(tempFile, maxInMem);
	}

	void add(String range) throws IOException {
		// A one-element array, the entry form SpillList takes.
		list.add(new String[] {range});
	}

	void write(XMLStreamWriter writer) throws XMLStreamException, IOException {
		// The mergeCells element is written only when there is at least one merged area.
		if (list.size() == 0)
			return;
		List all = list.readAll();
		writer.writeStartElement("mergeCells");
		// count is the number of areas read back.
		writer.writeAttribute("count", String.valueOf(all.size()));
		for (int i = 0; i < all.size(); i++) {
			writer.writeEmptyElement("mergeCell");
			writer.writeAttribute("ref", ((String[]) all.get(i))[0]);
		}
		writer.writeEndElement();
	}
}
