/*
 * Tests the buffer the group engine builds over a finished source buffer. A helper fills a
 * two-column source with three rows. Each test then adds rows to a reference buffer whose model
 * adds a SCORE column, giving for each row the index of the source record it refers to. A record
 * is positioned and refreshed before each read, and the checks show NAME coming from the referred
 * source record while the group key and SCORE come from the row itself.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.dbbuffer.DbBufferDataFactory;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

import org.junit.Test;

/**
 * The group engine's buffer over the source: a row refers to a source record and keeps the
 * group key and the columns the source does not have; the placeholder row refers to none.
 */
public class DbBufferDataRefImplTest {

	private static final DbColDesc KEY = new DbColDesc("GKEY", java.sql.Types.INTEGER, 10, 0, 1);
	private static final DbColDesc NAME = new DbColDesc("NAME", java.sql.Types.VARCHAR, 20, 0, 1);
	private static final DbColDesc SCORE = new DbColDesc("SCORE", java.sql.Types.INTEGER, 10, 0, 1);

	/**
	 * One write record is filled and added three times, so the source holds keys 0, 1, 2 with
	 * names a, b, c at positions 1, 2, 3. finish comes before the returned cursor reads it.
	 */
	private static JDbBufferCursor source() throws Exception {
		DbBufferDataImpl src = new DbBufferDataImpl(new RecordModelInfo(new DbColDesc[] { KEY, NAME }), 0, 0);
		JRecord w = src.createCursor().createRecord();
		String[] names = { "a", "b", "c" };
		for (int i = 0; i < names.length; i++) {
			((DbInteger) w.getCell(0)).set(i);
			((DbChar) w.getCell(1)).setValue(names[i]);
			src.addRecord(w);
		}
		src.finish();
		return src.createCursor();
	}

	/**
	 * The same record is added twice, so both rows carry key 5 and only SCORE changes, 30 then 10.
	 * NAME is never set on it. Indexes are 1-based: row 1 refers to source record 3 and reads "c",
	 * row 2 refers to record 1 and reads "a".
	 */
	@Test
	public void rowsReadTheSourceRecordTheyReferToAndKeepTheirOwnColumns() throws Exception {
		JDbBufferData data = new DbBufferDataFactory().createDbBufferDataRef(source(),
				new RecordModelInfo(new DbColDesc[] { KEY, NAME, SCORE }), 0L, 0L);
		JDbBufferCursor cursor = data.createCursor();
		JRecord r = cursor.createRecord();
		((DbInteger) r.getCell(0)).set(5);
		((DbInteger) r.getCell(2)).set(30);
		((DbBufferDataRefImpl) data).addRecord(r, 3);
		((DbInteger) r.getCell(2)).set(10);
		((DbBufferDataRefImpl) data).addRecord(r, 1);
		data.finish();

		r.setPosition(1);
		r.refresh();
		assertEquals("c", r.getCell("NAME").toString());
		assertEquals(5, ((DbInteger) r.getCell(0)).get());
		assertEquals(30, ((DbInteger) r.getCell("SCORE")).get());
		r.setPosition(2);
		r.refresh();
		assertEquals("a", r.getCell("NAME").toString());
		assertEquals(2, cursor.size());

		// the group key is written on its own, the other columns stay
		((DbInteger) r.getCell(0)).set(8);
		// update(0) writes only column 0, so after refresh SCORE still reads 10 and the row still
		// refers to source record 1.
		r.update(0);
		r.refresh();
		assertEquals(8, ((DbInteger) r.getCell(0)).get());
		assertEquals(10, ((DbInteger) r.getCell("SCORE")).get());
		assertEquals(1, ((DbBufferRecordRef) r).getOriginalRecordIndex());
	}

	/**
	 * After setFakeRecord(null), the fake record's NAME reads null. Index -1 makes the row refer
	 * to no source record, so its NAME reads that null even though "x" was set on the record that
	 * was added.
	 */
	@Test
	public void thePlaceholderRowReadsTheNullsOfTheFakeRecord() throws Exception {
		DbBufferDataRefImpl data = new DbBufferDataRefImpl(source(),
				new RecordModelInfo(new DbColDesc[] { KEY, NAME, SCORE }), 0L, 0L);
		data.setFakeRecord(null);
		JRecord fake = data.getFakeRecord();
		assertTrue(fake.getCell("NAME").isNull());
		JRecord r = data.createCursor().createRecord();
		((DbChar) r.getCell(1)).setValue("x");
		data.addRecord(r, -1);
		data.finish();
		r.setPosition(1);
		r.refresh();
		assertTrue(r.getCell("NAME").isNull());
	}
}
