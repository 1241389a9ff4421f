/*
 * Feeds DataProcessor one row, given as a table from fake HDS columns to their element nodes plus
 * an array of vectors for list columns, and reads each column back by index with a typed getter.
 * After some getters isNull is checked, and it reports on the value read just before it.
 */
package jet.datasource.hds;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import jet.universe.engine.UFakeHDSColumn;

public class DataProcessorTest {

	/**
	 * Builds a node holding the given texts as its values, in order.
	 */
	private static HDSElementNode node(String... texts) {
		HDSElementNode n = new HDSElementNode("e");
		for (int i = 0; i < texts.length; i++)
			n.addValue(texts[i]);
		return n;
	}

	@Test
	public void aRowOfXmlTextsIsReadAsTypedValues() throws Exception {
		Hashtable cols = new Hashtable();
		// With format "#,##0" the text " 1,204 " reads as 1204, so the surrounding spaces and the
		// grouping comma are accepted.
		cols.put(new UFakeHDSColumn("Qty", "o.qty", false, Types.INTEGER, "#,##0", false, false, 1), node(" 1,204 "));
		// numbers and dates are read with the field's format ("" when none is given)
		cols.put(new UFakeHDSColumn("Price", "o.price", false, Types.DECIMAL, "", false, false, 2), node("12.50"));
		cols.put(new UFakeHDSColumn("Note", "o.note", false, Types.VARCHAR, null, false, false, 3), node("  "));
		cols.put(new UFakeHDSColumn("Day", "o.day", false, Types.DATE, "yyyy-MM-dd", false, false, 4), node("2026-12-12"));
		// a column without a value is marked by a Boolean
		cols.put(new UFakeHDSColumn("Gone", "o.gone", false, Types.INTEGER, "", false, false, 5), Boolean.TRUE);
		// Sized 7 so that slot 6 exists; the other slots stay null.
		Vector[] data = new Vector[7];
		// a list field is read from the row's data at its index
		UFakeHDSColumn tags = new UFakeHDSColumn("Tags", "o.tag", false, Types.INTEGER, "", true, false, 6);
		data[6] = new Vector();
		data[6].addElement("3");
		data[6].addElement("");
		// The node's own text is not what the list column reads; its values come from data[6].
		cols.put(tags, node("x"));

		DataProcessor row = new DataProcessor(cols, data);
		assertEquals(1204, row.getIntValue(1));
		assertFalse(row.isNull());
		assertEquals(new BigDecimal("12.5"), row.getBigDecimalValue(2));
		// Whitespace-only text gives a null string, and isNull then turns true.
		assertNull(row.getStringValue(3));
		assertTrue(row.isNull());
		assertEquals(java.sql.Date.valueOf("2026-12-12"), row.getDateValue(4));
		// The Boolean-marked column reads as 0 with isNull true, so only isNull tells it from a
		// real zero.
		assertEquals(0, row.getIntValue(5));
		assertTrue(row.isNull());
		Array tagValues = row.getArrayValue(6);
		Object[] values = (Object[]) tagValues.getArray();
		assertEquals(Integer.valueOf(3), values[0]);
		// The empty string becomes a null element, while "3" became Integer 3, and the array
		// reports the column's INTEGER type.
		assertNull(values[1]);
		assertEquals(Types.INTEGER, tagValues.getBaseType());
	}
}
