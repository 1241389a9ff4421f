package jet.rptengine.layoutManager;

import java.util.ArrayList;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Flow layout: the flow children of a container are placed one below the other from the top of
 * the container, each getting the full width and the height left below the ones before it. The
 * absolutely positioned children are laid out by the ABSCompManager when the page breaks.
 */
public class BasicFlowLayoutManager extends LayoutManager
{
	protected JRObjectTemplate template;

	public BasicFlowLayoutManager()
	{
		spaceManager = new SectionObjSpaceManager();
	}

	/**
	 * Starts the layout of a container's children.
	 */
	public void init(JRObjectTemplate template, ExecuteEnv env)
	{
		this.template = template;
		this.env = env;
		childCreators.clear();
		// An ABSCompManager made with no layout manager is tied to this one; one already tied
		// keeps its own.
		if (absManager != null && absManager._layoutManager == null)
			absManager.setLayoutManager(this);
	}

	@Override
	public void setAvailableSpace(int x, int y, int width, int height)
	{
		spaceManager.init(x, y, width, height);
	}

	/**
	 * {x, y, width, height} for the next flow child: the container's x and width, the flow
	 * position, and the height left below it. Null when no height is left.
	 */
	@Override
	public int[] getContainerPosition(JRObjectTemplate template) throws UserException
	{
		int remain = spaceManager.getRemainHeight();
		// Callers must handle null. processChildCreator keeps such a creator for the next page
		// without laying it out.
		if (remain <= 0)
			return null;
		return new int[] { spaceManager.getX(), spaceManager.getFlowPosition(),
				spaceManager.getContainerWidth(), remain };
	}

	@Override
	public int[] getContainerPosition(JRObjectResult result) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		int[] pos = getContainerPosition((JRObjectTemplate) result.getTemplate());
		// For a result, no height left gives a zero-height position instead of null.
		if (pos == null)
			pos = new int[] { spaceManager.getX(), spaceManager.getFlowPosition(),
					spaceManager.getContainerWidth(), 0 };
		return pos;
	}

	/**
	 * Places a result at the flow position. False when it is taller than the height left and
	 * something was placed already; an empty page takes it anyway.
	 */
	@Override
	public boolean add(JRVisiableResult result) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		if (result == null)
			return true;
		int remain = spaceManager.getRemainHeight();
		// At flow position 0 a too-tall result is placed anyway, so one taller than the page is
		// not refused on every page.
		if (result.getHeight() > remain && spaceManager.getFlowPosition() > 0)
			return false;
		result.setY(spaceManager.getFlowPosition());
		currentResult.add(result);
		rollback(result);
		return true;
	}

	/**
	 * Takes the space of a result placed in the container: the flow goes on below it.
	 */
	@Override
	public void rollback(JRVisiableResult result)
	{
		if (result == null)
			return;
		int bottom = result.getY() + result.getHeight();
		// Only a result reaching below the flow position moves it, and the value passed is the
		// difference: bottom 150 at flow 100 gives 50.
		if (bottom > spaceManager.getFlowPosition())
			spaceManager.setFlowPosition(bottom - spaceManager.getFlowPosition());
		spaceManager.setABSInfo(result.getX() + result.getWidth(), bottom);
	}

	/**
	 * Gives the container a new size, with nothing placed.
	 */
	@Override
	public void rollback(int remainWidth, int remainHeight)
	{
		spaceManager.rollbackSpace(remainWidth, remainHeight);
	}

	/**
	 * Lays out the absolutely positioned children that belong in this page.
	 */
	@Override
	public void breaking(boolean isFinished) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		if (absManager == null)
			return;
		absManager.setAvailableWidth(spaceManager.getContainerWidth());
		// The ABSCompManager gets the container's size again at each break.
		absManager.setAvailableHeight(spaceManager.getContainerHeight());
		if (absManager._layoutManager == null)
			absManager.setLayoutManager(this);
		absManager.doLayout(isFinished);
	}

	/**
	 * Lets the child creators that broke in the last page go on. True when one of them breaks
	 * again, so the container takes no new child in this page.
	 */
	public boolean processChildCreator() throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		if (childCreators.size() == 0)
			return false;
		ArrayList again = new ArrayList();
		for (int i = 0; i < childCreators.size(); i++)
		{
			AbstractCreator creator = (AbstractCreator) childCreators.get(i);
			int[] pos = getContainerPosition(creator.getTemplate());
			if (pos == null)
			{
				again.add(creator);
				continue;
			}
			creator.layoutManager.setAvailableSpace(pos[0], pos[1], pos[2], pos[3]);
			JRVisiableResult result = creator.doLayout(false);
			if (result != null)
			{
				currentResult.add(result);
				rollback(result);
			}
			// States 3 and 4 go on in the next page; any other creator is done and cleared.
			if (creator.getStateCode() == 3 || creator.getStateCode() == 4)
				again.add(creator);
			else
				creator.clear();
		}
		childCreators.clear();
		childCreators.addAll(again);
		return childCreators.size() > 0;
	}

	/**
	 * True when no child creator goes on in a later page.
	 */
	public boolean breakChildCreatorEnd()
	{
		return childCreators.size() == 0;
	}

	@Override
	public void finish() throws JRStopEngineException
	{
		childCreators.clear();
	}

	public JRObjectTemplate getTemplate()
	{
		return template;
	}
}
