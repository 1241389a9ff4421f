package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

/**
 * A field of a transform relation model; its values are taken from the node of the source that
 * the model's mapping rules name for it.
 */
public class TransformDataField extends DSDataField {

    /**
     * Starts with no relation model and a field index of -1, as DSDataField sets.
     */
    public TransformDataField(String name) {
        super(name);
    }
}
