package jet.rptservice.engine.infocenter;

import java.util.Vector;

import jet.rptservice.pub.RSDResultSet;

/**
 * What a report set center keeps for one data set: the data driver set for it at run time, the
 * names of the parameters it uses, once collected, and with result set distribution the result
 * set it takes and how its columns bind to mapping names.
 */
public class DataSetInfo
{
	private String dataDriver;
	/**
	 * Kept apart from usedParameter, so an empty list after collecting does not make the
	 * parameters be collected again.
	 */
	private boolean hasInitParam = false;
	private Vector usedParameter = new Vector();
	private RSDResultSet rsdResultSet;
	private String[][] bindInfo;

	public DataSetInfo()
	{
	}

	public String getDataDriver()
	{
		return dataDriver;
	}

	public void setDataDriver(String dataDriver)
	{
		this.dataDriver = dataDriver;
	}

	/**
	 * Whether the parameters used were collected (even when there are none).
	 */
	public boolean hasInitParam()
	{
		return hasInitParam;
	}

	public void setHasInitParam()
	{
		hasInitParam = true;
	}

	/**
	 * Forgets the parameters used, so they are collected again (after the parameters changed).
	 */
	public void resetInitUsedParameter()
	{
		hasInitParam = false;
		// Both are reset together so a stale list is never taken as collected.
		usedParameter.removeAllElements();
	}

	public Vector getUsedParameter()
	{
		// The live Vector, not a copy; changes made by callers show here.
		return usedParameter;
	}

	public void addUsedParameter(String name)
	{
		// Duplicates are not checked, so the same name can be added twice.
		usedParameter.addElement(name);
	}

	public boolean containsUsedParameter(String name)
	{
		return usedParameter.contains(name);
	}

	public RSDResultSet getRsdResultSet()
	{
		return rsdResultSet;
	}

	public void setRsdResultSet(RSDResultSet rsdResultSet)
	{
		this.rsdResultSet = rsdResultSet;
	}

	/**
	 * @return pairs {column name, mapping name}, or null to bind by the mapping fields
	 */
	public String[][] getBindInfo()
	{
		return bindInfo;
	}

	public void setBindInfo(String[][] bindInfo)
	{
		this.bindInfo = bindInfo;
	}
}
