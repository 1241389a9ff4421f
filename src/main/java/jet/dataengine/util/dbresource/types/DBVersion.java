package jet.dataengine.util.dbresource.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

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
import jet.dataengine.api.EnvironmentPropertiesFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DBVersion use database information or driver information to search xml
 * resource file. When a new database information or driver information has some
 * differents with others, it will register in the same file(FileList.xml).
 */
public class DBVersion {
	/**
	 * dbVersions contain four Strings: databasename, databaseversion,
	 * drivername, driverversion
	 */
	private String databaseName, databaseVersion, driver, driverVersion;

	/**
	 * DatabaseResource root folder path.
	 */
	private String resourceDir, homePath;

	/**
	 * the resource registry.
	 */
	private ResourceContain contain;

	/**
	 * values contain databasename, databaseversion, drivername,driverVersion.
	 */
	private String[] values = new String[4];

	/**
	 * the default index used in the xml resource filename.
	 */
	private final int defaultIndex = 1;

	/**
	 * save all versions of the resource file.
	 */
	private Hashtable versions = new Hashtable();

	/**
	 * fill resource root folder and fill file name.
	 */
	final String resourceFolder = "\\DatabaseResource",
			fileListName = "\\FileList.xml";

	/**
	 * save change information of FileList.xml.
	 */
	private DocumentBuilderFactory docFactory;

	private DocumentBuilder docBuilder;

	private Document document;

	/**
	 * constructor of this class. Initial the home path from the environment
	 * properties.
	 * 
	 * @param database
	 *            the name of the database.
	 * @param databaseVersion
	 *            version of the database.
	 * @param driver
	 *            name of the database driver.
	 * @param driverVersion
	 *            version of the database driver.
	 */
	public DBVersion(String database, String databaseVersion, String driver,
			String driverVersion) throws DSException {
		this.databaseName = database;
		this.databaseVersion = databaseVersion;
		this.driver = driver;
		this.driverVersion = driverVersion;
		// The check comes before the values array is filled, so an empty or null part stops
		// construction.
		check();
		values[0] = databaseName;
		values[1] = this.databaseVersion;
		values[2] = this.driver;
		values[3] = this.driverVersion;
		// The home path is read from the environment properties in every constructor, including
		// the ones readRegistry runs for each registry entry.
		homePath = EnvironmentPropertiesFactory.getEnviromentProperties()
				.getHomePath();
		resourceDir = homePath + resourceFolder;
	}

	/**
	 * register a DBVersion to the versions. If DBVersion:newVersion already
	 * exist, return; otherwise the entry equal to this version is replaced by
	 * newVersion with the same path, and FileList.xml is saved.
	 * 
	 * @param newVersion
	 *            the new version of the databaseinformation.
	 */
	void register(DBVersion newVersion) throws DSException {
		String oldPath = null;
		DBVersion oldVersion = null;
		if (!versions.isEmpty()) {
			Set sets = versions.keySet();
			Iterator it = sets.iterator();
			while (it.hasNext()) {
				DBVersion version1 = (DBVersion) it.next();
				// If the new version is already registered, the method returns without changing or
				// saving anything.
				if (!CompareTool.isEqual(version1, newVersion)) {
					// The entry that matches this version is the one that gets replaced, and it
					// keeps its file path.
					if (CompareTool.isEqual(this, version1)) {
						oldPath = (String) versions.get(version1);
						oldVersion = version1;
					}
				} else
					return;
			}
			// If no entry matches this version, there is nothing to replace and the table stays
			// as it is.
			if (oldVersion != null) {
				versions.remove(oldVersion);
				versions.put(newVersion, oldPath);
			}
		}
		saveFileList();
	}

	/**
	 * get the 4 Strings of the DBVersion.
	 * 
	 * @return all the database information Strings in a String[]
	 */
	String[] getValues() {
		return this.values;
	}

	/**
	 * 
	 * @return always null.
	 */
	public Hashtable getMapping() {
		return null;
	}

