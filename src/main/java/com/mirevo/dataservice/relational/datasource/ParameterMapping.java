/*
 * Exposes an AParameter as a query column. The value and type details are read from the parameter
 * on every call, so a value later set on the parameter shows here at once. The alias starts as the
 * name. TupleDbValue4ResultSet copies getDbValue into its cell once, when the tuple is made, and
 * only when the value isn't null.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JAttribute;

import jet.connect.DbValue;
import jet.dataengine.util.DSLog;

/**
 * A parameter used as a column of a query, under an alias name; its value is the parameter's
 * current value.
 */
public class ParameterMapping implements JAttribute {

    private static DSLog log = DSLog.getDSLog(ParameterMapping.class.getName());

    private String name;

    private String aliasName;

    private AParameter parameter;

    public ParameterMapping(String name, AParameter parameter) {
        this.name = name;
        this.aliasName = name;
        this.parameter = parameter;
    }

    public String getName() {
        return name;
    }

    public AParameter getParameter() {
        return parameter;
    }

    public DbValue getDbValue() {
        // Null when the parameter has no value; the tuple then leaves the cell as
        // DbValue.makeDbValue made it.
        return parameter.getValue();
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public int getDataType() {
        return parameter.getDataType();
    }

    public int getBaseType() {
        // A parameter has no separate base type, so this is the same as the data type.
        return getDataType();
    }

    public int getPrecision() {
        return parameter.getPrecision();
    }

    public int getScale() {
        return parameter.getScale();
    }

    public boolean isNullable() {
        // Fixed answers: this one and the three after it hold whatever the parameter is.
        return true;
    }

    public boolean isCurrency() {
        return false;
    }

    public boolean isCaseSensitive() {
        return true;
    }

    public boolean isReadOnly() {
        return true;
    }

    public void dump() {
        // The check keeps the message string from being built when debug logging is off.
        if (log.isDebugEnabled())
            log.debug("ParameterMapping " + aliasName + " -> " + parameter);
    }

    public String toString() {
        return aliasName;
    }
}
