package jet.reportLogic.action;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.report.JetRptFilterControl;
import jet.reportLogic.objectInfo.NavigatorInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.rptservice.api.infocenter.IReportViewCenter;

/**
 * A step that changes what a report view shows through its filter controls. It keeps copies of
 * the view's navigator infos (the history of the filter controls' values), so undo puts them
 * back.
 */
public abstract class NavigationInfoAction extends AtomicAction {

	/**
	 * Set by prepare; every backup and restore reads through it.
	 */
	protected IReportViewCenter viewCenter;
	protected JetObject root;
	protected JetRptReport view;
	// Saved navigator stacks by navigator index.
	private Hashtable backups = new Hashtable();

	public NavigationInfoAction(int actionType) {
		super(actionType);
	}

	/**
	 * Takes the view the step works on and the root positions are taken under.
	 */
	protected abstract void prepare(IReportViewCenter viewCenter, JetObject root);

	/**
	 * Keeps a copy of the navigator info of the index; nothing is kept when the view has none.
	 */
	protected void backupNavigatorInfo(int index) {
		NavigatorInfo info = viewCenter.getNavigatorInfo(index);
		if (info == null) {
			// Dropping the old copy here means a later restore of this index does nothing.
			backups.remove(Integer.valueOf(index));
		} else {
			backups.put(Integer.valueOf(index), info.getNavigatorStackInfo());
		}
	}

	/**
	 * Puts back the navigator info of the index as backupNavigatorInfo kept it.
	 */
	protected void restoreNavigatorInfo(int index) {
		List saved = (List) backups.get(Integer.valueOf(index));
		NavigatorInfo info = viewCenter.getNavigatorInfo(index);
		// Nothing happens when no copy was kept or the view has no info for the index any more.
		if (saved != null && info != null) {
			info.refreshNavigatorStackInfo(saved);
		}
	}

	/**
	 * The data containers of the report that the filter controls apply to, each once.
	 */
	protected List getAppliedContainers(IReport report, List filterControls) {
		Vector containers = new Vector();
		for (int i = 0; i < filterControls.size(); i++) {
			JetRptFilterControl control = (JetRptFilterControl) filterControls.get(i);
			// Null entries in the list are skipped.
			if (control == null) {
				continue;
			}
			// The report is cast to JetRptReport, so another IReport kind fails here.
			List applied = ObjectLogicFactory.getControlObjectLogic().getOnScreenFilterAppliedTo(control,
					(JetRptReport) report, true);
			for (int j = 0; applied != null && j < applied.size(); j++) {
				// Keeps the first occurrence only, in the order the controls list them.
				if (!containers.contains(applied.get(j))) {
					containers.add(applied.get(j));
				}
			}
		}
		return containers;
	}
}
