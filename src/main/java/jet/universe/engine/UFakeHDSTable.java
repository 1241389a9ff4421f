package jet.universe.engine;

import java.util.Vector;

import jet.datasource.InputStreamFactory;
import jet.util.Containable;

/**
 * A table a run of a hierarchical data source reads: a repeating element of the XML named by its
 * path of element names ("orders.order"), with the fields read from it and its tables below as
 * children. An attribute table stands for the attributes of its element; its fields go with the
 * table above it.
 */
public class UFakeHDSTable implements Containable {
	private String name;
	private UFakeHDSTable parent;
	private Vector tables = new Vector(2);
	private Vector cols = new Vector(5);
	private boolean attrib = false;
	private InputStreamFactory streamFactory;

	/** A table of the path, below the parent table (null for the top table). */
	public UFakeHDSTable(String name, UFakeHDSTable parent) {
		this.name = name;
		this.parent = parent;
		// The child adds itself to its parent here. Building top-down with this constructor is the
		// only way a table gets children.
		if (parent != null)
			parent.tables.addElement(this);
	}

	public String getName() {
		return name;
	}

	public UFakeHDSTable getParent() {
		return parent;
	}

	/** The tables right below this one. */
	public Vector getChildren() {
		// The live vector: changes made through it change this table.
		return tables;
	}

	public boolean getAttrib() {
		return attrib;
	}

	public void setAttrib(boolean attrib) {
		this.attrib = attrib;
	}

	/** Adds a field read from the table. */
	public void appendColumn(String name, String columnName, boolean fldInWhere, int sqlType, String format,
			boolean array, boolean attribute, int colIndex) {
		cols.addElement(new UFakeHDSColumn(name, columnName, fldInWhere, sqlType, format, array, attribute, colIndex));
	}

	/** The fields of the table itself. */
	public Vector getCols() {
		// The live vector, not a copy.
		return cols;
	}

	/** The fields of the table and those of the attribute tables right below it. */
	public Vector getAllCols() {
		// A new vector: this table's own fields come first, then those of attribute tables in
		// child order.
		Vector all = new Vector(cols);
		for (int i = 0; i < tables.size(); i++) {
			UFakeHDSTable t = (UFakeHDSTable) tables.elementAt(i);
			// The recursion also gathers attribute tables below attribute tables. Other tables,
			// and everything below them, are left out.
			if (t.getAttrib())
				all.addAll(t.getAllCols());
		}
		return all;
	}

	/** The tables right below this one that are not attribute tables. */
	public Vector getRealTabs() {
		// Attribute tables are left out because their fields already come with getAllCols.
		Vector real = new Vector();
		for (int i = 0; i < tables.size(); i++)
			if (!((UFakeHDSTable) tables.elementAt(i)).getAttrib())
				real.addElement(tables.elementAt(i));
		return real;
	}

	/** The stream the XML is read from instead of the data source's file, or null. */
	public InputStreamFactory getStreamFactory() {
		return streamFactory;
	}

	public void setStreamFactory(InputStreamFactory factory) {
		this.streamFactory = factory;
	}
}
