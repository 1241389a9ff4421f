package jet.rptengine.creator;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSSubBody;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.fakeObj.FakeDbBufferCursor;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.fakeObj.FakeRecordModel;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SubReportBodyLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Lays out the body of a subreport, run by the subreport's engine, into a DSSubBody for each
 * page of the subreport; the subreport creator places it between the subreport's page headers
 * and footers.
 */
public class SubReportBodyCreator extends FlowContainerCreator
{
	private JetRptReportBody body;
	public JRecord record;
	private Vector pageStarts;
	private int subIdx;
	private boolean suppressEmpty;
	/** The data containers of the body left out (suppressed or denied); their values are null. */
	private Vector vDataContainer = new Vector();

	public SubReportBodyCreator(JetRptReportBody body, ExecuteEnv env)
	{
		super(body);
		this.body = body;
		this.env = env;
		SubReportBodyLayoutManager flow = new SubReportBodyLayoutManager(env);
		layoutManager = flow;
		layoutManager.absManager = new ABSCompManager(flow);
	}

	public void setVPPS(Vector pageStarts)
	{
		this.pageStarts = pageStarts;
	}

	public void setSubIdx(int subIdx)
	{
		this.subIdx = subIdx;
	}

	public void setEmbeded(boolean embeded)
	{
		((SubReportBodyLayoutManager) layoutManager).setEmbeded(embeded);
	}

	public void setSuppressEmpty(boolean suppressEmpty)
	{
		this.suppressEmpty = suppressEmpty;
		layoutManager.setSuppressEmpty(suppressEmpty);
	}

	public Vector getVDataContainer()
	{
		return vDataContainer;
	}

	/**
	 * Fetches the data of the body with the subreport's engine and takes its first record (a
	 * fake one when there is none), then sorts the children: flow ones in order, absolute ones
	 * for the ABSCompManager.
	 */
	@Override
	public void init(LayoutManager parentLayoutManager) throws JRScheduleException,
			JRStopEngineException
	{
		// a body that runs no query (one without data set) has no tree, and no lack of records
		boolean query = env.engine.canGetGroupQuery(body);
		// The engine is cast to JSubReportEngine, so this creator runs only under a subreport's
		// engine. A body with no query has a null group and takes the else branch.
		Group group = !query ? null : ((JSubReportEngine) env.engine).fetch(body, body.cache.get(), true, false);
		if (group != null)
		{
			// The group is made current before its first record is read.
			env.engine.setCurrentGroup(group);
			try
			{
				record = group.getDbBuffer().createRecord();
				// Reads the first available record into the new record, which refresh then fills.
				group.peekFirstAvailRecord(record);
				record.refresh(false);
			}
			catch (DSException e)
			{
				// If the first record cannot be read, a fake record lets the body still be laid
				// out.
				record = new FakeRecord();
			}
			layoutManager.setGroupTree(group);
		}
		else
		{
			// as for a report body: a fake buffer gives the engine its stream in the result
			FakeRecordModel model = new FakeRecordModel();
			FakeDbBufferCursor cursor = new FakeDbBufferCursor(model);
			try
			{
				record = cursor.createRecord();
			}
			catch (DSException e)
			{
				record = new FakeRecord();
			}
			env.engine.communicator.initDataStream(model, cursor);
		}
		// Counts as "no record" only when a query ran and gave no group or an empty one. A body
		// without a query never does.
		env.setNoRecord(query && (group == null || group.isNoRecord()));
		// The record is set before the formulas are calculated and stored with this layout
		// manager.
		layoutManager.setCurrentRecord(record);
		env.calculatePLFormula(layoutManager, body, this);
		env.initialFormulaValueStorage(this, layoutManager);

		// init runs for each run of the subreport, so the lists from the last run are emptied
		// first.
		unProcessedChildren.clear();
		vDataContainer.removeAllElements();
		layoutManager.absManager.init();
		Vector children = body.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			JetRptObject obj = (JetRptObject) children.get(i);
			if (!(obj instanceof JRObjectTemplate))
				continue;
			JRObjectTemplate child = (JRObjectTemplate) obj;
			// The if-no-record suppression is checked only when there are no records.
			if (env.isSuppressed(child, record) || (env.isNoRecord() && env.isSuppressIfNoRecord(child, record))
					|| env.isDenyByCLS(body, child))
			{
				// Only data containers are kept when left out, and their posterity info is
				// registered. Other left-out children are just dropped.
				if (child instanceof JetRptDataContainer)
				{
					vDataContainer.addElement(child);
					env.registerPosterityOverInfo((JetRptDataContainer) child);
				}
				continue;
			}
			if (FlowPropertyProcessor.isAbsolute(child))
				layoutManager.absManager.add(child);
			else
				unProcessedChildren.add(child);
		}
		// The CLS info of the body is removed only after every child has been checked against it.
		env.removeCLSInfo(body);
		((BasicFlowLayoutManager) layoutManager).init(body, env);
	}

	/**
	 * The part of the body that fits in the space given; the state code is 0 once all of it is
	 * laid out. An empty body of a subreport that suppresses empty results gives nothing.
	 */
	@Override
	public JRVisiableResult doLayout(boolean newPage) throws UserException, JRScheduleException,
			DSException, JRStopEngineException
	{
		// With suppressEmpty and no records, the body gives no result and is done, so the
		// subreport shows no body.
		if (suppressEmpty && env.isNoRecord())
		{
			stateCode = 0;
			return null;
		}
		DSSubBody result = new DSSubBody();
		result.setTemplate(body);
		result.setTemplateIndex((short) body.getTemplateIndex());
		result.setX(layoutManager.spaceManager.getX());
		result.setY(layoutManager.spaceManager.getY());
		result.setWidth(layoutManager.spaceManager.getContainerWidth());
		// currentResult must be set before super.doLayout so that the children are added to this
		// result.
		layoutManager.currentResult = result;
		super.doLayout(newPage);
		// Formula values are prepared after the children are laid out.
		env.prepareFormulaValue(this, result, record);
		// The height is the bottom of the lowest content placed, getMaxBox()[1].
		result.setHeight(layoutManager.spaceManager.getMaxBox()[1]);
		return result;
	}

	@Override
	public JRObjectTemplate getTemplate()
	{
		return body;
	}
}
