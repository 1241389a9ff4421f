package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.variable.IFormula;

/**
 * A formula of an expression, known by its (alias) name; its value is that of the formula's
 * column in the tuple.
 */
public class FormulaImpl extends AVariableExpression implements IFormula {

    /**
     * The name is the text shown for the formula in every getStringValue form.
     */
    public FormulaImpl(String name) {
        super(name);
    }

    /** A variable expression (0x8000) that is a formula (0x4). */
    public int expressionType() {
        return 0x8004;
    }
}
