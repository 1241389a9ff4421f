package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.variable.IParameter;

/**
 * A parameter of an expression, known by its name; it stands for the parameter's current value.
 */
public class ParameterImpl extends AVariableExpression implements IParameter {

    private boolean refParameter;

    public ParameterImpl(String name, boolean refParameter) {
        super(name);
        this.refParameter = refParameter;
    }

    public ParameterImpl(String name) {
        this(name, false);
    }

    /** A variable expression (0x8000) that is a parameter (0x8). */
    public int expressionType() {
        return 0x8008;
    }

    public boolean isRefParameter() {
        return refParameter;
    }

    public String getStringValue(boolean brackets) {
        return "@" + name;
    }
}
