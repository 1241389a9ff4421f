package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * A row that is written column after column with the put methods, in the order of its metadata,
 * and read back by column number as a tuple.
 */
public abstract class Record implements ITuple {

    public abstract void putNull(int dataType);

    /**
     * Each put fills the next column, so calls follow the metadata order and skip none; putNull
     * stands for a missing value.
     */
    public abstract void putBoolean(boolean v);

    public abstract void putByte(byte v);

    public abstract void putShort(short v);

    public abstract void putInt(int v);

    public abstract void putLong(long v);

    public abstract void putFloat(float v);

    public abstract void putDouble(double v);

    public abstract void putBigDecimal(BigDecimal v);

    public abstract void putString(String v);

    public abstract void putBytes(byte[] v);

    public abstract void putDate(Date v);

    public abstract void putTime(Time v);

    public abstract void putTimeStamp(Timestamp v);

    public abstract void putBlob(Blob v) throws DSException;

    public abstract void putClob(Clob v) throws DSException;

    public abstract void putArray(Array array) throws DSException;

    /** Puts a relation as the value of the next column. */
    public abstract void pubRelationData(IRelationData value) throws DSException;

    /** Stores the row written; returns its number. */
    public abstract int putRecord();

    /**
     * ARelation reads bytes only through a Record, as ITuple has no such getter.
     */
    public abstract byte[] getBytes(int column);

    /**
     * Like bytes, arrays are read only through a Record.
     */
    public abstract Array getArray(int column) throws DSException;

    /** The relation held by the column; a record that keeps no relations holds none. */
    public IRelationData getRelationData(int column) throws DSException {
        // Records that hold relations override this; ARelation.getRelation turns null into null.
        return null;
    }

    /** The value of the column as an object of its type. */
    public abstract Object getObject(int column) throws DSException;

    /** The data type of the column. */
    public abstract int dataType(int column) throws DSException;

    public abstract void close() throws DSException;
}
