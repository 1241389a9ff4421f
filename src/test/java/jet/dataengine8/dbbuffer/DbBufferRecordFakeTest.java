/*
 * Tests a cursor that lays its own record model over a finished reference buffer. ID and NAME are
 * read from the reference rows, and SCORE is kept by the cursor for each row. Cells follow the
 * cursor's model order ID, SCORE, NAME rather than the reference's ID, NAME, so cell 1 is SCORE.
 * Each record is positioned, refreshed, given a SCORE and updated; later reads through the same
 * record or a second one show which row kept which value.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

import org.junit.Test;

/**
 * A record of the extending cursor reads the reference buffer's columns and keeps its own
 * column per row, written when the row is updated.
 */
public class DbBufferRecordFakeTest {

	@Test
	public void ownColumnsAreKeptPerRowBesideTheReferenceColumns() throws Exception {
		DbColDesc id = new DbColDesc("ID", java.sql.Types.INTEGER, 10, 0, 1);
		DbColDesc name = new DbColDesc("NAME", java.sql.Types.VARCHAR, 20, 0, 1);
		DbColDesc score = new DbColDesc("SCORE", java.sql.Types.INTEGER, 10, 0, 1);
		DbBufferDataImpl ref = new DbBufferDataImpl(new RecordModelInfo(new DbColDesc[] { id, name }), 0, 0);
		JRecord w = ref.createCursor().createRecord();
		String[] names = { "a", "b", "c" };
		for (int i = 0; i < names.length; i++) {
			((DbInteger) w.getCell(0)).set(i + 1);
			((DbChar) w.getCell(1)).setValue(names[i]);
			ref.addRecord(w);
		}
		ref.finish();

		JDbBufferCursor refCursor = ref.createCursor();
		DbBufferCursorFakeImpl cursor = new DbBufferCursorFakeImpl(refCursor,
				new RecordModel(new DbColDesc[] { id, score, name }));
		JRecord r = cursor.createRecord();
		// Positions are 1-based: position 2 is the reference row with ID 2 and name "b", and its
		// SCORE starts out null.
		r.setPosition(2);
		r.refresh();
		assertEquals("b", r.getCell("NAME").toString());
		assertTrue(r.getCell("SCORE").isNull());
		((DbInteger) r.getCell("SCORE")).set(10);
		r.update();

		// Row 3 reads ID 3 from the reference, and its own SCORE in cell 1 is still null, because
		// the 10 written through row 2 was kept for row 2 only.
		r.setPosition(3);
		r.refresh();
		assertEquals(3, ((DbInteger) r.getCell(0)).get());
		assertTrue(r.getCell(1).isNull());

		r.setPosition(2);
		r.refresh();
		// Going back to row 2 brings back its SCORE 10 together with its reference ID 2.
		assertEquals(10, ((DbInteger) r.getCell("SCORE")).get());
		assertEquals(2, ((DbInteger) r.getCell("ID")).get());

		// a second record of the cursor writes its own row, not over the first one's
		JRecord r2 = cursor.createRecord();
		r2.setPosition(1);
		r2.refresh();
		((DbInteger) r2.getCell("SCORE")).set(7);
		r2.update();
		r.setPosition(2);
		r.refresh();
		assertEquals(10, ((DbInteger) r.getCell("SCORE")).get());
		r2.setPosition(1);
		r2.refresh();
		assertEquals(7, ((DbInteger) r2.getCell("SCORE")).get());
	}
}
