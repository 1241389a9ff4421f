package jet.rptengine;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * The row of a main report's record as it was when a subreport or section object started on it.
 * The main engine goes on moving its record, so the cells are copied under the engine's lock;
 * a cell written and updated here (a value returned by the subreport) is written back to that
 * row of the main record.
 */
public class SynRecord implements JRecord
{
	private JReportEngine engine;
	private JRecord record;
	private int position;
	private int recordIndex;
	private DbValue[] cells;

	public SynRecord(JReportEngine engine, JRecord record)
	{
		this.engine = engine;
		// Wrapping a SynRecord takes its main record, so refresh and update reach the main
		// engine's record. Position and cells come from the given record.
		this.record = record instanceof SynRecord ? ((SynRecord) record).record : record;
		this.position = record.getPosition();
		this.recordIndex = record.getRecordIndex();
		copyCells(record);
	}

	private void copyCells(JRecord from)
	{
		DbValue[] values = from.getValueArray();
		cells = new DbValue[values.length];
		for (int i = 0; i < values.length; i++)
			cells[i] = values[i] == null ? null : (DbValue) values[i].clone();
	}

	private Object lock()
	{
		// The engine is the lock under which the main engine moves its record. Without an engine,
		// the lock is only this object.
		return engine == null ? (Object) this : engine;
	}

	public DbValue getCell(int index)
	{
		// The index is not checked against the cell count.
		return cells[index];
	}

	public DbValue getCell(String colName)
	{
		int i = indexOfCell(colName);
		return i == -1 ? null : cells[i];
	}

	public DbValue getCell(DbColDesc desc)
	{
		return getCell(desc.getColName());
	}

	public DbValue[] getValueArray()
	{
		// The array itself, not a copy, so changes to it change this record.
		return cells;
	}

	public int size()
	{
		return cells.length;
	}

	public int columnCount()
	{
		return cells.length;
	}

	public int indexOfCell(String colName)
	{
		for (int i = 0; i < cells.length; i++)
		{
			// Null cells are skipped, names match without regard to case, and the first match
			// wins.
			String name = cells[i] == null ? null : cells[i].getColDesc().getColName();
			if (name != null && name.equalsIgnoreCase(colName))
				return i;
		}
		return -1;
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
		this.recordIndex = index;
	}

	public int getRecordIndex()
	{
		return recordIndex;
	}

	/**
	 * Takes another row of the main record.
	 */
	public void setPosition(int row)
	{
		this.position = row;
		// Moving copies the cells of the new row at once, dropping values not yet written back.
		refresh();
	}

	public int getPosition()
	{
		return position;
	}

	public JRecordModel getRecordModel()
	{
		return record.getRecordModel();
	}

	public JDbBufferCursor getDependCursor()
	{
		return record.getDependCursor();
	}

	/**
	 * Copies the cells of the row again.
	 */
	public void refresh()
	{
		synchronized (lock())
		{
			// The main record is put back on its own row afterwards, so its cursor looks unmoved
			// to the main engine.
			int current = record.getPosition();
			record.setPosition(position);
			record.refresh();
			copyCells(record);
			record.setPosition(current);
			record.refresh();
		}
	}

	public void refresh(boolean isJoinLeft)
	{
		// Every refresh copies all cells again; values set here and not updated are lost.
		refresh();
	}

	public void refresh(int index)
	{
		refresh();
	}

	public void refresh(String colName)
	{
		refresh();
	}

	public void refresh(DbColDesc desc)
	{
		refresh();
	}

	/**
	 * Writes the cells back to the row of the main record.
	 */
	public void update()
	{
		for (int i = 0; i < cells.length; i++)
			update(i);
	}

	public void update(int index)
	{
		if (cells[index] != null)
			update(cells[index].getColDesc().getColName());
	}

	public void update(String colName)
	{
		DbValue value = getCell(colName);
		if (value == null)
			return;
		synchronized (lock())
		{
			int current = record.getPosition();
			record.setPosition(position);
			record.refresh();
			DbValue target = record.getCell(colName);
			// A column the main record lacks is not written back.
			if (target != null)
			{
				target.setValue(value);
				record.update(colName);
			}
			record.setPosition(current);
			record.refresh();
		}
	}

	public void update(DbColDesc desc)
	{
		update(desc.getColName());
	}

	/**
	 * Ignored, since the row id is the position.
	 */
	public void setRowID(int rowID)
	{
	}

	public int getRowID()
	{
		return position;
	}
}
