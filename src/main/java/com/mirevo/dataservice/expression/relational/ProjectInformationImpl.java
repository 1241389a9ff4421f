package com.mirevo.dataservice.expression.relational;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;

/**
 * The columns a projection keeps: for each, the name of the column in the source (row 0) and the
 * name it has in the result (row 1).
 */
public class ProjectInformationImpl implements IOperatorInformation {

	private String[][] columnNames;

	/**
	 * Both rows must have the same length. {{"a","b"},{"x","y"}} keeps a as x and b as y.
	 */
	public ProjectInformationImpl(String[][] columnNames) {
		this.columnNames = columnNames;
	}

	public int informationType() {
		return OperatorInfoToolkit.PROJECT_INFORMATION;
	}

	/**
	 * Taken from row 0; valid indexes run from 0 to size() - 1.
	 */
	public int size() {
		return columnNames[0].length;
	}

	/** The name of the column in the source. */
	public String getSourceName(int index) {
		return columnNames[0][index];
	}

	/** The name of the column in the result. */
	public String getResultName(int index) {
		return columnNames[1][index];
	}
}
