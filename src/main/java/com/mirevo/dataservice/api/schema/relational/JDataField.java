package com.mirevo.dataservice.api.schema.relational;

/**
 * A field of a relation model: its own name in the model, and the alias name queries know it by.
 */
public interface JDataField extends JAttribute {
    String getName();

    /**
     * Sets the name queries know the field by; the model's name for it is getName.
     */
    void setAliasName(String aliasName);
}
