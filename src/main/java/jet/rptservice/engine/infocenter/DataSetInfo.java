package jet.rptservice.engine.infocenter;

import java.util.Vector;

/**
 * What a report set center keeps for one data set: the data driver set for it at run time, and
 * the names of the parameters it uses, once collected.
 */
public class DataSetInfo
{
	private String dataDriver;
	private boolean hasInitParam = false;
	private Vector usedParameter = new Vector();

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

	public Vector getUsedParameter()
	{
		return usedParameter;
	}

	public void addUsedParameter(String name)
	{
		usedParameter.addElement(name);
	}

	public boolean containsUsedParameter(String name)
	{
		return usedParameter.contains(name);
	}
}
