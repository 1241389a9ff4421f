/*
 * Pairs one operator with one operand expression and renders them as the operator text followed by
 * the operand in parentheses; the type code is fixed and no name is given.
 */
package com.mirevo.dataservice.expression.calculate;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.calculate.ISingleCalculateExpression;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A value computed from one operand, such as the special group of a value.
 */
public class SingleCalculateExpressionImpl implements ISingleCalculateExpression, Cloneable {

    /** A single (0x20000) calculate (0x4000) expression. */
    private static final int TYPE = 0x24000;

    /**
     * Shared, not copied, by clone.
     */
    private IOperator operator;

    private IExpression expression;

    public SingleCalculateExpressionImpl(IOperator operator, IExpression expression) {
        this.operator = operator;
        this.expression = expression;
    }

    public int expressionType() {
        return TYPE;
    }

    public IOperator getOperator() {
        return operator;
    }

    public IExpression getExpression() {
        return expression;
    }

    public void setExpression(IExpression exp) {
        this.expression = exp;
    }

    public String getName() {
        return null;
    }

    /**
     * The brackets flag is ignored: the parentheses are always written and the operand is asked
     * for its text without its own brackets, so an operator "f" on operand "x" gives "f(x)".
     */
    public String getStringValue(boolean brackets) {
        return operator.getOperationString() + "(" + expression.getStringValue(false) + ")";
    }

    public String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException {
        return operator.getOperationString() + "(" + expression.getStringValue(bl, false) + ")";
    }

    public String toExpString() {
        return getStringValue(false);
    }

    public Object clone() {
        SingleCalculateExpressionImpl copy;
        try {
            copy = (SingleCalculateExpressionImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        // The operand is cloned rather than shared, while the operator stays shared between
        // original and copy.
        copy.expression = (IExpression) expression.clone();
        return copy;
    }

    public String toString() {
        return getStringValue(true);
    }
}
