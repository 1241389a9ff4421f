/*
 * Reads typed column values from an XML source as described by a text ruler. parseRuler turns the
 * ruler into a Record of Columns, and readValues asks XMLTree for one vector of strings per column
 * path under the root. Each Column turns its vector into a typed array, and readXML wraps these
 * arrays in an SQLCollection sized by the longest column. The static oldVersion flag, set through
 * setVersion and shared by every reader, makes column type codes go through mapType.
 */
package com.mirevo.jdbc.xml;

import com.mirevo.jdbc.SQLCollection;
import com.mirevo.jdbc.obj.JCollection;

import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.log.JRLogger;

/**
 * XMLReader reads column values from an XML source according to a ruler.
 * 
 */
public class XMLReader {
	public static final String RECORD = "record";
	public static final String COLUMN = "column";
	public static final String FORMAT = "format";
	public static final String ROOT = "root";
	public static final String PATH = "path";

	// type codes of the old version of the ruler
	private static final int OLD_BIT = 0;
	private static final int OLD_TINYINT = 1;
	private static final int OLD_SMALLINT = 2;
	private static final int OLD_INTEGER = 3;
	private static final int OLD_BIGINT = 4;
	private static final int OLD_FLOAT = 5;
	private static final int OLD_DOUBLE = 6;
	private static final int OLD_DECIMAL = 7;
	private static final int OLD_TIMESTAMP = 8;
	private static final int OLD_CHAR = 9;

	String uri;
	Record ruler;
	int maxRows = 0;
	/**
	 * This flag is static, so setVersion affects every reader created afterwards.
	 */
	private static boolean oldVersion = false;
	private static JRLogger logger = JRLogger.getLogger(XMLReader.class.getName());

	/**
	 * returns a JCollection that has the column values of the XML.
	 * 
	 * @param uri
	 *            filename or URI
	 * @param ruler
	 *            the rules mapping the XML to columns
	 * @return JCollection that has the column values of the XML.
	 */
	public static JCollection readXML(String uri, String ruler) {
		if (logger.isDebugEnabled()) {
			logger.debug("Ruler of xml \n " + ruler); //$NON-NLS-1$
			logger.debug("URI of xml \n " + uri); //$NON-NLS-1$
			if (oldVersion)
				logger.debug("Convert Xml \n Old version of the xml ruler"); //$NON-NLS-1$
		}
		XMLReader xmlReader = new XMLReader(uri, ruler);
		if (logger.isDebugEnabled())
			logger.debug(xmlReader.ruler.toString());

		Object[] records = xmlReader.readValues();
		// maxRows is only set inside readValues, so it must run first.
		return new SQLCollection(xmlReader.maxRows, records);
	}

	public XMLReader(String uri, String ruler) {
		this.uri = uri;
		this.ruler = parseRuler(ruler);
	}

	Record parseRuler(String ruler) {
		StringTokenizer tokens = new StringTokenizer(ruler);
		// The ruler starts with the tokens "record" and the record name. The rest are keyword/name
		// pairs, and "column" takes a third token for the type.
		Record record = tokens.nextToken().equals(RECORD) ? new Record(tokens.nextToken()) : null;

		String name;
		String data;
		String keyword;
		Column column = null;
		while (tokens.hasMoreTokens()) {
			keyword = tokens.nextToken();
			name = tokens.nextToken();
			// a quoted name may include spaces.
			if (name.startsWith("\"") && !name.endsWith("\"")) {
				do {
					data = tokens.nextToken();
					name += " " + data;
				} while (data.length() > 0 && !data.endsWith("\""));
				name = name.trim();
				name = name.substring(1, name.length() - 1);
			}
			// For example, "column id 4" makes an INTEGER column named id, since Types.INTEGER is
			// 4. In old-version mode "column id 3" maps to the same type.
			if (keyword.equals(COLUMN)) {
				data = tokens.nextToken();
				if (oldVersion)
					data = mapType(data);
				column = new Column(name, data);
				record.add(column);
			} else if (keyword.equals(FORMAT)) {
				column.setFormat(name);
			} else if (keyword.equals(PATH))
				column.setPath(name);
			else if (keyword.equals(ROOT))
				record.setDelimiter(name);
		}
		return record;
	}

	Object[] readValues() {
		int count = ruler.size();
		Object[] records = new Object[count];
		Vector[] columnValues;
		Vector values;
		Column column;
		XMLTree xmlTree = new XMLTree(uri);
		// buildPaths lists paths in column order, so columnValues[i] belongs to ruler column i.
		columnValues = xmlTree.collectValues(ruler.getDelimiter(), buildPaths());
		if (columnValues == null)
			records = null;
		else {
			for (int i = 0; i < count; i++) {
				column = ruler.getColumn(i);
				values = columnValues[i];
				records[i] = column.parseValues(values);
				// The row count is the longest column; vectors of sizes 3 and 5 give maxRows = 5.
				if (values.size() > maxRows) {
					maxRows = values.size();
				}
			}
		}
		return records;
	}

	private Vector buildPaths() {
		int capacity = ruler.size();
		Vector paths = new Vector(capacity);
		Column column;
		String path;

		for (int i = 0; i < capacity; i++) {
			column = ruler.getColumn(i);
			path = column.getPath();
			// An empty path falls back to the column's name.
			if (path.length() < 1)
				path = column.getName();
			paths.addElement(path);
		}
		return paths;
	}

	// maps a type code of the old ruler version to java.sql.Types; other codes stay as they are
	private String mapType(String data) {
		// For example, old code 8 becomes Types.TIMESTAMP (93), while a code outside 0 to 9 such
		// as 12 passes through unchanged.
		int origin = Integer.parseInt(data);
		int result = origin;
		switch (origin) {
		case OLD_BIT:
			result = Types.BIT;
			break;
		case OLD_TINYINT:
			result = Types.TINYINT;
			break;
		case OLD_SMALLINT:
			result = Types.SMALLINT;
			break;
		case OLD_INTEGER:
			result = Types.INTEGER;
			break;
		case OLD_BIGINT:
			result = Types.BIGINT;
			break;
		case OLD_FLOAT:
			result = Types.FLOAT;
			break;
		case OLD_DOUBLE:
			result = Types.DOUBLE;
			break;
		case OLD_DECIMAL:
			result = Types.DECIMAL;
			break;
		case OLD_TIMESTAMP:
			result = Types.TIMESTAMP;
			break;
		case OLD_CHAR:
			result = Types.CHAR;
			break;
		}
		// The result goes back to text because the Column constructor parses its type from a
		// string.
		return result + "";
	}

	public static void setVersion(int version) {
		// Only the exact value 65536 turns old-version mapping on; any other value turns it off.
		oldVersion = (version == 65536);
	}

}
