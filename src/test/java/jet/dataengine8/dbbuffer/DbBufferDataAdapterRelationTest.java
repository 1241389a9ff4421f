/*
 * Fills a RelationPool with rows through one reused PooledRecord, then reads it back through a
 * DbBufferDataAdapterRelation. Reading works through the buffer's cursor and a record that is
 * positioned and refreshed for each row. The second test reads a pool with no rows plus one
 * constant value, checking what record 1 holds then.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.sql.Types;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;

import org.junit.Test;

public class DbBufferDataAdapterRelationTest {

    /**
     * An anonymous JAttribute whose data and base type are both the given SQL type, with fixed
     * precision 10, scale 0 and nullable set.
     */
    private static JAttribute column(final String name, final int type) {
        return new JAttribute() {
            public String getAliasName() { return name; }
            public int getDataType() { return type; }
            public int getBaseType() { return type; }
            public int getPrecision() { return 10; }
            public int getScale() { return 0; }
            public boolean isNullable() { return true; }
            public boolean isCurrency() { return false; }
            public boolean isCaseSensitive() { return true; }
            public boolean isReadOnly() { return false; }
        };
    }

    @Test
    public void theRowsOfARelationAreReadAsRecords() throws Exception {
        RelationPool pool = new RelationPool("T", new RelationMetaData(
                new JAttribute[] { column("ID", Types.INTEGER), column("CITY", Types.VARCHAR) }));
        // The same PooledRecord is reset and refilled for every row, so the test relies on
        // appendRecord keeping each row's values. The values are put in column order: ID first,
        // then CITY.
        PooledRecord r = new PooledRecord(pool);
        String[] cities = { "Oslo", null, "Rome" };
        for (int i = 0; i < cities.length; i++) {
            r.reset();
            r.putInt(i + 1);
            if (cities[i] == null)
                r.putNull(Types.VARCHAR);
            else
                r.putString(cities[i]);
            pool.appendRecord(r);
        }
        // Ends writing to the pool before the adapter reads from it.
        pool.appendFinished();

        // No constant values are given here, unlike the second test.
        DbBufferDataAdapterRelation data = new DbBufferDataAdapterRelation(pool, false, new DbValue[0]);
        assertEquals("CITY", data.getRecordModel().getColDescs()[1].getColName());
        JDbBufferCursor cursor = data.createCursor();
        JRecord record = cursor.createRecord();
        StringBuffer read = new StringBuffer();
        while (cursor.next()) {
            // setPosition only chooses the row; refresh loads that row's cells into the record
            // before getCell reads them.
            record.setPosition(cursor.getPosition());
            record.refresh();
            DbValue city = record.getCell("CITY");
            // A null city is written as "-", so the expected text "Oslo;-;Rome;" also checks the
            // null of row 2.
            read.append(city.isNull() ? "-" : ((DbChar) city).value).append(';');
        }
        assertEquals("Oslo;-;Rome;", read.toString());
        assertEquals(3, cursor.size());
    }

    /** DataBuffer.start reads the constant formulas from record 1 of the source, also of no row. */
    @Test
    public void recordsGiveTheConstantValuesAlsoWithNoRow() throws Exception {
        RelationPool pool = new RelationPool("T", new RelationMetaData(
                new JAttribute[] { column("ID", Types.INTEGER), column("TITLE", Types.VARCHAR) }));
        // The pool is finished without a single row appended.
        pool.appendFinished();
        DbValue title = new DbChar(new DbColDesc("title", Types.VARCHAR, 10, 0, 1), "Sales");

        JDbBufferCursor cursor = new DbBufferDataAdapterRelation(pool, false, new DbValue[] { title }).createCursor();
        // With no rows, isNoRecord returns 2, the same value the empty buffer test expects for its
        // placeholder row.
        assertEquals(2, cursor.isNoRecord());
        JRecord r = cursor.createRecord();
        r.setPosition(1);
        r.refresh();
        // The one constant fills TITLE, while ID, given no value, reads as null.
        assertEquals("Sales", ((DbChar) r.getCell("TITLE")).value);
        assertTrue(r.getCell("ID").isNull());
    }
}
