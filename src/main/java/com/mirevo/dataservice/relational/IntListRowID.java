/*
 * Walks a list of row IDs by a 1-based position that is clamped between 0 (before the first row)
 * and size + 1 (after the last), so moving past either end parks the cursor there instead of
 * failing. Moves change only the position and report currentRowIDIsAvailable; reads map position p
 * to list index p - 1. The list is complete when given, so the cursor reports itself finished and
 * has no fetch or warning settings.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

/**
 * A cursor over row IDs held in a list. Position 0 is before the first row and size + 1 after
 * the last one.
 */
public class IntListRowID implements IRowID {

    private IntList rowIDs;

    private int position = 0;

    public IntListRowID(IntList rowIDs) {
        this.rowIDs = rowIDs;
    }

    public int getCurrentRowID() throws DSException {
        // Valid only while currentRowIDIsAvailable is true; position 2 reads list index 1.
        return rowIDs.get(position - 1);
    }

    public boolean currentRowIDIsAvailable() {
        return position >= 1 && position <= rowIDs.size();
    }

    public IntList getRowIDs() {
        return rowIDs;
    }

    public int size() {
        return rowIDs.size();
    }

    public boolean next() {
        // The guard stops at size + 1: with 3 IDs, next from 3 moves to 4 and returns false, and
        // later calls leave it at 4.
        if (position <= rowIDs.size())
            position++;
        return currentRowIDIsAvailable();
    }

    public boolean previous() {
        if (position > 0)
            position--;
        return currentRowIDIsAvailable();
    }

    public boolean first() {
        position = 1;
        return currentRowIDIsAvailable();
    }

    public boolean last() {
        // On an empty list this sets 0, so the cursor is before the first row rather than on one.
        position = rowIDs.size();
        return currentRowIDIsAvailable();
    }

    public boolean relative(int rows) {
        // Clamped like setPosition: with 3 IDs at position 2, relative(5) gives 4 (after last) and
        // relative(-5) gives 0.
        position = Math.max(0, Math.min(rowIDs.size() + 1, position + rows));
        return currentRowIDIsAvailable();
    }

    public void beforeFirst() {
        position = 0;
    }

    public void afterLast() {
        position = rowIDs.size() + 1;
    }

    public boolean isBeforeFirst() {
        return position == 0;
    }

    public boolean isAfterLast() {
        return position > rowIDs.size();
    }

    public boolean isFirst() {
        return position == 1 && rowIDs.size() > 0;
    }

    public boolean isLast() {
        return position == rowIDs.size() && rowIDs.size() > 0;
    }

    public void setPosition(long rowid) {
        position = (int) Math.max(0, Math.min(rowIDs.size() + 1, rowid));
    }

    public long getPosition() {
        // After the last row this returns size + 1, not -1.
        return position > 0 ? position : -1;
    }

    public void setFetchDirection(int direction) {
        throw new UnsupportedOperationException();
    }

    public void setFetchSize(int rows) {
        throw new UnsupportedOperationException();
    }

    public int getFetchDirection() {
        throw new UnsupportedOperationException();
    }

    public int getFetchSize() {
        throw new UnsupportedOperationException();
    }

    public void clearWarnings() {
        throw new UnsupportedOperationException();
    }

    public void getWarnings() {
        throw new UnsupportedOperationException();
    }

    public long getExtent() {
        throw new UnsupportedOperationException();
    }

    public int getRowID(int currentRow) {
        return rowIDs.get(currentRow - 1);
    }

    public boolean isFinished() {
        return true;
    }

    public int getPosition(int rawRowID) {
        int index = rowIDs.indexOf(rawRowID);
        return index < 0 ? -1 : index + 1;
    }
}
