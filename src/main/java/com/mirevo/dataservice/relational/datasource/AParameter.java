/*
 * Holds a parameter's name, current value and type details. Everything is fixed at construction
 * except the value, which setValue replaces. Subclasses add how the parameter is bound.
 * ParameterMapping reads getValue so that the parameter can appear as a query column.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.api.datatypes.Types;

import jet.connect.DbValue;
import jet.formula.ParamDesc;

/**
 * A parameter of a data source with its current value and the type the source takes it as
 * (com.mirevo.api.datatypes.Types). Numbers not known are -1.
 */
public abstract class AParameter {

    protected String name;

    protected DbValue value;

    protected int dataType;

    protected String format;

    protected int precision;

    protected int scale;

    protected int length;

    protected ParamDesc paramDesc;

    protected AParameter(String name, DbValue value, int dataType, String format, int precision, int scale,
            int length, ParamDesc paramDesc) {
        this.name = name;
        // May be null when the parameter has no value yet; setValue replaces it, and later readers
        // through getValue see the new object.
        this.value = value;
        this.dataType = dataType;
        this.format = format;
        this.precision = precision;
        this.scale = scale;
        this.length = length;
        this.paramDesc = paramDesc;
    }

    public String getName() {
        return name;
    }

    public DbValue getValue() {
        return value;
    }

    public void setValue(DbValue value) {
        this.value = value;
    }

    public int getDataType() {
        return dataType;
    }

    public String getFormat() {
        return format;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getLength() {
        return length;
    }

    public ParamDesc getParamDesc() {
        return paramDesc;
    }

    public String toString() {
        // The value is printed with its own toString, and as "null" when no value is set: a
        // parameter named p gives "p(" + type name + ")=null".
        return name + "(" + Types.getDataTypeName(dataType) + ")=" + value;
    }
}