	/**
	 * after adding or modifying the FileList.xml, save it.
	 */
	void saveFileList() throws DSException {
		docFactory = DocumentBuilderFactory.newInstance();
		docBuilder = null;
		try {
			docBuilder = docFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new DSException(2608, new String[] { e.getMessage() });
		}
		document = docBuilder.newDocument();
		Element root = document.createElement("root");
		document.appendChild(root);

		// With no entries, nothing is written and the file on disk stays as it was.
		if (!versions.isEmpty()) {
			Enumeration keys = versions.keys();
			while (keys.hasMoreElements()) {
				DBVersion key = (DBVersion) keys.nextElement();
				Element dbinformation = document
						.createElement("databaseinformation");
				dbinformation.setAttribute("databasename", key
						.getDatabaseName());
				dbinformation.setAttribute("databaseversion", key
						.getDatabaseVersion());
				dbinformation.setAttribute("driver", key.getDriver());
				dbinformation.setAttribute("driverversion", key
						.getDriverVersion());

				root.appendChild(dbinformation);
				Element pathName = document.createElement("pathfilename");
				// Each version gets exactly one pathfilename child, which holds its resource file
				// path.
				pathName.setAttribute("filename", (String) versions.get(key));
				dbinformation.appendChild(pathName);
			}
			TransformerFactory tf = TransformerFactory.newInstance();

			try {
				Transformer transformer = tf.newTransformer();
				DOMSource source = new DOMSource(document);
				File file = new File(resourceDir, fileListName);
				// An existing file is deleted before writing; the transform then creates the file
				// again.
				if (file.exists())
					file.delete();
				else
					file.createNewFile();
				StreamResult streamResult = new StreamResult(file);
				transformer.transform(source, streamResult);
			} catch (TransformerConfigurationException e1) {
				throw new DSException(2609, new String[] { e1.getMessage() });
			} catch (TransformerException e) {
				throw new DSException(2610, new String[] { e.getMessage() });
			} catch (IOException e) {
				throw new DSException(2611, new String[] { e.getMessage() });
			}
		}
	}

	/**
	 * when new databaseinformation registered, it may contents old
	 * information,so read the new file and sort out in the hashTable.
	 * 
	 * @param filename
	 *            the resource path and filename.
	 * @return the sort hashTable of databaseinformation.
	 */
	private Hashtable readRegistry(String filename) throws DSException {
		docFactory = DocumentBuilderFactory.newInstance();
		try {
			// Doctype declarations are rejected, so a registry file that contains one fails to
			// parse.
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			docBuilder = docFactory.newDocumentBuilder();
			document = docBuilder.parse(new File(filename));
		} catch (ParserConfigurationException e1) {
			throw new DSException(2612, new String[] { e1.getMessage() });
		} catch (SAXException e) {
			throw new DSException(2613, new String[] { e.getMessage() });
		} catch (IOException e) {
			throw new DSException(2614, new String[] { e.getMessage() });
		}

		Element root = document.getDocumentElement();
		NodeList nodes_1 = root.getElementsByTagName("databaseinformation");
		int size_1 = nodes_1.getLength();
		String name = null;
		// The table is read afresh: its keys are compared by identity, so entries read again by a
		// later init would stand beside the ones read before.
		versions = new Hashtable();
		for (int i = 0; i < size_1; i++) {
			Element databaseinformation = (Element) nodes_1.item(i);
			DBVersion key = new DBVersion(databaseinformation.getAttribute("databasename"),
					databaseinformation.getAttribute("databaseversion"),
					databaseinformation.getAttribute("driver"),
					databaseinformation.getAttribute("driverversion"));
			NodeList nodes_2 = databaseinformation
					.getElementsByTagName("pathfilename");
			int size_2 = nodes_2.getLength();
			for (int j = 0; j < size_2; j++) {
				Element pathname = (Element) nodes_2.item(j);
				// If there are several pathfilename elements, the last one wins; if there are
				// none, the path of the previous entry is reused.
				name = pathname.getAttribute("filename");
			}
			versions.put(key, name);
		}
		return versions;
	}

	/**
	 * find the resource path from the file FileList.xml.
	 * 
	 * @return the path of the DBVersion version.
	 */
	String getPath() throws DSException {
		String path = "";
		if (!versions.isEmpty()) {
			Set sets = versions.keySet();
			Iterator it = sets.iterator();
			while (it.hasNext()) {
				DBVersion version = (DBVersion) it.next();
				// Keys are compared through CompareTool and not through Hashtable lookup, so an
				// equal but different instance still matches; with no match the empty string is
				// returned.
				if (CompareTool.isEqual(version, this)) {
					path = (String) versions.get(version);
				}
			}
		}
		return path;
	}

	/**
	 * initial, make sure the FileList.xml exist before the resource file
	 * registered. If the FileList.xml doesn't exist, create it. If
	 * FileList.xml is empty, register the default information of DBVersion and
	 * path(root+defaultIndex) and saveFileList(). if FileList.xml has
	 * information, call readRegistry() to get versions from the file and call
	 * add().
	 * 
	 * @see DBVersion#readRegistry(String)
	 * @see DBVersion#saveFileList()
	 * @see DBVersion#add()
	 */
	void init() throws DSException {
		File file = new File(resourceDir, fileListName);
		if (!file.exists()) {
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			try {
				file.createNewFile();

			} catch (IOException e) {
				throw new DSException(2615, new String[] { e.getMessage() });
			}
		}
		boolean empty;
		try (InputStream ml = new FileInputStream(file)) {
			// Empty is judged by available() returning zero, which for a newly created file means
			// zero bytes.
			empty = ml.available() == 0;
		} catch (IOException e) {
			throw new DSException(2616, new String[] { e.getMessage() });
		}
		if (empty) {
			// The first registered version gets file index 1, for example
			// <home>\DatabaseResource\1.xml.
			String path = homePath + resourceFolder + "\\" + defaultIndex
					+ ".xml";
			versions.put(this, path);
			saveFileList();
		} else {
			versions = readRegistry(file.getPath());
			// Registry entries are read first so that add can tell whether this version is new and
			// pick the next free index.
			add();
		}
	}

