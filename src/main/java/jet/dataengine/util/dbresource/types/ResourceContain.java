package jet.dataengine.util.dbresource.types;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.EnvironmentPropertiesFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The database versions that have a resource file, read from the registry (FileList.xml) that
 * DBVersion writes, grouped by database name: a table from the name to the Vector of its
 * versions. A ResourceContain made for one version can replace or drop that version.
 */
class ResourceContain {
	/**
	 * Null for a container made with no version; modify and remove need one.
	 */
	private DBVersion version;
	private Hashtable versions = new Hashtable();
	private boolean loaded = false;

	ResourceContain() {
	}

	ResourceContain(DBVersion version) {
		this.version = version;
	}

	/** Reads the registry; a missing or empty registry gives no versions. */
	void load() throws DSException {
		// Cleared before reading, so an empty, missing or failed read leaves no versions.
		versions = new Hashtable();
		// Set before reading, so a read that throws still counts as loaded and getVersions does
		// not retry it.
		loaded = true;
		String resourceDir = EnvironmentPropertiesFactory.getEnviromentProperties().getHomePath()
				+ "\\DatabaseResource";
		File file = new File(resourceDir, "\\FileList.xml");
		if (!file.exists() || file.length() == 0)
			return;
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A registry with a DOCTYPE fails to parse, with code 2613.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(file);
		} catch (ParserConfigurationException e) {
			throw new DSException(2612, new String[] { e.getMessage() });
		} catch (SAXException e) {
			throw new DSException(2613, new String[] { e.getMessage() });
		} catch (IOException e) {
			throw new DSException(2614, new String[] { e.getMessage() });
		}
		// Elements anywhere under the root count, not only its direct children.
		NodeList nodes = document.getDocumentElement().getElementsByTagName("databaseinformation");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			// A missing attribute reads as the empty string.
			put(new DBVersion(e.getAttribute("databasename"), e.getAttribute("databaseversion"),
					e.getAttribute("driver"), e.getAttribute("driverversion")));
		}
	}

	private void put(DBVersion v) {
		// Keys are the exact names; only getVersions matches them ignoring case.
		Vector list = (Vector) versions.get(v.getDatabaseName());
		if (list == null) {
			list = new Vector();
			versions.put(v.getDatabaseName(), list);
		}
		// Duplicates are kept, since put never checks for an equal version.
		list.addElement(v);
	}

	// index of this container's version in its database's list, -1 if it is not there
	private int indexOf(Vector list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			if (CompareTool.isEqual((DBVersion) list.elementAt(i), version))
				return i;
		}
		return -1;
	}

	/** Replaces this container's version by the new one. */
	void modify(DBVersion newVersion) {
		Vector list = (Vector) versions.get(version.getDatabaseName());
		int index = indexOf(list);
		if (index != -1)
			list.removeElementAt(index);
		// The new version is added even when the old one was not found, and it may go under
		// another database name.
		put(newVersion);
		version = newVersion;
	}

	/** Drops this container's version. */
	void remove() {
		Vector list = (Vector) versions.get(version.getDatabaseName());
		int index = indexOf(list);
		if (index != -1) {
			list.removeElementAt(index);
			if (list.isEmpty())
				versions.remove(version.getDatabaseName());
		}
	}

	/** The versions of the database (its name matched ignoring case). */
	DBVersion[] getVersions(String database) throws DSException {
		if (!loaded)
			load();
		Vector result = new Vector();
		// Names that differ only in case are all matched, so their versions are merged.
		for (Enumeration e = versions.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (CompareTool.isEqual(name, database))
				result.addAll((Vector) versions.get(name));
		}
		DBVersion[] array = new DBVersion[result.size()];
		result.copyInto(array);
		return array;
	}

	/** All versions, by database name. */
	Hashtable getAllVersions() throws DSException {
		if (!loaded)
			load();
		// This is the live table, so changes to it change this container.
		return versions;
	}
}
