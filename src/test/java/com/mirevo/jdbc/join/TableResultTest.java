/*
 * Builds a TableResult over the records of a three-row CSV table and checks reading with and
 * without its buffer, and restarting. Each test writes the file again, guesses its table, and
 * hands the result an iterator over the records read through the table's direct path.
 */
package com.mirevo.jdbc.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mirevo.jdbc.ColumnDesc;
import com.mirevo.jdbc.model.Column;
import com.mirevo.jdbc.model.Table;
import com.mirevo.jdbc.obj.VCollection;
import com.mirevo.jdbc.txt.TableWizard;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableResultTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TableResult result(boolean cached) throws Exception {
		File file = new File(folder.getRoot(), "emp.csv");
		FileWriter writer = new FileWriter(file);
		writer.write("eid,ename\n7,Ann\n8,Bob\n9,Cy\n");
		writer.close();
		Table table = TableWizard.guess(file.getPath(), "yyyy-MM-dd", ",", "\"", true, 10);
		ColumnDesc[] descs = new ColumnDesc[2];
		for (int i = 0; i < 2; i++) {
			descs[i] = new ColumnDesc((Column) table.getColumns().elementAt(i), table);
			// Both columns belong to the one table, index 0.
			descs[i].setTableIndex(0);
		}
		Vector records = (Vector) table.getDirectAccessingPath().exec();
		// The 2 caps the rows read: of the three records only 7 and 8 come out below.
		TableResult result = new TableResult(descs, 2, new VCollection(records).getIterator());
		result.initBuffer(cached);
		return result;
	}

	/**
	 * A cached table result reads its rows from the objects up to its size, and after a restart
	 * gives the same rows again from its buffer.
	 */
	@Test
	public void cachedRowsAreReadAndReplayed() throws Exception {
		TableResult result = result(true);
		String first = "";
		while (result.next())
			first += result.getValue(0) + " " + result.getValue(1) + ";";
		assertEquals("7 Ann;8 Bob;", first);
		result.reStart();
		String again = "";
		while (result.next())
			again += result.getCurRecord()[0] + " " + result.getCurRecord()[1] + ";";
		assertEquals(first, again);
	}

	/** Without a cache each value is read from the current object when asked for. */
	@Test
	public void uncachedValuesAreReadOnDemand() throws Exception {
		TableResult result = result(false);
		result.next();
		result.next();
		assertEquals("Bob", "" + result.getValue(1));
		// Two calls to next leave the cursor at 2.
		assertEquals(2, result.getCursor());
		result.reStart();
		// Without the buffer a restart has nothing to replay, so next gives false.
		assertFalse(result.next());
	}
}
