/*
 * Holds an ordered list of variable expressions that are added, replaced and removed by index. It
 * renders them as their texts in brackets, separated by commas. The name passed to the constructor
 * plays no part in that text. Cloning copies every element, so the copy and the source can change
 * apart.
 */
package com.mirevo.dataservice.expression.variable;

import java.util.Vector;

import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;

/**
 * A list of values (constants, formulas, parameters), as the right side of in.
 */
public class VariableListImpl extends AVariableExpression implements IVariableList {

    /**
     * A raw Vector, typed only through the add and set methods; getVariableExp casts on read.
     * Vector index rules apply, so set, get or remove outside 0 to size-1 throws.
     */
    private Vector items = new Vector();

    public VariableListImpl(String name) {
        super(name);
    }

    /** A variable expression (0x8000) that is a list (0x10). */
    public int expressionType() {
        return 0x8010;
    }

    public int size() {
        return items.size();
    }

    public IVariableExpression getVariableExp(int index) {
        return (IVariableExpression) items.get(index);
    }

    public void addConstant(IConstant constant) {
        items.add(constant);
    }

    public void addFormula(IFormula formula) {
        items.add(formula);
    }

    public void addParameter(IParameter parameter) {
        items.add(parameter);
    }

    public void setConstant(IConstant constant, int index) {
        items.set(index, constant);
    }

    public void setFormula(IFormula formula, int index) {
        items.set(index, formula);
    }

    public void setParameter(IParameter parameter, int index) {
        items.set(index, parameter);
    }

    public void remove(int index) {
        items.remove(index);
    }

    /** The values in brackets, separated by commas. */
    public String getStringValue(boolean brackets) {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0)
                sb.append(", ");
            // Each element renders without brackets. A text constant a, parameter p and formula f
            // give ("a", @p, f), and an empty list gives ().
            sb.append(getVariableExp(i).getStringValue(false));
        }
        return sb.append(')').toString();
    }

    /** A copy holding copies of the values. */
    public Object clone() {
        // super.clone leaves the copy sharing this Vector, so a new one is made before the cloned
        // elements go into it.
        VariableListImpl copy = (VariableListImpl) super.clone();
        copy.items = new Vector();
        for (int i = 0; i < items.size(); i++)
            copy.items.add(getVariableExp(i).clone());
        return copy;
    }
}
