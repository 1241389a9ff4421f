/*
 * Keeps the column description that every data field shares and answers the JDataField getters
 * from plain fields, which the setters fill in after construction. The alias name starts as the
 * name, so toString shows the name until setAliasName changes it. The base type falls back to the
 * data type while it is unset. Nullability is stored as a ResultSetMetaData code and read back as
 * a boolean.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JDataField;

/**
 * The column description shared by every kind of data field: name, alias name and the type
 * information of com.mirevo.api.datatypes.Types. Numbers not known are -1.
 */
public abstract class ADataField implements JDataField {

    protected String name;

    protected String aliasName;

    protected int dataType = -1;

    /**
     * -1 here means the field has no base type of its own, and getBaseType then answers dataType.
     */
    protected int baseType = -1;

    protected int precision = -1;

    protected int scale = -1;

    protected int length = -1;

    /**
     * Kept as an int code rather than a boolean so that the unknown state can be held alongside
     * columnNoNulls, columnNullable and columnNullableUnknown.
     */
    protected int isNullable = -1;

    protected boolean currency = false;

    protected boolean caseSensitive = true;

    /**
     * Starts true, and no setter in this class changes it.
     */
    protected boolean readOnly = true;

    protected ADataField(String name) {
        // The alias starts equal to the name, so a field that is never renamed shows its own name.
        this.name = name;
        this.aliasName = name;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getBaseType() {
        // For example, with baseType -1 and dataType 12 this gives 12, and with baseType 4 it
        // gives 4.
        return baseType == -1 ? dataType : baseType;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /** One of the java.sql.ResultSetMetaData nullability codes; -1 when unknown. */
    public void setIsNullable(int isNullable) {
        this.isNullable = isNullable;
    }

    /** Unknown nullability counts as nullable. */
    public boolean isNullable() {
        // Only columnNoNulls (0) gives false; columnNullable, columnNullableUnknown and -1 all
        // give true.
        return isNullable != java.sql.ResultSetMetaData.columnNoNulls;
    }

    public boolean isCurrency() {
        return currency;
    }

    public void setCurrency(boolean currency) {
        this.currency = currency;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String toString() {
        // Lists and messages show the name the query uses, not the field name.
        return aliasName;
    }
}
