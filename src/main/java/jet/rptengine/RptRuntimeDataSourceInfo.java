package jet.rptengine;

import java.util.Hashtable;

/**
 * What a report engine keeps for a data source during a run: the class of the report's own
 * (computed field) formulas, and the classes of the on-the-fly formulas by query and business
 * view.
 */
public class RptRuntimeDataSourceInfo
{
	private String dataSourceName;
	private Class cfJavaFormulaClass;
	/** The classes by "query\u0000businessView". */
	private Hashtable flyClasses = new Hashtable();

	public RptRuntimeDataSourceInfo(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public Class getCFJavaFormulaClass()
	{
		return cfJavaFormulaClass;
	}

	public void setCFJavaFormulaClass(Class cfJavaFormulaClass)
	{
		this.cfJavaFormulaClass = cfJavaFormulaClass;
	}

	private static String key(String queryName, String blName)
	{
		return queryName + '\u0000' + blName;
	}

	public Class getFlyJavaFormulaClass(String queryName, String blName)
	{
		return (Class) flyClasses.get(key(queryName, blName));
	}

	public void setFlyJavaFormulaClass(String queryName, String blName, Class clazz)
	{
		// No class found (no data set): nothing is kept, so the next container asks again.
		if (clazz == null)
			flyClasses.remove(key(queryName, blName));
		else
			flyClasses.put(key(queryName, blName), clazz);
	}

	public void clear()
	{
		cfJavaFormulaClass = null;
		flyClasses.clear();
	}
}
