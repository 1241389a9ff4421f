package com.mirevo.dataservice.api.schema.relational;

/**
 * A column of a relation: a data field, a formula or a parameter, known to queries by its alias
 * name. Types are those of com.mirevo.api.datatypes.Types.
 */
public interface JAttribute {

    /**
     * The name queries use; JDataField keeps its own model name apart, as getName.
     */
    String getAliasName();

    /**
     * One of the codes of com.mirevo.api.datatypes.Types; for an ARRAY column, getBaseType gives
     * the element type.
     */
    int getDataType();

    /** The type of the elements of an ARRAY column; for other columns its own type. */
    int getBaseType();

    int getPrecision();

    int getScale();

    boolean isNullable();

    boolean isCurrency();

    boolean isCaseSensitive();

    /** Whether values of the column are only read, never written back. */
    boolean isReadOnly();
}
