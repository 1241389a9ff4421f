package com.mirevo.dataservice.expression.relational;

import com.mirevo.dataservice.relational.datasource.FormulaMapping;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;

/**
 * The formula columns an extension adds to a relation: their names and their formulas, in the
 * same order.
 */
public class ExtendInformationImpl implements IOperatorInformation {

	private String[] names;

	private FormulaMapping[] formulas;

	/**
	 * names[i] is the name of the column that formulas[i] computes. The arrays are kept as given,
	 * not copied.
	 */
	public ExtendInformationImpl(String[] names, FormulaMapping[] formulas) {
		this.names = names;
		this.formulas = formulas;
	}

	public int informationType() {
		return OperatorInfoToolkit.EXTEND_INFORMATION;
	}

	public String[] getNames() {
		return names;
	}

	public FormulaMapping[] getFormulas() {
		return formulas;
	}
}
