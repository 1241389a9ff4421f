package jet.rptengine.layoutManager;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ContainerCreator;
import jet.rptengine.creator.CreatorFactory;
import jet.rptengine.creator.JDSSectionObjectCreator;
import jet.rptengine.creator.SubReportCreator;
import jet.rptservice.api.exception.JRScheduleException;
import jet.table.TableCreator;
import jet.util.JRInterruptedException;

/**
 * Lays out the absolutely positioned children of a flow container. The children are placed at
 * their own position, page by page: _globalOffsetY is the part of the container already given to
 * earlier pages, and a child that starts below the current page waits for a later one. Creators
 * that break go on in the next page.
 */
public class ABSCompManager
{
	protected BasicFlowLayoutManager _layoutManager;
	protected ArrayList _unFinishedABSCompCreators = new ArrayList();
	protected ArrayList _unProcessedABSComps = new ArrayList();
	protected int _availableWidth = Integer.MAX_VALUE;
	/**
	 * MAX_VALUE means no page limit: every child starts in this page and breaking moves nothing.
	 */
	protected int _availableHeight = Integer.MAX_VALUE;
	/**
	 * Height of the container already laid out in earlier pages.
	 */
	protected int _globalOffsetY = 0;
	/**
	 * On a logic page: bottom of the lowest result placed so far, and the same value at the end of
	 * the last finished pass.
	 */
	protected int currentTotalHeight = 0;
	protected int totalHeightTillLast = 0;
	protected boolean isLogicPage = false;
	private boolean iterateLastTime = false;
	private boolean moveDownWholly = false;

	public ABSCompManager()
	{
	}

	public ABSCompManager(BasicFlowLayoutManager layoutManager)
	{
		setLayoutManager(layoutManager);
	}

	public void setLayoutManager(BasicFlowLayoutManager layoutManager)
	{
		this._layoutManager = layoutManager;
		if (layoutManager != null && layoutManager.env != null)
			isLogicPage = layoutManager.env.isLogicPage();
	}

	/**
	 * Starts a new pass: nothing waits and the offset is back at the top.
	 */
	public void init()
	{
		_unFinishedABSCompCreators.clear();
		_unProcessedABSComps.clear();
		// Only the offset is reset here. currentTotalHeight and totalHeightTillLast change only
		// through updateSumSpace and layout.
		_globalOffsetY = 0;
		if (_layoutManager != null && _layoutManager.env != null)
			isLogicPage = _layoutManager.env.isLogicPage();
	}

	public void add(JRObjectTemplate template)
	{
		_unProcessedABSComps.add(template);
	}

	public void add(ArrayList templates)
	{
		_unProcessedABSComps.addAll(templates);
	}

	public void setUnprocessedChildren(ArrayList children)
	{
		_unProcessedABSComps.clear();
		_unProcessedABSComps.addAll(children);
	}

	public ArrayList getUnProcessedABSComps()
	{
		return _unProcessedABSComps;
	}

	/**
	 * The absolutely positioned descendants of a paragraph, in template order.
	 */
	public ArrayList getABSPosterity(Paragraph paragraph)
	{
		ArrayList result = new ArrayList();
		collectABS((JetRptObject) paragraph, result);
		return result;
	}

	private void collectABS(JetRptObject parent, ArrayList result)
	{
		Vector children = parent.getChildren();
		int size = children == null ? 0 : children.size();
		for (int i = 0; i < size; i++)
		{
			Object child = children.get(i);
			if (child instanceof JRObjectTemplate
					&& FlowPropertyProcessor.isAbsolute((JRObjectTemplate) child))
				result.add(child);
			if (child instanceof JetRptObject)
				collectABS((JetRptObject) child, result);
		}
	}

	public boolean isFinished()
	{
		return _unFinishedABSCompCreators.size() == 0 && _unProcessedABSComps.size() == 0;
	}

	public void setAvailableWidth(int width)
	{
		this._availableWidth = width;
	}

	public void setAvailableHeight(int height)
	{
		this._availableHeight = height;
	}

	public void setCurrentTotalHeight(int height)
	{
		// The height only grows; updateSumSpace is the only way to lower it.
		if (height > currentTotalHeight)
			currentTotalHeight = height;
	}

	public int getTotalHeightTillLast()
	{
		return totalHeightTillLast;
	}

	/**
	 * Sets the height used so far; (0, 0) starts the counting again.
	 */
	public void updateSumSpace(int totalHeightTillLast, int currentTotalHeight)
	{
		this.totalHeightTillLast = totalHeightTillLast;
		this.currentTotalHeight = currentTotalHeight;
	}

	public boolean isIterateLastTime()
	{
		return iterateLastTime;
	}

	public void setIterateLastTime(boolean iterateLastTime)
	{
		this.iterateLastTime = iterateLastTime;
	}

