/*
 * Presents one row of a derived cursor whose columns come from two places: some are read from a
 * record of the reference cursor, and the rest from a pooled record in a relation pool. refFlags
 * picks the source for each column, and refIndex gives the column to read there. indexMap maps
 * each 1-based position to a pool row number, with 0 meaning nothing has been stored for that
 * position yet. refresh fills the cells from both sources, and update writes the stored columns
 * back, appending a pool row the first time a position is saved.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.util.DSLog;
import jet.util.DbValueable;

public class DbBufferRecordFake implements JRecord
{
	static DSLog log = DSLog.getDSLog(DbBufferRecordFake.class.getName());
	
	/**
	 * Entry position - 1 holds the pool row number for that position, or 0 when none has been
	 * appended.
	 */
	private int[] indexMap;
	
	private int position;
	private boolean[] refFlags;
	private int[] refIndex;
	private PooledRecord pooled;
	private DbBufferCursorFakeImpl cursor;
	private RelationPool relationPool;
	private JDbBufferCursor refCursor;
	private JRecordModel model;
	private int colCount;
	protected DbValue[] tempCells = null;
	private DbValue[] cells;
	private JRecord refRecord;
	/**
	 * Indexes of the columns written to the pool, in the order they are put into the pooled
	 * record.
	 */
	private int[] relationMap;
	public DbBufferRecordFake(ITuple tuple,
							  DbBufferCursorFakeImpl cursor)
		throws DSException
	{
		assert(tuple instanceof PooledRecord);
		
		this.pooled = (PooledRecord)tuple;
		
		this.cursor = cursor;
		
		this.refCursor = this.cursor.getRefCursor();
	
		// A single reference record is created once and repositioned on every refresh.
		this.refRecord = this.refCursor.createRecord();
		
		this.refFlags = this.cursor.getIsRef();
		
		this.refIndex = this.cursor.getRefIndex();
						
		//The recordModel is the real ColumnModel,not RefCursor ModelColumn,RefRecord.recordModel is RefCursorModel
		this.model = cursor.getRecordModel();
		
		this.relationMap = this.cursor.getRelation2All();
		
		this.colCount = model.countColumns();
		this.indexMap = this.cursor.getIndexMap();
		this.relationPool = this.cursor.getRd();
		
		cells = new DbValue[colCount];
		tempCells = new DbValue[colCount];

		DbColDesc[] ds = model.getColDescs();

		for (int i = 0; i < ds.length; i++)
		{
			cells[i] = DbValue.makeDbValue(ds[i]);
			tempCells[i] = DbValue.makeDbValue(ds[i]);	
		}
	}
	
	public void setPosition(int position)
	{		
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}

	public DbValue getCell(int index)
	{
		return cells[index];
	}

	public DbValue getCell(DbColDesc desc)
	{
		if (desc.getColIndex() == -1)
			return getCell(desc.getColName());
		else
			return getCell(desc.getColIndex());
	}

	public DbValue[] getValueArray()
	{
		return cells;
	}

	public DbValue getCell(String colName)
	{
		return getCell(findColumn(colName));
	}

	private int findColumn(String colName)
	{
		for (int i = 0; i < cells.length; i++)
		{
			String s = cells[i].getColDesc().getColName();
			// A null name matches a column whose name is also null.
			if(s == null && colName == null)
				return i;
			if (s != null && s.equalsIgnoreCase(colName))
				return i;
		}
		log.warn(6105, new Object[] { colName });
		log.debug("Current RecordModel Column is:");
		model.dump(1);
		return -1;
	}

	public JDbBufferCursor getDependCursor()
	{
		return cursor;
	}

	public void refresh()
	{
		try
		{
			fillCells(position);
		}
		catch (DSException e)
		{
			log.error(6203);
		}
	}

	private void fillCells(int position) throws DSException
	{
		boolean valid = false;
		// The reference record is moved and reloaded first, so reference-column cells reflect the
		// same position.
		this.refRecord.setPosition(position);
		this.refRecord.refresh();
		// no stored record for this position yet: non-reference cells become null
		if(this.indexMap[position - 1] == 0)
		{
			valid = true;
		}
		else
		{
			// Positions are 1-based, so position 1 uses indexMap[0].
			pooled.init(this.indexMap[position - 1]);
		}
		for (int i = 0; i < colCount; i++)
		{
			if (this.refFlags[i])
			{				
				// The slot now holds the reference record's own DbValue object rather than a copy.
				cells[i] = this.refRecord.getCell(this.refIndex[i]);
			}
			else
			{
				if(valid)
				{
					cells[i].setNull();
				}
				else
				{
					// Here refIndex[i] names the pooled column, not a reference column.
					DataMapTool.pooledRecord2DbValue(cells[i].getColDesc().sqlType, this.pooled, this.refIndex[i], cells[i]);		
					cells[i].bNull = pooled.wasNull();
				}
				
			}
		}
	}

	public void refresh(boolean isJoinLeft)
	{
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

	public void update()
	{
		try
		{
			writeRecord();
			// For a position with no pool row yet, the freshly written record is appended and its
			// row number is remembered. The next update for this position then takes the update
			// branch.
			if(this.indexMap[position - 1] == 0)
			{
				// The pool's row number is the slot, so records of one cursor never share a slot.
				this.indexMap[position - 1] = this.relationPool.appendRecord(pooled);
			}
			else
			{
				pooled.update(this.indexMap[position - 1]);
			}
		}
		catch (DSException e)
		{
			// write failures are passed on to the caller
			throw new RuntimeException(e);
		}
	}

	public void update(int index)
	{
		for (int i = 0; i < colCount; i++)
			tempCells[i].set(cells[i]);

		// Pending edits are kept in tempCells and the stored row is reloaded. Only the chosen
		// column's edit is restored before the write, and the other edits are brought back
		// afterwards.
		refresh();

		cells[index].set(tempCells[index]);

		update();

		for (int i = 0; i < colCount; i++)
			cells[i].set(tempCells[i]);
	}

	public void update(String colName)
	{
		update(findColumn(colName));
	}

	public void update(DbColDesc desc)
	{
		if (desc.getColIndex() == -1)
			update(desc.getColName());
		else
			update(desc.getColIndex());
		
	}

	public DbValueable getValue(int index)
	{
		return cells[index];
	}

	public DbValueable getValue(String colName)
	{
		return getValue(findColumn(colName));
	}

	public int columnCount()
	{
		return colCount;
	}


	public void setRecordIndex(int index)
	{
		setPosition(index);		
	}

	public JRecordModel getRecordModel()
	{
		return model;
	}

	public int size()
	{
		return getRecordModel().countColumns();
	}

	public int getRecordIndex()
	{
		return getPosition();
	}
	
	private void writeRecord() throws DSException
	{
		PooledRecord prec = this.pooled;
        DbValue dbv;
        // reset clears the pooled record so the puts below fill it in relationMap order; a column
        // not listed there is not written.
        prec.reset();
        
        for (int c = 0; c < relationMap.length; c++)
        {
            dbv = this.cells[relationMap[c]];
            DbColDesc dbcd = this.getRecordModel().getColDescs()[relationMap[c]];
			int sqlType = dbcd.sqlType;
			int pooledRecordType = Types.sqlTypeToType(sqlType);
            if (dbv.bNull)
            {
                // A null carries the pool type derived from the column's SQL type.
                prec.putNull(pooledRecordType);
            }
            else
            {
            	DataMapTool.dbValue2PooledRecord(sqlType,prec,dbv);
            	
            }
        }
    }

	public int indexOfCell(String s) {
		return model.indexOfCell(s);
	}

	public void setRowID(int rowID) throws DSException
	{
		// The cursor converts the row id into a position, so the record can be placed by row id.
		this.position = this.cursor.getPosition(rowID);
	}

	public int getRowID() throws DSException
	{
		return this.cursor.positionToRowID(this.position);
	}
}
