package jet.rptengine.creator;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * What a flow container does with a child container after its doLayout, by the child's state
 * code: 0 finished, 2 finished in a chunk that takes the rest of the page, 3 to go on in the next
 * page, 4 broken in the space given and to be laid out again below.
 */
public class BreakStateProcessor
{
	private BreakStateProcessor()
	{
	}

	/**
	 * Places the result of a child container. Returns true when the page is full, so the container
	 * takes no more children in this page; false when it goes on with the next child.
	 */
	public static boolean dealWithStateCode(boolean invisible, JRVisiableResult result,
			AbstractCreator creator, LayoutManager layoutManager, boolean force)
			throws UserException, JRScheduleException, DSException, JRStopEngineException
	{
		// The first result is placed even when the child broke in its space.
		place(invisible, result, layoutManager);
		// A child broken in its space is laid out again in the next position the layout manager
		// gives. Every piece is placed.
		while (creator.getStateCode() == 4)
		{
			int[] pos = layoutManager.getContainerPosition(creator.getTemplate());
			// No position is left in this page, so the child goes on in the next page. The pieces
			// already placed stay.
			if (pos == null)
				return dealWithBreakedCode(null, creator, layoutManager);
			creator.layoutManager.setAvailableSpace(pos[0], pos[1], pos[2], pos[3]);
			result = creator.doLayout(force);
			place(invisible, result, layoutManager);
		}
		switch (creator.getStateCode())
		{
			case 3:
				// The child's creator is kept so it goes on first in the next page.
				layoutManager.addChildLM(creator);
				return true;
			case 2:
				// The chunk takes the rest of the page, so a flow layout gives up all the space it
				// has left.
				if (layoutManager instanceof BasicFlowLayoutManager)
					((BasicFlowLayoutManager) layoutManager).rollbackAllSpace();
				return true;
			// Finished, or any code not handled above: the container goes on with its next child.
			default:
				return false;
		}
	}

	/**
	 * No space is left for the child in this page: it goes on first in the next page. Returns true.
	 */
	public static boolean dealWithBreakedCode(JRVisiableResult result, AbstractCreator creator,
			LayoutManager layoutManager)
	{
		if (result != null)
		{
			layoutManager.currentResult.add(result);
			// Placed and its space taken before the child is moved to the next page.
			layoutManager.rollback(result);
		}
		layoutManager.addChildLM(creator);
		return true;
	}

	private static void place(boolean invisible, JRVisiableResult result, LayoutManager layoutManager)
	{
		if (result == null)
			return;
		layoutManager.currentResult.add(result);
		// An invisible child is kept but takes no space.
		if (!invisible)
			layoutManager.rollback(result);
	}
}
