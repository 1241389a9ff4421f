package jet.xml;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Reads XML documents. */
public class XMLTools {
	/**
	 * @return the document of the file, null if its text is not well-formed XML
	 * @throws IOException if the file can not be read
	 */
	public static Document getDocument(String path) throws IOException {
		try {
			// A new builder is made per call, since a DocumentBuilder is not guaranteed to be
			// thread-safe.
			return builder().parse(new File(path));
		} catch (SAXException e) {
			if (JRLog.isError(2))
				JRLog.error(2, "XML file " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the document of the stream, null if its text is not well-formed XML
	 * @throws IOException if the stream can not be read
	 */
	public static Document getDocument(InputStream in) throws IOException {
		try {
			return builder().parse(in);
		} catch (SAXException e) {
			if (JRLog.isError(2))
				JRLog.error(2, "XML stream: " + e.getMessage());
			return null;
		}
	}

	private static DocumentBuilder builder() throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace aware, so elements carry their namespace URI and local name.
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors are thrown to the caller, not printed
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
				public void error(org.xml.sax.SAXParseException e) throws SAXException {
					throw e;
				}

				public void fatalError(org.xml.sax.SAXParseException e) throws SAXException {
					throw e;
				}
			});
			return builder;
		} catch (ParserConfigurationException e) {
			// Only the message is kept, so callers handle a single exception type.
			throw new IOException(e.getMessage());
		}
	}
}
