/*
 * Builds a pool of the distinct value sets of chosen columns. Each source row is read into
 * reusable DbValue cells, their values form a list key checked against a hash set, and only the
 * first row with a key is written through one reused PooledRecord and appended. The pool is marked
 * finished before it is returned, so its readers never wait.
 */
package com.mirevo.dataservice.relational.toolkits;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine8.dbbuffer.DataMapTool;
import jet.dataengine8.dbbuffer.MetaDataTool;

/**
 * Operations on the rows of relations.
 */
public class RelationToolkits {

	/**
	 * The rows of the relation over the columns (by name), each set of values once, in the order
	 * they first come.
	 */
	public static IRelationData distinct(IRelationData rd, JRelationMetaData columns) throws DSException {
		JRelationMetaData from = rd.getMetaData();
		DbColDesc[] cols = MetaDataTool.getCols(columns);
		int[] index = new int[cols.length];
		DbValue[] cells = new DbValue[cols.length];
		for (int i = 0; i < cols.length; i++) {
			index[i] = from.findColumn(cols[i].getColName());
			// findColumn returns -1 for an unknown name, which stops the whole call before any row
			// is read.
			if (index[i] == -1)
				throw new DSException("no column " + cols[i].getColName() + " in " + rd.getName());
			cells[i] = DbValue.makeDbValue(cols[i]);
		}
		RelationPool result = new RelationPool(rd.getName(), columns);
		PooledRecord writer = new PooledRecord(result);
		Set seen = new HashSet();
		IRowID rows = rd.createRowID();
		ITuple tuple = rd.createTuple();
		rows.beforeFirst();
		while (rows.next()) {
			tuple.init(rows.getCurrentRowID());
			Object[] key = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				DataMapTool.pooledRecord2DbValue(cols[i].sqlType, tuple, index[i], cells[i]);
				// Null cells become null in the key, so two null values count as equal.
				key[i] = cells[i].bNull ? null : cells[i].getObject();
			}
			// Arrays.asList gives the key list equality; e.g. rows (1, a), (1, a), (1, null) keep
			// two rows.
			if (!seen.add(Arrays.asList(key)))
				continue;
			writer.reset();
			for (int i = 0; i < cols.length; i++) {
				if (cells[i].bNull)
					writer.putNull(Types.sqlTypeToType(cols[i].sqlType));
				else
					DataMapTool.dbValue2PooledRecord(cols[i].sqlType, writer, cells[i]);
			}
			result.appendRecord(writer);
		}
		result.appendFinished();
		return result;
	}
}
