/*
 * Checks that RecordDataTool writes typed DbValue cells to a data stream and reads them back in
 * the same order. Null cells must take padding so the cells after them still line up, and a binary
 * cell must round-trip with the cell after it. PJFAux.getColLength gives the padding size for each
 * column type. roundTrip also asserts that reading uses every byte written, so any size mismatch
 * between write and read shows up.
 */
package jet.ie;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.sql.Types;

import jet.connect.DbBinary;
import jet.connect.DbColDesc;
import jet.connect.DbValue;

import org.junit.Test;

public class RecordDataToolTest {

	/**
	 * Builds a cell of the column's type; null text leaves a null cell instead of a parsed value.
	 */
	private static DbValue value(DbColDesc desc, String text) {
		DbValue v = DbValue.makeDbValue(desc);
		if (text == null)
			v.setNull();
		else
			v.setValue(text);
		return v;
	}

	/** Writes each value, then reads them back in the same order into fresh cells. */
	private static DbValue[] roundTrip(DbValue[] values) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < values.length; i++)
			RecordDataTool.writeDbValue(values[i], out);
		out.close();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		DbValue[] read = new DbValue[values.length];
		for (int i = 0; i < values.length; i++) {
			// Each target is a new cell of the same column description, because readDbValue fills
			// the cell it is given.
			read[i] = DbValue.makeDbValue(values[i].getColDesc());
			RecordDataTool.readDbValue(read[i], in, 262400);
		}
		// Nothing may be left over: padding that differs from what reading expects would leave
		// bytes or run short.
		assertEquals("all bytes read", 0, in.available());
		return read;
	}

	@Test
	public void nullValuesArePaddedSoTheValuesAfterThemAreReadBack() throws Exception {
		// Nulls alternate with values over integer, text and decimal columns, so each null is
		// followed by a value that must be found at the right offset.
		DbColDesc id = new DbColDesc("ID", Types.INTEGER, 10, 0, 1);
		DbColDesc name = new DbColDesc("NAME", Types.VARCHAR, 20, 0, 1);
		DbColDesc amount = new DbColDesc("AMOUNT", Types.DECIMAL, 10, 2, 1);
		DbValue[] read = roundTrip(new DbValue[] { value(id, null), value(name, "Zo\u00eb"),
				value(amount, null), value(id, "42"), value(name, null), value(amount, "12.50") });
		assertTrue(read[0].isNull());
		// The non-ASCII character checks that the text's encoding survives.
		assertEquals("Zo\u00eb", read[1].toString());
		assertTrue(read[2].isNull());
		assertEquals("42", read[3].toString());
		assertTrue(read[4].isNull());
		// Decimals compare by value, so a different scale in the text read back does not fail.
		assertEquals(0, new BigDecimal("12.50").compareTo(new BigDecimal(read[5].toString())));
	}

	@Test
	public void aBinaryValueIsReadBackWithTheValueAfterIt() throws Exception {
		DbValue bytes = DbValue.makeDbValue(new DbColDesc("B", Types.VARBINARY, 4, 0, 1));
		((DbBinary) bytes).set(new byte[] { 1, 2 });
		DbValue[] read = roundTrip(new DbValue[] { bytes, value(new DbColDesc("ID", Types.INTEGER, 10, 0, 1), "42") });
		assertEquals(1, ((DbBinary) read[0]).get()[0]);
		assertEquals("42", read[1].toString());
	}

	@Test
	public void paddingOfANullIsTheSizeOfAValueOfItsColumn() {
		// Padding is 4 for an integer, 12 for a timestamp, a 2-byte length plus the declared 8 for
		// binary, and 4 for text.
		assertEquals(4, PJFAux.getColLength(new DbColDesc("I", Types.INTEGER, 10, 0, 1)));
		assertEquals(12, PJFAux.getColLength(new DbColDesc("T", Types.TIMESTAMP, 0, 0, 1)));
		assertEquals(2 + 8, PJFAux.getColLength(new DbColDesc("B", Types.VARBINARY, 8, 0, 1)));
		assertEquals("empty text", 4, PJFAux.getColLength(new DbColDesc("S", Types.VARCHAR, 20, 0, 1)));
	}
}
