/*
 * Checks TableWizard.guess and TextReader on CSV text written to a temporary folder. It covers the
 * table name, the type, read method and precision guessed for each column, reading the file back
 * through the guessed paths, and tokenizing with quotes and empty fields. It also covers files
 * without a header, dates, and main writing a model file with one table per CSV that reads back
 * from XML.
 */
package com.mirevo.jdbc.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirevo.jdbc.model.Column;
import com.mirevo.jdbc.model.Table;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Types;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TableWizardTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/**
	 * Six header names with an empty last one, a blank line, then two rows. In the first row the
	 * amount is empty, the big value 3000000000 is past the int range, and the quoted name holds
	 * the delimiter.
	 */
	private static final String SALES = "id,amount,big,price,name,\n"
			+ "\n"
			+ "1,,3000000000,1.5,\"Smith, J\",x\n"
			+ "2,10,4,2,Lee,y\n";

	@Test
	public void guessTypesEachColumnFromItsFirstValue() throws Exception {
		File file = write("sales.2020.csv", SALES);
		Table table = TableWizard.guess(file.getPath(), "yyyy-MM-dd", ",", "\"", true, 10);
		// The table name is the file name cut at its first dot, so sales.2020.csv gives sales.
		assertEquals("sales", table.getTableName());
		Vector columns = table.getColumns();
		int[] types = { Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.VARCHAR, Types.VARCHAR };
		String[] methods = { "getInt", "getInt", "getLong", "getDouble", "getString", "getString" };
		for (int i = 0; i < types.length; i++) {
			Column column = (Column) columns.elementAt(i);
			assertEquals(column.getColName(), types[i], column.getSqlType());
			assertEquals(methods[i], column.getAccessingPath().getMethod());
		}
		// the header's empty last name falls back to its index
		assertEquals("col5", ((Column) columns.elementAt(5)).getColName());
		// The text column gets precision 255 and the integer column 0.
		assertEquals(255, ((Column) columns.elementAt(4)).getPrecision());
		assertEquals(0, ((Column) columns.elementAt(0)).getPrecision());
	}

	@Test
	public void guessedPathsReadTheFile() throws Exception {
		File file = write("sales.csv", SALES);
		Table table = TableWizard.guess(file.getPath(), "yyyy-MM-dd", ",", "\"", true, 10);
		Vector records = (Vector) table.getDirectAccessingPath().exec();
		// the blank line is skipped
		assertEquals(2, records.size());
		Object first = records.elementAt(0);
		Column name = (Column) table.getColumns().elementAt(4);
		// The quotes are removed and the comma inside them is kept.
		assertEquals("Smith, J", name.getAccessingPath().deepExec(first));
		Column amount = (Column) table.getColumns().elementAt(1);
		// The empty amount of the first row reads as 0.
		assertEquals(new Integer(0), amount.getAccessingPath().deepExec(first));
		assertEquals(new Integer(10), amount.getAccessingPath().deepExec(records.elementAt(1)));
	}

	@Test
	public void tokenizeKeepsEmptyFieldsAndQuotedDelimiters() {
		TextReader reader = new TextReader("x", "yyyy", ",", "'", false);
		// Five tokens: the empty field and the one after the trailing comma are null, the quoted
		// 'b, c' stays whole, and " d " is trimmed to d.
		Object[] tokens = reader.tokenize("a,,'b, c', d ,");
		assertEquals(5, tokens.length);
		assertEquals("a", tokens[0]);
		assertNull(tokens[1]);
		assertEquals("b, c", tokens[2]);
		assertEquals("d", tokens[3]);
		assertNull(tokens[4]);
	}

	@Test
	public void tokenizeSplitsOnTabsAndKeepsLeadingEmptyFields() {
		TextReader reader = new TextReader("x", "yyyy", "\t", "'", false);
		// A leading tab yields a null first field, and a tab inside quotes stays part of the
		// value.
		Object[] tokens = reader.tokenize("\ta\t'\tb'");
		assertEquals(3, tokens.length);
		assertNull(tokens[0]);
		assertEquals("a", tokens[1]);
		assertEquals("\tb", tokens[2]);
	}

	@Test
	public void withoutAHeaderTheFirstLineIsData() throws Exception {
		File file = write("plain.csv", "7,Ann\n");
		// With the header flag false, 7 is taken as data, which makes the column INTEGER and names
		// it col0 from its index.
		Table table = TableWizard.guess(file.getPath(), "yyyy-MM-dd", ",", "\"", false, 10);
		Column first = (Column) table.getColumns().elementAt(0);
		assertEquals("col0", first.getColName());
		assertEquals(Types.INTEGER, first.getSqlType());
	}

	@Test
	public void dateColumnsReadWithTheDateFormat() throws Exception {
		File file = write("days.csv", "day\n2021-03-04\n");
		Table table = TableWizard.guess(file.getPath(), "yyyy-MM-dd", ",", "\"", true, 10);
		Column day = (Column) table.getColumns().elementAt(0);
		assertEquals(Types.DATE, day.getSqlType());
		Vector records = (Vector) table.getDirectAccessingPath().exec();
		// The text is parsed into a java.sql.Date with the yyyy-MM-dd format given to guess.
		assertEquals(java.sql.Date.valueOf("2021-03-04"), day.getAccessingPath().deepExec(records.elementAt(0)));
	}

	@Test
	public void mainWritesOneTablePerFileIntoTheModelFile() throws Exception {
		File dir = folder.newFolder("data");
		FileWriter writer = new FileWriter(new File(dir, "a.csv"));
		writer.write("n,s\n1,x\n");
		writer.close();
		writer = new FileWriter(new File(dir, "b.csv"));
		writer.write("v\n2.5\n");
		writer.close();
		File model = new File(folder.getRoot(), "model.odf");
		// main takes the CSV folder and then the path of the model file to write.
		TableWizard.main(new String[] { dir.getPath(), model.getPath() });
		assertTrue(model.exists());

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(model).getDocumentElement();
		NodeList nodes = root.getElementsByTagName("Table");
		assertEquals(2, nodes.getLength());
		Vector names = new Vector();
		for (int i = 0; i < nodes.getLength(); i++) {
			Table table = new Table();
			// Each Table element is read back into a fresh Table.
			table.setXMLNode((Element) nodes.item(i));
			names.add(table.getTableName());
			// the path read back still reads its file
			Vector records = (Vector) table.getDirectAccessingPath().exec();
			assertEquals(1, records.size());
			if (table.getTableName().equals("b")) {
				Column v = (Column) table.getColumns().elementAt(0);
				assertEquals(Types.DOUBLE, v.getSqlType());
				// The only value of b, 2.5, makes its column DOUBLE and reads back as a Double.
				assertEquals(new Double(2.5), v.getAccessingPath().deepExec(records.elementAt(0)));
			}
		}
		assertTrue(names.contains("a") && names.contains("b"));
	}
}
