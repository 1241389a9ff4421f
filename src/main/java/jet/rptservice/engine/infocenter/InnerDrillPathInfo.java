package jet.rptservice.engine.infocenter;

import java.util.Map;

/**
 * The drill down done on a data container of a report view: the action and its values, and the
 * groups of the container (their instance names, group fields and display names) the path goes
 * through.
 */
public class InnerDrillPathInfo
{
	private String dataContainerName;
	private int actionOp;
	private Map actionValue;
	private String[] groupInstNames;
	private String[] groupFields;
	private String[] displayNames;

	/**
	 * The map and arrays are stored as given, not copied, so later changes by the caller show
	 * through the getters.
	 */
	public InnerDrillPathInfo(String dataContainerName, int actionOp, Map actionValue,
			String[] groupInstNames, String[] groupFields, String[] displayNames)
	{
		this.dataContainerName = dataContainerName;
		this.actionOp = actionOp;
		this.actionValue = actionValue;
		this.groupInstNames = groupInstNames;
		this.groupFields = groupFields;
		this.displayNames = displayNames;
	}

	public String getDataContainerName()
	{
		return dataContainerName;
	}

	public int getActionOp()
	{
		return actionOp;
	}

	public Map getActionValue()
	{
		return actionValue;
	}

	public String[] getGroupInstNames()
	{
		return groupInstNames;
	}

	public String[] getGroupFields()
	{
		return groupFields;
	}

	public String[] getDisplayNames()
	{
		return displayNames;
	}
}
