package com.mirevo.dataservice.relational.swap;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.Record;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationOption;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

/**
 * A relation whose rows are kept in a row data pool. Rows are appended by one thread and may be
 * read by others while that goes on; appendFinished tells the readers that no more rows come.
 */
public abstract class ARelationPool extends ARelationData {

	protected DSLog log = DSLog.getDSLog(getClass().getName());

	protected RelationMetaData metaData;

	protected RelationOption option;

	protected RowDataPool rowDataPool = new RowDataPool();

	/** RowDataPoolListener instances, told when all rows are in. */
	protected List listeners = new ArrayList();

	/**
	 * Set once, under the listeners lock, when appendFinished has told the listeners.
	 */
	protected boolean hasNotifyListeners = false;

	/** The number of rows appended by a fetch. */
	protected int fetchCount = 0;

	/** Relations held in relation columns; a stored row keeps their index. */
	private List relations = new ArrayList();

	protected ARelationPool(String name, JRelationMetaData metaData, RelationOption option) throws DSException {
		super(name);
		this.metaData = toRelationMetaData(metaData);
		this.option = option;
	}

	private static RelationMetaData toRelationMetaData(JRelationMetaData md) throws DSException {
		if (md instanceof RelationMetaData)
			return (RelationMetaData) md;
		// Other metadata is copied into a RelationMetaData attribute by attribute: columns 1..n go
		// to indexes 0..n-1.
		JAttribute[] attributes = new JAttribute[md.getColumnCount()];
		for (int i = 0; i < attributes.length; i++)
			attributes[i] = md.getAttribute(i + 1);
		return new RelationMetaData(attributes);
	}

	public JRelationMetaData getMetaData() {
		return metaData;
	}

	public int getType() throws DSException {
		return 0;
	}

	public boolean isEmpty() throws DSException {
		return rowDataPool.isEmpty();
	}

	public long getIOTime() {
		return 0;
	}

	/** The number of rows appended so far. */
	public int getLoadedCount() {
		return rowDataPool.getLoadedCount();
	}

	public IRowID createRowID() throws DSException {
		return new PooledRowID(rowDataPool);
	}

	public void addRowDataPoolListener(RowDataPoolListener listener) {
		// Adding and notifying under the same lock as appendFinished means each listener is told
		// exactly once. It is told by the loop there if added before, or right here if added
		// after.
		synchronized (listeners) {
			listeners.add(listener);
			if (hasNotifyListeners)
				listener.fetchDataCompleted();
		}
	}

	/**
	 * Appends the values of the tuple as a new row.
	 *
	 * @return the number of the new row
	 */
	public int appendRecord(ITuple tuple) throws DSException {
		PooledRecord record;
		// A PooledRecord is encoded with the values it holds as they stand. Any other tuple is
		// first copied column by column into a new record.
		if (tuple instanceof PooledRecord) {
			record = (PooledRecord) tuple;
		} else {
			record = new PooledRecord(this);
			copy(tuple, record);
		}
		return rowDataPool.addRow(record.encode());
	}

	/**
	 * For a PooledRecord inside this package, overload resolution picks this method, as in
	 * PooledRecord.putRecord. A DSException from encode comes out as an IllegalStateException.
	 */
	int appendRecord(PooledRecord record) {
		try {
			return rowDataPool.addRow(record.encode());
		} catch (DSException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** Copies the values of a tuple of the same columns into the record, by column type. */
	private void copy(ITuple t, PooledRecord r) throws DSException {
		// Restarts at the first column, so the put for column i lands on column i.
		r.reset();
		int n = metaData.getColumnCount();
		// Column i is read from t at i, so t must have the pool's columns in the same order.
		for (int i = 1; i <= n; i++) {
			int type = metaData.getColumnType(i);
			switch (type) {
			case -7:
				r.putBoolean(t.getBoolean(i));
				break;
			case -6:
				r.putByte(t.getByte(i));
				break;
			case 5:
				r.putShort(t.getShort(i));
				break;
			case 4:
				r.putInt(t.getInt(i));
				break;
			case -5:
				r.putLong(t.getLong(i));
				break;
			case 6:
			case 7:
				r.putFloat(t.getFloat(i));
				break;
			case 8:
				r.putDouble(t.getDouble(i));
				break;
			case 2:
			case 3:
				r.putBigDecimal(t.getBigDecimal(i));
				break;
			case 1:
			case 12:
			case -1:
				r.putString(t.getString(i));
				break;
			case 91:
				r.putDate(t.getDate(i));
				break;
			case 92:
				r.putTime(t.getTime(i));
				break;
			case 93:
				r.putTimeStamp(t.getTimeStamp(i));
				break;
			case 2004:
				r.putBlob(t.getBlob(i));
				break;
			case 2005:
				r.putClob(t.getClob(i));
				break;
			default:
				// Other column types are read as objects, which only a Record offers. continue
				// skips the wasNull check, so the object is stored as getObject returns it.
				if (!(t instanceof Record))
					throw new DSException("cannot copy a column of type " + type);
				r.put(((Record) t).getObject(i));
				continue;
			}
			// A primitive getter cannot return null, so wasNull decides whether the column becomes
			// null. It overwrites the value just put.
			if (t.wasNull())
				r.putNull(i, type);
		}
	}

	/** Tells the readers that no more rows come. */
	public void appendFinished() {
		// The pool is marked complete before the listeners run, so a listener sees every row.
		rowDataPool.appendFinished();
		synchronized (listeners) {
			// A second call does not tell the listeners again.
			if (hasNotifyListeners)
				return;
			hasNotifyListeners = true;
			for (int i = 0; i < listeners.size(); i++)
				((RowDataPoolListener) listeners.get(i)).fetchDataCompleted();
		}
	}

	/**
	 * The encoded row stores the returned index. The list only grows, so an index stays valid
	 * while the pool lives.
	 */
	int keepRelation(IRelationData relation) {
		synchronized (relations) {
			relations.add(relation);
			return relations.size() - 1;
		}
	}

	IRelationData getKeptRelation(int index) {
		synchronized (relations) {
			return (IRelationData) relations.get(index);
		}
	}

	protected ITuple createTupleReal() throws DSException {
		return new PooledRecord(this);
	}

	protected void onRemoveTuple(ITuple tuple) throws DSException {
		((PooledRecord) tuple).close();
	}

	protected void onClose() throws DSException {
		rowDataPool.close();
	}

	/** Fills a row data pool with the rows of a relation. */
	protected abstract void swapRelation(JRelation relation, RowDataPool childRowDataPool, boolean filterFlag);
}
