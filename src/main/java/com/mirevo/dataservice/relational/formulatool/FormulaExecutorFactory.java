package com.mirevo.dataservice.relational.formulatool;

import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;

import java.util.ArrayList;
import java.util.List;

import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;

/**
 * Builds the executors of a query's formulas. An executor sets the record as the current record
 * of the formula engine and runs each formula, which writes its value into the record's cell of
 * its name. The constant formulas are computed once per query, the others (except the where
 * formula) for each record, and the where formula for each record before the filter.
 */
public class FormulaExecutorFactory {

	public static IFormulaExecutor getFormulaExecutor(JavaFormula javaFormula, AttributeContainer container,
			Record record, SpecialFields specialFields) {
		// Constant formulas are left out because getConstantFormulaExecutor computes them once per
		// query.
		FormulaMapping[] all = container.getAllFunctionsExceptWhereFormula();
		List list = new ArrayList();
		for (int i = 0; i < all.length; i++) {
			if (!all[i].isConstant())
				list.add(all[i]);
		}
		return new Executor(javaFormula, (FormulaMapping[]) list.toArray(new FormulaMapping[list.size()]), record);
	}

	/** The executor of the formulas given, except the constant ones, computed into the record. */
	public static IFormulaExecutor getFormulaExecutor(JavaFormula javaFormula, FormulaMapping[] formulas,
			Record record) {
		List list = new ArrayList();
		for (int i = 0; i < formulas.length; i++) {
			if (!formulas[i].isConstant())
				list.add(formulas[i]);
		}
		return new Executor(javaFormula, (FormulaMapping[]) list.toArray(new FormulaMapping[list.size()]), record);
	}

	public static IFormulaExecutor getWhereFormulaExecutor(JavaFormula javaFormula, AttributeContainer container,
			Record record, SpecialFields specialFields) {
		FormulaMapping where = container.getWhereFormula();
		// With no where formula the executor holds none and exec does nothing.
		return new Executor(javaFormula, where == null ? new FormulaMapping[0] : new FormulaMapping[] { where },
				record);
	}

	public static IFormulaExecutor getConstantFormulaExecutor(JavaFormula javaFormula, AttributeContainer container,
			Record record, SpecialFields specialFields) {
		return new Executor(javaFormula, container.getConstantFormula(), record);
	}

	private static class Executor implements IFormulaExecutor {

		private JavaFormula javaFormula;

		private JetRptFormula[] formulas;

		private Record record;

		Executor(JavaFormula javaFormula, FormulaMapping[] mappings, Record record) {
			this.javaFormula = javaFormula;
			this.record = record;
			formulas = new JetRptFormula[mappings.length];
			for (int i = 0; i < mappings.length; i++) {
				Formula formula = mappings[i].getFormula();
				// A formula's own instance is reused when it has one; else each executor gets a
				// fresh instance from the catalog formula.
				formulas[i] = formula.getRptFormula() != null ? formula.getRptFormula()
						: formula.getCatalogFormula().createNewJetRptFmlInstance();
			}
		}

		public void exec() throws DSException {
			// With no formulas the formula engine's current record is left as it was.
			if (formulas.length == 0)
				return;
			try {
				// The record must be current before any formula runs, since each writes its value
				// into the record's cell of its name. The formulas run in the order of the
				// mappings.
				javaFormula.setRecord(record);
				for (int i = 0; i < formulas.length; i++)
					formulas[i].exec(javaFormula);
			} catch (RuntimeException e) {
				// A runtime error of any formula stops the rest and surfaces as DSException 2915,
				// with the cause kept.
				throw new DSException(2915, new Object[] { "formula error : " + e.getMessage() }, e);
			}
		}
	}
}
