/*
 * Checks SetExpRelationData, which wraps a source relation and exposes its row IDs reordered or
 * reduced. It covers sorting on a column, the top and bottom N rows of a sorted relation, and
 * removal of duplicate rows, including on a case-sensitive column. Results are read back only as
 * the sequence of row IDs from createRowID, so each test states which source rows survive and in
 * what order.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.set.SortInformationImpl;
import com.mirevo.dataservice.expression.variable.ReferenceImpl;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.util.DSLog;

import org.junit.Test;

public class SetExpRelationDataTest {

    /**
     * Logger handed to the sorting and top-N constructors.
     */
    private static final DSLog LOG = DSLog.getDSLog(SetExpRelationDataTest.class);

    private static JAttribute column(String name, int type) {
        return column(name, type, false);
    }

    /**
     * An anonymous JAttribute that reports the given name and type as both its data and base type,
     * zero precision and scale, nullable, and the given case sensitivity.
     */
    private static JAttribute column(final String name, final int type, final boolean caseSensitive) {
        return new JAttribute() {
            public String getAliasName() { return name; }
            public int getDataType() { return type; }
            public int getBaseType() { return type; }
            public int getPrecision() { return 0; }
            public int getScale() { return 0; }
            public boolean isNullable() { return true; }
            public boolean isCurrency() { return false; }
            public boolean isCaseSensitive() { return caseSensitive; }
            public boolean isReadOnly() { return false; }
        };
    }

    /** Rows 1 to 4: (b, 2), (a, 3), (c, 1), (a, 3). */
    private static RelationPool source() throws DSException {
        RelationPool pool = new RelationPool("T", new RelationMetaData(new JAttribute[] { column("NAME", 12), column("QTY", 4) }));
        // One PooledRecord is reused for every row: reset empties it, the columns are put in
        // declaration order, and appendRecord adds its current values as the next row.
        PooledRecord r = new PooledRecord(pool);
        String[] names = { "b", "a", "c", "a" };
        int[] qty = { 2, 3, 1, 3 };
        for (int i = 0; i < 4; i++) {
            r.reset();
            r.putString(names[i]);
            r.putInt(qty[i]);
            pool.appendRecord(r);
        }
        pool.appendFinished();
        return pool;
    }

    /**
     * Collects the row IDs in the order the data's row cursor visits them, which is how sorted or
     * filtered results become visible.
     */
    private static List rowIDs(IRelationData data) throws DSException {
        List ids = new ArrayList();
        IRowID rows = data.createRowID();
        while (rows.next())
            ids.add(Integer.valueOf(rows.getCurrentRowID()));
        return ids;
    }

    /**
     * A minimal top-N information object. As the assertions below show, type 0 takes the first n
     * rows and type 1 the last n. Percent is reported as 0.
     */
    private static ITopNInformation topN(final int type, final int n) {
        return new ITopNInformation() {
            public int informationType() { return OperatorInfoToolkit.TOPN_INFORMATION; }
            public int getTopNType() { return type; }
            public int getN() { return n; }
            public double getPercent() { return 0; }
        };
    }

    @Test
    public void sortOrdersTheRowIDsKeepingTiesInSourceOrder() throws DSException {
        SetExpRelationData sorted = new SetExpRelationData("S", source(),
                new SortInformationImpl(new ReferenceImpl("QTY"), 1, false), LOG, false);
        // QTY is 2, 3, 1, 3 for rows 1 to 4. Ascending order is therefore row 3 (1), then row 1
        // (2), then rows 2 and 4 (both 3), which keep their source order.
        assertEquals(java.util.Arrays.asList(3, 1, 2, 4), rowIDs(sorted));
    }

    @Test
    public void topAndBottomRowsOfASortedRelation() throws DSException {
        IRelationData sorted = new SetExpRelationData("S", source(),
                new SortInformationImpl(new ReferenceImpl("QTY"), 1, false), LOG, false);
        // The top two of the sorted order 3, 1, 2, 4 are rows 3 and 1. The bottom two, rows 2 and
        // 4, also happen to be the last two entries of that order.
        assertEquals(java.util.Arrays.asList(3, 1), rowIDs(new SetExpRelationData("T", sorted, topN(0, 2), LOG, false)));
        // the last rows are given by their row IDs, not by their places in the sorted order
        assertEquals(java.util.Arrays.asList(2, 4), rowIDs(new SetExpRelationData("B", sorted, topN(1, 2), LOG, false)));
    }

    @Test
    public void distinctKeepsTheFirstOfEqualRows() throws DSException {
        // Distinct compares whole rows. Rows 2 and 4 are both (a, 3), so row 4 is dropped and the
        // survivors keep their source order 1, 2, 3.
        assertEquals(java.util.Arrays.asList(1, 2, 3), rowIDs(new SetExpRelationData("D", source(), false, true)));
    }

    @Test
    public void distinctKeepsNamesDifferingInCaseOnACaseSensitiveColumn() throws DSException {
        // The only column is declared case-sensitive, so a and A differ, while the second a
        // repeats the first. Only row 3 is dropped.
        RelationPool pool = new RelationPool("T", new RelationMetaData(new JAttribute[] { column("NAME", 12, true) }));
        PooledRecord r = new PooledRecord(pool);
        String[] names = { "a", "A", "a" };
        for (int i = 0; i < names.length; i++) {
            r.reset();
            r.putString(names[i]);
            pool.appendRecord(r);
        }
        pool.appendFinished();
        assertEquals(java.util.Arrays.asList(1, 2), rowIDs(new SetExpRelationData("D", pool, false, true)));
    }
}
