package jet.rptengine.creator;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.JavaFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Base of the creators. A creator lays out one template object of the report into results, page
 * by page. After each doLayout the state code tells the caller how it went:
 * 0 finished, 2 finished in a chunk, 3 to go on in the next page, 4 broken in the space given and
 * to be called again with new space.
 */
public abstract class AbstractCreator
{
	/**
	 * BreakStateProcessor compares these codes by their numbers, so the values must stay as they
	 * are.
	 */
	public static final int FINISHED = 0;
	public static final int CHUNKED = 2;
	public static final int PAGE_BREAK = 3;
	public static final int SPACE_BREAK = 4;

	public ExecuteEnv env;
	public LayoutManager layoutManager;
	protected int stateCode = FINISHED;
	/**
	 * Volatile, so a stop from another thread is seen by the layout thread.
	 */
	protected volatile boolean bStopping = false;
	protected Record currentRecord;
	private boolean iterateLastTime = false;
	private int possibleMaxWidth = 0;
	private int possibleMaxHeight = 0;
	private JavaFormula javaFormula;

	public AbstractCreator()
	{
	}

	/**
	 * Lays out the next part of the object.
	 */
	public abstract JRVisiableResult doLayout(boolean flag) throws UserException,
			JRScheduleException, DSException, JRStopEngineException;

	public abstract JRObjectTemplate getTemplate();

	/**
	 * Prepares the creator in the layout manager of its container.
	 */
	public void init(LayoutManager parentLayoutManager) throws JRScheduleException,
			JRStopEngineException
	{
	}

	public void init() throws UserException, JRStopEngineException, JRScheduleException
	{
	}

	public void finish() throws JRStopEngineException
	{
	}

	/**
	 * Lets go of what the layout holds.
	 */
	public void clear()
	{
	}

	public void stop()
	{
		bStopping = true;
	}

	public boolean isStopped()
	{
		// Without an environment, only this creator's own flag counts.
		return bStopping || (env != null && env.beSotpping());
	}

	/**
	 * Tells the creators that go on under this one to stop.
	 */
	protected void informeChildrenStop()
	{
	}

	public int getStateCode()
	{
		return stateCode;
	}

	public void setStateCode(int stateCode)
	{
		this.stateCode = stateCode;
	}

	public boolean isIterateLastTime()
	{
		return iterateLastTime;
	}

	public void setIterateLastTime(boolean iterateLastTime)
	{
		this.iterateLastTime = iterateLastTime;
	}

	public int getPossibleMaxWidth()
	{
		return possibleMaxWidth;
	}

	public void setPossibleMaxWidth(int possibleMaxWidth)
	{
		this.possibleMaxWidth = possibleMaxWidth;
	}

	public int getPossibleMaxHeight()
	{
		return possibleMaxHeight;
	}

	public void setPossibleMaxHeight(int possibleMaxHeight)
	{
		this.possibleMaxHeight = possibleMaxHeight;
	}

	public Record getCurrentRecord()
	{
		return currentRecord;
	}

	public void setCurrentRecord(JRecord record)
	{
		this.currentRecord = record;
	}

	/**
	 * The formula object of the data container of the creator's object, or the one set for the
	 * creator (when the container has none of its own, e.g. the report body).
	 */
	public JavaFormula getJavaFormula()
	{
		// A formula set on the creator wins over the one of the container.
		if (javaFormula != null)
			return javaFormula;
		JRObjectTemplate template = getTemplate();
		// env must be set before this is called.
		JetRptDataContainer container = template instanceof JetRptDataContainer
				? (JetRptDataContainer) template
				: ObjectLogicFactory.getDataContainerLogic().getDataContainer(template, true);
		return env.engine.getJavaFormula(container);
	}

	public void setJavaFormula(JavaFormula javaFormula)
	{
		this.javaFormula = javaFormula;
	}

	/**
	 * Whether every user may see the results, so no security list is kept for them.
	 */
	public boolean isPublic()
	{
		// By default the results are public and getAUL gives null; a creator changes both
		// together.
		return true;
	}

	/**
	 * The users allowed to see the results when they are not public.
	 */
	public String getAUL()
	{
		return null;
	}
}
