package com.mirevo.jdbc.model.wizard;

import java.sql.ResultSetMetaData;

/**
 * Names of the nullable states of a column, indexed by the ResultSetMetaData constants.
 */
public class TestTable {
    public static final String[] NULLABLE = { "NoNulls", "Nullable", "Unknown" };

    /**
     * Returns the ResultSetMetaData constant for a name of NULLABLE; an unknown name gives
     * columnNullableUnknown.
     */
    public static int getNullable(String name) {
        for (int i = 0; i < NULLABLE.length; i++) {
            if (NULLABLE[i].equalsIgnoreCase(name)) {
                // The position is the constant: columnNoNulls is 0, columnNullable 1 and
                // columnNullableUnknown 2, so the array order must stay as it is.
                return i;
            }
        }
        return ResultSetMetaData.columnNullableUnknown;
    }
}
