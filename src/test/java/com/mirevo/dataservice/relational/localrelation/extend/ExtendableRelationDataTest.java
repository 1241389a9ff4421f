/*
 * Builds a two-row RelationPool with one integer column and wraps it in an ExtendableRelationData
 * that adds a timestamp column fed by an ExtendedDataProviderimpl. The rows are then read back
 * through a row ID and a tuple. The pool is filled and closed for appending before the wrapper is
 * built, so the reader sees a complete input.
 */
package com.mirevo.dataservice.relational.localrelation.extend;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine8.core.queryengine.transform.ExtendedDataProviderimpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.RecordModel;

import org.junit.Test;

/**
 * The fetch time column added after a relation's own columns has the same value on every row,
 * while the row's own columns and null flags are those of the input.
 */
public class ExtendableRelationDataTest {

	@Test
	public void addedColumnFollowsTheRowsOwnColumns() throws Exception {
		// Column descriptors are turned into relation metadata through a RecordModel, so the pool
		// and the added column share the same attribute form.
		DbColDesc id = new DbColDesc("ID", java.sql.Types.INTEGER, 10, 0, 1);
		DbColDesc time = new DbColDesc("T", java.sql.Types.TIMESTAMP, 0, 0, 1);
		RelationMetaData inner = MetaDataTool.convert2RelationMetaData(new RecordModel(new DbColDesc[] { id }));
		RelationPool pool = new RelationPool("P", inner);
		PooledRecord r = (PooledRecord) pool.createTuple();
		// reset starts a new row in the same PooledRecord before each append, so one record serves
		// both rows.
		r.reset();
		r.putInt(7);
		pool.appendRecord(r);
		r.reset();
		// The second row holds a null ID.
		r.putNull(4);
		pool.appendRecord(r);
		// appendFinished marks the end of input, so rows.next() returns false after the second
		// row.
		pool.appendFinished();

		DbValue fetched = DbValue.makeDbValue(time);
		fetched.setValue("2026-12-12 10:00:00.0");
		// The full metadata lists the input's column first and the timestamp second, which is the
		// order the assertions read them in.
		JAttribute[] all = { inner.getAttribute(1),
				MetaDataTool.convert2RelationMetaData(new RecordModel(new DbColDesc[] { time })).getAttribute(1) };
		ExtendableRelationData data = new ExtendableRelationData("extendFetchTime", pool,
				new RelationMetaData("E", all), new ExtendedDataProviderimpl(new DbValue[] { fetched }));

		assertEquals(2, data.getMetaData().getColumnCount());
		IRowID rows = data.createRowID();
		ITuple t = data.createTuple();
		assertTrue(rows.next());
		t.init(rows.getCurrentRowID());
		assertEquals(7, t.getInt(1));
		assertFalse(t.wasNull());
		assertEquals(java.sql.Timestamp.valueOf("2026-12-12 10:00:00").getTime(), t.getTimeStamp(2).getTime());
		assertTrue(rows.next());
		t.init(rows.getCurrentRowID());
		t.getInt(1);
		assertTrue(t.wasNull());
		// The added column still has its value on the row whose own ID is null.
		assertNotNull(t.getTimeStamp(2));
		assertFalse(t.wasNull());
		assertFalse(rows.next());
		assertSame(pool, data.getInputRelationData());
	}
}