	/**
	 * search the databaseinformation of this DBVersion in versions. If
	 * versions.dbv == this., no process, else find the max of filename path and
	 * add it with 1. Then put(this, rootPath) in versions and saveFileList().
	 * 
	 * @see DBVersion#saveFileList()
	 */
	void add() throws DSException {
		boolean addNew = true;
		int index = 0;
		String value = null;
		if (!versions.isEmpty()) {
			Set sets = versions.keySet();
			Iterator it = sets.iterator();
			while (it.hasNext()) {
				DBVersion version = (DBVersion) it.next();
				if (CompareTool.isEqual(version, this)) {
					addNew = false;
					// A match returns at once, so the file list is not rewritten for a version
					// that is already known.
					return;
				}
				value = (String) versions.get(version);
				// Only paths that end in <digits>.xml parse here; any other name throws
				// NumberFormatException.
				int i = parseIndex(value);

				if (index < i) {
					index = i;
				}
			}
			if (addNew) {
				// The new index is one more than the highest one in use, so if 1.xml and 3.xml
				// exist the new file is 4.xml.
				String path = homePath + resourceFolder + "\\" + (index + 1)
						+ ".xml";
				versions.put(this, path);
				saveFileList();
			}
		}
	}

	/**
	 * Parse the file name from the value and then parse the int index from
	 * filename.
	 * 
	 * @param value
	 *            one of the value in versions.
	 * @return the int name of the resource path.
	 */
	private int parseIndex(String value) {
		StringBuffer sb = new StringBuffer(value);
		// The index is the text between the last backslash and the last dot, so a dot in a folder
		// name does not reach it.
		String prefix = sb.substring(sb.lastIndexOf("\\") + 1, sb.lastIndexOf("."));
		return new Integer(prefix).intValue();
	}

	/**
	 * use the current directory as the home path.
	 */
	private void useCurrentDirectory() {
		homePath = new File("").getAbsolutePath();
	}

	/**
	 * get the database name.
	 * 
	 * @return ('databasename') the database name
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * get the database version.
	 * 
	 * @return ('databaseversion') the database version
	 */
	public String getDatabaseVersion() {
		return databaseVersion;
	}

	/**
	 * get the driver
	 * 
	 * @return the driver name.
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * get the driver version.
	 * 
	 * @return ('driverversion') the driver version.
	 */
	public String getDriverVersion() {
		return driverVersion;
	}

	/**
	 * get the resource name that is get the database information appears as one
	 * string.
	 * 
	 * @return databasename, databaseversion, drivername and driverversion
	 *         joined together.
	 */
	public String getResourceName() {
		return databaseName + databaseVersion + driver + driverVersion;
	}

	/**
	 * check that none of the four values is null or empty.
	 */
	private void check() throws DSException {
		if (databaseName == null || databaseName.length() < 1)
			throw new DSException(2617, new String[] { "" + databaseName
					+ "is null" });
		if (databaseVersion == null || databaseVersion.length() < 1)
			throw new DSException(2618, new String[] { "" + databaseVersion
					+ " is null" });
		if (driver == null || driver.length() < 1)
			throw new DSException(2619, new String[] { "" + driver + "is null" });
		if (driverVersion == null || driverVersion.length() < 1)
			throw new DSException(2620, new String[] { ""+driverVersion+" is null" });

	}

	/**
	 * remove this version from FileList.xml.
	 */
	void remove() throws DSException {
		if (!versions.isEmpty()) {
			Set sets = versions.keySet();
			Iterator it = sets.iterator();
			while (it.hasNext()) {
				DBVersion version = (DBVersion) it.next();
				if (CompareTool.isEqual(this, version)) {
					versions.remove(version);
					// The loop stops right after removing the entry, before the next iterator
					// step, so the iterator never sees the table after it changed.
					break;
				}
			}
			// The list is saved even when no entry matched; saveFileList writes nothing for an empty
			// table, so when the last entry was removed the file is deleted (init makes it again).
			if (versions.isEmpty())
				new File(resourceDir, fileListName).delete();
			else
				saveFileList();
		}
	}

	/**
	 * combination all the information in versions.
	 * 
	 * @return all the information in versions
	 */
	@Override
	public String toString() {
		Object key;
		Object value;
		String result = "";
		if (!versions.isEmpty()) {
			Set sets = versions.keySet();
			Iterator it = sets.iterator();
			while (it.hasNext()) {
				key = it.next();
				value = versions.get(key);
				// The key is shown by its resource name: its own toString would list its table,
				// which may hold this version itself.
				result = result + ((DBVersion) key).getResourceName() + ":" + value + "\n";
			}
		}
		return result;
	}
}
