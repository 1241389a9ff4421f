package jet.rptengine;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * A record of a data buffer with more columns that are in no buffer: the page level formulas of
 * an object, calculated for the current row. The columns of the record come first, then the
 * added ones; an added column hides a column of the record with the same name. Moving and
 * refreshing go to the record; the added cells keep their values until set again.
 */
public class RecordWithoutBuffer implements JRecord
{
	private JRecord record;
	private DbValue[] cells;

	/**
	 * One new cell per descriptor, in the order given. Index i here is column record.columnCount()
	 * + i of this record.
	 */
	public RecordWithoutBuffer(JRecord record, DbColDesc[] colDescs)
	{
		this.record = record;
		cells = new DbValue[colDescs.length];
		for (int i = 0; i < colDescs.length; i++)
			cells[i] = DbValue.makeDbValue(colDescs[i]);
	}

	/**
	 * The record the added columns extend.
	 */
	public JRecord getRecord()
	{
		return record;
	}

	/**
	 * Names match without regard to case, and the first match wins. An added column without a name
	 * is never found by name.
	 */
	private int indexOfAdded(String colName)
	{
		for (int i = 0; i < cells.length; i++)
		{
			String name = cells[i].getColDesc().getColName();
			if (name != null && name.equalsIgnoreCase(colName))
				return i;
		}
		return -1;
	}

	public DbValue getCell(int index)
	{
		int count = record.columnCount();
		// For example, with a record of 5 columns, index 6 reads added cell 1. An index past
		// columnCount() throws ArrayIndexOutOfBoundsException.
		return index < count ? record.getCell(index) : cells[index - count];
	}

	public DbValue getCell(String colName)
	{
		int i = indexOfAdded(colName);
		return i == -1 ? record.getCell(colName) : cells[i];
	}

	public DbValue getCell(DbColDesc desc)
	{
		int i = indexOfAdded(desc.getColName());
		return i == -1 ? record.getCell(desc) : cells[i];
	}

	public DbValue[] getValueArray()
	{
		// A new array on each call. The cells in it are the same objects, so setting a value
		// through it changes this record.
		DbValue[] own = record.getValueArray();
		DbValue[] all = new DbValue[own.length + cells.length];
		System.arraycopy(own, 0, all, 0, own.length);
		System.arraycopy(cells, 0, all, own.length, cells.length);
		return all;
	}

	public int size()
	{
		return columnCount();
	}

	public int columnCount()
	{
		return record.columnCount() + cells.length;
	}

	public int indexOfCell(String colName)
	{
		int i = indexOfAdded(colName);
		// An added column reports its place after the record's columns, for example 5 + i.
		return i == -1 ? record.indexOfCell(colName) : record.columnCount() + i;
	}

	public DbValueable getValue(int index)
	{
		return getCell(index);
	}

	public DbValueable getValue(String colName)
	{
		return getCell(colName);
	}

	public void setRecordIndex(int index)
	{
		record.setRecordIndex(index);
	}

	public int getRecordIndex()
	{
		return record.getRecordIndex();
	}

	public void setPosition(int row)
	{
		record.setPosition(row);
	}

	public int getPosition()
	{
		return record.getPosition();
	}

	public JRecordModel getRecordModel()
	{
		return record.getRecordModel();
	}

	public JDbBufferCursor getDependCursor()
	{
		return record.getDependCursor();
	}

	public void refresh(boolean isJoinLeft)
	{
		record.refresh(isJoinLeft);
	}

	public void refresh()
	{
		record.refresh();
	}

	public void refresh(int index)
	{
		// An added cell has no buffer behind it, so refreshing or updating it does nothing and it
		// keeps its value.
		if (index < record.columnCount())
			record.refresh(index);
	}

	public void refresh(String colName)
	{
		// A name an added column hides is never refreshed from the record, even though the record
		// has a column of that name.
		if (indexOfAdded(colName) == -1)
			record.refresh(colName);
	}

	public void refresh(DbColDesc desc)
	{
		if (indexOfAdded(desc.getColName()) == -1)
			record.refresh(desc);
	}

	public void update()
	{
		record.update();
	}

	public void update(int index)
	{
		if (index < record.columnCount())
			record.update(index);
	}

	public void update(String colName)
	{
		if (indexOfAdded(colName) == -1)
			record.update(colName);
	}

	public void update(DbColDesc desc)
	{
		if (indexOfAdded(desc.getColName()) == -1)
			record.update(desc);
	}

	public void setRowID(int rowID) throws DSException
	{
		record.setRowID(rowID);
	}

	public int getRowID() throws DSException
	{
		return record.getRowID();
	}
}
