package jet.rptengine.layoutManager;

import jet.rptengine.creator.ExecuteEnv;

/**
 * The flow layout of the body of a subreport. The section objects inside it tell by this type
 * that they lay out in a subreport, whose suppress-empty setting they follow; they lay out their own
 * page headers and footers when the subreport is embedded.
 */
public class SubReportBodyLayoutManager extends BasicFlowLayoutManager
{
	private boolean embeded;

	public SubReportBodyLayoutManager(ExecuteEnv env)
	{
		// env is inherited; embeded stays false until setEmbeded is called.
		this.env = env;
	}

	public void setEmbeded(boolean embeded)
	{
		this.embeded = embeded;
	}

	@Override
	public boolean isEmbeded()
	{
		// Only as set by setEmbeded.
		return embeded;
	}
}
