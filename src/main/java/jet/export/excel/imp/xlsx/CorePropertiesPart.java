/*
 * Holds the document's creator, title, subject and description and writes them as
 * docProps/core.xml, each as a Dublin Core element inside cp:coreProperties. The setters may be
 * called any time before write, and a field left null gives no element. The naming methods place
 * the part at /docProps/core.xml with the xml extension and the core-properties content type,
 * which ContentTypes and the relationship pointing to the part use.
 */
package jet.export.excel.imp.xlsx;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The core properties of the document (docProps/core.xml): its creator, title, subject and
 * description.
 */
class CorePropertiesPart extends NoneRelsPart {
	private static final String CP = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties";
	private static final String DC = "http://purl.org/dc/elements/1.1/";

	private String creator, title, subject, description;

	CorePropertiesPart(OPCPackage pack) {
		super(pack, "core.xml");
	}

	void setCreator(String creator) {
		this.creator = creator;
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setSubject(String subject) {
		this.subject = subject;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void write() throws XlsxDocumentException {
		try {
			XMLStreamWriter w = pack.getXmlWriter();
			try {
				w.writeStartDocument(pack.getEncoding(), "1.0");
				// The prefixes are bound before the root is started and then declared on it, so
				// the root and each child carry the cp: and dc: prefixes.
				w.setPrefix("cp", CP);
				w.setPrefix("dc", DC);
				w.writeStartElement(CP, "coreProperties");
				w.writeNamespace("cp", CP);
				w.writeNamespace("dc", DC);
				writeText(w, "creator", creator);
				writeText(w, "title", title);
				writeText(w, "subject", subject);
				writeText(w, "description", description);
				w.writeEndElement();
				w.writeEndDocument();
			} finally {
				w.close();
			}
		} catch (XMLStreamException e) {
			// Stream errors surface as XlsxDocumentException; the inner finally has already closed
			// the writer.
			throw new XlsxDocumentException(e);
		}
	}

	private void writeText(XMLStreamWriter w, String name, String text) throws XMLStreamException {
		if (text == null)
			return;
		w.writeStartElement(DC, name);
		w.writeCharacters(text);
		w.writeEndElement();
	}

	public String getTargetName() {
		return "docProps/" + partNameSuffix;
	}

	public String getTargetType() {
		return "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
	}

	public boolean isExternal() {
		return false;
	}

	String getPartName() {
		return "/docProps/" + partNameSuffix;
	}

	String getZipItemName() {
		return "docProps/" + partNameSuffix;
	}

	String getExtension() {
		return "xml";
	}

	String getContentType() {
		return "application/vnd.openxmlformats-package.core-properties+xml";
	}
}
