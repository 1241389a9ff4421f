package jet.rptengine.layoutManager;

import java.util.ArrayList;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSContainer;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptPagePanel;
import jet.rptengine.JReportEngine;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Base of the layout managers. A layout manager holds the space of one container, the result
 * being filled (currentResult), the record it lays out and the TOC node its results hang under.
 * It places the results its creator hands to it, breaks pages and keeps the child creators that
 * must go on in the next page.
 */
public abstract class LayoutManager
{
	/**
	 * getEngine() allows this to be null and then returns null.
	 */
	public ExecuteEnv env;
	public SectionObjSpaceManager spaceManager;
	public DSContainer currentResult;
	public TOCNode currentNode;
	public JetRptPagePanel currentPagePanel;
	public ABSCompManager absManager;
	/**
	 * A result laid out ahead (space preview) and kept until its container takes it.
	 */
	public JRVisiableResult currentComp;
	protected JRecord currentRecord;

	/**
	 * Child creators that broke in the last page and go on first in the next one.
	 */
	protected ArrayList childCreators = new ArrayList();
	/** Where the results of the container start in their parent. */
	protected int startX;
	protected int startY;
	/**
	 * Starts true and stays so until a child reports content through setSonsEmpty(false).
	 */
	private boolean sonsEmpty = true;
	private boolean suppressEmpty = false;

	public abstract void finish() throws JRStopEngineException;

	public abstract void rollback(int remainWidth, int remainHeight);

	public abstract void rollback(JRVisiableResult result);

	public abstract void setAvailableSpace(int x, int y, int width, int height);

	public abstract void breaking(boolean isFinished) throws UserException, DSException,
			JRStopEngineException, JRScheduleException;

	public abstract int[] getContainerPosition(JRObjectTemplate template) throws UserException,
			DSException;

	public abstract int[] getContainerPosition(JRObjectResult result) throws UserException,
			DSException, JRStopEngineException, JRScheduleException;

	/**
	 * Places a result of a child in the container. False when it does not fit.
	 */
	public boolean add(JRVisiableResult result) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		// A null result counts as placed and nothing is added. The base layout never refuses a
		// result.
		if (result == null)
			return true;
		currentResult.add(result);
		return true;
	}

	public void setStartPoint(int x, int y)
	{
		this.startX = x;
		this.startY = y;
	}

	public JReportEngine getEngine()
	{
		return env == null ? null : env.engine;
	}

	public ExecuteEnv getEnv()
	{
		return env;
	}

	public void setEnv(ExecuteEnv env)
	{
		this.env = env;
	}

	public JRecord getCurrentRecord()
	{
		return currentRecord;
	}

	public void setCurrentRecord(JRecord record)
	{
		this.currentRecord = record;
	}

	/**
	 * The layout manager of the enclosing container, if known.
	 */
	public LayoutManager getParent()
	{
		// The base manager knows no parent. Managers that know their enclosing one override this.
		return null;
	}

	public Group getGroupTree()
	{
		return null;
	}

	public void setGroupTree(Group groupTree)
	{
	}

	public TOCNode getCurrentNode(JRObjectTemplate template)
	{
		return currentNode;
	}

	public boolean isUpdateable(JRObjectTemplate template)
	{
		return false;
	}

	public boolean isEmbeded()
	{
		return false;
	}

	public void setCuurentPagePanel(JetRptPagePanel pagePanel)
	{
		this.currentPagePanel = pagePanel;
	}

	public boolean isSonsEmpty()
	{
		return sonsEmpty;
	}

	public void setSonsEmpty(boolean sonsEmpty)
	{
		this.sonsEmpty = sonsEmpty;
	}

	public boolean isSuppressEmpty()
	{
		return suppressEmpty;
	}

	public void setSuppressEmpty(boolean suppressEmpty)
	{
		this.suppressEmpty = suppressEmpty;
	}

	/**
	 * Takes all the height left, so no other flow child fits in this page.
	 */
	public void rollbackAllSpace()
	{
		// A remaining height of Integer.MAX_VALUE marks an unbounded container. It is left alone,
		// since no finite move could use it up.
		int remain = spaceManager.getRemainHeight();
		if (remain != Integer.MAX_VALUE)
			spaceManager.setFlowPosition(remain);
	}

	/**
	 * Keeps a child creator that broke, so that it goes on in the next page.
	 */
	public void addChildLM(AbstractCreator creator)
	{
		// A creator is kept once even when it breaks again in the same page. That way
		// stopChildCreators() stops it once and the next page resumes it once.
		if (!childCreators.contains(creator))
			childCreators.add(creator);
	}

	public void removeChildCreator(AbstractCreator creator)
	{
		childCreators.remove(creator);
	}

	public boolean isCreatorHasBeenContained(AbstractCreator creator)
	{
		return childCreators.contains(creator);
	}

	public int getChildCreatorCount()
	{
		return childCreators.size();
	}

	/**
	 * Stops the child creators that would go on in the next page.
	 */
	public void stopChildCreators()
	{
		// Creators are stopped in the order they broke.
		for (int i = 0; i < childCreators.size(); i++)
			((AbstractCreator) childCreators.get(i)).stop();
	}
}
