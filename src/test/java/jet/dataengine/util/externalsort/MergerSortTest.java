/*
 * Checks the two external sorts. Records are appended one at a time, finish returns a cursor over
 * the sorted result, and each position is read back by pointing one record at it and refreshing
 * it. The first test pushes enough records through a one-megabyte limit that the sort needs
 * merging, and checks both the order and that no record is lost. The second test sorts three
 * records on column P.
 */
package jet.dataengine.util.externalsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine8.dbbuffer.RecordImpl;

import org.junit.Test;

public class MergerSortTest {
	private static RecordModelInfo model() {
		// K holds the sort key and P the order in which each record was added; in the second test
		// P is the sort column instead.
		return new RecordModelInfo(new DbColDesc[] { new DbColDesc("K", 4, 10, 0, 1), new DbColDesc("P", 4, 10, 0, 1) });
	}

	/**
	 * One megabyte holds far fewer records than are added, so the records are sorted in runs that
	 * are merged; equal keys keep the order they came in.
	 */
	@Test
	public void sortsDescendingAcrossRunsAndKeepsEqualKeysInOrder() throws Exception {
		RecordModelInfo model = model();
		// The assertions below show that this sorts descending on K, the first column.
		MergerSort sort = new MergerSort(model, 1, new int[] { -1 });
		RecordImpl record = new RecordImpl(model);
		// The fixed seed gives the same keys on every run.
		Random random = new Random(3);
		// 200000 records spread over 100 keys give about 2000 records per key, so the order of
		// equal keys is checked many times across the merged runs.
		int count = 200000;
		for (int i = 0; i < count; i++) {
			((DbInteger) record.getCell(0)).set(random.nextInt(100));
			((DbInteger) record.getCell(1)).set(i);
			// One record object is refilled for every append.
			sort.appendRecord(record);
		}
		JDbBufferCursor cursor = sort.finish();
		JRecord read = cursor.createRecord();
		int n = 0;
		// Starting at Integer.MAX_VALUE and -1 lets the first record pass the check.
		int lastKey = Integer.MAX_VALUE;
		int lastPos = -1;
		while (cursor.next()) {
			// The cursor yields positions, and read must be moved to each one and refreshed before
			// its cells hold that record.
			read.setPosition(cursor.getPosition());
			read.refresh();
			int key = ((DbInteger) read.getCell(0)).get();
			int pos = ((DbInteger) read.getCell(1)).get();
			// Keys must fall, and on equal keys P must rise, which shows that equal keys kept the
			// order they arrived in.
			assertTrue(key < lastKey || (key == lastKey && pos > lastPos));
			lastKey = key;
			lastPos = pos;
			n++;
		}
		assertEquals(count, n);
		sort.close();
	}

	@Test
	public void mergerSort2SortsOnTheChosenColumnAscending() throws Exception {
		RecordModelInfo model = model();
		// Here the key array picks column 1, P, which is sorted ascending, with a limit of 4.
		MergerSort2 sort = new MergerSort2(model, 4, new int[] { 1 });
		RecordImpl record = new RecordImpl(model);
		int[] ps = { 5, 2, 9 };
		for (int i = 0; i < ps.length; i++) {
			((DbInteger) record.getCell(0)).set(i);
			((DbInteger) record.getCell(1)).set(ps[i]);
			sort.appendRecord(record);
		}
		JDbBufferCursor cursor = sort.finish();
		JRecord read = cursor.createRecord();
		int[] keys = new int[3];
		for (int i = 0; cursor.next(); i++) {
			read.setPosition(cursor.getPosition());
			read.refresh();
			keys[i] = ((DbInteger) read.getCell(0)).get();
		}
		// The P values 5, 2 and 9 sort to 2, 5, 9, so K reads back as 1, 0, 2.
		assertEquals(1, keys[0]);
		assertEquals(0, keys[1]);
		assertEquals(2, keys[2]);
	}
}
