package com.mirevo.jdbc;

import com.mirevo.jdbc.obj.JCollection;
import com.mirevo.jdbc.obj.JIterator;

/**
 * Rows held column by column: one typed array per column and a row count.
 */
public class SQLCollection
implements JCollection {
    private int rowCount;
    private Object[] columns;

    public SQLCollection(int rowCount, Object[] columns) {
        // Null columns force a row count of 0, so an iterator never asks for a missing array.
        this.rowCount = columns == null ? 0 : rowCount;
        this.columns = columns;
    }

    public int size() {
        return this.rowCount;
    }

    public JIterator getIterator() {
        // Each call gives a new iterator, starting before the first row.
        return new SQLIterator(this.rowCount, this.columns);
    }
}
