package jet.rptservice.util;

/**
 * The tree of a report view and its subreports, each node keyed by its engine, so that the run
 * information of each engine can be found from the tree.
 */
public class ReportTree
{
	private String name;
	/**
	 * The key stays null until set, and getEngineRunInfo then finds nothing for the node.
	 */
	private String key;
	/**
	 * A leaf has a zero-length array, not null, unless null is set.
	 */
	private ReportTree[] subReports = new ReportTree[0];

	public ReportTree(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public ReportTree[] getSubReports()
	{
		return subReports;
	}

	public void setSubReports(ReportTree[] subReports)
	{
		this.subReports = subReports;
	}
}
