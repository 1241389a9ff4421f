/*
 * Tests InnerRow in the xlsx writer. A row of number, label, formula, boolean and blank cells is
 * dumped to a data stream, then loaded or skipped back. It is also written as a worksheet row
 * element, and that XML is compared exactly.
 */
package jet.export.excel.imp.xlsx;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;

public class InnerRowTest {

	private static InnerRow row() {
		// Row index 2 counts from zero: the XML calls it row 3, and column 27 becomes AB, so that
		// cell is AB3.
		InnerRow row = new InnerRow(2);
		row.setHeight(15.5);
		NumberCellImp n = new NumberCellImp(2, (short) 0);
		n.setValue(42);
		n.setStyleIndex(3);
		row.addCell(n);
		LabelCellImp l = new LabelCellImp(2, (short) 27);
		l.setStringIndex(7);
		row.addCell(l);
		FormulaCellImp f = new FormulaCellImp(2, (short) 1);
		f.setFormula("=A3*2");
		f.setValue(84);
		row.addCell(f);
		BooleanCellImp b = new BooleanCellImp(2, (short) 2);
		b.setValue(true);
		row.addCell(b);
		row.addCell(new BlankCellImp(2, (short) 3));
		return row;
	}

	private static byte[] dump(InnerRow row) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		row.dump(out);
		// The sentinel int after the row lets the tests check that load and skip read exactly the
		// row's bytes, no more and no fewer.
		out.writeInt(12345);
		out.flush();
		return bytes.toByteArray();
	}

	private static String xml(InnerRow row) throws Exception {
		StringWriter sw = new StringWriter();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
		row.write(w, new Links(null, 0, new URLs()), new Merges(null, 0));
		w.flush();
		return sw.toString();
	}

	@Test
	public void dumpedRowLoadsBackAndSkipsExactly() throws Exception {
		InnerRow row = row();
		byte[] bytes = dump(row);

		InnerRow loaded = new InnerRow(2);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		// The test expects load to return 6 for this row, and the sentinel to be the next int
		// read.
		assertEquals(6, loaded.load(in));
		assertEquals(12345, in.readInt());
		assertEquals(xml(row), xml(loaded));

		in = new DataInputStream(new ByteArrayInputStream(bytes));
		InnerRow.skip(in);
		assertEquals(12345, in.readInt());
	}

	@Test
	public void writesCellsInColumnOrderWithReferences() throws Exception {
		String s = xml(row());
		// The cells are added in the column order A, AB, B, C, D but written sorted by column. The
		// formula's leading = is dropped, the boolean true is written as 1, and the label writes
		// its string index 7 with t="s".
		assertEquals("<row r=\"3\" ht=\"15.5\" customHeight=\"1\">"
				+ "<c r=\"A3\" s=\"3\"><v>42</v></c>"
				+ "<c r=\"B3\"><f>A3*2</f><v>84</v></c>"
				+ "<c r=\"C3\" t=\"b\"><v>1</v></c>"
				+ "<c r=\"D3\"></c>"
				+ "<c r=\"AB3\" t=\"s\"><v>7</v></c></row>", s);
	}
}
