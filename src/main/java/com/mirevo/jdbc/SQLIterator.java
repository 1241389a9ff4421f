package com.mirevo.jdbc;

import com.mirevo.jdbc.obj.JIterator;

/**
 * Iterates the rows of a column-oriented buffer. row is the current row; column(n) is the array of
 * column n. Every row is read through the same RecordResult.
 */
public class SQLIterator
implements JIterator {
    /**
     * Package-visible so RecordResult can read the current row. It stays -1 until the first next.
     */
    int row = -1;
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
    Object column(int n) {
        if (this.columns == null || n < 0 || n >= this.columns.length) {
            return null;
        }
        return this.columns[n];
    }

    public boolean hasNext() {
        // With rowCount 0 there is never a row.
        return this.row + 1 < this.rowCount;
    }

    public Object next() {
        if (!this.hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        ++this.row;
        // The same RecordResult comes back every time, so a kept reference shows later rows after
        // each next.
        return this.record;
    }
}
