/*
 * Decodes big-endian primitives at an offset in a byte array. Each byte is masked with 0xFF to
 * stop sign extension, so bytes 0x01, 0xFF give char 0x01FF; getLong also masks its low int.
 */
package com.mirevo.dataservice.util;

/**
 * Reads primitive values stored big-endian in a byte array.
 */
public class Bits {

    public static char getChar(byte[] b, int off) {
        return (char) (((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
    }

    public static int getInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16)
                | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    public static long getLong(byte[] b, int off) {
        return ((long) getInt(b, off) << 32) | (getInt(b, off + 4) & 0xFFFFFFFFL);
    }

    public static double getDouble(byte[] b, int off) {
        return Double.longBitsToDouble(getLong(b, off));
    }
}
