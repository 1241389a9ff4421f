/*
 * Declares typed reads of one column of the current row, each of which can fail with DSException.
 * The primitive getters cannot return null, so a caller learns that such a column held null only
 * by calling wasNull straight after the read.
 */
package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * Reads the values of the current row by column number (from 1); as with java.sql.ResultSet,
 * wasNull tells whether the last value read was null.
 */
public interface JRelationAccessor {

    /**
     * Refers to the read made just before it, so it must follow a get call on this accessor with
     * no other read in between.
     */
    boolean wasNull() throws DSException;

    boolean getBoolean(int column) throws DSException;

    byte getByte(int column) throws DSException;

    short getShort(int column) throws DSException;

    int getInt(int column) throws DSException;

    long getLong(int column) throws DSException;

    float getFloat(int column) throws DSException;

    double getDouble(int column) throws DSException;

    BigDecimal getBigDecimal(int column) throws DSException;

    String getString(int column) throws DSException;

    byte[] getBytes(int column) throws DSException;

    Date getDate(int column) throws DSException;

    Time getTime(int column) throws DSException;

    Timestamp getTimestamp(int column) throws DSException;

    Array getArray(int column) throws DSException;

    Blob getBlob(int column) throws DSException;

    Clob getClob(int column) throws DSException;

    Object getObject(int column) throws DSException;
}
