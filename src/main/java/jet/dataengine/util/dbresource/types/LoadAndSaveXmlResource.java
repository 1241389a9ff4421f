/*
 * Reads and writes one type-mapping resource file as XML through DOM. loadResource parses the
 * file, builds a DBVersion from the root element's four attributes and fills a new DBResourceCache
 * with one entry for each datanonstandard element under each databasetype element. saveResource
 * goes the other way, from the cache now held: the cache's four strings become the root
 * attributes, each datatype key becomes a databasetype element, and each mapping under it becomes
 * a datanonstandard element. The attribute names written match those read, so a saved file loads
 * back; DBResourceFactory.modifyDBResource relies on this by loading, modifying and saving with
 * one instance.
 */
package jet.dataengine.util.dbresource.types;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jet.dataengine.api.DSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * LoadAndSaveXmlResource provides the methods for loading and saving xml
 * resource files.
 */
class LoadAndSaveXmlResource extends LoadAndSaveResource {

	/**
	 * DOM type for xml2Tree.
	 */
	private DocumentBuilderFactory factory;

	private DocumentBuilder builder;

	private Document document;

	private DBVersion version;

	private Node node;

	/**
	 * load xml resource file into the cache.
	 * 
	 * @param filename
	 *            the file to load.
	 * @return the loaded DBResourceCache.
	 */
	@Override
	DBResourceCache loadResource(String filename) throws DSException {
		factory = DocumentBuilderFactory.newInstance();
		try {
			// A file holding a DOCTYPE declaration is refused by the parser and surfaces as
			// DSException 2622.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = factory.newDocumentBuilder();
			document = builder.parse(new File(filename));
		} catch (ParserConfigurationException e1) {
			throw new DSException(2621, new String[] { e1.getMessage() });
		} catch (SAXException e2) {
			throw new DSException(2622, new String[] { e2.getMessage() });
		} catch (IOException e3) {
			throw new DSException(2623, new String[] { e3.getMessage() });
		}

		Element root = document.getDocumentElement();
		// Root attribute names are case-sensitive and must match saveResource (drivername,
		// driverVersion); a missing attribute reads as "", which the DBVersion constructor rejects
		// with a DSException.
		version = new DBVersion(root
				.getAttribute("databasename"), root
				.getAttribute("databaseversion"), root
				.getAttribute("drivername"), root
				.getAttribute("driverVersion"));
		// The new cache replaces whatever was held before, including one given through setCache,
		// so a later saveResource writes what was just loaded.
		cache = new DBResourceCache(version);
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList nodes_1 = root.getElementsByTagName("databasetype");
		int size_1 = nodes_1.getLength();
		for (int i = 0; i < size_1; i++) {
			Element databasetype = (Element) nodes_1.item(i);
			// Integer.valueOf throws an unchecked NumberFormatException on a missing or
			// non-numeric attribute; it is not wrapped in a DSException.
			int datatype = Integer.valueOf(
					databasetype.getAttribute("datatypenumber")).intValue();
			NodeList nodes_2 = databasetype
					.getElementsByTagName("datanonstandard");
			int size_2 = nodes_2.getLength();
			for (int j = 0; j < size_2; j++) {
				Element datanonstandard = (Element) nodes_2.item(j);
				String naming = datanonstandard.getAttribute("name");
				int jdbc = Integer.valueOf(
						datanonstandard.getAttribute("JDBC")).intValue();
				// IsNull stays an int; DBResourceImpl.getAllMapping shows 0 as false and any other
				// value as true.
				int isnull = Integer.valueOf(
						datanonstandard.getAttribute("IsNull")).intValue();
				int precision = Integer.valueOf(
						datanonstandard.getAttribute("precision")).intValue();
				int scale = Integer.valueOf(
						datanonstandard.getAttribute("scale")).intValue();
				int length = Integer.valueOf(
						datanonstandard.getAttribute("length")).intValue();
				// JDBC values are added here without the standard-type check that
				// DBResourceImpl.set applies.
				cache.add(datatype, naming, jdbc, isnull, precision, scale,
						length);
			}
		}
		return cache;
	}

	/**
	 * save the information in the cache to the xml resource file.
	 * 
	 * @param filename
	 *            the xml resource file to save to.
	 */
	@Override
	void saveResource(String filename) throws DSException {
		factory = DocumentBuilderFactory.newInstance();
		builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new DSException(2624, new String[] { e.getMessage() });
		}
		document = builder.newDocument();
		Element databaseinformation = document.createElement("databaseInformation");
		// Indices 0 to 3 hold database name, database version, driver name and driver version, as
		// DBVersion.getValues fills them; an array given to DBResourceCache.modify needs at least
		// four entries here.
		databaseinformation
				.setAttribute("databasename", cache.getStrings()[0]);
		databaseinformation.setAttribute("databaseversion",
				cache.getStrings()[1]);
		databaseinformation.setAttribute("drivername", cache.getStrings()[2]);
		databaseinformation.setAttribute("driverVersion", cache.getStrings()[3]);
		document.appendChild(databaseinformation);
		// The table maps each datatype key to a Vector of Mapping.NamingT, as the casts below
		// show; an empty table writes just the root element.
		Hashtable all = cache.getMapping().getTable();
		if (!all.isEmpty()) {
			Set set = all.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Object key = it.next();
				Element datatype = document.createElement("databasetype");
				// loadResource parses this text with Integer.valueOf, so the key must print as a
				// decimal integer for the file to load again.
				datatype.setAttribute("datatypenumber", key.toString());
				databaseinformation.appendChild(datatype);
				Vector vector = (Vector) all.get(key);
				int size = vector.size();
				for(int i=0;i<size;i++){
					Mapping.NamingT naming=(Mapping.NamingT)vector.get(i); 
					Element datanonstandard = document
							.createElement("datanonstandard");
					datanonstandard.setAttribute("name", naming.getName());
					datanonstandard.setAttribute("JDBC", new Integer(naming
							.getJdbc()).toString());
					datanonstandard.setAttribute("precision", new Integer(naming.getPrecision())
							.toString());
					datanonstandard.setAttribute("scale", new Integer(naming.getScale()).toString());
					datanonstandard.setAttribute("length", new Integer(naming.getLength()).toString());
					datanonstandard.setAttribute("IsNull", new Integer(naming.getIsNull()).toString());
					datatype.appendChild(datanonstandard);
				}
			}
		}
		TransformerFactory tf = TransformerFactory.newInstance();

		try {
			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(document);
			File file = new File(filename);
			// An existing file is deleted and a missing one is created empty; either way the
			// transform then writes the whole document to that path.
			if (file.exists())
				file.delete();
			else
				file.createNewFile();
			StreamResult streamResult = new StreamResult(new File(filename));
			transformer.transform(source, streamResult);
		} catch (TransformerConfigurationException e1) {
			throw new DSException(2625, new String[] { e1.getMessage() });
		} catch (TransformerException e2) {
			throw new DSException(2626, new String[] { e2.getMessage() });
		} catch (IOException e3) {
			throw new DSException(2627, new String[] { e3.getMessage() });
		}
	}
}
