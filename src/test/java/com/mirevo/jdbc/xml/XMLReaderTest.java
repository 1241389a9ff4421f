/*
 * Checks that XMLReader.readXML turns an XML file into rows, using a ruler text that names the
 * record element and declares typed columns. The rows are read back by position as RecordResult
 * objects through a JIterator. Each test writes its file into a JUnit temporary folder.
 */
package com.mirevo.jdbc.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mirevo.jdbc.RecordResult;
import com.mirevo.jdbc.obj.JCollection;
import com.mirevo.jdbc.obj.JIterator;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readXMLGivesOneRowPerRecordElement() throws Exception {
		File file = folder.newFile("orders.xml");
		FileWriter writer = new FileWriter(file);
		writer.write("<orders><order id='7'><customer>Ann Lee</customer><total>1,234.50</total></order>"
				+ "<order id='8'><total>3</total></order></orders>");
		writer.close();
		// The ruler gives the record element and its root, then each column as a name, a type code
		// and an optional path or format. A name with a space is quoted, and total, which has no
		// path, is read from the child element of the same name.
		String ruler = "record orders root order"
				+ " column id 4 path @id"
				+ " column \"customer name\" 12 path customer"
				+ " column total 3 format #,##0.00";

		JCollection rows = XMLReader.readXML(file.getPath(), ruler);
		assertEquals(2, rows.size());
		JIterator iterator = rows.getIterator();
		RecordResult row = (RecordResult) iterator.next();
		assertEquals(7, row.getInt(0));
		assertEquals("Ann Lee", row.getString(1));
		// The pattern #,##0.00 lets the grouping comma in 1,234.50 be parsed, giving 1234.5.
		assertEquals(new BigDecimal(1234.5), row.getBigDecimal(2));
		row = (RecordResult) iterator.next();
		assertEquals(8, row.getInt(0));
		// a record without the element has no value
		assertNull(row.getString(1));
		assertFalse(iterator.hasNext());
	}

	@Test
	public void oldRulerVersionMapsItsTypeCodes() throws Exception {
		File file = folder.newFile("flags.xml");
		FileWriter writer = new FileWriter(file);
		writer.write("<list><flag>true</flag><flag>false</flag></list>");
		writer.close();
		// The version is static, so the finally block sets it back to 0 and later tests keep the
		// default type codes.
		XMLReader.setVersion(65536);
		try {
			// old code 0 is BIT
			JCollection rows = XMLReader.readXML(file.getPath(), "record list column flag 0");
			JIterator iterator = rows.getIterator();
			assertEquals(true, ((RecordResult) iterator.next()).getBoolean(0));
			assertEquals(false, ((RecordResult) iterator.next()).getBoolean(0));
		} finally {
			XMLReader.setVersion(0);
		}
	}

	@Test
	public void unreadableSourceGivesNoRows() {
		// A missing file throws nothing here: the reader gives an empty collection.
		JCollection rows = XMLReader.readXML(new File(folder.getRoot(), "none.xml").getPath(), "record r column a 12");
		assertEquals(0, rows.size());
		assertFalse(rows.getIterator().hasNext());
	}
}
