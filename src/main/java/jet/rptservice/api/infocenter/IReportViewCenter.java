/*
 * Declares what a running report view exposes: its report templates, data container tree and group
 * models, and per-view state read and written by name, with browse filters keyed by data
 * container, browse sorts by object, and filter control values by control name.
 */
package jet.rptservice.api.infocenter;

import java.util.HashMap;
import java.util.List;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.groupengine.GroupModel;
import jet.report.JetRptFilterControl;
import jet.report.JetRptSortContainer;
import jet.report.OnScreenFilter;
import jet.reportLogic.objectInfo.NavigatorInfo;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportset.JetRptReport;
import jet.rptservice.util.MemoryCacheConditionCtrlExpander;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.GoToInfoCenter;

/**
 * The center of one view of a report while it runs: its template, data containers, browse
 * filters and sorts, filter control values and navigation.
 */
public interface IReportViewCenter {

	String getRptName();

	JetRptReport getOriReportView();

	JetRptReport getInitialView();

	String getViewName();

	ActionManagerForService getActionManager();

	boolean canGetCubeCursor(String dataContName);

	DataContainerNode getRootDataContainer();

	GroupModel getGroupModel(String dataContName);

	String[] getDescendant(String parentName);

	IBooleanExpression getBrowseFilter(String dataContName);

	void setBrowseFilter(String dataContName, IBooleanExpression filterInfo);

	/**
	 * Whole table of browse filters, the bulk counterpart of the per-container getter above.
	 */
	HashMap getBrowseFilters();

	JetRptSortContainer getBrowseSortContainer(String objName);

	void setBrowsSortContainer(String objName, JetRptSortContainer sortContainer);

	HashMap getRptSortContainers();

	GoToInfoCenter getGotoInfoCenter();

	void generateInitialView();

	void setCurrValue(String name, List currValue);

	/**
	 * OnScreenFilterTool looks this up on the view center by the filter control's instance name; a
	 * non-null list there takes the place of the control's own current selects when filter
	 * expressions are built.
	 */
	List getCurrValue(String name);

	List getFilterCtrlValue(JetRptFilterControl filter);

	List getOnScreenFilterValue(OnScreenFilter filter);

	NavigatorInfo getNavigatorInfo();

	NavigatorInfo getNavigatorInfo(int type);

	void initializeFCValue(HashMap resolveValues);

	NavigatorInfo createNavigatorInfo(int type);

	MemoryCacheConditionCtrlExpander getConditionCtrlExpander();
}
