package com.mirevo.jdbc;

import java.sql.SQLException;

import jet.connect.DbValue;

/**
 * Rows produced by a driver of its own, read into DbValue cells.
 */
public interface JResultSetable {
    public void init(ColumnDesc[] descs) throws SQLException;

    public ColumnDesc[] getColDescs() throws SQLException;

    public void getRecord(DbValue[] values, int len) throws SQLException;

    /**
     * Fills values with the next row; false when there is none.
     */
    public boolean nextRecord(DbValue[] values) throws SQLException;

    /**
     * Its column numbers start at one.
     */
    public JMetaData getMetaData() throws SQLException;

    /**
     * The number of rows read so far.
     */
    public int size() throws SQLException;
}
