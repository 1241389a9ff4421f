package com.mirevo.dataservice.expression.calculate.op;

import jet.dataengine.api.expression.OperatorTypes;
import jet.formula.SpecFormulaInfo;

/**
 * The special function of a special group: puts a value into its range group as the special
 * formula information says.
 */
public class SpecialFuncImpl extends CalculateOperatorImpl {

    private SpecFormulaInfo specFmlInfo;

    public SpecialFuncImpl(SpecFormulaInfo specFmlInfo) {
        // The type is always SPECIAL_FUNCTION. How a value is grouped lies only in specFmlInfo,
        // which is stored unchecked.
        super(OperatorTypes.SPECIAL_FUNCTION);
        this.specFmlInfo = specFmlInfo;
    }

    public SpecFormulaInfo getSpecFmlInfo() {
        return specFmlInfo;
    }
}
