package com.mirevo.dataservice.api.schema.relational;

/**
 * A column that is read from a column of the data source's result, by its position there (from
 * 1; 0 or less when not set).
 */
public interface JFieldMapping extends JAttribute {

    int getFieldIndex();

    /**
     * Positions count from 1; a value of 0 or less means the position is not set.
     */
    void setFieldIndex(int fieldIndex);
}
