/*
 * Serves the rows of one table to the join code, either streamed from a JIterator or, once the
 * iterator is gone, through the inherited Result behaviour. Each column value comes from running
 * that column's accessing path on the iterator's current object and storing the outcome in a
 * DbValue. initBuffer must run before rows are read. In cached mode every filled row is added to
 * the buffer; otherwise one DbValue per column is reused and, with cmpOptimize on, is filled only
 * when getCurRecord or getValue asks for it. reStart drops the iterator, so later reads fall back
 * to the superclass.
 */
package com.mirevo.jdbc.join;

import com.mirevo.jdbc.ColumnDesc;
import com.mirevo.jdbc.model.AbstractAccessingPath;
import com.mirevo.jdbc.obj.JIterator;
import com.mirevo.jdbc.util.DataTools;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import jet.connect.DbValue;
import jet.log.JRLogger;
import jet.util.IntVector;

public class TableResult
extends Result {
    /**
     * The descriptor array must hold at least one entry, because the table index and name come
     * from the first one; tableIndexes then lists only this table.
     */
    public TableResult(ColumnDesc[] descs, int recordCount, JIterator iterator) {
        this.recordCount = recordCount;
        this.iterator = iterator;
        ColumnDesc columnDesc = descs[0];
        this.tableIndex = columnDesc.getTableIndex();
        this.tableName = columnDesc.getTableName();
        this.columnDescs = descs;
        this.columnCount = descs.length;
        this.tableIndex = this.tableIndex;
        this.tableIndexes = new IntVector(1);
        this.tableIndexes.addElement(this.tableIndex);
    }

    /**
     * Cached mode keeps lazy filling off, so every row is filled at once and can be buffered;
     * uncached mode allocates the reusable DbValue holders and turns lazy filling on.
     */
    protected void initBuffer(boolean cached) {
        this.cached = cached;
        if (cached) {
            this.recordModel = this.createModel(this.columnDescs);
            this.cmpOptimize = false;
        } else {
            this.values = new DbValue[this.columnCount];
            int n = 0;
            while (n < this.columnCount) {
                this.values[n] = DbValue.makeDbValue(this.columnDescs[n].createDbColDesc());
                ++n;
            }
            this.cmpOptimize = true;
        }
    }

    /**
     * Ignored in cached mode, where rows must be filled eagerly so they can be buffered.
     */
    protected void setCmpOptimize(boolean cmpOptimize) {
        if (!this.cached) {
            this.cmpOptimize = cmpOptimize;
        }
    }

    @Override
    protected void clear() {
        if (this.cached) {
            super.clear();
        }
    }

    /**
     * While an iterator is present, at most recordCount objects are taken from it; cursor counts
     * the rows read, so it equals recordCount once the last row has been served.
     */
    @Override
    protected boolean next() {
        if (this.iterator != null) {
            if (this.cursor < this.recordCount) {
                this.current = this.iterator.next();
                ++this.cursor;
                // with cmpOptimize the values are filled on demand instead
                if (!this.cmpOptimize) {
                    this.fillValues();
                    if (this.cached) {
                        this.buffer.addRecord(this.recordModel.currentRecord);
                    }
                }
                return true;
            }
            return false;
        }
        return super.next();
    }

    /**
     * A column that fails is logged and the failure is raised as an unchecked exception, so no
     * DbValue from the previous row is used as the current one.
     */
    private void fillValues() {
        int n = 0;
        while (n < this.columnCount) {
            try {
                this.fillValue(this.values[n], n);
            }
            catch (SQLException sqlException) {
                if (logger.isErrorEnabled()) {
                    logger.error("", sqlException);
                }
                throw new RuntimeException(sqlException);
            }
            ++n;
        }
    }

    @Override
    protected DbValue[] getCurRecord() {
        if (this.iterator != null && this.cmpOptimize) {
            this.fillValues();
        }
        return super.getCurRecord();
    }

    /**
     * In lazy mode each call re-runs column n's path on the current object and overwrites that
     * column's holder, so repeated calls repeat the work.
     */
    @Override
    protected DbValue getValue(int n) {
        DbValue dbValue = this.values[n];
        if (this.iterator != null && this.cmpOptimize) {
            try {
                this.fillValue(dbValue, n);
            }
            catch (SQLException sqlException) {
                if (logger.isErrorEnabled()) {
                    logger.error("", sqlException);
                }
                throw new RuntimeException(sqlException);
            }
        } else {
            dbValue = super.getValue(n);
        }
        return dbValue;
    }

    /**
     * A path whose first argument is still null gets the column index as that argument, for
     * example 2 for the third column; writing it back through setDefaultValues also drops the
     * path's cached Method. The three reflection failures are printed and rethrown as an
     * SQLException that carries only their message.
     */
    private void fillValue(DbValue dbValue, int n) throws SQLException {
        ColumnDesc columnDesc = this.columnDescs[n];
        try {
            AbstractAccessingPath accessingPath = columnDesc.getAccessingPath();
            Object[] defaultValues = accessingPath.getDefaultValues();
            if (defaultValues != null && defaultValues[0] == null) {
                defaultValues[0] = new Integer(n);
                accessingPath.setDefaultValues(defaultValues);
            }
            DataTools.setObject(dbValue, accessingPath.deepExec(this.current));
        }
        catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
            throw new SQLException(noSuchMethodException.getMessage());
        }
        catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
            throw new SQLException(invocationTargetException.getMessage());
        }
        catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
            throw new SQLException(illegalAccessException.getMessage());
        }
    }

    /**
     * Changes how many rows next will pull from the iterator; size reports the same value.
     */
    protected void setSize(int recordCount) {
        this.recordCount = recordCount;
    }

    @Override
    protected int getCursor() {
        if (this.iterator != null) {
            return this.cursor;
        }
        return super.getCursor();
    }

    @Override
    protected void close() {
        if (this.buffer != null) {
            this.buffer.finish();
        }
    }

    /**
     * An iterator stream cannot be replayed, so it is dropped and the buffer is finished; from
     * then on getCursor and next defer to Result.
     */
    @Override
    protected void reStart() {
        if (this.iterator != null) {
            this.iterator = null;
            this.close();
            this.cursor = -1;
        } else {
            super.reStart();
        }
    }

    @Override
    protected int size() {
        return this.recordCount;
    }

    @Override
    public String toString() {
        return super.toString() + (this.cached ? " Catched" : "");
    }

    @Override
    protected String debugStatus() {
        return super.debugStatus() + " " + (this.iterator != null ? "iter" : "");
    }

    protected int getTableIndex() {
        return this.tableIndex;
    }

    private int tableIndex;
    private JIterator iterator;
    private int recordCount;
    private int cursor = 0;
    private int columnCount;
    private Object current;
    private boolean cached = false;
    private boolean cmpOptimize = false;
    private static JRLogger logger = JRLogger.getLogger(TableResult.class.getName());
}
