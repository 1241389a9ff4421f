package com.mirevo.dataservice.api.schema.relational;

/**
 * A column of a relation: a data field, a formula or a parameter, known to queries by its alias
 * name.
 */
public interface JAttribute {

    String getAliasName();

    /** Whether values of the column are only read, never written back. */
    boolean isReadOnly();
}
