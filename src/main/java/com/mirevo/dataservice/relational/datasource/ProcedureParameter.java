package com.mirevo.dataservice.relational.datasource;

import com.mirevo.api.datatypes.Types;

import jet.connect.DbValue;
import jet.formula.ParamDesc;

/**
 * A parameter of a stored procedure, bound by its position in the call; the type is the SQL type
 * of its value.
 */
public class ProcedureParameter extends AParameter {

    /**
     * This is the parameter's position in the procedure call.
     */
    private int index;

    private int sqlType;

    public ProcedureParameter(String name, int index, int sqlType, String format, int precision, int scale,
            int length, ParamDesc paramDesc, DbValue value) {
        // The SQL type becomes the com.mirevo type for the shared accessors and is also kept
        // unconverted in sqlType.
        super(name, value, Types.sqlTypeToType(sqlType), format, precision, scale, length, paramDesc);
        this.index = index;
        this.sqlType = sqlType;
    }

    public int getIndex() {
        return index;
    }

    public int getSqlType() {
        return sqlType;
    }
}
