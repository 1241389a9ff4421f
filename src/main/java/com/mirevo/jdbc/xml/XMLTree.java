package com.mirevo.jdbc.xml;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import jet.log.JRLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A part of makeup of XMLReader: the parsed XML source, from which the text of the column paths is
 * collected.
 * 
 */
class XMLTree {
	private Document document;
	private static JRLogger logger = JRLogger.getLogger(XMLTree.class.getName());

	/**
	 * @param uri
	 *            filename or URI of the XML
	 */
	XMLTree(String uri) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity references stay as reference nodes instead of being replaced by their text.
			factory.setExpandEntityReferences(false);
			File file = new File(uri);
			// An existing local file is parsed as a file; any other text is taken as a URI.
			document = file.exists() ? factory.newDocumentBuilder().parse(file) : factory.newDocumentBuilder().parse(uri);
		} catch (Exception e) {
			// On failure the document stays null, and collectValues returns null.
			if (logger.isErrorEnabled())
				logger.error("Can not read xml " + uri, e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns one Vector of Strings per path. With a delimiter, each element of that name is a
	 * record and every path gives the text of its first match under it, or null, so all columns
	 * have one value per record. Without one, each path gives the text of all its matches in the
	 * document. Returns null when the XML could not be read or nothing matched.
	 */
	Vector[] collectValues(String delimiter, Vector paths) {
		if (document == null)
			return null;
		int count = paths.size();
		Vector[] values = new Vector[count];
		boolean found = false;
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			for (int i = 0; i < count; i++)
				values[i] = new Vector();
			// An empty delimiter counts as no delimiter.
			if (delimiter != null && delimiter.length() > 0) {
				// The delimiter is made absolute, so a bare element name finds records at any
				// depth.
				NodeList records = (NodeList) xpath.evaluate(absolute(delimiter), document, XPathConstants.NODESET);
				for (int r = 0; r < records.getLength(); r++) {
					Node record = records.item(r);
					for (int i = 0; i < count; i++) {
						String path = (String) paths.elementAt(i);
						Node node = (Node) xpath.evaluate(path, record, XPathConstants.NODE);
						// A plain relative path that misses directly under the record is retried
						// at any depth below it. Absolute and attribute paths are used as they
						// stand.
						if (node == null && !path.startsWith("/") && !path.startsWith("@")) //$NON-NLS-1$ //$NON-NLS-2$
							node = (Node) xpath.evaluate(".//" + path, record, XPathConstants.NODE); //$NON-NLS-1$
						// Null is added for a miss, so row r of every column belongs to record r.
						values[i].addElement(node == null ? null : node.getTextContent());
						// Set per record even when nothing matched. Any record found makes the
						// result non-null, even if all its values are null.
						found = true;
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					// Without records, each column may have a different number of values.
					NodeList nodes = (NodeList) xpath.evaluate(absolute((String) paths.elementAt(i)), document, XPathConstants.NODESET);
					for (int n = 0; n < nodes.getLength(); n++) {
						values[i].addElement(nodes.item(n).getTextContent());
						found = true;
					}
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("Wrong path in xml ruler", e); //$NON-NLS-1$
			// A bad path gives null, the same as no match.
			return null;
		}
		return found ? values : null;
	}

	// a path not starting from the document root matches anywhere in the document
	private static String absolute(String path) {
		// For example, "item" becomes "//item", "@id" becomes "//@id", and "/a/b" stays as it is.
		return path.startsWith("/") ? path : "//" + path; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