	/**
	 * Whether a child that goes on in a later page keeps its own position there (the container
	 * moved down as a whole) instead of starting at the top of the page.
	 */
	public boolean isMoveDownWholly()
	{
		return moveDownWholly;
	}

	public void setMoveDownWholly(boolean moveDownWholly)
	{
		this.moveDownWholly = moveDownWholly;
	}

	/**
	 * {x, y, width, height} of a child: its own x, y and width, and the height from its y to the
	 * bottom of the current page.
	 */
	protected int[] getComponentPosition(JRObjectTemplate template)
	{
		int[] pos = new int[4];
		pos[0] = template.x.getUnit();
		pos[1] = template.y.getUnit();
		pos[2] = template.width.getUnit();
		if (_availableHeight == Integer.MAX_VALUE)
			pos[3] = Integer.MAX_VALUE;
		else
			pos[3] = _availableHeight - (pos[1] - _globalOffsetY);
		return pos;
	}

	/**
	 * True when the child starts inside the part of the container shown in this page.
	 */
	protected boolean isStartInThisPage(JRObjectTemplate template)
	{
		// On a logic page there is no paging, so every child is taken at once.
		if (isLogicPage || _availableHeight == Integer.MAX_VALUE)
			return true;
		int y = template.y.getUnit();
		// For example, offset 1000 and height 500 take the y values 1000 to 1499.
		return y >= _globalOffsetY && y < _globalOffsetY + _availableHeight;
	}

	/**
	 * True when the child starts above the part shown in this page, so it can no longer be placed.
	 */
	protected boolean isNagetivePosition(JRObjectTemplate template)
	{
		// Such children are dropped in getNewComponentInThisPage and never placed.
		return template.y.getUnit() < _globalOffsetY;
	}

	/**
	 * Tables laid out horizontally and banded objects go on to the right, keeping their y.
	 */
	protected boolean isHorizontalTableOrBandedObject(JRObjectTemplate template)
	{
		if (template instanceof JetRptNewTable)
			return ((JetRptNewTable) template).horizontal.get();
		return template instanceof JetRptSectionObject;
	}

	/**
	 * A child that broke in width (state 4) goes on at the left edge of the next page. Returns true
	 * when the creator has to be called again.
	 */
	protected boolean dealWithBreakInWidthCode(JRVisiableResult res, AbstractCreator creator,
			BasicFlowLayoutManager layoutManager, ABSCompManager absManager)
	{
		if (res != null)
		{
			layoutManager.currentResult.add(res);
			layoutManager.spaceManager.setABSInfo(res.getX() + res.getWidth(), res.getY() + res.getHeight());
		}
		// Both state 4 and state 3 go on.
		return creator.getStateCode() == 4 || creator.getStateCode() == 3;
	}

	/**
	 * Lays out what of the children belongs in this page. Returns 0 when all are placed, 3 when
	 * some go on in the next page.
	 */
	public int doLayout(boolean flag) throws UserException, JRScheduleException, DSException,
			JRStopEngineException
	{
		ArrayList stillUnfinished = new ArrayList();
		// Creators that broke in the last page go on before any new child is taken.
		for (int k = 0; k < _unFinishedABSCompCreators.size(); k++)
		{
			AbstractCreator creator = (AbstractCreator) _unFinishedABSCompCreators.get(k);
			int[] pos = getComponentPosition(creator.getTemplate());
			// With moveDownWholly the child keeps its place in the page; y 1200 at offset 1000
			// gives 200. Otherwise it goes on at the top.
			int y = isMoveDownWholly() ? pos[1] - _globalOffsetY : 0;
			creator.layoutManager.setAvailableSpace(pos[0], y, pos[2], _availableHeight - y);
			if (layoutOne(creator, flag, 0))
				stillUnfinished.add(creator);
		}
		_unFinishedABSCompCreators.clear();
		_unFinishedABSCompCreators.addAll(stillUnfinished);

		ArrayList al = getNewComponentInThisPage();
		// Taken children leave the waiting list before layout, so one that breaks goes on through
		// its creator and is not laid out again.
		_unProcessedABSComps.removeAll(al);
		for (int i = 0; i < al.size(); i++)
		{
			JRObjectTemplate template = (JRObjectTemplate) al.get(i);
			AbstractCreator creator = CreatorFactory.getCreator(template, _layoutManager.env);
			creator.setIterateLastTime(isIterateLastTime());
			creator.init(_layoutManager);
			boolean invisible = _layoutManager.getEnv().isInvisible(template, _layoutManager.getCurrentRecord());
			// On a logic page, results move down by the height of the last passes. Otherwise they
			// move up into the page: y 1200 at offset 1000 becomes 200.
			int offset = isLogicPage ? totalHeightTillLast : -_globalOffsetY;
			if (creator instanceof ContainerCreator)
			{
				int[] pos = getComponentPosition(template);
				// An invisible container gets unbounded space, so it never breaks.
				if (invisible)
				{
					pos[2] = Integer.MAX_VALUE;
					pos[3] = Integer.MAX_VALUE;
				}
				// A container gets the offset in its space, so offset goes to 0 to keep it from
				// being applied twice.
				creator.layoutManager.setAvailableSpace(pos[0], pos[1] + offset, pos[2], pos[3]);
				offset = 0;
			}
			if (layoutOne(creator, flag, invisible ? Integer.MIN_VALUE : offset))
				_unFinishedABSCompCreators.add(creator);
		}

		if (isFinished())
		{
			// The height of this pass becomes the base for the next pass on a logic page.
			if (isLogicPage)
				totalHeightTillLast = currentTotalHeight;
			finish();
			return 0;
		}
		// The offset moves on to the next page's part before 3 is returned.
		breaking();
		return 3;
	}

