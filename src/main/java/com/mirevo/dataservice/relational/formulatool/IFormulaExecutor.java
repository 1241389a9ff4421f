package com.mirevo.dataservice.relational.formulatool;

import jet.dataengine.api.DSException;

/**
 * Computes formulas of a query into the cells of the record being read.
 */
public interface IFormulaExecutor {
	/**
	 * Computes the formulas once for the current record; call it again for each record.
	 */
	void exec() throws DSException;
}
