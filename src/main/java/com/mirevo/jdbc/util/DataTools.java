/*
 * Turns stored parameter texts and cells into typed Java arguments, and writes row objects back
 * into cells. The DbValue form of getParamValue handles a null cell itself and passes the cell's
 * text to the String form. That form picks a parser by the wanted class, falls back to a
 * one-String constructor, and reports every parse failure as InstantiationException. setObject
 * picks a typed setter by the cell and object classes together, and uses text when no pair fits.
 */
package com.mirevo.jdbc.util;

import java.math.BigDecimal;

import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTinyInt;
import jet.connect.DbValue;

/**
 * Converts stored parameter values into the argument objects of an accessing path.
 */
public class DataTools {
    /**
     * The argument of the given type for a parameter value; a null value gives null.
     */
    public static Object getParamValue(Class clazz, DbValue dbValue) throws InstantiationException, IllegalAccessException {
        // A null reference and a cell that reports null both give null before any text is read.
        if (dbValue == null || dbValue.isNull()) {
            return null;
        }
        // The cell's text form is parsed like any stored text, so all rules of the String form
        // apply.
        return getParamValue(clazz, dbValue.toString());
    }

    /**
     * The argument of the given type parsed from its text; "null" or a missing text gives null,
     * and a text that does not parse gives InstantiationException.
     */
    public static Object getParamValue(Class clazz, String value) throws InstantiationException, IllegalAccessException {
        // The literal text "null" means no value for every class, String included.
        if (value == null || value.equals("null")) {
            return null;
        }
        try {
            if (clazz == String.class || clazz == Object.class) {
                return value;
            }
            if (clazz == Boolean.TYPE || clazz == Boolean.class) {
                // Boolean.valueOf never fails: any text but "true" in any case, such as "yes",
                // gives false.
                return Boolean.valueOf(value.trim());
            }
            if (clazz == Character.TYPE || clazz == Character.class) {
                // Only the first character is kept, so "abc" gives 'a'; an empty text gives a
                // space.
                return new Character(value.length() > 0 ? value.charAt(0) : ' ');
            }
            if (clazz == Byte.TYPE || clazz == Byte.class) {
                return Byte.valueOf(value.trim());
            }
            if (clazz == Short.TYPE || clazz == Short.class) {
                return Short.valueOf(value.trim());
            }
            if (clazz == Integer.TYPE || clazz == Integer.class) {
                return Integer.valueOf(value.trim());
            }
            if (clazz == Long.TYPE || clazz == Long.class) {
                return Long.valueOf(value.trim());
            }
            if (clazz == Float.TYPE || clazz == Float.class) {
                return Float.valueOf(value.trim());
            }
            if (clazz == Double.TYPE || clazz == Double.class) {
                return Double.valueOf(value.trim());
            }
            if (clazz == BigDecimal.class) {
                return new BigDecimal(value.trim());
            }
            // Date needs "yyyy-mm-dd" and Time needs "hh:mm:ss"; any other layout throws
            // IllegalArgumentException, which is reported as InstantiationException.
            if (clazz == java.sql.Date.class) {
                return java.sql.Date.valueOf(value.trim());
            }
            if (clazz == java.sql.Time.class) {
                return java.sql.Time.valueOf(value.trim());
            }
            if (clazz == java.sql.Timestamp.class) {
                return java.sql.Timestamp.valueOf(value.trim());
            }
            // Other classes need a public constructor taking one String, and here the text is
            // passed untrimmed.
            return clazz.getConstructor(new Class[] { String.class }).newInstance(new Object[] { value });
        }
        catch (IllegalAccessException e) {
            // Access errors from the reflective call keep their own type, as the method declares.
            throw e;
        }
        catch (Exception e) {
            // Number format errors, a missing constructor and exceptions thrown inside a
            // constructor all end here; for example, Integer with "12a" gives the message
            // "java.lang.Integer: 12a".
            throw new InstantiationException(clazz.getName() + ": " + value);
        }
    }

    /**
     * Stores a value got from a row object into the cell: null makes the cell null, numbers,
     * booleans, dates and bytes are set as what the cell holds, anything else is set from its
     * text.
     */
    public static void setObject(DbValue dbValue, Object object) {
        // The checks run in order, so a char cell takes any object as text before any number
        // check. Numbers narrow by the standard conversions, so a Long 300 in a DbTinyInt becomes
        // 44. A decimal cell given a non-BigDecimal number builds it from the number's text, so a
        // Double 0.1 becomes exactly 0.1.
        if (object == null) {
            dbValue.setNull();
        }
        else if (dbValue instanceof DbChar) {
            ((DbChar)dbValue).set(object.toString());
        }
        else if (object instanceof Number && dbValue instanceof DbInteger) {
            ((DbInteger)dbValue).set(((Number)object).intValue());
        }
        else if (object instanceof Number && dbValue instanceof DbBigInt) {
            ((DbBigInt)dbValue).set(((Number)object).longValue());
        }
        else if (object instanceof Number && dbValue instanceof DbSmallInt) {
            ((DbSmallInt)dbValue).set(((Number)object).shortValue());
        }
        else if (object instanceof Number && dbValue instanceof DbTinyInt) {
            ((DbTinyInt)dbValue).set(((Number)object).byteValue());
        }
        else if (object instanceof Number && dbValue instanceof DbDouble) {
            ((DbDouble)dbValue).set(((Number)object).doubleValue());
        }
        else if (object instanceof Number && dbValue instanceof DbReal) {
            ((DbReal)dbValue).set(((Number)object).floatValue());
        }
        else if (object instanceof Number && dbValue instanceof DbDecimal) {
            ((DbDecimal)dbValue).set(object instanceof BigDecimal ? (BigDecimal)object : new BigDecimal(object.toString()));
        }
        else if (object instanceof Boolean && dbValue instanceof DbBit) {
            ((DbBit)dbValue).set(((Boolean)object).booleanValue());
        }
        else if (object instanceof java.util.Date && dbValue instanceof DbDateTime) {
            ((DbDateTime)dbValue).set((java.util.Date)object);
        }
        else if (object instanceof byte[] && dbValue instanceof DbBinary) {
            ((DbBinary)dbValue).set((byte[])object);
        }
        else {
            // Reached when no pair above matches, such as a String given for a DbInteger cell.
            dbValue.setValue(object.toString());
        }
    }
}
