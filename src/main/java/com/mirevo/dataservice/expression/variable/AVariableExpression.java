/*
 * Keeps a variable's name and an error flag with its description. Subclasses change the text by
 * overriding getStringValue(boolean), and the business-logic form, toExpString and toString all
 * follow through it.
 */
package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A named variable of an expression (formula, parameter, constant) with its error marks.
 */
public abstract class AVariableExpression implements IVariableExpression, Cloneable {

    protected String name;

    /**
     * The flag and the description are set separately, so clearing the flag leaves the description
     * as it was.
     */
    private boolean isError = false;

    private String errorDescription;

    protected AVariableExpression(String name) {
        this.name = name;
    }

    public String getName() throws ConditionException {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    public boolean isError() {
        return isError;
    }

    public void setErrorDescription(String description) {
        this.errorDescription = description;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getStringValue(boolean brackets) {
        return name;
    }

    public String getStringValue(JBusinessLogic bl, boolean brackets) {
        return getStringValue(brackets);
    }

    public String toExpString() {
        return getStringValue(false);
    }

    /**
     * Object.clone copies fields shallowly, so a copy shares the name string and any objects that
     * subclass fields refer to.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return getStringValue(false);
    }
}
