/*
 * Presents chosen columns of another relation under a new metadata, without copying rows. The
 * constructor resolves, once for each projected column, its column number in the source, and each
 * ProjectTuple wraps a source tuple and reads through that mapping. Row ids, emptiness, type and
 * IO time come straight from the source, so a row id made here loads the same row in the wrapped
 * tuple.
 */
package com.mirevo.dataservice.relational.localrelation.project;

import java.math.BigDecimal;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.expression.relational.ProjectInformationImpl;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;

import jet.dataengine.api.DSException;

/**
 * Some columns of a relation, under the names of the projection: the rows are those of the
 * source, read through it; column i of a row is the projection's i-th column of the source row.
 * Closing the projection leaves the source open.
 */
public class ProjectRelationData extends ARelationData {

	private IRelationData source;

	/**
	 * Given by the caller and returned as is by getMetaData and by every ProjectTuple; the
	 * constructor neither derives nor checks it.
	 */
	private JRelationMetaData metaData;

	/** For each column of the projection, its column in the source (from 1). */
	private int[] sourceColumns;

	public ProjectRelationData(String name, ProjectInformationImpl projectInfo, IRelationData source,
			JRelationMetaData metaData, IExpressionExecutorEnv env) throws DSException {
		super(name);
		this.source = source;
		this.metaData = metaData;
		JRelationMetaData sourceMetaData = source.getMetaData();
		// One entry per projected column, in projection order; a name found at source column 3
		// gives entry 3, so projected column i reads source column sourceColumns[i - 1].
		sourceColumns = new int[projectInfo.size()];
		for (int i = 0; i < sourceColumns.length; i++) {
			sourceColumns[i] = RelationMetaData.findSourceColumn(sourceMetaData, projectInfo.getSourceName(i));
			// A result below 1 means the source has no such column; failing here keeps the getters
			// from reading an unresolved index.
			if (sourceColumns[i] < 1)
				throw new DSException(2911, new Object[] { "unknown column : " + projectInfo.getSourceName(i) });
		}
	}

	public int getType() throws DSException {
		return source.getType();
	}

	public JRelationMetaData getMetaData() throws DSException {
		return metaData;
	}

	public boolean isEmpty() throws DSException {
		return source.isEmpty();
	}

	public IRowID createRowID() throws DSException {
		// The source's row ids fit ProjectTuple.init, which passes them to the source tuple
		// unchanged.
		return source.createRowID();
	}

	public long getIOTime() {
		return source.getIOTime();
	}

	protected ITuple createTupleReal() throws DSException {
		// Each projected tuple owns one source tuple, made by the source here.
		return new ProjectTuple(source.createTuple());
	}

	protected void onRemoveTuple(ITuple tuple) throws DSException {
		// The source tuple is unwrapped from the projection's tuple and removed from the source
		// that created it.
		source.removeTuple(((ProjectTuple) tuple).tuple);
	}

	protected void onClose() throws DSException {
	}

	private class ProjectTuple implements ITuple {

		private ITuple tuple;

		ProjectTuple(ITuple tuple) {
			this.tuple = tuple;
		}

		public void init(int rowID) throws DSException {
			tuple.init(rowID);
		}

		public JRelationMetaData getMetaData() throws DSException {
			return metaData;
		}

		/**
		 * Valid because every getter reads through the same source tuple, so its last read is this
		 * tuple's last read.
		 */
		public boolean wasNull() throws DSException {
			return tuple.wasNull();
		}

		public boolean isNull(int column) throws DSException {
			// Maps the projection column (from 1) to a source column; e.g. with sourceColumns {3,
			// 1}, column 1 reads source column 3. Every getter below uses the same mapping.
			return tuple.isNull(sourceColumns[column - 1]);
		}

		public boolean getBoolean(int column) throws DSException {
			return tuple.getBoolean(sourceColumns[column - 1]);
		}

		public byte getByte(int column) throws DSException {
			return tuple.getByte(sourceColumns[column - 1]);
		}

		public short getShort(int column) throws DSException {
			return tuple.getShort(sourceColumns[column - 1]);
		}

		public int getInt(int column) throws DSException {
			return tuple.getInt(sourceColumns[column - 1]);
		}

		public long getLong(int column) throws DSException {
			return tuple.getLong(sourceColumns[column - 1]);
		}

		public float getFloat(int column) throws DSException {
			return tuple.getFloat(sourceColumns[column - 1]);
		}

		public double getDouble(int column) throws DSException {
			return tuple.getDouble(sourceColumns[column - 1]);
		}

		public BigDecimal getBigDecimal(int column) throws DSException {
			return tuple.getBigDecimal(sourceColumns[column - 1]);
		}

		public String getString(int column) throws DSException {
			return tuple.getString(sourceColumns[column - 1]);
		}

		public Date getDate(int column) throws DSException {
			return tuple.getDate(sourceColumns[column - 1]);
		}

		public Time getTime(int column) throws DSException {
			return tuple.getTime(sourceColumns[column - 1]);
		}

		public Timestamp getTimeStamp(int column) throws DSException {
			return tuple.getTimeStamp(sourceColumns[column - 1]);
		}

		public Blob getBlob(int column) throws DSException {
			return tuple.getBlob(sourceColumns[column - 1]);
		}

		public Clob getClob(int column) throws DSException {
			return tuple.getClob(sourceColumns[column - 1]);
		}
	}
}
