package jet.rptservice.util;

/**
 * The buffer use of one data container of a report view in a run.
 */
public class ContainerRunInfo
{
	private String containerName;
	private String displayName;
	private boolean dataInherited;
	private DataBufferRunInfo dataBufferRunInfo;

	/**
	 * All four values are fixed here and the class has no setters, so a change in buffer use needs
	 * a new instance.
	 */
	public ContainerRunInfo(String containerName, String displayName, boolean dataInherited,
			DataBufferRunInfo dataBufferRunInfo)
	{
		this.containerName = containerName;
		this.displayName = displayName;
		this.dataInherited = dataInherited;
		this.dataBufferRunInfo = dataBufferRunInfo;
	}

	public String getContainerName()
	{
		return containerName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Whether the container takes its data from its parent's.
	 */
	public boolean isDataInherited()
	{
		// True means the container's data comes from its parent and is not read for the container
		// itself.
		return dataInherited;
	}

	public DataBufferRunInfo getDataBufferRunInfo()
	{
		return dataBufferRunInfo;
	}
}
