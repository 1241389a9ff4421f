/*
 * Applies a sort or top N operator to the rows another expression gives, or to all rows when that
 * expression is null. The type code is passed in and returned as given; the operator carries the
 * sort keys or the top N count. Text forms wrap the operand's text in the operator's name, and
 * cloning copies the operand but shares the operator.
 */
package com.mirevo.dataservice.expression.set;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A sort or top N of a set of rows: of all rows, or of those that another expression (a
 * condition or another set expression) gives.
 */
public class SetExpressionImpl implements ISortExpression, ITopNExpression, Cloneable {

    /** A single (0x20000) set (0x2000) sort (0x1) expression. */
    public static final int SORT = 0x22001;

    /** A single (0x20000) set (0x2000) top N (0x2) expression. */
    public static final int TOPN = 0x22002;

    private int type;

    private IOperator operator;

    /**
     * May be null, standing for all rows; every method below checks for null before using it.
     */
    private IExpression expression;

    public SetExpressionImpl(int type, IOperator operator, IExpression expression) {
        this.type = type;
        this.operator = operator;
        this.expression = expression;
    }

    public int expressionType() {
        return type;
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

    public String getStringValue(boolean brackets) {
        // The brackets flag is not used: a sort over no operand reads SORT(), and one over a
        // condition c reads SORT(c), with the operand asked for its unbracketed text.
        return operator.getOperationString() + "(" + (expression == null ? "" : expression.getStringValue(false)) + ")";
    }

    public String getStringValue(JBusinessLogic bl, boolean brackets) throws ConditionException {
        return operator.getOperationString() + "(" + (expression == null ? "" : expression.getStringValue(bl, false))
                + ")";
    }

    public String toExpString() {
        return getStringValue(false);
    }

    public Object clone() {
        SetExpressionImpl copy;
        try {
            // Object.clone copies the fields, so the copy starts out sharing operator and operand.
            copy = (SetExpressionImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so it is reported as an internal
            // error instead of being returned as a failure.
            throw new InternalError(e.toString());
        }
        // The operand is cloned so changes to the copy's operand tree leave this expression alone;
        // the operator stays shared.
        if (expression != null)
            copy.expression = (IExpression) expression.clone();
        return copy;
    }

    public String toString() {
        return getStringValue(true);
    }
}
