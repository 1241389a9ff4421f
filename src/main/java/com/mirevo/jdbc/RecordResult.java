/*
 * Reads typed values for the current row out of column arrays supplied by an SQLIterator: each
 * getter fetches column n as an Object, casts it to the array type for that getter and indexes it
 * with the iterator's row field. When the column object is null, the getter returns the matching
 * public static default, so the defaults apply to every RecordResult at once. The caller must use
 * the getter that matches the column's array type, since a mismatched cast throws
 * ClassCastException.
 */
package com.mirevo.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Reads one row of a column-oriented buffer: each column is a typed array and the row is the
 * iterator's field row. A null column array yields the shared default for that type instead of a
 * value.
 */
public class RecordResult {
    /**
     * Fallbacks shared by every instance for absent columns; they are public and non-final, so a
     * change here alters what all readers return. The Date, Time and Timestamp defaults are single
     * mutable objects returned as they are.
     */
    public static boolean defaultBoolean = false;
    public static byte defaultByte = (byte)0;
    public static short defaultShort = (short)0;
    public static int defaultInt = 0;
    public static long defaultLong = 0L;
    public static float defaultFloat = 0.0f;
    public static double defaultDouble = 0.0;
    public static BigDecimal defaultBigDecimal = new BigDecimal(0);
    public static Date defaultDate = new Date(0L);
    public static Time defaultTime = new Time(0L);
    public static Timestamp defaultTimestamp = new Timestamp(0L);
    public static String defaultString = "";
    SQLIterator iterator;

    RecordResult(SQLIterator iterator) {
        this.iterator = iterator;
    }

    /**
     * A null from the iterator sends each getter to its type's default instead of reading an
     * array.
     */
    private Object getValue(int n) {
        return this.iterator.column(n);
    }

    public boolean getBoolean(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            // The row is read at call time, so one RecordResult follows the iterator as it moves.
            return ((boolean[])object)[this.iterator.row];
        }
        return defaultBoolean;
    }

    public byte getByte(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((byte[])object)[this.iterator.row];
        }
        return defaultByte;
    }

    public short getShort(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((short[])object)[this.iterator.row];
        }
        return defaultShort;
    }

    public int getInt(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((int[])object)[this.iterator.row];
        }
        return defaultInt;
    }

    public long getLong(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((long[])object)[this.iterator.row];
        }
        return defaultLong;
    }

    public float getFloat(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((float[])object)[this.iterator.row];
        }
        return defaultFloat;
    }

    public double getDouble(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((double[])object)[this.iterator.row];
        }
        return defaultDouble;
    }

    public BigDecimal getBigDecimal(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((BigDecimal[])object)[this.iterator.row];
        }
        return defaultBigDecimal;
    }

    public Date getDate(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((Date[])object)[this.iterator.row];
        }
        return defaultDate;
    }

    public Time getTime(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((Time[])object)[this.iterator.row];
        }
        return defaultTime;
    }

    public Timestamp getTimestamp(int n) {
        Object object = this.getValue(n);
        if (object != null) {
            return ((Timestamp[])object)[this.iterator.row];
        }
        return defaultTimestamp;
    }

    public String getString(int n) {
        Object object = this.getValue(n);
        // This getter also checks the array length: row 5 in a 3-element array yields
        // defaultString instead of an exception.
        if (object != null && ((String[])object).length > this.iterator.row) {
            return ((String[])object)[this.iterator.row];
        }
        return defaultString;
    }
}
