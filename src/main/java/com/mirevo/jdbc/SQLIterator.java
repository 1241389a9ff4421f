package com.mirevo.jdbc;

import com.mirevo.jdbc.obj.JIterator;

/**
 * Iterates the rows of a column-oriented buffer. Field I is the current row; I(n) is the array of
 * column n. Every row is read through the same RecordResult.
 */
public class SQLIterator
implements JIterator {
    int I = -1;
    private int rowCount;
    private Object[] columns;
    private RecordResult record;

    SQLIterator(int rowCount, Object[] columns) {
        this.rowCount = rowCount;
        this.columns = columns;
        this.record = new RecordResult(this);
    }

    /**
     * The value array of column n, or null when the buffer has no such column.
     */
    Object I(int n) {
        if (this.columns == null || n < 0 || n >= this.columns.length) {
            return null;
        }
        return this.columns[n];
    }

    public boolean hasNext() {
        return this.I + 1 < this.rowCount;
    }

    public Object next() {
        if (!this.hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        ++this.I;
        return this.record;
    }
}
