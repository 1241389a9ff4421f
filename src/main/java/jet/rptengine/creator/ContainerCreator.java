package jet.rptengine.creator;

import java.util.ArrayList;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Creator of an object that holds other objects. It has a layout manager of its own, and the
 * flow children it has not laid out yet.
 */
public abstract class ContainerCreator extends AbstractCreator
{
	protected JRObjectTemplate template;
	protected Group group;
	/**
	 * Flow children not laid out yet, in order. doLayout takes them from the front, and a child
	 * that does not fit goes back to the front for the next page.
	 */
	protected ArrayList unProcessedChildren = new ArrayList();

	public ContainerCreator()
	{
	}

	public ContainerCreator(JRObjectTemplate template)
	{
		this.template = template;
	}

	@Override
	public JRObjectTemplate getTemplate()
	{
		return template;
	}

	/**
	 * The group tree the container lays out.
	 */
	public Group getGroup()
	{
		return group;
	}

	public void setGroup(Group group)
	{
		this.group = group;
	}

	/**
	 * Sets the links (drill, linked report) of a result of the container. The container's own
	 * objects carry their links already; a container that makes results of its own (crosstab)
	 * links them here.
	 */
	public void setLinkReport(JRVisiableResult result, ExecuteEnv env, JRecord record)
	{
	}

	@Override
	protected void informeChildrenStop()
	{
		// With no layout manager there are no child creators to tell, so nothing is done.
		if (layoutManager != null)
			layoutManager.stopChildCreators();
	}

	@Override
	public abstract JRVisiableResult doLayout(boolean flag) throws UserException,
			JRScheduleException, DSException, JRStopEngineException;
}
