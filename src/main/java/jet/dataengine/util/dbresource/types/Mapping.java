package jet.dataengine.util.dbresource.types;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.DSException;

/**
 * The type names of a database version, grouped by data type: a table from the data type
 * (Integer) to the Vector of its NamingT entries. A name is kept once per data type.
 */
class Mapping {
	/**
	 * Keys are Integer data types; remove drops a data type once it has no names, so no Vector
	 * here is empty.
	 */
	private Hashtable table = new Hashtable();

	/** One database type name with its JDBC type, nullability, precision, scale and length. */
	static class NamingT {
		private String name;
		private int jdbc;
		private int isNull;
		private int precision;
		private int scale;
		private int length;

		NamingT(String name, int jdbc, int isNull, int precision, int scale, int length) {
			this.name = name;
			this.jdbc = jdbc;
			this.isNull = isNull;
			this.precision = precision;
			this.scale = scale;
			this.length = length;
		}

		String getName() {
			return name;
		}

		int getJdbc() {
			return jdbc;
		}

		int getIsNull() {
			return isNull;
		}

		int getPrecision() {
			return precision;
		}

		int getScale() {
			return scale;
		}

		int getLength() {
			return length;
		}

		public String toString() {
			return name + "(" + jdbc + "," + isNull + "," + precision + "," + scale + "," + length + ")";
		}
	}

	Hashtable getTable() {
		return table;
	}

	/** The number of names over all data types. */
	int getCount() {
		int count = 0;
		// Sums the names over all data types.
		for (Enumeration e = table.elements(); e.hasMoreElements();)
			count += ((Vector) e.nextElement()).size();
		return count;
	}

	/** Adds the name under the data type, replacing an entry of the same name (ignoring case). */
	void add(int datatype, String name, int jdbc, int isNull, int precision, int scale, int length) {
		// Integer keys compare by value, so a new Integer finds the entry already in the table.
		Integer key = new Integer(datatype);
		Vector names = (Vector) table.get(key);
		if (names == null) {
			names = new Vector();
			table.put(key, names);
		}
		NamingT naming = new NamingT(name, jdbc, isNull, precision, scale, length);
		// Names match ignoring case, so adding INT after int replaces it, and the new spelling is
		// kept.
		int index = indexOf(names, name);
		if (index == -1)
			names.addElement(naming);
		else
			names.setElementAt(naming, index);
	}

	int[] get(String name, int datatype) throws DSException {
		Vector names = (Vector) table.get(new Integer(datatype));
		// An unknown data type and an unknown name fail alike.
		int index = names == null ? -1 : indexOf(names, name);
		if (index == -1)
			throw new DSException(2602, new String[] { name + ":" + datatype });
		NamingT n = (NamingT) names.elementAt(index);
		// A new array is made each call, so changing it leaves the mapping as it is.
		return new int[] { n.getJdbc(), n.getIsNull(), n.getPrecision(), n.getScale(), n.getLength() };
	}

	void remove(String name, int datatype) throws DSException {
		Integer key = new Integer(datatype);
		Vector names = (Vector) table.get(key);
		int index = names == null ? -1 : indexOf(names, name);
		if (index == -1)
			throw new DSException(2601, new String[] { name + ":" + datatype });
		names.removeElementAt(index);
		// Dropping the empty Vector keeps empty data types out of getTable.
		if (names.isEmpty())
			table.remove(key);
	}

	private static int indexOf(Vector names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (CompareTool.isEqual(((NamingT) names.elementAt(i)).getName(), name))
				return i;
		}
		return -1;
	}

	public String toString() {
		return table.toString();
	}
}
