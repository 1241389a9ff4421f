package jet.rptengine.layoutManager;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * The layout of the content of a paragraph: the results (text pieces, fields, pictures) are set
 * in lines from left to right, a line ending when the next result does not fit its width. Each
 * line is aligned (0 left, 1 center, 2 right, 3 justified) and takes the line spacing
 * (proportional: a multiple of its tallest result; exact: the spacing itself). A result whose
 * line does not fit below the flow position any more is kept as unprocessed and goes first in
 * the next page. Positions of the results are relative to the paragraph, which starts at
 * getStartY() in its container.
 */
public class ParagraphLayoutManager extends BasicFlowLayoutManager
{
	/**
	 * 0 left, 1 center, 2 right, 3 justified. Any other value lays lines out as left.
	 */
	private int alignment = 0;
	private boolean spacingType = true;
	private float lineSpacing = 1;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	private int leftIndent;
	private int rightIndent;
	private int firstIndent;
	private int hangingIndent;
	private int beforeSpacing;
	private int afterSpacing;
	private boolean newParagraph = false;
	private int startY;

	/**
	 * Results refused in this page, in the order they came. They are placed first in the next
	 * page.
	 */
	private Vector unprocessedComps = new Vector();
	// results of the line being filled
	private Vector line = new Vector();
	private int lineX;
	private int lineMaxHeight;
	private boolean firstLine = true;

	private Vector allFieldKey;
	private Vector splitWidth;

	@Override
	public void setAvailableSpace(int x, int y, int width, int height)
	{
		super.setAvailableSpace(x, y, width, height);
		// The paragraph's top is the flow position once its space is known. Result y values are
		// taken from it.
		startY = spaceManager.getFlowPosition();
	}

	/**
	 * Starts a page of a paragraph that broke: no line is open and the paragraph starts at the
	 * flow position.
	 */
	public void init()
	{
		line.clear();
		lineMaxHeight = 0;
		startY = spaceManager.getFlowPosition();
	}

	/**
	 * The lines after a break are no first lines, and the spacing before the paragraph is not
	 * taken again.
	 */
	public void afterBreak()
	{
		firstLine = false;
		newParagraph = false;
	}

	public Vector getUnproessedComps()
	{
		return unprocessedComps;
	}

	/**
	 * True when no result is left over from a break.
	 */
	public boolean isEmpty()
	{
		return unprocessedComps.size() == 0;
	}

