package jet.rptservice.util;

import jet.report.JetRptDataContainer;

/**
 * A data container touched by an action (sort, filter, drill...) and the level of its data the
 * action works on: the records (R1) or the groups built on them (R2).
 */
public class ActionRelationInfo
{
	public static final int DataLevel_R1 = 1;
	public static final int DataLevel_R2 = 2;

	private JetRptDataContainer container;
	private int dataLevel;

	public ActionRelationInfo(JetRptDataContainer container, int dataLevel)
	{
		this.container = container;
		// The level is not checked against R1 and R2; any int is kept.
		this.dataLevel = dataLevel;
	}

	public JetRptDataContainer getContainer()
	{
		return container;
	}

	public int getDataLevel()
	{
		return dataLevel;
	}

	@Override
	public String toString()
	{
		// Gives, for example, "table1 R2"; the container must not be null here.
		return container.getInstName() + " R" + dataLevel;
	}
}
