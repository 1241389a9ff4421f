package jet.rptservice.util;

import java.util.Hashtable;

/**
 * The data buffer use of a report view after its run: the tree of the view and its subreports,
 * and the run information of each of their engines (RptViewEngineRunInfo) by engine key.
 */
public class ReportViewRuntimeInfo
{
	private ReportTree reportTree;
	private Hashtable reportNodeInfo;

	public ReportViewRuntimeInfo()
	{
	}

	public ReportTree getReportTree()
	{
		return reportTree;
	}

	public void setReportTree(ReportTree reportTree)
	{
		this.reportTree = reportTree;
	}

	public Hashtable getReportNodeInfo()
	{
		return reportNodeInfo;
	}

	public void setReportNodeInfo(Hashtable reportNodeInfo)
	{
		this.reportNodeInfo = reportNodeInfo;
	}

	/**
	 * The run information of the engine of a node of the tree.
	 */
	public RptViewEngineRunInfo getEngineRunInfo(ReportTree node)
	{
		// Null when no table is set, the node has no key, or no engine ran under the key. The node
		// itself must not be null.
		return reportNodeInfo == null || node.getKey() == null ? null
				: (RptViewEngineRunInfo) reportNodeInfo.get(node.getKey());
	}
}
