/*
 * Reads a relation row by row. A row ID cursor steps through the rows, and one tuple, taken from
 * the relation data when the reader is built, is moved onto each row by next and then read by
 * column. Callers must call next before reading a column. wasNull reports on the last value read.
 * Bytes, arrays, nested relations and objects built directly come from the tuple only when it is a
 * Record. close gives the tuple back to the data.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * The rows of a relation read one after the other, in the order of its row IDs, through one
 * tuple of the relation. Closing it gives the tuple back and leaves the relation open.
 */
public abstract class ARelation implements JRelation {

    protected IRelationData data;

    /**
     * Cursor over the row IDs, which also gives the size and the position.
     */
    protected IRowID rowID;

    /**
     * The one tuple reused for every row; next reinitialises it rather than making a new one.
     */
    protected ITuple tuple;

    private boolean closed = false;

    /**
     * The tuple is taken from data here and given back by close, so each reader holds one tuple
     * until it is closed.
     */
    protected ARelation(IRelationData data) throws DSException {
        this.data = data;
        this.rowID = data.createRowID();
        this.tuple = data.createTuple();
    }

    /** A reader of the rows of the relation. */
    public static ARelation create(IRelationData data) throws DSException {
        // RowRelation adds nothing to ARelation, so this just gives a concrete reader.
        return new RowRelation(data);
    }

    /** The number of rows. */
    public int size() throws DSException {
        return rowID.size();
    }

    public JRelationMetaData getMetaData() throws DSException {
        return data.getMetaData();
    }

    public boolean next() throws DSException {
        // At the end of the rows the tuple is left on the last row read.
        if (!rowID.next())
            return false;
        // Points the shared tuple at the new row, so later reads no longer see the previous row.
        tuple.init(rowID.getCurrentRowID());
        return true;
    }

    public long getPosition() throws DSException {
        return rowID.getPosition();
    }

    public void close() throws DSException {
        // A second close does nothing, so the tuple is removed from the data only once.
        if (closed)
            return;
        closed = true;
        data.removeTuple(tuple);
    }

    public JRelation getRelation(int column) throws DSException {
        // Nested relations come only from Record tuples. Other tuples give null, as does a column
        // with no relation data. The nested reader takes its own tuple and needs its own close.
        if (!(tuple instanceof Record))
            return null;
        IRelationData value = ((Record) tuple).getRelationData(column);
        return value == null ? null : create(value);
    }

    public boolean wasNull() throws DSException {
        // Answers only for the last value read, so call it right after the getter it concerns.
        return tuple.wasNull();
    }

    public boolean getBoolean(int column) throws DSException {
        return tuple.getBoolean(column);
    }

    public byte getByte(int column) throws DSException {
        return tuple.getByte(column);
    }

    public short getShort(int column) throws DSException {
        return tuple.getShort(column);
    }

    public int getInt(int column) throws DSException {
        return tuple.getInt(column);
    }

    public long getLong(int column) throws DSException {
        return tuple.getLong(column);
    }

    public float getFloat(int column) throws DSException {
        return tuple.getFloat(column);
    }

    public double getDouble(int column) throws DSException {
        return tuple.getDouble(column);
    }

    public BigDecimal getBigDecimal(int column) throws DSException {
        return tuple.getBigDecimal(column);
    }

    public String getString(int column) throws DSException {
        return tuple.getString(column);
    }

    public byte[] getBytes(int column) throws DSException {
        // Only a Record gives bytes; other tuples give null.
        return tuple instanceof Record ? ((Record) tuple).getBytes(column) : null;
    }

    public Date getDate(int column) throws DSException {
        return tuple.getDate(column);
    }

    public Time getTime(int column) throws DSException {
        return tuple.getTime(column);
    }

    public Timestamp getTimestamp(int column) throws DSException {
        return tuple.getTimeStamp(column);
    }

    public Array getArray(int column) throws DSException {
        // Only a Record gives arrays; other tuples give null.
        return tuple instanceof Record ? ((Record) tuple).getArray(column) : null;
    }

    public Blob getBlob(int column) throws DSException {
        return tuple.getBlob(column);
    }

    public Clob getClob(int column) throws DSException {
        return tuple.getClob(column);
    }

    /** The value as an object of the column's type, null for a null value. */
    public Object getObject(int column) throws DSException {
        // A Record builds the object itself. Otherwise the column's type code from the metadata
        // picks the typed getter, and primitives are boxed.
        if (tuple instanceof Record)
            return ((Record) tuple).getObject(column);
        Object value;
        switch (getMetaData().getColumnType(column)) {
        case -7:
            value = Boolean.valueOf(tuple.getBoolean(column));
            break;
        case -6:
            value = new Byte(tuple.getByte(column));
            break;
        case 5:
            value = new Short(tuple.getShort(column));
            break;
        case 4:
            value = new Integer(tuple.getInt(column));
            break;
        case -5:
            value = new Long(tuple.getLong(column));
            break;
        case 6:
        case 7:
            value = new Float(tuple.getFloat(column));
            break;
        case 8:
            value = new Double(tuple.getDouble(column));
            break;
        case 2:
        case 3:
            value = tuple.getBigDecimal(column);
            break;
        case 91:
            value = tuple.getDate(column);
            break;
        case 92:
            value = tuple.getTime(column);
            break;
        case 93:
            value = tuple.getTimeStamp(column);
            break;
        case 2004:
            value = tuple.getBlob(column);
            break;
        case 2005:
            value = tuple.getClob(column);
            break;
        default:
            // Any code not listed above, including unknown ones, is read as a string.
            value = tuple.getString(column);
        }
        // Primitive getters must return some value even for a null column, so checking wasNull
        // after the read turns a null column into null.
        return tuple.wasNull() ? null : value;
    }

    /**
     * The concrete reader that create returns; it adds nothing to ARelation.
     */
    private static class RowRelation extends ARelation {
        RowRelation(IRelationData data) throws DSException {
            super(data);
        }
    }
}
