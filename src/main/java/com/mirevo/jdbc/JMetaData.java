/*
 * Answers JDBC column metadata from an array of column descriptions, one per result column. Every
 * per-column method first resolves the number through one private lookup, so a bad column number
 * throws SQLException even where the answer does not depend on the column. Columns are reported
 * read only, never auto-increment and always searchable, with empty schema and catalog names.
 * Answers about case, sign, type name and Java class are derived from the column's SQL type.
 */
package com.mirevo.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The metadata of a result of the object and text drivers, taken from its column descriptions.
 * Column numbers are one-based as in JDBC.
 */
public class JMetaData implements ResultSetMetaData {
    private ColumnDesc[] descs;

    public JMetaData(ColumnDesc[] descs) {
        this.descs = descs;
    }

    /**
     * One-based: column 1 reads descs[0], and column 0 or descs.length + 1 throws. With a null
     * array every column throws while getColumnCount reports 0.
     */
    private ColumnDesc desc(int column) throws SQLException {
        if (descs == null || column < 1 || column > descs.length) {
            throw new SQLException("No column " + column);
        }
        return descs[column - 1];
    }

    public int getColumnCount() throws SQLException {
        return descs == null ? 0 : descs.length;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        // Called only for its range check, so an invalid column still fails.
        desc(column);
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        int type = desc(column).getSqlType();
        // Only the three character types count as case sensitive; numbers, dates and the rest do
        // not.
        return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
    }

    public boolean isSearchable(int column) throws SQLException {
        desc(column);
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        return desc(column).isCurrency();
    }

    public int isNullable(int column) throws SQLException {
        return desc(column).isNullable();
    }

    public boolean isSigned(int column) throws SQLException {
        switch (desc(column).getSqlType()) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        // Precision doubles as the display width, so a VARCHAR of precision 40 reports 40.
        return desc(column).getPrecision();
    }

    public String getColumnLabel(int column) throws SQLException {
        // The label is the name the query gave the column, falling back to the model name, while
        // getColumnName below always gives the model name; a column renamed in the query differs
        // between the two.
        return desc(column).getRealColName();
    }

    public String getColumnName(int column) throws SQLException {
        return desc(column).getColName();
    }

    public String getSchemaName(int column) throws SQLException {
        desc(column);
        return "";
    }

    public int getPrecision(int column) throws SQLException {
        return desc(column).getPrecision();
    }

    public int getScale(int column) throws SQLException {
        return desc(column).getScale();
    }

    public String getTableName(int column) throws SQLException {
        return desc(column).getTableName();
    }

    public String getCatalogName(int column) throws SQLException {
        desc(column);
        return "";
    }

    public int getColumnType(int column) throws SQLException {
        return desc(column).getSqlType();
    }

    public String getColumnTypeName(int column) throws SQLException {
        // The type name comes from a shared helper, so it follows that helper's mapping rather
        // than a table here.
        return com.mirevo.jdbc.util.TypeTools.mapTypeToString(desc(column).getSqlType());
    }

    public boolean isReadOnly(int column) throws SQLException {
        desc(column);
        return true;
    }

    public boolean isWritable(int column) throws SQLException {
        desc(column);
        return false;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        desc(column);
        return false;
    }

    public String getColumnClassName(int column) throws SQLException {
        // Follows the JDBC mapping: REAL maps to Float while FLOAT and DOUBLE map to Double; BIT
        // and BOOLEAN map to Boolean; any type not listed, for example BLOB, is reported as
        // Object.
        switch (desc(column).getSqlType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return java.math.BigDecimal.class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIME:
                return java.sql.Time.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return String.class.getName();
            default:
                return Object.class.getName();
        }
    }

    /**
     * No other object is wrapped, so only an interface or class this object already is can be
     * unwrapped; any other throws.
     */
    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) {
            return this;
        }
        throw new SQLException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface.isInstance(this);
    }
}
