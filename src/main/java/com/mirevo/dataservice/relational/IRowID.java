package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

/**
 * A cursor over the row IDs of a relation, in the manner of a result set: positions are 1-based,
 * before the first row and after the last row are positions of their own.
 */
public interface IRowID {

    /** The row ID at the cursor. */
    int getCurrentRowID() throws DSException;

    /** Whether the cursor is on a row. */
    boolean currentRowIDIsAvailable() throws DSException;

    /** All row IDs, in cursor order. */
    IntList getRowIDs() throws DSException;

    /**
     * The number of row IDs, not the position.
     */
    int size() throws DSException;

    /**
     * As ResultSet.next: false once the cursor moves past the last row.
     */
    boolean next() throws DSException;

    boolean previous() throws DSException;

    boolean first() throws DSException;

    boolean last() throws DSException;

    /**
     * Moves by rows from the current position; a negative count goes back.
     */
    boolean relative(int rows) throws DSException;

    void beforeFirst() throws DSException;

    void afterLast() throws DSException;

    boolean isBeforeFirst() throws DSException;

    /**
     * True once the cursor has moved past the last row.
     */
    boolean isAfterLast() throws DSException;

    boolean isFirst() throws DSException;

    boolean isLast() throws DSException;

    /** Moves to the 1-based position. */
    void setPosition(long rowid) throws DSException;

    /** The 1-based position, -1 before the first row. */
    long getPosition() throws DSException;

    void setFetchDirection(int direction) throws DSException;

    void setFetchSize(int rows) throws DSException;

    int getFetchDirection() throws DSException;

    int getFetchSize() throws DSException;

    void clearWarnings() throws DSException;

    void getWarnings() throws DSException;

    long getExtent() throws DSException;

    /** The row ID at the 1-based position. */
    int getRowID(int currentRow) throws DSException;

    /** Whether every row ID is known. */
    boolean isFinished();

    /** The 1-based position of the row ID, -1 when it is not there. */
    int getPosition(int rawRowID);
}
