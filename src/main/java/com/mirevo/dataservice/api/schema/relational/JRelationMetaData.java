package com.mirevo.dataservice.api.schema.relational;

import jet.dataengine.api.DSException;

/**
 * The columns of a relation, numbered from 1 as in java.sql.ResultSetMetaData; column types are
 * those of com.mirevo.api.datatypes.Types.
 */
public interface JRelationMetaData {

    /**
     * Valid column numbers run from 1 up to this count.
     */
    int getColumnCount() throws DSException;

    /** The number of the column with the name, ignoring case; -1 when there is none. */
    int findColumn(String columnName) throws DSException;

    /**
     * The attribute of the column, holding its alias name, types and flags in one object.
     */
    JAttribute getAttribute(int column) throws DSException;

    String getColumnName(int column) throws DSException;

    int getColumnType(int column) throws DSException;

    String getColumnTypeName(int column) throws DSException;

    int getPrecision(int column) throws DSException;

    int getScale(int column) throws DSException;

    boolean isCurrency(int column) throws DSException;

    /** One of the java.sql.ResultSetMetaData nullability codes. */
    int isNullable(int column) throws DSException;
}
