package jet.export.pdf;

import java.util.Vector;

/**
 * The cells of a crosstab's grid gathered in rows: each row (a Vector of GridBox) holds the cells
 * with the same top, and the rows are kept from top to bottom.
 */
class GridBoxes {
	Vector rows = new Vector();
	private Vector tops = new Vector();

	void add(GridBox box) {
		int i = 0;
		// Tops stay sorted upward, so the first top not above the box is where the box belongs.
		while (i < tops.size() && ((Float) tops.elementAt(i)).floatValue() < box.y)
			i++;
		// Tops are compared exactly: tops that differ by any fraction start separate rows.
		if (i < tops.size() && ((Float) tops.elementAt(i)).floatValue() == box.y) {
			((Vector) rows.elementAt(i)).addElement(box);
			return;
		}
		Vector row = new Vector();
		row.addElement(box);
		tops.insertElementAt(new Float(box.y), i);
		rows.insertElementAt(row, i);
	}
}
