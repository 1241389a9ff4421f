/*
 * Holds the ordered list of Column rules for one record, together with the root name that
 * XMLReader passes to the tree as the record delimiter. The index order matches the order in which
 * the ruler adds the columns.
 */
package com.mirevo.jdbc.xml;

import java.util.Vector;

/**
 * A part of makeup of XMLReader.
 * 
 */
class Record extends Rule {
	Vector columns = new Vector();
	/**
	 * Set from the ruler's "root" keyword; it stays empty if the ruler has none.
	 */
	String delimiter = "";

	Record(String name) {
		this.name = name;
	}

	void add(Column column) {
		columns.addElement(column);
	}

	Column getColumn(int index) {
		return (Column) columns.elementAt(index);
	}

	int size() {
		return columns.size();
	}

	void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	String getDelimiter() {
		return delimiter;
	}

	@Override
	public String toString() {
		String out = "";
		for (int i = 0; i < columns.size(); i++)
			out += "\n\t" + columns.elementAt(i).toString();
		return name + ", " + delimiter + "[ " + out + "]";
	}

}
