/*
 * Adds three records through one reusable record, reads them back through a cursor, then changes
 * one cell and reads it through a fresh cursor. A second test round-trips a record model through
 * MetaDataTool's RelationMetaData conversion.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Types;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDecimal;
import jet.connect.DbInteger;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

import org.junit.Test;

public class DbBufferDataImplTest {

    private static RecordModelInfo model() {
        return new RecordModelInfo(new DbColDesc[] { new DbColDesc("ID", Types.INTEGER, 10, 0, 1),
                new DbColDesc("NAME", Types.VARCHAR, 20, 0, 1), new DbColDesc("AMT", Types.DECIMAL, 10, 2, 1) });
    }

    @Test
    public void recordsAddedAreReadAndChangedThroughACursor() throws Exception {
        DbBufferDataImpl data = new DbBufferDataImpl(model(), 0, 0);
        // One record w is refilled for each row and handed to addRecord. finish is called before
        // any cursor reads. The rows written are (10, row1, 1.25), (20, null, 2.25) and (30, row3,
        // 3.25).
        JRecord w = data.createCursor().createRecord();
        for (int i = 1; i <= 3; i++) {
            ((DbInteger) w.getCell(0)).set(i * 10);
            if (i == 2)
                w.getCell(1).setNull();
            else
                ((DbChar) w.getCell(1)).set("row" + i);
            ((DbDecimal) w.getCell(2)).set(new BigDecimal(i + ".25"));
            data.addRecord(w);
        }
        data.finish();

        JDbBufferCursor cursor = data.createCursor();
        JRecord r = cursor.createRecord();
        int n = 0;
        while (cursor.next()) {
            n++;
            r.setPosition(cursor.getPosition());
            r.refresh();
            assertEquals(n * 10, ((DbInteger) r.getCell("ID")).value);
            // Only the second row's NAME was set null.
            assertEquals(n == 2, r.getCell(1).bNull);
        }
        assertEquals(3, n);
        assertEquals(3, cursor.size());

        // change the second row's name and read it back
        r.setPosition(2);
        r.refresh();
        ((DbChar) r.getCell(1)).set("two");
        // Row 2's name was null, so the test also clears bNull itself after set, before update(1)
        // writes column 1 back.
        r.getCell(1).bNull = false;
        r.update(1);
        // A record from a new cursor sees the changed name, while AMT 2.25 and ID 20 of the same
        // row stay as they were.
        JRecord again = data.createCursor().createRecord();
        again.setPosition(2);
        again.refresh();
        assertEquals("two", ((DbChar) again.getCell(1)).value);
        assertEquals(new BigDecimal("2.25"), ((DbDecimal) again.getCell(2)).value);
        assertEquals(20, ((DbInteger) again.getCell(0)).value);
    }

    @Test
    public void columnsSurviveTheWayToRelationMetaDataAndBack() throws Exception {
        // Converting the model to RelationMetaData and back keeps the column count, the names, the
        // DECIMAL type and scale 2.
        DbColDesc[] cols = MetaDataTool.getCols(MetaDataTool.convert2RelationMetaData(model()));
        assertEquals(3, cols.length);
        assertEquals("NAME", cols[1].getColName());
        assertEquals(Types.DECIMAL, cols[2].sqlType);
        assertEquals(2, cols[2].scale);
    }
}
