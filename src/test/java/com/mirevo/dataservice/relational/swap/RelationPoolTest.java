/*
 * Exercises RelationPool as a store that one thread fills through appendRecord and appendFinished
 * while readers walk it with an IRowID and a PooledRecord. The tests cover reading during appends,
 * reading and updating rows held in the data cache, copying from a VersionRecord, a nested
 * relation column, and the error path of a failed fetch. META has an integer, a text and a decimal
 * column built with column.
 */
package com.mirevo.dataservice.relational.swap;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.RelationMetaData;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.ie.VersionRecord;

import org.junit.Test;

public class RelationPoolTest {

    /**
     * Anonymous JAttribute whose data type also serves as its base type. Precision and scale are
     * zero.
     */
    private static JAttribute column(final String name, final int type) {
        return new JAttribute() {
            public String getAliasName() { return name; }
            public int getDataType() { return type; }
            public int getBaseType() { return type; }
            public int getPrecision() { return 0; }
            public int getScale() { return 0; }
            public boolean isNullable() { return true; }
            public boolean isCurrency() { return false; }
            public boolean isCaseSensitive() { return true; }
            public boolean isReadOnly() { return false; }
        };
    }

    private static final RelationMetaData META = new RelationMetaData("T",
            new JAttribute[] { column("ID", 4), column("NAME", 12), column("PRICE", 3) });

    @Test
    public void rowsAreReadWhileAnotherThreadStillAppends() throws Exception {
        // The producer thread appends 25000 rows, each with ID i, name "n" + i and a null price,
        // then calls appendFinished, which lets the reader's loop end.
        final RelationPool pool = new RelationPool("T", META);
        Thread producer = new Thread() {
            public void run() {
                try {
                    PooledRecord r = (PooledRecord) pool.createTuple();
                    for (int i = 1; i <= 25000; i++) {
                        // One record is reused for every row, and reset starts each new one.
                        r.reset();
                        r.putInt(i);
                        r.putString("n" + i);
                        r.putNull(3);
                        pool.appendRecord(r);
                    }
                } catch (DSException e) {
                    fail(e.getMessage());
                }
                pool.appendFinished();
            }
        };
        producer.start();

        // The reader starts while the producer may still be appending. The loop must see all 25000
        // rows in order, so next cannot report the end before appendFinished.
        IRowID rows = pool.createRowID();
        PooledRecord t = (PooledRecord) pool.createTuple();
        int count = 0;
        while (rows.next()) {
            count++;
            t.init(rows.getCurrentRowID());
            assertEquals(count, t.getInt(1));
            if (count % 5000 == 0)
                assertEquals("n" + count, t.getString(2));
        }
        // join makes sure the producer has finished before the counts are checked.
        producer.join();
        assertEquals(25000, count);
        assertEquals(25000, rows.size());
        // a row kept in the data cache is read and changed like one in memory
        t.init(24999);
        assertEquals("n24999", t.getString(2));
        t.getBigDecimal(3);
        assertTrue(t.wasNull());
        // Changes ID in the tuple only. update writes it back to row 24999, and moving to row 1
        // and then back to 24999 shows the change was stored in the pool, not just kept in the
        // tuple.
        t.putInt(1, -1);
        t.update(24999);
        t.init(1);
        t.init(24999);
        assertEquals(-1, t.getInt(1));
        // Row IDs follow append order from 1, so row 24999 is at position 24999.
        assertEquals(24999, rows.getPosition(24999));
        pool.close();
    }

    @Test
    public void anyTupleIsCopiedByColumnType() throws Exception {
        // The source is a VersionRecord rather than a PooledRecord. Its puts fill the columns in
        // order: an int, a null text and a decimal.
        VersionRecord source = new VersionRecord(META);
        source.putInt(7);
        source.putNull(12);
        source.putBigDecimal(new BigDecimal("2.50"));
        source.setDataLength(source.getRecordSize());

        RelationPool pool = new RelationPool("T", META);
        // appendRecord returns 1 for this first row.
        assertEquals(1, pool.appendRecord(source));
        pool.appendFinished();
        assertFalse(pool.isEmpty());
        PooledRecord t = (PooledRecord) pool.createTuple();
        t.init(1);
        assertEquals(7, t.getInt(1));
        assertNull(t.getString(2));
        assertTrue(t.isNull(2));
        // The decimal keeps its scale, so it equals 2.50 as a BigDecimal, and as a double it reads
        // 2.5.
        assertEquals(new BigDecimal("2.50"), t.getBigDecimal(3));
        assertEquals(2.5, t.getDouble(3), 0);
        pool.close();

        // a column of relations (hierarchical sources) is copied with the relation it holds, none here
        RelationMetaData nested = new RelationMetaData("N",
                new JAttribute[] { column("ID", 4), column("ITEMS", Integer.MAX_VALUE) });
        source = new VersionRecord(nested);
        source.putInt(8);
        source.putNull(Integer.MAX_VALUE);
        source.setDataLength(source.getRecordSize());
        pool = new RelationPool("N", nested);
        pool.appendRecord(source);
        pool.appendFinished();
        t = (PooledRecord) pool.createTuple();
        t.init(1);
        assertEquals(8, t.getInt(1));
        // getRelationData on a null relation column returns null.
        assertNull(t.getRelationData(2));
        pool.close();
    }

    @Test
    public void readersGetTheErrorThatStoppedTheFetch() throws Exception {
        // No rows are appended, and the row ID is created before the failure is recorded.
        RelationPool pool = new RelationPool("T", META);
        IRowID rows = pool.createRowID();
        // appendFailed on the pool's rowDataPool stores the error, and the reader's next call
        // throws a DSException carrying the same message.
        pool.rowDataPool.appendFailed(new DSException("connection lost"));
        try {
            rows.next();
            fail();
        } catch (DSException e) {
            assertEquals("connection lost", e.getMessage());
        }
    }
}
