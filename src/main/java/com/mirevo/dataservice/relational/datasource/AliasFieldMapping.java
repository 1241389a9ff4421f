package com.mirevo.dataservice.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JAttribute;

/**
 * A field of an aliased relation model used by a query: the field name of the relation model
 * known by the correlation name relationModelName, known to the query by its alias (mapping)
 * name.
 */
public class AliasFieldMapping implements JAttribute {

    private String aliasName;

    private ADataField dataField;

    private String name;

    private String relationModelName;

    /**
     * The argument order differs from the field order: field name, data field, alias, then
     * relation model name.
     */
    public AliasFieldMapping(String name, ADataField dataField, String aliasName, String relationModelName) {
        this.aliasName = aliasName;
        this.dataField = dataField;
        this.name = name;
        this.relationModelName = relationModelName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public ADataField getDataField() {
        return dataField;
    }

    /** The name of the field in its relation model. */
    public String getName() {
        return name;
    }

    public String getRelationModelName() {
        return relationModelName;
    }

    /**
     * Type information is always read from the data field, so it must not be null. Changes to the
     * field show through every alias of it.
     */
    public int getDataType() {
        return dataField.getDataType();
    }

    public int getBaseType() {
        return dataField.getBaseType();
    }

    public int getPrecision() {
        return dataField.getPrecision();
    }

    public int getScale() {
        return dataField.getScale();
    }

    public boolean isNullable() {
        return dataField.isNullable();
    }

    public boolean isCurrency() {
        return dataField.isCurrency();
    }

    public boolean isCaseSensitive() {
        return dataField.isCaseSensitive();
    }

    public boolean isReadOnly() {
        // This is read-only whatever the data field says.
        return true;
    }

    public String toString() {
        // Like the other mappings, this prints its alias.
        return aliasName;
    }
}
