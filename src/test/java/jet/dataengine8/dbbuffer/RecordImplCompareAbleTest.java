/*
 * Tests that records compare by their cell values, both for hash lookup and for sorted order. A
 * helper builds a record with an ID, null when none is given, and a NAME. One test looks records
 * up in a HashSet, and the other reads back the order a TreeSet gives four records.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;

import org.junit.Test;

public class RecordImplCompareAbleTest {

    private static final DbColDesc[] COLS = { new DbColDesc("ID", Types.INTEGER, 10, 0, 1),
            new DbColDesc("NAME", Types.VARCHAR, 20, 0, 1) };

    /**
     * A null id goes through setNull instead of set, so the ID cell is marked null.
     */
    private static RecordImplCompareAble record(Integer id, String name) {
        RecordImplCompareAble r = new RecordImplCompareAble(COLS);
        if (id == null)
            r.getCell(0).setNull();
        else
            ((DbInteger) r.getCell(0)).set(id.intValue());
        ((DbChar) r.getCell(1)).set(name);
        return r;
    }

    /**
     * A new record with the same values is found, so equals and hashCode must agree on values. A
     * record with a different NAME, or with a null ID, is not found.
     */
    @Test
    public void recordsOfEqualValuesAreOneKey() {
        Set set = new HashSet();
        set.add(record(1, "a"));
        assertTrue(set.contains(record(1, "a")));
        assertFalse(set.contains(record(1, "b")));
        assertFalse(set.contains(record(null, "a")));
    }

    /**
     * The expected order is (null, z), (1, a), (1, b), (2, a). The null ID comes first despite its
     * name z, the two ID 1 records are ordered by NAME, and ID 2 comes last despite its name a.
     */
    @Test
    public void recordsAreOrderedColumnByColumnWithNullsFirst() {
        TreeSet sorted = new TreeSet();
        sorted.add(record(2, "a"));
        sorted.add(record(1, "b"));
        sorted.add(record(null, "z"));
        sorted.add(record(1, "a"));
        Object[] r = sorted.toArray();
        assertTrue(((RecordImplCompareAble) r[0]).getCell(0).bNull);
        assertEquals("a", ((DbChar) ((RecordImplCompareAble) r[1]).getCell(1)).value);
        assertEquals("b", ((DbChar) ((RecordImplCompareAble) r[2]).getCell(1)).value);
        assertEquals(2, ((DbInteger) ((RecordImplCompareAble) r[3]).getCell(0)).value);
    }
}
