package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.JRInterruptedException;

/**
 * Creator of a container laid out by a BasicFlowLayoutManager: its flow children one below the
 * other, then its absolutely positioned children. The result is the layout manager's current
 * result.
 */
public abstract class FlowContainerCreator extends ContainerCreator
{
	public FlowContainerCreator()
	{
	}

	public FlowContainerCreator(JRObjectTemplate template)
	{
		super(template);
	}

	/**
	 * Lays out what fits in the space given. The state code is 0 when all children are placed
	 * and 3 when some go on in the next page.
	 */
	@Override
	public JRVisiableResult doLayout(boolean flag) throws UserException, JRScheduleException,
			DSException, JRStopEngineException
	{
		BasicFlowLayoutManager flow = (BasicFlowLayoutManager) layoutManager;
		// Children carried over from an earlier page are resumed first. If they break, no new
		// child is started.
		boolean isBreak = flow.processChildCreator();
		while (!isBreak && unProcessedChildren.size() > 0)
		{
			// Checked before each child.
			if (isStopped())
			{
				informeChildrenStop();
				throw new JRStopEngineException();
			}
			JetRptObject obj = (JetRptObject) unProcessedChildren.get(0);
			// Objects that are not templates are dropped.
			if (!(obj instanceof JRObjectTemplate))
			{
				unProcessedChildren.remove(0);
				continue;
			}
			JRObjectTemplate child = (JRObjectTemplate) obj;
			AbstractCreator creator = CreatorFactory.getCreator(child, env);
			creator.setIterateLastTime(isIterateLastTime());
			creator.init(layoutManager);
			if (creator instanceof ContainerCreator)
			{
				int[] pos = flow.getContainerPosition(child);
				if (pos == null)
				{
					// The child stays first in the list, so it is tried again on the next page.
					// The creator made for it is dropped.
					isBreak = true;
					break;
				}
				creator.layoutManager.setAvailableSpace(pos[0], pos[1], pos[2], pos[3]);
			}
			// Removed only once it can be laid out; a child that then fails is lost.
			unProcessedChildren.remove(0);
			JRVisiableResult result;
			try
			{
				result = creator.doLayout(flag);
			}
			catch (JRInterruptedException e)
			{
				// Interrupts, user errors and stops pass through unchanged; only other exceptions
				// are reported and skipped below.
				throw e;
			}
			catch (UserException e)
			{
				throw e;
			}
			catch (JRStopEngineException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				// A child that fails is reported and left out; the others are laid out.
				if (JRLog.isError(2))
					JRLog.error(2, e);
				if (env.getRptListener() != null)
					env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
				continue;
			}
			if (creator instanceof ContainerCreator)
			{
				if (result != null)
				{
					layoutManager.currentResult.add(result);
					layoutManager.rollback(result);
				}
				// States 3 and 4 mean the child goes on in the next page. Its creator is kept so
				// processChildCreator resumes it.
				if (creator.getStateCode() == 3 || creator.getStateCode() == 4)
				{
					layoutManager.addChildLM(creator);
					isBreak = true;
				}
			}
			else if (result != null && !layoutManager.add(result))
			{
				// It goes first in the next page.
				unProcessedChildren.add(0, child);
				isBreak = true;
			}
		}
		// Called whether or not a break happened.
		layoutManager.breaking(flag);
		// State 0 needs no break, no children left, finished absolute children and ended child
		// creators. breakChildCreatorEnd runs only when the others hold.
		if (!isBreak && unProcessedChildren.size() == 0 && layoutManager.absManager.isFinished()
				&& flow.breakChildCreatorEnd())
			stateCode = 0;
		else
			stateCode = 3;
		return layoutManager.currentResult;
	}
}
