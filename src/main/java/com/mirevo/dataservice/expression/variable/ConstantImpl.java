package com.mirevo.dataservice.expression.variable;

import com.mirevo.api.datatypes.Types;

import java.math.BigDecimal;

import jet.dataengine.api.expression.variable.IConstant;

/**
 * A constant of an expression, kept as its text with the type it is to be read as (a string
 * unless set otherwise).
 */
public class ConstantImpl extends AVariableExpression implements IConstant {

    private String value;

    private int dataType = Types.VARCHAR;

    private boolean isNull = false;

    private boolean isAll = false;

    private boolean specialField = false;

    /**
     * The name starts out as the value text.
     */
    public ConstantImpl(String value) {
        super(value);
        this.value = value;
    }

    public ConstantImpl(String value, boolean specialField) {
        this(value);
        this.specialField = specialField;
    }

    /** A variable expression (0x8000) that is a constant (0x2). */
    public int expressionType() {
        return 0x8002;
    }

    public String getValue() {
        return value;
    }

    /**
     * Keeps the name equal to the value and clears the null mark. The data type is left as it is.
     */
    public void setValue(String value) {
        this.value = value;
        this.name = value;
        this.isNull = false;
    }

    /**
     * Keeps the text of the object; a number, date, time, timestamp or boolean also sets the
     * type; null makes the constant null.
     */
    public void setObjectValue(Object object) {
        if (object == null) {
            setNull(true);
            return;
        }
        setValue(object.toString());
        // Timestamp and Time are tested before Date because both extend java.util.Date. An Integer
        // 5 gives value "5" and type INTEGER, and any unlisted class falls back to VARCHAR.
        if (object instanceof java.sql.Timestamp)
            dataType = Types.TIMESTAMP;
        else if (object instanceof java.sql.Time)
            dataType = Types.TIME;
        else if (object instanceof java.util.Date)
            dataType = Types.DATE;
        else if (object instanceof Integer || object instanceof Short || object instanceof Byte)
            dataType = Types.INTEGER;
        else if (object instanceof Long)
            dataType = Types.BIGINT;
        else if (object instanceof Float || object instanceof Double)
            dataType = Types.DOUBLE;
        else if (object instanceof BigDecimal)
            dataType = Types.DECIMAL;
        else if (object instanceof Boolean)
            dataType = Types.BIT;
        else
            dataType = Types.VARCHAR;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isNull() {
        return isNull;
    }

    /**
     * Setting null clears value and name. Setting it back to false leaves them null until setValue
     * is called.
     */
    public void setNull(boolean isNull) {
        this.isNull = isNull;
        if (isNull) {
            this.value = null;
            this.name = null;
        }
    }

    public boolean isAll() {
        return isAll;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public boolean isSpecialField() {
        return specialField;
    }

    /** Text constants in double quotes, other constants as they are; null as null. */
    public String getStringValue(boolean brackets) {
        if (isNull)
            return "null";
        // "abc" as VARCHAR prints in double quotes, while 5 as INTEGER prints as 5. The brackets
        // flag is not used.
        if (dataType == Types.CHAR || dataType == Types.VARCHAR || dataType == Types.LONGVARCHAR)
            return "\"" + value + "\"";
        return value;
    }
}
