package jet.datasource.hds;

import java.util.Vector;

/**
 * An element of the XML read for a hierarchical data source, with the texts it held: one for a
 * single value, several for a list.
 */
public class HDSElementNode {
	private String name;
	/**
	 * Sized for one text, the usual case; a list element adds more.
	 */
	private Vector values = new Vector(1);

	public HDSElementNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addValue(String text) {
		values.addElement(text);
	}

	/** The texts of the element, as Strings. */
	public Vector getValue() {
		// The Vector held here, so changing it changes the node.
		return values;
	}
}
