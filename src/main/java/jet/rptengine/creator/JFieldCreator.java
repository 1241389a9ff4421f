package jet.rptengine.creator;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.TOCNode;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptField;
import jet.rptengine.JFieldCreater;
import jet.rptengine.JReportEngine;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Creator of a field (text, parameter, DB, system field). The field is formatted and sized by a
 * JFieldCreater made for the template.
 */
public class JFieldCreator extends AbstractCreator
{
	private JetRptField field;
	private JFieldCreater creater;

	public JFieldCreator(JetRptField field, ExecuteEnv env)
	{
		this.field = field;
		this.env = env;
		this.creater = new JFieldCreater(field);
		// the data mapping files are read by the manager of the engine's communicator
		this.creater.setNlsManager(env.engine.communicator.getFieldNLSManager());
	}

	/**
	 * The field result for a record; index is the x of the field in a cell, or not positive to
	 * keep the template's x.
	 */
	public JRObjectResult createJRObjectResult(JReportEngine engine, JRecord record, int index)
			throws JRStopEngineException
	{
		return createJRObjectResult(engine, record, index, -1);
	}

	/**
	 * The same within a cell of the given width. The result carries the field's link (a URL or a
	 * linked report), as an area's or a picture's does.
	 */
	public JRObjectResult createJRObjectResult(JReportEngine engine, JRecord record, int index,
			int virtualWidth) throws JRStopEngineException
	{
		JRObjectResult result = creater.createJRObjectResult(engine, env, record, index, virtualWidth);
		// The link is only set when the creater gives a result; a null result is passed back as
		// is.
		if (result != null)
			MapCreator.setLink(engine, field, result, record, env);
		return result;
	}

	public JRObjectResult createMapAreaLabel(JReportEngine engine, JRecord record, int index,
			int virtualWidth, String mapLabel)
	{
		return creater.createMapAreaLabel(engine, env, record, index, virtualWidth, mapLabel);
	}

	@Override
	public JRVisiableResult doLayout(boolean flag) throws UserException, JRScheduleException,
			DSException, JRStopEngineException
	{
		// Before init there is no layout manager, so the field is made with no record.
		JRecord record = layoutManager == null ? null : layoutManager.getCurrentRecord();
		// Index -1 keeps the template's x.
		JRVisiableResult result = (JRVisiableResult) createJRObjectResult(env.engine, record, -1);
		// A field is laid out in one call and never goes on in a later page.
		stateCode = 0;
		return result;
	}

	public void setNoBuffer(boolean value)
	{
		creater.setNoBuffer(value);
	}

	public boolean getNoBuffer()
	{
		return creater.getNoBuffer();
	}

	public TOCNode getTOCNode()
	{
		return creater.getTOCNode();
	}

	@Override
	public void init(LayoutManager parentLayoutManager)
	{
		this.layoutManager = parentLayoutManager;
	}

	@Override
	public JRObjectTemplate getTemplate()
	{
		return field;
	}
}
