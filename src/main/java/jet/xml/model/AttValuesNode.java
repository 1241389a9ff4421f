package jet.xml.model;

import java.util.Vector;

/** The values an XML attribute takes in the elements of a column, in document order. */
public class AttValuesNode {
	private Vector values = new Vector();

	public void addValue(String value) {
		values.addElement(value);
	}

	public Vector getValues() {
		// This is the live vector; duplicates and nulls are kept, one entry per addValue.
		return values;
	}
}
