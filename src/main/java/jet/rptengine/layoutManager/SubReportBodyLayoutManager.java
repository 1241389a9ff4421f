package jet.rptengine.layoutManager;

import jet.rptengine.creator.ExecuteEnv;

/**
 * The flow layout of the body of a subreport. The section objects inside it tell by this type
 * that they lay out in a subreport, whose suppress-empty setting they follow.
 */
public class SubReportBodyLayoutManager extends BasicFlowLayoutManager
{
	public SubReportBodyLayoutManager(ExecuteEnv env)
	{
		this.env = env;
	}
}
