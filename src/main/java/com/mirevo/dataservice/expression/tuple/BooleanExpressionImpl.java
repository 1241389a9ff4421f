/*
 * Two shared constant conditions, one always true and one always false. Their text is just true or
 * false, whatever brackets are asked for, and cloning hands back the same instance.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * The condition that is always true, or always false.
 */
public class BooleanExpressionImpl implements IBooleanExpression {

    public static final BooleanExpressionImpl TRUE = new BooleanExpressionImpl(true);

    public static final BooleanExpressionImpl FALSE = new BooleanExpressionImpl(false);

    private boolean value;

    /**
     * Private, so TRUE and FALSE are the only instances and can be compared by identity.
     */
    private BooleanExpressionImpl(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    /** A boolean (0x100000) tuple (0x1000) expression. */
    public int expressionType() {
        return 0x101000;
    }

    public String getName() {
        return null;
    }

    public String getStringValue(boolean brackets) {
        // Gives true or false; the brackets flag is ignored.
        return String.valueOf(value);
    }

    public String getStringValue(JBusinessLogic bl, boolean brackets) {
        return getStringValue(brackets);
    }

    public String toExpString() {
        return getStringValue(false);
    }

    /** There is one of each. */
    public Object clone() {
        // Both instances hold a fixed value that never changes, so sharing them is as good as a
        // copy.
        return this;
    }

    public String toString() {
        return getStringValue(false);
    }
}
