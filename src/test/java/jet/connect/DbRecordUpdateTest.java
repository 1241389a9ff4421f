package jet.connect;

import static org.junit.Assert.assertEquals;

import java.sql.Types;

import org.junit.Test;

public class DbRecordUpdateTest {

	private static DbColDesc[] cols() {
		return new DbColDesc[] { new DbColDesc("NAME", Types.VARCHAR, 20, 0, 1),
				new DbColDesc("F1", Types.VARCHAR, 20, 0, 1) };
	}

	/** A formula value set into the record's cell is kept in the buffered row by update. */
	@Test
	public void updateWritesCellBackToBufferedRow() {
		DbColDesc[] descs = cols();
		DbRecordModel model = new DbRecordModel(descs, null);
		// The buffer is not kept here; model.buffer is used below, so the constructor must attach
		// itself to the model.
		new DbBuffer(model, true);
		Record record = model.currentRecord;
		record.getCell(0).setValue("a");
		record.getCell(1).setValue("x");
		model.buffer.addRecord(record);
		model.buffer.finish();

		// refresh(false) loads row 0 into the cells before F1 is changed.
		record.setRecordIndex(0);
		record.refresh(false);
		record.getCell("F1").setValue("computed");
		// update writes the F1 cell back to row 0, so the refresh below brings back "computed" and
		// drops "other".
		record.update(descs[1]);
		record.getCell("F1").setValue("other");
		record.refresh(false);
		assertEquals("computed", ((DbChar) record.getCell("F1")).get());
		assertEquals("a", ((DbChar) record.getCell("NAME")).get());
	}

	/** Without an index the record stands on no buffered row, so update writes nothing. */
	@Test
	public void updateBeforeMovingToARowKeepsBuffer() {
		DbColDesc[] descs = cols();
		DbRecordModel model = new DbRecordModel(descs, null);
		new DbBuffer(model, true);
		Record record = model.currentRecord;
		record.getCell(1).setValue("x");
		model.buffer.addRecord(record);
		model.buffer.finish();

		// No setRecordIndex has run yet, so this "y" must not reach the buffered "x".
		record.getCell(1).setValue("y");
		record.update(descs[1]);
		// Only now does the record move to row 0; refresh shows what update left there.
		record.setRecordIndex(0);
		record.refresh(false);
		assertEquals("x", ((DbChar) record.getCell(1)).get());
	}
}
