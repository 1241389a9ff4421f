/*
 * Keeps each distinct label text once and hands out its index, which the cells store in place of
 * the text. addPlainText fills the list as cells are written, and write then emits it as the sst
 * document in index order, so each stored index points at its text.
 */
package jet.export.excel.imp.xlsx;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The texts of the workbook's label cells (xl/sharedStrings.xml), each once; a cell keeps the
 * index of its text.
 */
class SharedStringsPart extends NoneRelsPart {
	private static final String NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

	private Vector texts = new Vector();
	private Hashtable indexes = new Hashtable();
	private int count;

	SharedStringsPart(OPCPackage pack) {
		super(pack, "sharedStrings.xml");
	}

	/** @return the index of the text, added when new */
	int addPlainText(String text) {
		// count grows on every call, repeats included, and becomes the sst count; e.g. adding "a",
		// "b", "a" returns 0, 1, 0 and gives count 3 and uniqueCount 2.
		count++;
		Integer i = (Integer) indexes.get(text);
		if (i == null) {
			// A new text takes the list's size as its index, so indexes run 0, 1, 2 in the order
			// texts first appear.
			i = new Integer(texts.size());
			texts.addElement(text);
			indexes.put(text, i);
		}
		return i.intValue();
	}

	void write() throws XlsxDocumentException {
		try {
			XMLStreamWriter w = pack.getXmlWriter();
			try {
				w.writeStartDocument(pack.getEncoding(), "1.0");
				w.setDefaultNamespace(NS);
				w.writeStartElement("sst");
				w.writeDefaultNamespace(NS);
				w.writeAttribute("count", String.valueOf(count));
				w.writeAttribute("uniqueCount", String.valueOf(texts.size()));
				for (int i = 0; i < texts.size(); i++) {
					String s = (String) texts.elementAt(i);
					w.writeStartElement("si");
					w.writeStartElement("t");
					// Text that starts or ends with whitespace is marked xml:space="preserve" so
					// that readers keep those spaces; an empty text gets no mark.
					if (s.length() > 0 && (Character.isWhitespace(s.charAt(0)) || Character.isWhitespace(s.charAt(s.length() - 1))))
						w.writeAttribute("xml", "http://www.w3.org/XML/1998/namespace", "space", "preserve");
					w.writeCharacters(s);
					w.writeEndElement();
					w.writeEndElement();
				}
				w.writeEndElement();
				w.writeEndDocument();
			} finally {
				w.close();
			}
		} catch (XMLStreamException e) {
			throw new XlsxDocumentException(e);
		}
	}

	void release() {
		texts.removeAllElements();
		indexes.clear();
	}

	public String getTargetName() {
		return partNameSuffix;
	}

	public String getTargetType() {
		return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings";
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
		return "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml";
	}
}
