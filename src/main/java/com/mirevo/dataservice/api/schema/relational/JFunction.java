package com.mirevo.dataservice.api.schema.relational;

/**
 * A function (formula) of a relational schema, known by its name; its type is one of
 * com.mirevo.api.datatypes.Types.
 */
public interface JFunction {
    String getName();

    /**
     * One of the codes of com.mirevo.api.datatypes.Types.
     */
    int getDataType();
}
