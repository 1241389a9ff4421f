package com.mirevo.dataservice.api.schema.relational;

/**
 * A relation of a schema (a table, a view, an XML node set) with its data fields.
 */
public interface JRelationModel {
    String getName();

    String getAliasName();

    void setAliasName(String aliasName);

    /** The field with the name, ignoring case; null when there is none. */
    JDataField getDataField(String name);

    /**
     * All fields of the model; getDataField finds one of them by name.
     */
    JDataField[] getDataFields();

    void addContentElement(JDataField field);
}