	/**
	 * Sets a result in the current line. True when it does not fit in this page: it is kept as
	 * unprocessed then.
	 */
	@Override
	public boolean add(JRVisiableResult result) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		if (result == null)
			return false;
		// False means placed or null. True tells the caller this page is full.
		if (place(result))
			return false;
		unprocessedComps.add(result);
		return true;
	}

	/**
	 * As add, for a result left over from a break: it leaves the unprocessed ones when it fits.
	 */
	public boolean add1(JRVisiableResult result) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		// A null result counts as placed. add() never stores null, so the remove takes nothing out
		// then.
		if (result == null || place(result))
		{
			unprocessedComps.remove(result);
			return false;
		}
		return true;
	}

	private int lineStart()
	{
		// The first line takes firstIndent and later lines take hangingIndent. Example: margin 10,
		// indent 5, first indent 20 gives a first line starting at x 35.
		return leftMargin + leftIndent + (firstLine ? firstIndent : hangingIndent);
	}

	private int lineEnd()
	{
		return spaceManager.getContainerWidth() - rightMargin - rightIndent;
	}

	private int lineHeight(int height)
	{
		if (spacingType)
			return (int) (height * lineSpacing);
		// Exact spacing ignores the results' heights. Example: -14.7 gives a line height of 14.
		// Proportional spacing 1.5 on a 12-high line gives 18.
		return (int) Math.abs(lineSpacing);
	}

	private boolean place(JRVisiableResult result)
	{
		if (newParagraph)
		{
			// startY is taken before the top margin and before-spacing are added. Those spaces
			// then fall inside the paragraph, above its first line.
			startY = spaceManager.getFlowPosition();
			spaceManager.setFlowPosition(topMargin + beforeSpacing);
			newParagraph = false;
		}
		// Only a line that already holds results is closed. An empty line always takes the next
		// result, even one wider than the line, so a wide result cannot stall the layout.
		if (line.size() > 0 && lineX + result.getWidth() > lineEnd())
			finishLine(false);
		if (line.size() == 0)
		{
			lineX = lineStart();
			lineMaxHeight = 0;
		}
		// The check uses the taller of the line so far and the new result, since a taller result
		// raises the whole line.
		int height = lineHeight(Math.max(lineMaxHeight, result.getHeight()));
		int remain = spaceManager.getRemainHeight();
		boolean pageHasContent = line.size() > 0 || currentResult.getChildren().size() > 0;
		// The first result of a page is placed even when too tall for it. Otherwise it would be
		// refused on every page.
		if (height > remain && pageHasContent)
		{
			// The open line is closed in this page so its results keep their places. The refused
			// result opens the next page.
			if (line.size() > 0)
				finishLine(false);
			return false;
		}
		// Only the left-aligned x is set here. finishLine adds the alignment shift and sets y.
		result.setX(lineX);
		lineX += result.getWidth();
		lineMaxHeight = Math.max(lineMaxHeight, result.getHeight());
		line.add(result);
		currentResult.add(result);
		return true;
	}

	/**
	 * Aligns the open line, puts its results on its bottom and moves the flow below it. The last
	 * line of a paragraph is not justified.
	 */
	private void finishLine(boolean last)
	{
		if (line.size() == 0)
			return;
		int height = lineHeight(lineMaxHeight);
		int free = Math.max(0, lineEnd() - lineX);
		// Right alignment shifts by all the free width, center by half, rounded down. Example: 30
		// free gives 30 or 15.
		int shift = alignment == 2 ? free : alignment == 1 ? free / 2 : 0;
		int gaps = line.size() - 1;
		boolean justify = alignment == 3 && !last && gaps > 0;
		int top = spaceManager.getFlowPosition() - startY;
		for (int i = 0; i < line.size(); i++)
		{
			JRVisiableResult r = (JRVisiableResult) line.get(i);
			if (justify)
				shift = free * i / gaps;
			r.setX(r.getX() + shift);
			// Results sit on the line's bottom. With proportional spacing above 1, the extra
			// height goes above them.
			r.setY(top + height - r.getHeight());
			spaceManager.setABSInfo(r.getX() + r.getWidth(), spaceManager.getFlowPosition() + height);
		}
		// The flow moves only after all results are placed, because top was read from the flow
		// before the move.
		spaceManager.setFlowPosition(height);
		line.clear();
		lineMaxHeight = 0;
		firstLine = false;
	}

	@Override
	public void breaking(boolean isFinished) throws UserException, DSException,
			JRStopEngineException, JRScheduleException
	{
		// The open line is closed first so its results get their y in this page.
		finishLine(false);
		super.breaking(isFinished);
	}

	/**
	 * Ends the paragraph's lines in this page. True when it goes on in the next page: results
	 * are left over or absolutely positioned children are not all placed.
	 */
	public boolean PFinish()
	{
		// The line is justified unless nothing is left over. While results go on to the next page,
		// this is not the paragraph's last line.
		finishLine(unprocessedComps.size() == 0);
		return unprocessedComps.size() > 0 || (absManager != null && !absManager.isFinished());
	}

	public int getStartY()
	{
		return startY;
	}

	public void setParagraphAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	/**
	 * True: the line spacing is a multiple of the line's height; false: it is the height.
	 */
	public void setSpacingType(boolean spacingType)
	{
		this.spacingType = spacingType;
	}

	public boolean getSpacingType()
	{
		return spacingType;
	}

	public void setLineSpacing(float lineSpacing)
	{
		this.lineSpacing = lineSpacing;
	}

	public float getLineSpacing()
	{
		return lineSpacing;
	}

	public void setMargin(int left, int right, int top, int bottom)
	{
		this.leftMargin = left;
		this.rightMargin = right;
		this.topMargin = top;
		this.bottomMargin = bottom;
	}

	public void setLeftIndent(int leftIndent)
	{
		this.leftIndent = leftIndent;
	}

	public void setRightIndent(int rightIndent)
	{
		this.rightIndent = rightIndent;
	}

	/**
	 * The indent of the first line and of the lines after it, added to the left indent.
	 */
	public void setFirstAndHangingIndent(int firstIndent, int hangingIndent)
	{
		this.firstIndent = firstIndent;
		this.hangingIndent = hangingIndent;
	}

	public void setBeforeAndAfterSpacing(int beforeSpacing, int afterSpacing)
	{
		this.beforeSpacing = beforeSpacing;
		this.afterSpacing = afterSpacing;
	}

	/**
	 * The space below the paragraph: the spacing after it and its bottom margin.
	 */
	public int getAfterSpacing()
	{
		return afterSpacing + bottomMargin;
	}

	/**
	 * A new paragraph takes its top margin and the spacing before it and starts with a first
	 * line.
	 */
	public void setIsANewParagraph(boolean newParagraph)
	{
		this.newParagraph = newParagraph;
		if (newParagraph)
			firstLine = true;
	}

	/**
	 * A paragraph that goes on after a line break: its lines take no first-line indent.
	 */
	public void setIsLayoutBreakLine(boolean layoutBreakLine)
	{
		if (layoutBreakLine)
			firstLine = false;
	}

	public Vector getAllFieldKey()
	{
		return allFieldKey;
	}

	public void setAllFieldKey(Vector allFieldKey)
	{
		this.allFieldKey = allFieldKey;
	}

	public Vector getSplitWidth()
	{
		return splitWidth;
	}

	public void setSplitWidth(Vector splitWidth)
	{
		this.splitWidth = splitWidth;
	}
}
