package jet.rptservice.util;

/**
 * The buffer use of the data containers of one engine (a report view or one of its subreports)
 * in a run.
 */
public class RptViewEngineRunInfo
{
	private String rptSetName;
	private String rptName;
	private String displayName;
	/**
	 * Starts as an empty array, so an engine without data containers gives zero length, not null.
	 * The setter stores the given array itself.
	 */
	private ContainerRunInfo[] dataContainersInfo = new ContainerRunInfo[0];

	public RptViewEngineRunInfo(String rptSetName, String rptName, String displayName)
	{
		this.rptSetName = rptSetName;
		this.rptName = rptName;
		this.displayName = displayName;
	}

	public String getRptSetName()
	{
		return rptSetName;
	}

	public String getRptName()
	{
		return rptName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public ContainerRunInfo[] getDataContainersInfo()
	{
		return dataContainersInfo;
	}

	public void setDataContainersInfo(ContainerRunInfo[] dataContainersInfo)
	{
		this.dataContainersInfo = dataContainersInfo;
	}
}
