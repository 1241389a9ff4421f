/*
 * Gathers the content type of each part added and writes them as the [Content_Types].xml entry.
 * Relationship parts and image parts give one Default per extension, which covers every file
 * sharing it. Any other part gets an Override by its part name. The xml default is there from the
 * start, and parts must be added before write is called.
 */
package jet.export.excel.imp.xlsx;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The content types of the parts written ([Content_Types].xml): relationships and pictures by
 * their extension, every other part by its name.
 */
class ContentTypes {
	private static final String NS = "http://schemas.openxmlformats.org/package/2006/content-types";

	private Hashtable defaults = new Hashtable();
	private Vector names = new Vector();
	private Vector types = new Vector();

	ContentTypes() {
		defaults.put("xml", "application/xml");
	}

	void addContentType(Part part) {
		String type = part.getContentType();
		// A later part with the same extension replaces the earlier type, while a name already
		// listed keeps its first type, so a part added twice gives one Override.
		if (part instanceof RelsPart || type.startsWith("image/"))
			defaults.put(part.getExtension(), type);
		else if (!names.contains(part.getPartName())) {
			names.addElement(part.getPartName());
			types.addElement(type);
		}
	}

	/** writes the content types as the package's last entry */
	void write(OPCPackage pack) throws IOException, XMLStreamException {
		pack.getZipOutputStream().putNextEntry(new ZipEntry("[Content_Types].xml"));
		XMLStreamWriter w = pack.getXmlWriter();
		try {
			w.writeStartDocument(pack.getEncoding(), "1.0");
			w.setDefaultNamespace(NS);
			w.writeStartElement("Types");
			w.writeDefaultNamespace(NS);
			// Defaults come out in Hashtable order, which is not fixed; Overrides keep the order
			// the parts were added.
			for (Enumeration e = defaults.keys(); e.hasMoreElements();) {
				String ext = (String) e.nextElement();
				w.writeEmptyElement("Default");
				w.writeAttribute("Extension", ext);
				w.writeAttribute("ContentType", (String) defaults.get(ext));
			}
			for (int i = 0; i < names.size(); i++) {
				w.writeEmptyElement("Override");
				w.writeAttribute("PartName", (String) names.elementAt(i));
				w.writeAttribute("ContentType", (String) types.elementAt(i));
			}
			w.writeEndElement();
			w.writeEndDocument();
		} finally {
			w.close();
		}
	}
}
