/*
 * Translates between Java classes, the names under which parameter types are stored, and
 * java.sql.Types codes. The names and codes of java.sql.Types are read by reflection once, when
 * the class loads, so both lookups follow the constants of the running platform. Mapping a class
 * to a code uses the fixed table in mapClassToSQLType.
 */
package com.mirevo.jdbc.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Hashtable;

/**
 * Maps between classes, their stored names and java.sql.Types codes.
 */
public class TypeTools {
    /**
     * Class.forName cannot load keywords such as "int", so getClass checks these first.
     */
    private static final Class[] primitives = {
        Boolean.TYPE, Byte.TYPE, Character.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE, Void.TYPE
    };
    private static Hashtable typeNames = new Hashtable();
    private static Hashtable typeCodes = new Hashtable();

    static {
        // Each public static int field of java.sql.Types becomes a pair, such as VARCHAR and 12,
        // and the pair is stored in both directions; a field that cannot be read is skipped.
        Field[] fields = Types.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == Integer.TYPE) {
                try {
                    Integer code = (Integer)fields[i].get(null);
                    typeNames.put(code, fields[i].getName());
                    typeCodes.put(fields[i].getName(), code);
                }
                catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * The stored name of a parameter type: the primitive keyword or the class name.
     */
    public static String getParamType(Class clazz) {
        return clazz.getName();
    }

    /**
     * The class of a stored type name; primitive keywords give the primitive classes.
     */
    public static Class getClass(String name) throws ClassNotFoundException {
        for (int i = 0; i < primitives.length; i++) {
            if (primitives[i].getName().equals(name)) {
                return primitives[i];
            }
        }
        // Any other name is loaded by Class.forName, which throws ClassNotFoundException for an
        // unknown name.
        return Class.forName(name);
    }

    /**
     * A wrapper class shares the code of its primitive. Character maps to VARCHAR and
     * java.util.Date to TIMESTAMP, and any class not listed, such as Object, gives OTHER.
     */
    public static int mapClassToSQLType(Class clazz) {
        if (clazz == String.class || clazz == Character.TYPE || clazz == Character.class) {
            return Types.VARCHAR;
        }
        if (clazz == Boolean.TYPE || clazz == Boolean.class) {
            return Types.BIT;
        }
        if (clazz == Byte.TYPE || clazz == Byte.class) {
            return Types.TINYINT;
        }
        if (clazz == Short.TYPE || clazz == Short.class) {
            return Types.SMALLINT;
        }
        if (clazz == Integer.TYPE || clazz == Integer.class) {
            return Types.INTEGER;
        }
        if (clazz == Long.TYPE || clazz == Long.class) {
            return Types.BIGINT;
        }
        if (clazz == Float.TYPE || clazz == Float.class) {
            return Types.REAL;
        }
        if (clazz == Double.TYPE || clazz == Double.class) {
            return Types.DOUBLE;
        }
        if (clazz == BigDecimal.class) {
            return Types.NUMERIC;
        }
        if (clazz == java.sql.Date.class) {
            return Types.DATE;
        }
        if (clazz == java.sql.Time.class) {
            return Types.TIME;
        }
        if (clazz == java.sql.Timestamp.class || clazz == java.util.Date.class) {
            return Types.TIMESTAMP;
        }
        return Types.OTHER;
    }

    /**
     * The name of a java.sql.Types code, such as "VARCHAR"; an unknown code gives "OTHER".
     */
    public static String mapTypeToString(int sqlType) {
        String name = (String)typeNames.get(new Integer(sqlType));
        return name == null ? "OTHER" : name;
    }

    /**
     * The java.sql.Types code of a name given by mapTypeToString; an unknown name gives OTHER.
     */
    public static int mapTypeToInt(String name) {
        // The name is upper-cased first, so "varchar" also gives 12; a null name gives OTHER
        // without a lookup.
        Integer code = name == null ? null : (Integer)typeCodes.get(name.toUpperCase());
        return code == null ? Types.OTHER : code.intValue();
    }
}
