package jet.datasource.hds;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jet.datasource.JRHierarchicalDataset;
import jet.datasource.JRUserDataSourceException;
import jet.universe.engine.UFakeHDSColumn;
import jet.universe.engine.UFakeHDSTable;

/**
 * Reads the XML of a hierarchical data source into rows of the tables of a UFakeHDSTable tree.
 * The top table stands for the document; a table below an open row starts a row of its own at
 * each element of its name found inside the element of that row. A field is the text of the
 * child element of its column name, or the attribute of that name for an attribute field; an
 * array field keeps every text. One handler runs for a root at a time, so that a running read
 * can be stopped.
 */
public class DataHandler extends DefaultHandler {

	/**
	 * The message a read ends with after stop(): startElement throws it, and parse reports it.
	 */
	public static final String CANCELLED = "SAX parser process Cancelled by HDSEngine";

	/**
	 * One handler per root table, keyed by the root object itself and kept until
	 * removeInstanceByroot.
	 */
	private static Hashtable instances = new Hashtable();

	private UFakeHDSTable root;
	/**
	 * volatile, so a stop() called from another thread is seen by the thread that is parsing.
	 */
	private volatile boolean stopped = false;

	private Row top;             // the one row of the top table: the document
	private Vector openRows;     // Row, innermost last
	private Vector openDepths;   // Integer element depth of each open row
	private int depth;
	private StringBuffer text;
	private UFakeHDSColumn textColumn;

	private DataHandler(UFakeHDSTable root) {
		this.root = root;
	}

	/** The handler of the root, made the first time it is asked for. */
	public static synchronized DataHandler getInstanceByRoot(UFakeHDSTable root) {
		DataHandler h = (DataHandler) instances.get(root);
		if (h == null) {
			h = new DataHandler(root);
			instances.put(root, h);
		}
		return h;
	}

	public static synchronized void removeInstanceByroot(UFakeHDSTable root) {
		instances.remove(root);
	}

	/** Stops a running read; the read ends with a JRUserDataSourceException. */
	public void stop() {
		stopped = true;
	}

