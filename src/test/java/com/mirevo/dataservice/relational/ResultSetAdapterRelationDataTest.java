/*
 * Reads a three-row relation pool as a JDBC ResultSet through ResultSetAdapterRelationData. It
 * covers metadata, typed and object getters, null tracking with wasNull, absolute positioning, the
 * refusal of updates, and closing. The second test hands the same adapter to ResultSetDisplayer,
 * which prints the rows as an HTML table.
 */
package com.mirevo.dataservice.relational;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.datatypes.MirevoDate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

import jet.dataengine8.util.ResultSetDisplayer;

import org.junit.Test;

public class ResultSetAdapterRelationDataTest {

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

    /**
     * The rows are (1, n1, day 1), (2, null, day 2) and (3, n3, day 3), where each date is i times
     * 86400000 ms after the epoch.
     */
    private static RelationPool pool() throws Exception {
        RelationPool pool = new RelationPool("T", new RelationMetaData(
                new JAttribute[] { column("ID", Types.INTEGER), column("NAME", Types.VARCHAR), column("DAY", Types.DATE) }));
        PooledRecord r = new PooledRecord(pool);
        for (int i = 1; i <= 3; i++) {
            r.reset();
            r.putInt(i);
            if (i == 2)
                r.putNull(Types.VARCHAR);
            else
                r.putString("n" + i);
            r.putDate(new MirevoDate(86400000L * i));
            pool.appendRecord(r);
        }
        pool.appendFinished();
        return pool;
    }

    @Test
    public void aRelationIsReadAsAResultSet() throws Exception {
        ResultSet rs = new ResultSetAdapterRelationData(pool());
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(3, md.getColumnCount());
        assertEquals(Types.DATE, md.getColumnType(3));
        assertEquals(Integer.class.getName(), md.getColumnClassName(1));
        assertTrue(rs.next());
        // Column labels match regardless of case, so id finds the ID column.
        assertEquals(1, rs.getInt("id"));
        assertEquals("n1", rs.getObject(2));
        // Row 1's date was built from 86400000 ms and reads back with the same milliseconds.
        assertEquals(86400000L, rs.getDate(3).getTime());
        // absolute(2) jumps straight to the second row, whose NAME was stored as null.
        assertTrue(rs.absolute(2));
        assertNull(rs.getString("NAME"));
        // wasNull reflects only the most recent read: it is true after the null NAME and false
        // after ID is read.
        assertTrue(rs.wasNull());
        assertEquals(Integer.valueOf(2), rs.getObject(1));
        assertFalse(rs.wasNull());
        // Negative positions count from the end, so -1 reaches the last row, which reports itself
        // as row 3.
        assertTrue(rs.absolute(-1));
        assertEquals(3, rs.getRow());
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        try {
            // The adapter is read-only and refuses updates with SQLFeatureNotSupportedException.
            rs.updateInt(1, 5);
            fail();
        } catch (SQLFeatureNotSupportedException e) {
            // read only
        }
        rs.close();
        assertTrue(rs.isClosed());
    }

    @Test
    public void theDisplayerShowsTheRowsOfARelation() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The displayer writes column names and values as HTML cells and shows a null as NULL
        // inside a font element.
        ResultSetDisplayer.layoutResultSet(new ResultSetAdapterRelationData(pool()), new PrintStream(out, true));
        String html = out.toString();
        assertTrue(html.contains("<td>NAME</td>"));
        assertTrue(html.contains(">n3</td>"));
        assertTrue(html.contains("NULL</font>"));
    }
}
