package com.mirevo.jdbc;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Thrown by a JDBC method that the object and text drivers do not support.
 */
public class UnsupportedException extends SQLFeatureNotSupportedException {
    /**
     * As a SQLFeatureNotSupportedException, it can be caught as a SQLException.
     */
    public UnsupportedException() {
        super("Not supported by this driver");
    }

    public UnsupportedException(String message) {
        super(message);
    }
}
