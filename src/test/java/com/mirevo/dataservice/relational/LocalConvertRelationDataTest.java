/*
 * Checks LocalConvertRelationData as a shell that is filled in later. A reader thread blocks in
 * createRowID until setRealData supplies a three-row pool. After that the shell is capped at its
 * maximum record count, and closing it closes the supplied data.
 */
package com.mirevo.dataservice.relational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

import java.sql.Types;
import java.util.TimeZone;

import org.junit.Test;

public class LocalConvertRelationDataTest {

	/**
	 * A reader of the rows waits until the engine has set the data; then the relation gives at most
	 * the max records, and closing it closes the data.
	 */
	@Test
	public void givesTheFirstMaxRecordsOfItsData() throws Exception {
		DSDataField field = new DSDataField("N");
		field.setDataType(Types.INTEGER);
		RelationMetaData md = new RelationMetaData(new JAttribute[] { field });
		RelationPool data = new RelationPool("n", md);
		PooledRecord record = (PooledRecord) data.createTuple();
		for (int i = 1; i <= 3; i++) {
			record.reset();
			record.putInt(i);
			record.putRecord();
		}
		data.appendFinished();

		// The shell gets the GMT time zone, the metadata, a cap of 2 records and 0. The pool set
		// below holds 3 rows, so the cap decides the size.
		final LocalConvertRelationData shell = new LocalConvertRelationData(TimeZone.getTimeZone("GMT"), md, 2, 0);
		final int[] seen = { -1 };
		Thread reader = new Thread() {
			public void run() {
				try {
					seen[0] = shell.createRowID().size();
				} catch (Exception e) {
				}
			}
		};
		reader.start();
		// Spins until the reader is parked waiting, so that setRealData is what wakes it. If the
		// reader ends first, the loop ends too.
		while (reader.isAlive() && reader.getState() != Thread.State.WAITING)
			Thread.yield();
		shell.setRealData(data);
		reader.join();
		assertEquals(2, seen[0]);
		ARelation r = shell.createRelation();
		// The cap applies to relations as well: there are two rows, the second holds 2, and a
		// third next reports no more rows.
		assertEquals(2, r.size());
		r.next();
		r.next();
		assertEquals(2, r.getInt(1));
		assertTrue(!r.next());
		r.close();
		shell.close();
		assertTrue(data.isClosed());
	}
}
