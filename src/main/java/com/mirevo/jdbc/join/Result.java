package com.mirevo.jdbc.join;

import com.mirevo.jdbc.ColumnDesc;

import jet.connect.DbBuffer;
import jet.connect.DbColDesc;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.util.IntVector;

/**
 * Rows of one or more joined tables kept in a buffer and read back in order. tableIndexes holds the
 * indexes of the tables the rows cover, recordModel is the record model of the buffer, and values
 * the cells of the current row when the rows are not buffered.
 */
public class Result {
    protected String tableName;
    protected ColumnDesc[] columnDescs;
    protected IntVector tableIndexes;
    protected DbRecordModel recordModel;
    protected DbBuffer buffer;
    protected DbValue[] values;
    /**
     * -1 means before the first row.
     */
    private int position = -1;

    /**
     * A record model for the columns with a buffer holding its rows in memory; values becomes the
     * cells of its current record, which a subclass fills before adding the record to the buffer.
     */
    protected DbRecordModel createModel(ColumnDesc[] descs) {
        // recordModel is not set here. clear, next and getCurRecord read it, so the caller has to
        // store the returned model in it.
        DbColDesc[] colDescs = new DbColDesc[descs.length];
        for (int i = 0; i < descs.length; i++) {
            colDescs[i] = descs[i].createDbColDesc();
        }
        DbRecordModel model = new DbRecordModel(colDescs, null);
        this.buffer = new DbBuffer(model, true);
        this.values = model.currentRecord.getValueArray();
        return model;
    }

    /**
     * Drops the buffered rows.
     */
    protected void clear() {
        if (this.recordModel != null) {
            // Without a recordModel the old buffer is kept. Either way, the next call to next
            // starts at the first row.
            this.buffer = new DbBuffer(this.recordModel, true);
        }
        this.position = -1;
    }

    /**
     * Moves to the next buffered row; false after the last one.
     */
    protected boolean next() {
        // There is no row when nothing is buffered or the position is already at the last row.
        if (this.buffer == null || this.position + 1 >= this.buffer.getCurrentEnd()) {
            return false;
        }
        ++this.position;
        // Points the current record at the row. refresh then loads the cells that getCurRecord and
        // getValue return.
        this.recordModel.currentRecord.setRecordIndex(this.position);
        this.recordModel.currentRecord.refresh(true);
        return true;
    }

    /**
     * The cells of the current row.
     */
    protected DbValue[] getCurRecord() {
        // With a model, the cells are those of the current record. Without one, they are the
        // unbuffered values.
        if (this.recordModel != null) {
            return this.recordModel.currentRecord.getValueArray();
        }
        return this.values;
    }

    protected DbValue getValue(int n) {
        // n is zero-based. An index out of range throws ArrayIndexOutOfBoundsException.
        return this.getCurRecord()[n];
    }

    protected int getCursor() {
        return this.position;
    }

    protected void close() {
        if (this.buffer != null) {
            this.buffer.finish();
        }
    }

    /**
     * Goes back before the first buffered row.
     */
    protected void reStart() {
        // Unlike clear, this keeps the buffered rows.
        this.position = -1;
    }

    protected int size() {
        return this.buffer == null ? 0 : this.buffer.getCurrentEnd();
    }

    protected String debugStatus() {
        return this.tableName + " at " + this.getCursor();
    }

    public String toString() {
        return "Result " + this.tableName;
    }
}
