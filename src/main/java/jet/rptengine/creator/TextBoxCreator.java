/*
 * Lays out a data container's children into a DSTextBox. init copies the record and node from the
 * parent's layout manager and splits the unsuppressed children into flow ones and absolute ones.
 * Each doLayout call then opens a new result at the space manager's position and lets the flow
 * superclass fill it. init must run before doLayout, since doLayout places what init queued.
 */
package jet.rptengine.creator;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.datastream.DSTextBox;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Creator of a text box (and of the config panel, laid out the same way) into a DSTextBox.
 */
public class TextBoxCreator extends FlowContainerCreator
{
	private JetRptDataContainer box;
	/**
	 * Reset to null by init and replaced by each doLayout call, so it only holds the latest
	 * result.
	 */
	private DSTextBox result;

	public TextBoxCreator(JetRptDataContainer box, ExecuteEnv env)
	{
		super(box);
		this.box = box;
		this.env = env;
		// The box has its own flow manager, and its ABSCompManager is bound to it, so absolute
		// children are placed against this box's space, not the parent's.
		BasicFlowLayoutManager flow = new BasicFlowLayoutManager();
		flow.setEnv(env);
		layoutManager = flow;
		layoutManager.absManager = new ABSCompManager(flow);
	}

	@Override
	public void init(LayoutManager parentLayoutManager) throws JRScheduleException,
			JRStopEngineException
	{
		// With no parent the record and node are left as they were before.
		if (parentLayoutManager != null)
		{
			layoutManager.setCurrentRecord(parentLayoutManager.getCurrentRecord());
			layoutManager.currentNode = parentLayoutManager.getCurrentNode(box);
		}
		init();
	}

	/**
	 * Sorts the children: flow ones are laid out in order, absolute ones by the ABSCompManager.
	 * Suppressed children are left out.
	 */
	@Override
	public void init() throws JRStopEngineException, JRScheduleException
	{
		unProcessedChildren.clear();
		layoutManager.absManager.init();
		Vector children = box.getChildren();
		for (int i = 0, n = children.size(); i < n; i++)
		{
			JetRptObject obj = (JetRptObject) children.get(i);
			if (!(obj instanceof JRObjectTemplate))
				continue;
			JRObjectTemplate child = (JRObjectTemplate) obj;
			// The check uses the record just copied from the parent, so a suppressed child never
			// gets a creator.
			if (env.isSuppressed(child, layoutManager.getCurrentRecord()))
				continue;
			if (FlowPropertyProcessor.isAbsolute(child))
				layoutManager.absManager.add(child);
			else
				unProcessedChildren.add(child);
		}
		((BasicFlowLayoutManager) layoutManager).init(box, env);
		result = null;
	}

	@Override
	public JRVisiableResult doLayout(boolean flag) throws UserException, JRScheduleException,
			DSException, JRStopEngineException
	{
		// A new DSTextBox for each page the box goes on in.
		result = new DSTextBox();
		result.setTemplate(box);
		result.setTemplateIndex((short) box.getTemplateIndex());
		result.setX(layoutManager.spaceManager.getX());
		result.setY(layoutManager.spaceManager.getY());
		result.setWidth(layoutManager.spaceManager.getContainerWidth());
		layoutManager.currentResult = result;
		// currentResult must be set before this call, because the superclass adds the placed
		// children to it.
		super.doLayout(flag);
		int height = layoutManager.spaceManager.getMaxBox()[1];
		// A box where nothing took height (max bottom of 0 or less) keeps its template height, so
		// an empty box still shows at its designed size.
		result.setHeight(height > 0 ? height : box.getHeight().getUnit());
		return result;
	}

	@Override
	public JRObjectTemplate getTemplate()
	{
		return box;
	}
}
