package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * One row of a relation, read by column number (from 1). A tuple is moved from row to row with
 * init; as with java.sql.ResultSet, wasNull tells whether the last value read was null.
 */
public interface ITuple {

    /** Loads the row with the row ID. */
    void init(int rowID) throws DSException;

    /**
     * The columns, numbered from 1, that every column argument refers to.
     */
    JRelationMetaData getMetaData() throws DSException;

    /**
     * Answers for the last value read only; primitive getters give a value for a null column too,
     * so ask this right after them.
     */
    boolean wasNull() throws DSException;

    /**
     * Asks by column, unlike wasNull, which answers for the last read.
     */
    boolean isNull(int column) throws DSException;

    boolean getBoolean(int column) throws DSException;

    byte getByte(int column) throws DSException;

    short getShort(int column) throws DSException;

    int getInt(int column) throws DSException;

    long getLong(int column) throws DSException;

    float getFloat(int column) throws DSException;

    double getDouble(int column) throws DSException;

    BigDecimal getBigDecimal(int column) throws DSException;

    String getString(int column) throws DSException;

    Date getDate(int column) throws DSException;

    Time getTime(int column) throws DSException;

    /**
     * Spelled getTimeStamp here; ARelation serves it as getTimestamp.
     */
    Timestamp getTimeStamp(int column) throws DSException;

    Blob getBlob(int column) throws DSException;

    Clob getClob(int column) throws DSException;
}
