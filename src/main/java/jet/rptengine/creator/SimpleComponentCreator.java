package jet.rptengine.creator;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.rptengine.JRObjectResultCreater;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Creator of an object with no children of its own (label, shape, picture, control, ...). The
 * result is made by JRObjectResultCreater on the record of the container's layout manager.
 */
public class SimpleComponentCreator extends AbstractCreator
{
	private JRObjectTemplate template;

	public SimpleComponentCreator(JRObjectTemplate template, ExecuteEnv env)
	{
		this.template = template;
		this.env = env;
	}

	@Override
	public void init(LayoutManager parentLayoutManager)
	{
		this.layoutManager = parentLayoutManager;
	}

	@Override
	public JRVisiableResult doLayout(boolean flag) throws UserException, JRScheduleException,
			DSException, JRStopEngineException
	{
		// init must have set layoutManager first. The record and the container's current result
		// both come from it.
		JRVisiableResult result = (JRVisiableResult) JRObjectResultCreater.createJRObjectResult(
				env.engine, template, layoutManager.getCurrentRecord(),
				layoutManager.currentResult, layoutManager, 0);
		// State 0: the object is done in one call and never goes on in a later page.
		stateCode = 0;
		return result;
	}

	@Override
	public JRObjectTemplate getTemplate()
	{
		return template;
	}
}
