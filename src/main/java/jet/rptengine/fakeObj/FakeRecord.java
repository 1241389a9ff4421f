/*
 * Stands in for a row when there is no data. Every cell and value lookup gives null, counts are 0,
 * names are not found, and refresh and update do nothing. Only the position, the record index and
 * the cursor are kept.
 */
package jet.rptengine.fakeObj;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * The record of a report part that has no data, so that the part can still be laid out (its
 * headers, labels and empty fields). It has no cells; a cell asked for by name does not exist.
 */
public class FakeRecord implements JRecord
{
	/**
	 * Shared empty array, so callers of getValueArray can loop over it without a null check.
	 */
	private static final DbValue[] NO_CELLS = new DbValue[0];

	private JDbBufferCursor cursor;
	private int position = 0;
	private int recordIndex = 0;

	/**
	 * Builds its own fake cursor and model, so getRecordModel and getDependCursor have objects to
	 * return.
	 */
	public FakeRecord()
	{
		this(new FakeDbBufferCursor(new FakeRecordModel()));
	}

	public FakeRecord(JDbBufferCursor cursor)
	{
		this.cursor = cursor;
	}

	public DbValue getCell(int index)
	{
		return null;
	}

	public DbValue getCell(String colName)
	{
		return null;
	}

	public DbValue getCell(DbColDesc desc)
	{
		return null;
	}

	public DbValue[] getValueArray()
	{
		return NO_CELLS;
	}

	public int size()
	{
		return 0;
	}

	/**
	 * Stored only for getRecordIndex; it changes no cell value.
	 */
	public void setRecordIndex(int index)
	{
		this.recordIndex = index;
	}

	public int getRecordIndex()
	{
		return recordIndex;
	}

	public void refresh(boolean isJoinLeft)
	{
	}

	public DbValueable getValue(int index)
	{
		return null;
	}

	public DbValueable getValue(String colName)
	{
		return null;
	}

	public void setPosition(int row)
	{
		this.position = row;
	}

	public int getPosition()
	{
		return position;
	}

	public int columnCount()
	{
		return 0;
	}

	public int indexOfCell(String colName)
	{
		// There are no columns, so every name gives -1.
		return -1;
	}

	public JRecordModel getRecordModel()
	{
		// Comes from the cursor; with a FakeDbBufferCursor this is the model it was built with.
		return cursor.getRecordModel();
	}

	public JDbBufferCursor getDependCursor()
	{
		return cursor;
	}

	public void refresh()
	{
	}

	public void refresh(int index)
	{
	}

	public void refresh(String colName)
	{
	}

	public void refresh(DbColDesc desc)
	{
	}

	public void update()
	{
	}

	public void update(int index)
	{
	}

	public void update(String colName)
	{
	}

	public void update(DbColDesc desc)
	{
	}

	public void setRowID(int rowID)
	{
	}

	public int getRowID()
	{
		return 0;
	}
}
