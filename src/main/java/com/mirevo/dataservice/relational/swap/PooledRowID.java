/*
 * Moves a row cursor over a RowDataPool that loads its rows in steps, and converts between the
 * cursor's 0-based position and the 1-based positions that callers pass and receive. Moves such as
 * next, first and last only change the position. currentRowIDIsAvailable and setPosition call
 * loadNext on the pool until the target row is loaded or loading is complete. Whether the pool is
 * empty is asked once, on first need, and kept for the life of the cursor. The pool is shared
 * state, so row counts and loaded counts are read from it on each call.
 */
package com.mirevo.dataservice.relational.swap;

import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

/**
 * Cursor over a RowDataPool; the field position holds a 0-based position, NO_ROW
 * (-1) before the first row and the pool row count after the last.
 */
public class PooledRowID implements IRowID {

    private RowDataPool rowDataPool = null;
    private static final int NO_ROW = -1;
    private int position = NO_ROW;

    /**
     * The pool's emptiness, valid only once emptyCheckPending is false; isPoolEmpty fills both
     * fields.
     */
    private boolean poolEmpty = false;
    private boolean emptyCheckPending = true;


    public PooledRowID(RowDataPool memoryPool) {
        rowDataPool = memoryPool;
    }

    @Override
    public int getCurrentRowID() throws DSException {
        // No bounds check is made here; currentRowIDIsAvailable is the method that loads and
        // confirms the row.
        return rowDataPool.getRowID(position);
    }

    @Override
    public boolean currentRowIDIsAvailable() throws DSException {
        if (isPoolEmpty() || position <= NO_ROW)
            return false;
        // Loads more rows until the position falls within the loaded ones; once loading is
        // complete the final row count decides, so position 5 with 5 rows gives false.
        while (position >= rowDataPool.getLoadedCount())
            if (rowDataPool.isLoadComplete())
                return position < rowDataPool.getRowCount();
            else
                rowDataPool.loadNext();
        return true;
    }

    private boolean isPoolEmpty() throws DSException {
        if (emptyCheckPending) {
            poolEmpty = rowDataPool.isEmpty();
            emptyCheckPending = false;
        }
        return poolEmpty;
    }

    @Override
    public IntList getRowIDs() throws DSException {
        return rowDataPool.cloneRecordIndexArray();
    }

    @Override
    public int size() throws DSException {
        return rowDataPool.size();
    }

    @Override
    public boolean next() throws DSException {
        // The pool picks the next position and answers NO_ROW when none follows; the cursor then
        // parks at the row count, the state isAfterLast tests for.
        position = rowDataPool.getNextPosition(position);
        if (position == NO_ROW) {
            position = rowDataPool.getRowCount();
            return false;
        }
        return true;
    }

    @Override
    public void beforeFirst() throws DSException {
        position = NO_ROW;
    }

    @Override
    public void afterLast() throws DSException {
        position = rowDataPool.getRowCount();
    }

    @Override
    public boolean first() throws DSException {
        if (isPoolEmpty())
            return false;
        position = 0;
        return true;
    }

    @Override
    public boolean isAfterLast() throws DSException {
        if (isPoolEmpty())
            return true;
        return position == rowDataPool.getRowCount();
    }

    @Override
    public boolean isBeforeFirst() throws DSException {
        return position == NO_ROW;
    }

    @Override
    public boolean isFirst() throws DSException {
        if (isPoolEmpty())
            return false;
        return position == 0;
    }

    @Override
    public boolean isLast() throws DSException {
        if (isPoolEmpty())
            return false;
        return position == rowDataPool.getRowCount() - 1;
    }

    @Override
    public boolean last() throws DSException {
        if (isPoolEmpty())
            return false;
        position = rowDataPool.getRowCount() - 1;
        return true;
    }

    @Override
    public boolean previous() throws DSException {
        position--;
        // Steps back but never below NO_ROW, so previous from before the first row stays there and
        // returns false.
        position = (position < NO_ROW) ? NO_ROW : position;
        return currentRowIDIsAvailable();
    }

    @Override
    public boolean relative(int rows) throws DSException {
        position += rows;
        return false;
    }

    @Override
    public void setPosition(long rowid) throws DSException {
        // Converts the 1-based argument: rowid 1 becomes position 0, and rowid 0 or less becomes
        // NO_ROW.
        int newRowID = (int) (rowid - 1);
        newRowID = (newRowID < NO_ROW) ? NO_ROW : newRowID;
        // Loads blocks until the target is loaded or loading ends.
        while (true) {
            if (newRowID < rowDataPool.getLoadedCount()) {
                position = newRowID;
                return;
            } else if (rowDataPool.isLoadComplete())
                break;
            else
                rowDataPool.loadNext();
        }

        // With loading complete, a target beyond the loaded rows parks the cursor after the last
        // row; rowid 12 with 10 rows gives position 10.
        if (newRowID < rowDataPool.getLoadedCount())
            position = newRowID;
        else
            position = rowDataPool.getRowCount();
    }

    @Override
    public long getPosition() throws DSException {
        // Reports 1-based positions: position 0 reports 1, NO_ROW reports -1, and the after-last
        // state reports the row count plus one.
        return position > NO_ROW ? position + 1 : -1;
    }

    @Override
    public void setFetchDirection(int direction) throws DSException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFetchSize(int rows) throws DSException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearWarnings() throws DSException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getWarnings() throws DSException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFetchDirection() throws DSException {
        throw new UnsupportedOperationException();
    }


    @Override
    public int getFetchSize() throws DSException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getExtent() throws DSException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getRowID(int currentRow) throws DSException {
        // currentRow is 1-based, so row 1 reads pool position 0.
        return rowDataPool.getRowID(currentRow - 1);
    }

    @Override
    public boolean isFinished() {
        return rowDataPool.isLoadComplete();
    }

    @Override
    public int getPosition(int rawRowID) {
        int pos = rowDataPool.getPositionByRowID(rawRowID);
        // The pool's 0-based answer becomes 1-based, while -1 passes through unchanged.
        return (pos == NO_ROW) ? NO_ROW : pos + 1;
    }
}
