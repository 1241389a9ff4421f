package com.mirevo.jdbc.join;

import com.mirevo.jdbc.ColumnDesc;

import jet.connect.DbBuffer;
import jet.connect.DbColDesc;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.util.IntVector;

/**
 * Rows of one or more joined tables kept in a buffer and read back in order. F is the table name,
 * B the column descriptions, I the indexes of the tables the rows cover, Z the record model of the
 * buffer C, and D the cells of the current row when the rows are not buffered.
 */
public class Result {
    protected String F;
    protected ColumnDesc[] B;
    protected IntVector I;
    protected DbRecordModel Z;
    protected DbBuffer C;
    protected DbValue[] D;
    private int position = -1;

    /**
     * A record model for the columns with a buffer C holding its rows in memory; D becomes the
     * cells of its current record, which a subclass fills before adding the record to C.
     */
    protected DbRecordModel createModel(ColumnDesc[] descs) {
        DbColDesc[] colDescs = new DbColDesc[descs.length];
        for (int i = 0; i < descs.length; i++) {
            colDescs[i] = descs[i].createDbColDesc();
        }
        DbRecordModel model = new DbRecordModel(colDescs, null);
        this.C = new DbBuffer(model, true);
        this.D = model.currentRecord.getValueArray();
        return model;
    }

    /**
     * Drops the buffered rows.
     */
    protected void clear() {
        if (this.Z != null) {
            this.C = new DbBuffer(this.Z, true);
        }
        this.position = -1;
    }

    /**
     * Moves to the next buffered row; false after the last one.
     */
    protected boolean next() {
        if (this.C == null || this.position + 1 >= this.C.getCurrentEnd()) {
            return false;
        }
        ++this.position;
        this.Z.currentRecord.setRecordIndex(this.position);
        this.Z.currentRecord.refresh(true);
        return true;
    }

    /**
     * The cells of the current row.
     */
    protected DbValue[] getCurRecord() {
        if (this.Z != null) {
            return this.Z.currentRecord.getValueArray();
        }
        return this.D;
    }

    protected DbValue getValue(int n) {
        return this.getCurRecord()[n];
    }

    protected int getCursor() {
        return this.position;
    }

    protected void close() {
        if (this.C != null) {
            this.C.finish();
        }
    }

    /**
     * Goes back before the first buffered row.
     */
    protected void reStart() {
        this.position = -1;
    }

    protected int size() {
        return this.C == null ? 0 : this.C.getCurrentEnd();
    }

    protected String debugStatus() {
        return this.F + " at " + this.getCursor();
    }

    public String toString() {
        return "Result " + this.F;
    }
}
