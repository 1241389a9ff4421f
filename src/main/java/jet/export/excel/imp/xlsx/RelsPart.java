/*
 * Collects the relationships of one part and writes them as a rels document: first the external
 * link addresses with the ids the URLs object gave them, then each related part with an id from
 * its position. A part's id is fixed when it is added, so the list must keep its order between
 * addNoneRelsPart and write. The two id prefixes differ, so both kinds share one file without
 * clashing.
 */
package jet.export.excel.imp.xlsx;

import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The relationships of a part (of the package when the source is null): the parts it relates to,
 * with ids "rel1" on, and the external addresses the links of a sheet open, with the ids ("rId1"
 * on) the sheet's links already wrote.
 */
class RelsPart extends Part {
	private static final String NS = "http://schemas.openxmlformats.org/package/2006/relationships";
	private static final String LINK_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink";

	private NoneRelsPart source;
	private Vector parts = new Vector();
	private URLs urls;

	RelsPart(OPCPackage pack, NoneRelsPart source) {
		super(pack);
		this.source = source;
	}

	/** @return the relationship id of the part */
	String addNoneRelsPart(NoneRelsPart part) {
		// A part already present keeps its first id, so adding the same part twice yields the same
		// id; the match uses equals.
		int i = parts.indexOf(part);
		if (i < 0) {
			parts.addElement(part);
			i = parts.size() - 1;
		}
		return "rel" + (i + 1);
	}

	Vector getNoneRelsParts() {
		return parts;
	}

	void setURLs(URLs urls) {
		this.urls = urls;
	}

	void write() throws XlsxDocumentException {
		try {
			XMLStreamWriter w = pack.getXmlWriter();
			try {
				w.writeStartDocument(pack.getEncoding(), "1.0");
				w.setDefaultNamespace(NS);
				w.writeStartElement("Relationships");
				w.writeDefaultNamespace(NS);
				for (int i = 0; urls != null && i < urls.getCount(); i++) {
					w.writeEmptyElement("Relationship");
					w.writeAttribute("Id", urls.getId(i));
					w.writeAttribute("Type", LINK_TYPE);
					w.writeAttribute("Target", urls.getURL(i));
					w.writeAttribute("TargetMode", "External");
				}
				for (int i = 0; i < parts.size(); i++) {
					NoneRelsPart p = (NoneRelsPart) parts.elementAt(i);
					w.writeEmptyElement("Relationship");
					w.writeAttribute("Id", "rel" + (i + 1));
					w.writeAttribute("Type", p.getTargetType());
					w.writeAttribute("Target", p.getTargetName());
					if (p.isExternal())
						w.writeAttribute("TargetMode", "External");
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

	String getPartName() {
		return "/" + getZipItemName();
	}

	String getZipItemName() {
		if (source == null)
			return "_rels/.rels";
		String name = source.getZipItemName();
		int k = name.lastIndexOf('/');
		// Puts the rels file in a _rels folder beside its source, e.g. "xl/worksheets/sheet1.xml"
		// gives "xl/worksheets/_rels/sheet1.xml.rels"; a name without '/' has k = -1 and just gets
		// "_rels/" in front.
		return name.substring(0, k + 1) + "_rels/" + name.substring(k + 1) + ".rels";
	}

	String getExtension() {
		return "rels";
	}

	String getContentType() {
		return "application/vnd.openxmlformats-package.relationships+xml";
	}

	void release() {
		parts.removeAllElements();
		urls = null;
	}
}