	/**
	 * Reads the XML and gives the rows of the top table: one row, the document, with the rows
	 * of the tables right below it.
	 */
	public JRHierarchicalDataset parse(InputStream in) throws JRUserDataSourceException {
		// All read state is reset here, so the handler can parse again. It lives in fields, so two
		// reads on one handler must not overlap.
		top = new Row(root);
		openRows = new Vector();
		openDepths = new Vector();
		depth = 0;
		text = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			// External entities and external DTDs are not loaded, so the XML cannot pull in other
			// files or URLs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(new InputSource(in), this);
		} catch (SAXException e) {
			// After stop() the SAXException is reported as CANCELLED; other parse errors keep
			// their own message.
			throw new JRUserDataSourceException(stopped ? CANCELLED : e.getMessage());
		} catch (Exception e) {
			throw new JRUserDataSourceException(e.getMessage());
		} finally {
			// a stop ends this read only; a stop asked before the read starts still ends it
			stopped = false;
		}
		Vector rows = new Vector();
		rows.addElement(top);
		return new HDSDataset(root, rows);
	}

	private UFakeHDSTable openTable() {
		// With no open row, elements are matched against the tables directly under the root.
		return openRows.isEmpty() ? root : ((Row) openRows.lastElement()).table;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (stopped)
			throw new SAXException(CANCELLED);
		// depth is 1 at the document element. endElement lowers it once for every element.
		depth++;
		UFakeHDSTable parentTable = openTable();
		Vector tabs = parentTable.getRealTabs();
		for (int i = 0; i < tabs.size(); i++) {
			UFakeHDSTable t = (UFakeHDSTable) tabs.elementAt(i);
			// An element named after a table under the open table starts a row at any depth inside
			// the open row's element.
			if (t.getName().equals(qName)) {
				Row row = new Row(t);
				if (openRows.isEmpty())
					top.addChild(t.getName(), row);
				else
					((Row) openRows.lastElement()).addChild(t.getName(), row);
				openRows.addElement(row);
				openDepths.addElement(Integer.valueOf(depth));
				Vector cols = t.getAllCols();
				for (int c = 0; c < cols.size(); c++) {
					UFakeHDSColumn col = (UFakeHDSColumn) cols.elementAt(c);
					// Only attribute fields are set here; text fields come from child elements.
					String v = col.isAttribute() ? atts.getValue(col.getColumnName()) : null;
					if (v != null)
						row.put(col, v);
				}
				return;
			}
		}
		// A field's element must be a direct child of the open row's element. For a row opened at
		// depth 2, only elements at depth 3 are fields.
		if (!openRows.isEmpty() && ((Integer) openDepths.lastElement()).intValue() == depth - 1) {
			Vector cols = ((Row) openRows.lastElement()).table.getAllCols();
			for (int c = 0; c < cols.size(); c++) {
				UFakeHDSColumn col = (UFakeHDSColumn) cols.elementAt(c);
				if (!col.isAttribute() && col.getColumnName().equals(qName)) {
					textColumn = col;
					// Text is gathered across several characters calls until the field's element
					// ends.
					text = new StringBuffer();
					return;
				}
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (text != null)
			text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (text != null) {
			((Row) openRows.lastElement()).put(textColumn, text.toString().trim());
			text = null;
			textColumn = null;
		} else if (!openDepths.isEmpty() && ((Integer) openDepths.lastElement()).intValue() == depth) {
			openRows.removeElementAt(openRows.size() - 1);
			openDepths.removeElementAt(openDepths.size() - 1);
		}
		depth--;
	}

	/** The value of the text for the SQL type of the column; the text itself when it does not read. */
	static Object toValue(UFakeHDSColumn col, String s) {
		try {
			switch (col.getSqlType()) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return Integer.valueOf(s);
			case Types.BIGINT:
				return Long.valueOf(s);
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.REAL:
				return Double.valueOf(s);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BigDecimal(s);
			case Types.BIT:
			case Types.BOOLEAN:
				return Boolean.valueOf(s);
			case Types.DATE:
				return java.sql.Date.valueOf(s);
			case Types.TIMESTAMP:
				return java.sql.Timestamp.valueOf(s);
			default:
				return s;
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so this catch also covers
			// numbers that do not read.
			return s;
		}
	}

	/** A row of a table: its field values by column name and its rows of the tables below. */
	static class Row {
		UFakeHDSTable table;
		Hashtable values = new Hashtable();
		Hashtable children = new Hashtable();

		Row(UFakeHDSTable table) {
			this.table = table;
		}

		void put(UFakeHDSColumn col, String s) {
			Object v = toValue(col, s);
			// An array field keeps every value in document order; any other field keeps only the
			// last value.
			if (col.isArray()) {
				Vector list = (Vector) values.get(col.getName());
				if (list == null)
					values.put(col.getName(), list = new Vector());
				list.addElement(v);
			} else {
				values.put(col.getName(), v);
			}
		}

		void addChild(String tableName, Row row) {
			// Child rows are grouped by table name in document order. That name is the sub link
			// getSubDataset takes.
			Vector v = (Vector) children.get(tableName);
			if (v == null)
				children.put(tableName, v = new Vector());
			v.addElement(row);
		}
	}

	/** The rows of one table read. */
	static class HDSDataset implements JRHierarchicalDataset {
		private UFakeHDSTable table;
		private Vector rows;
		private int current = -1;

		HDSDataset(UFakeHDSTable table, Vector rows) {
			this.table = table;
			this.rows = rows;
		}

		public String[] getColumnNames() {
			// Names come from the first row's table; with no rows, from the first table under this
			// one.
			UFakeHDSTable t = rows.isEmpty() ? firstRealTab() : ((Row) rows.elementAt(0)).table;
			Vector cols = t == null ? new Vector() : t.getAllCols();
			String[] names = new String[cols.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = ((UFakeHDSColumn) cols.elementAt(i)).getName();
			return names;
		}

		private UFakeHDSTable firstRealTab() {
			Vector v = table.getRealTabs();
			return v.isEmpty() ? null : (UFakeHDSTable) v.elementAt(0);
		}

		public boolean next() {
			// current stops one past the last row, so next keeps returning false once the rows are
			// done.
			if (current < rows.size())
				current++;
			return current < rows.size();
		}

		private Row row() throws JRUserDataSourceException {
			if (current < 0 || current >= rows.size())
				throw new JRUserDataSourceException("No current row");
			return (Row) rows.elementAt(current);
		}

		public Object getObject(String columnName) throws JRUserDataSourceException {
			return row().values.get(columnName);
		}

		/** The rows below the current row in the table named by the sub link. */
		public JRHierarchicalDataset getSubDataset(String sublink) throws JRUserDataSourceException {
			Row r = row();
			Vector v = (Vector) r.children.get(sublink);
			if (v == null)
				return null;
			return new HDSDataset(r.table, v);
		}

		public void close() {
			// After close, next gives false and reads fail with "No current row".
			rows = new Vector();
			current = -1;
		}
	}
}
