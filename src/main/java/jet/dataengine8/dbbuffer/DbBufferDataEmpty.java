package jet.dataengine8.dbbuffer;

import jet.connect.DbColDesc;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * The buffer of a query that got no record: it holds the one placeholder row, at position 1, that
 * the groups are built on. Its values start as those of the source record; its records read and
 * write that row.
 */
public class DbBufferDataEmpty implements JDbBufferData {

	private RecordModelInfo model;

	private RecordImpl row;

	public DbBufferDataEmpty(JRecord sourceRecord, RecordModelInfo model) {
		this.model = model;
		this.row = new RecordImpl(model);
		// Cursors count positions from 1, and this one row is at position 1.
		this.row.setPosition(1);
		// The row starts with the source record's values, carried across the two models by a
		// RecordConvertor.
		new RecordConvertor(sourceRecord.getRecordModel(), model).convert(sourceRecord, row);
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public JDbBufferCursor createCursor() {
		return new Cursor();
	}

	public JDbBufferWriteAbleCursor createWriteAbleCursor() {
		return new Cursor();
	}

	/** The buffer keeps its one row only. */
	public void addRecord(JRecord record) {
	}

	public void finish() {
	}

	public void close() {
	}

	/** A cursor over the one row. */
	private class Cursor implements JDbBufferWriteAbleCursor {

		/**
		 * 0 is before the row. next moves to 1 once and then returns false until beforeFirst.
		 */
		private int position = 0;

		public JRecordModel getRecordModel() {
			return model;
		}

		public JRecord createRecord() {
			return new Record(this);
		}

		public boolean next() {
			if (position >= 1)
				return false;
			position = 1;
			return true;
		}

		public void beforeFirst() {
			position = 0;
		}

		public int getPosition() {
			return position;
		}

		public int size() {
			return 1;
		}

		public int getCurrentEnd() {
			return 1;
		}

		/** 2: the source has no record. */
		public int isNoRecord() {
			return 2;
		}

		public int addRecord(JRecord record) {
			// The record is ignored: the buffer keeps its one row, so the answer is always 1.
			return 1;
		}

		/** Writes the record over the row. */
		public int addRecord(JRecord record, int position) {
			// The position is ignored: row 1 is the only row.
			record.update();
			return 1;
		}

		public void finish() {
		}

		public int getType() {
			return 0;
		}

		public void close() {
		}
	}

	/** A record of the row: refresh reads the row's values, update writes them. */
	private class Record extends RecordImpl {

		private Cursor cursor;

		Record(Cursor cursor) {
			super(model);
			this.cursor = cursor;
			// A new record already holds the row's values.
			refresh();
		}

		public JDbBufferCursor getDependCursor() {
			return cursor;
		}

		public void refresh() {
			for (int i = 0; i < cells.length; i++)
				cells[i].set(row.getCell(i));
		}

		public void refresh(boolean isJoinLeft) {
			refresh();
		}

		public void refresh(int index) {
			cells[index].set(row.getCell(index));
		}

		public void refresh(String colName) {
			refresh(indexOfCell(colName));
		}

		public void refresh(DbColDesc desc) {
			// A column index of -1 means the description has none, so the cell is found by name.
			refresh(desc.getColIndex() == -1 ? indexOfCell(desc.getColName()) : desc.getColIndex());
		}

		public void update() {
			for (int i = 0; i < cells.length; i++)
				row.getCell(i).set(cells[i]);
		}

		public void update(int index) {
			row.getCell(index).set(cells[index]);
		}

		public void update(String colName) {
			update(indexOfCell(colName));
		}

		public void update(DbColDesc desc) {
			update(desc.getColIndex() == -1 ? indexOfCell(desc.getColName()) : desc.getColIndex());
		}
	}
}
