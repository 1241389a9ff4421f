package jet.rptengine;

import jet.formula.IGlobalVariableScope;

/**
 * What the engines keep for a data source of the catalog across runs: the class of the formulas
 * of the data source, and the scope of the global variables the formulas set.
 */
public class RuntimeDataSourceInfo
{
	private String dataSourceName;
	/**
	 * Null until set. Setting it replaces the class for every later run that uses this info.
	 */
	private Class javaFormulaClass;
	/**
	 * Null until set. It is shared by the runs that use this info.
	 */
	private IGlobalVariableScope globalVariableScope;

	public RuntimeDataSourceInfo(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public Class getJavaFormulaClass()
	{
		return javaFormulaClass;
	}

	public void setJavaFormulaClass(Class javaFormulaClass)
	{
		this.javaFormulaClass = javaFormulaClass;
	}

	public IGlobalVariableScope getIGlobalVariableScope()
	{
		return globalVariableScope;
	}

	public void setIGlobalVariableScope(IGlobalVariableScope globalVariableScope)
	{
		this.globalVariableScope = globalVariableScope;
	}
}
