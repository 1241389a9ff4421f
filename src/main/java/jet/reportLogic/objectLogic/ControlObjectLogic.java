package jet.reportLogic.objectLogic;

import java.util.List;
import jet.report.JetRptFilterControl;
import jet.reportLogic.objectInfo.FilterControlInfo;
import jet.reportset.JetRptReport;

/**
 * Logic of the control objects of a report, such as its filter controls.
 */
public interface ControlObjectLogic {

	/**
	 * Never null; empty when filter is not an on-screen filter or report is null.
	 */
	List getOnScreenFilterAppliedTo(Object filter, JetRptReport report, boolean all);

	FilterControlInfo getOnScreenFilterInfo(JetRptFilterControl filterControl);
}
