/*
 * Tests an adapter that presents a buffer record as a tuple so a relation pool can copy it. One
 * row holding an integer, a null string and a date is written and finished. A record then follows
 * the cursor through the buffer, and the pool appends the tuple at each position. Reading the
 * pooled row back checks each value and that the null stayed null.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.sql.Types;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbInteger;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

import org.junit.Test;

public class TupleAdapterRecordTest {

    @Test
    public void bufferRecordsAreCopiedIntoAPoolThroughTheTuple() throws Exception {
        RecordModelInfo model = new RecordModelInfo(new DbColDesc[] { new DbColDesc("ID", Types.INTEGER, 10, 0, 1),
                new DbColDesc("NAME", Types.VARCHAR, 20, 0, 1), new DbColDesc("DAY", Types.DATE, 10, 0, 1) });
        DbBufferDataImpl data = new DbBufferDataImpl(model, 0, 0);
        JRecord w = data.createCursor().createRecord();
        ((DbInteger) w.getCell(0)).set(5);
        w.getCell(1).setNull();
        ((DbDate) w.getCell(2)).set(172800000L);
        data.addRecord(w);
        data.finish();

        JDbBufferCursor cursor = data.createCursor();
        JRecord r = cursor.createRecord();
        // The tuple wraps r, so each append copies what r holds after its last refresh. The pool
        // takes its metadata from the tuple before any row is read.
        TupleAdapterRecord tuple = new TupleAdapterRecord(r);
        RelationPool pool = new RelationPool("copy", tuple.getMetaData());
        while (cursor.next()) {
            r.setPosition(cursor.getPosition());
            r.refresh();
            pool.appendRecord(tuple);
        }
        pool.appendFinished();

        // Rows and columns of the pooled tuple count from 1: row 1, with column 1 ID, column 2
        // NAME and column 3 DAY.
        PooledRecord t = (PooledRecord) pool.createTuple();
        t.init(1);
        assertEquals(5, t.getInt(1));
        assertNull(t.getString(2));
        // wasNull reports on the last read, the getString of NAME.
        assertTrue(t.wasNull());
        assertEquals(172800000L, t.getDate(3).getTime());
    }
}
