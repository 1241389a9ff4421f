package com.mirevo.dataservice.relational.datasource.xml;

import java.math.BigDecimal;
import java.util.Base64;

/**
 * Converts the lexical forms of the XML Schema simple types to Java values. Surrounding white
 * space is ignored, except for strings; a malformed value throws NumberFormatException or
 * IllegalArgumentException.
 */
public class DataConverterImpl {

    /**
     * Strings are returned untouched, surrounding white space and null included.
     */
    public static String parseString(String s) {
        return s;
    }

    /**
     * A value beyond the int range throws NumberFormatException, for example 2147483648.
     */
    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    public static long parseLong(String s) {
        return Long.parseLong(s.trim());
    }

    public static short parseShort(String s) {
        return Short.parseShort(s.trim());
    }

    public static byte parseByte(String s) {
        return Byte.parseByte(s.trim());
    }

    public static BigDecimal parseDecimal(String s) {
        return new BigDecimal(s.trim());
    }

    /** Also takes INF, -INF and NaN. */
    public static double parseDouble(String s) {
        String t = s.trim();
        // INF and -INF are checked first because Double.parseDouble spells infinity "Infinity"; it
        // reads NaN itself.
        if (t.equals("INF"))
            return Double.POSITIVE_INFINITY;
        if (t.equals("-INF"))
            return Double.NEGATIVE_INFINITY;
        return Double.parseDouble(t);
    }

    /** Also takes INF, -INF and NaN. */
    public static float parseFloat(String s) {
        // Narrowing turns values beyond the float range into infinity, e.g. 1E39.
        return (float) parseDouble(s);
    }

    /** true, false, 1 or 0. */
    public static boolean parseBoolean(String s) {
        String t = s.trim();
        // Matching is case-sensitive: TRUE throws.
        if (t.equals("true") || t.equals("1"))
            return true;
        if (t.equals("false") || t.equals("0"))
            return false;
        throw new IllegalArgumentException("not a boolean: " + s);
    }

    public static byte[] parseHexBinary(String s) {
        String t = s.trim();
        // Two digits make one byte, so an odd length is refused before any digit is read.
        if (t.length() % 2 != 0)
            throw new IllegalArgumentException("odd length of hex binary: " + s);
        byte[] b = new byte[t.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(t.charAt(2 * i), 16);
            int lo = Character.digit(t.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("not hex binary: " + s);
            // For example "4F" gives (4 << 4) | 15 = 79; pairs above 7F come out negative, "FF" as
            // -1.
            b[i] = (byte) ((hi << 4) | lo);
        }
        return b;
    }

    /** White space inside the value is allowed. */
    public static byte[] parseBase64Binary(String s) {
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet.
        return Base64.getMimeDecoder().decode(s.trim());
    }
}
