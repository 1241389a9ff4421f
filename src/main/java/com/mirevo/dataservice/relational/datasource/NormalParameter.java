package com.mirevo.dataservice.relational.datasource;

import jet.connect.DbValue;
import jet.formula.ParamDesc;

/**
 * A parameter whose value is put into the query where it is referred to.
 */
public class NormalParameter extends AParameter {

    // whether other parameters refer to this one
    private boolean referedBy;

    public NormalParameter(String name, boolean referedBy, DbValue value, int dataType, String format, int precision,
            int scale, int length, ParamDesc paramDesc) {
        // The data type is kept as given, whereas ProcedureParameter converts an SQL type.
        super(name, value, dataType, format, precision, scale, length, paramDesc);
        this.referedBy = referedBy;
    }

    public boolean isReferedBy() {
        return referedBy;
    }
}