	/**
	 * Sons are marked non-empty by any container laid out; section and table creators count only
	 * when there are records (a linked report's view drops an empty body).
	 */
	protected void noteSonLaidOut(AbstractCreator creator)
	{
		// Once set to false, sonsEmpty is never set back here.
		if (_layoutManager.isSonsEmpty()
				&& (!(creator instanceof JDSSectionObjectCreator || creator instanceof TableCreator)
						|| !creator.env.isNoRecord()))
			_layoutManager.setSonsEmpty(false);
	}

	/**
	 * Lays out one creator and places its result, moved by offset (MIN_VALUE: invisible, placed but
	 * taking no space). Returns true when the creator goes on in the next page.
	 */
	private boolean layoutOne(AbstractCreator creator, boolean flag, int offset) throws UserException,
			JRStopEngineException
	{
		JRVisiableResult res;
		try
		{
			res = creator.doLayout(flag);
		}
		catch (UserException e)
		{
			// User, stop and interrupt exceptions end the layout; any other exception is logged
			// and reported, and the child is dropped.
			throw e;
		}
		catch (JRStopEngineException e)
		{
			throw e;
		}
		catch (JRInterruptedException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, "get JRInterruptedException ", e);
			throw e;
		}
		catch (Exception e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, 2300008, e);
			if (_layoutManager.env.getRptListener() != null)
				_layoutManager.env.getRptListener().noteError(Thread.currentThread(), e, 0, e.getMessage());
			return false;
		}
		noteSonLaidOut(creator);
		if (res != null)
		{
			if (offset != Integer.MIN_VALUE)
			{
				// The offset is applied before the extent is recorded, so the extent is in page
				// coordinates.
				res.setY(res.getY() + offset);
				_layoutManager.spaceManager.setABSInfo(res.getX() + res.getWidth(), res.getY() + res.getHeight());
				if (res.getY() + res.getHeight() > currentTotalHeight)
					currentTotalHeight = res.getY() + res.getHeight();
			}
			// An invisible result is still added but takes no space and leaves the total height as
			// it is.
			_layoutManager.currentResult.add(res);
		}
		int state = creator.getStateCode();
		// With a null result, dealWithBreakInWidthCode only checks the state, so state 4 always
		// goes on.
		if (state == 3 || (state == 4 && dealWithBreakInWidthCode(null, creator, _layoutManager, this)))
		{
			if (creator instanceof SubReportCreator)
				((SubReportCreator) creator).removeSubReportChild();
			return true;
		}
		// Only finished creators are cleared; creators that go on keep their state.
		creator.clear();
		return false;
	}

	/**
	 * The children that start in this page; those above it are dropped.
	 */
	protected ArrayList getNewComponentInThisPage()
	{
		ArrayList al = new ArrayList();
		ArrayList toRoll = new ArrayList();
		for (int i = 0; i < _unProcessedABSComps.size(); i++)
		{
			JRObjectTemplate t = (JRObjectTemplate) _unProcessedABSComps.get(i);
			// Children below this page are neither taken nor dropped; they wait for a later page.
			if (isStartInThisPage(t))
				al.add(t);
			else if (isNagetivePosition(t))
				toRoll.add(t);
		}
		// Children above this page can no longer be placed and are dropped.
		_unProcessedABSComps.removeAll(toRoll);
		return al;
	}

	/**
	 * The page is full: the next page shows the container from where this one ended.
	 */
	protected void breaking()
	{
		// For example, with height 500 the offset goes from 0 to 500, then to 1000.
		if (_availableHeight != Integer.MAX_VALUE)
			_globalOffsetY += _availableHeight;
	}

	/**
	 * All children are placed: the pass ends.
	 */
	protected void finish()
	{
		// The offset goes back to 0, so the next pass starts at the top of the container.
		_globalOffsetY = 0;
		_unFinishedABSCompCreators.clear();
		_unProcessedABSComps.clear();
	}
}
