/*
 * Records one edit to a filter control so it can be applied, undone and redone. A prepareTo…
 * method picks the sub-action, stores the control's position in the tree and keeps the
 * sub-action's arguments in savedArgs. edit then runs the matching do method, and undo runs the
 * matching undo method. Before changing anything, each do method backs up the navigator info, and
 * each undo method restores it. Every do and undo path ends in buildResult, which refills rstInfo
 * with the objects the view must refresh.
 */
package jet.reportLogic.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.ireport.IReport;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptObject;
import jet.report.navigation.JetRptNavigation;
import jet.reportLogic.objectInfo.FilterControlInfo;
import jet.reportLogic.objectInfo.NavigatorInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.api.infocenter.IReportViewCenter;

public class FilterCtrlAction extends NavigationInfoAction implements Editable, UndoRedoable {
    /**
     * Sub-action codes: edit and undo use them to choose a do or undo method, and buildResult uses
     * them to choose how the main result entry is marked.
     */
    private final int CHANGE_VALUE = 0;
    private final int CHANGE_COLUMN = 1;
    private final int REMOVE_FILTER_CTRL = 2;
    private final int CLEAR_SELECTION = 3;
    private final int CLEAR_HISTORY = 4;
    private final int CHANGE_APPLIED_COMP = 5;

    private IReport report;
    /**
     * Index path from root to the control; the control is looked up again through it on each do
     * and undo, not held directly.
     */
    private int[] filterPos;
    private int[] parentPos;
    /**
     * Holds the control for most sub-actions; after a removal it holds what remove returned, which
     * undoRemove adds back.
     */
    private Object result;
    /**
     * Set once doAtomicAction has run edit and cleared by undo; isUndoable returns it.
     */
    private boolean atomicDone;
    private boolean redoable;

    private int subAction = -1;
    /**
     * Arguments for the current sub-action, laid out per sub-action by the prepareTo… methods and
     * read back by index.
     */
    private List savedArgs;
    /**
     * 0 for ordinary controls, 1 for built-in ones; selects which navigator info is backed up,
     * restored and reported.
     */
    private int navigatorIndex = 0;

    public FilterCtrlAction() {
        super(-1);
    }

    @Override
    protected void prepare(IReportViewCenter viewCenter, JetObject root) {
        this.viewCenter = viewCenter;
        this.root = root;
        this.view = viewCenter.getOriReportView();
    }

    /**
     * The root is taken from the control, and both positions are computed against that root. Each
     * call creates a new savedArgs, so preparing again discards the earlier arguments. actionType
     * 4 is the only value doAtomicAction acts on.
     */
    private void prepareAction(Object report, JetRptFilterControl filterControl, IReportViewCenter viewCenter, int subAction) {
        this.report = report == null ? null : (IReport) report;
        prepare(viewCenter, (JetRptObject) getCheckPosRoot(filterControl));
        this.filterPos = checkPos(this.root, (JetRptObject) filterControl);
        this.subAction = subAction;
        this.actionType = 4;
        this.result = filterControl;
        this.parentPos = checkPos(this.root, (JetRptObject) filterControl.getParent());
        this.savedArgs = new ArrayList();

        navigatorIndex = navigatorIndexOf(filterControl);
    }

    public void prepareToChangeValue(Object report, JetRptFilterControl filterControl, List value, Map containerInfo, IReportViewCenter viewCenter) {
        prepareAction(report, filterControl, viewCenter, CHANGE_VALUE);
        // savedArgs is [values, container map]; the map may be null.
        savedArgs.add(value);
        savedArgs.add(containerInfo);
    }

    public void prepareToChangeColumn(Object report, JetRptFilterControl filterControl, FilterControlInfo value, boolean fireContainerChange, IReportViewCenter viewCenter) {
        prepareAction(report, filterControl, viewCenter, CHANGE_COLUMN);
        savedArgs.add(value);
        savedArgs.add(Boolean.valueOf(fireContainerChange));

        // The current filter info is captured now, before any edit, at index 2 so undoChangeColumn
        // can put it back.
        FilterControlInfo oldValue = this.fetchFilterInfo(filterControl);
        savedArgs.add(oldValue);
    }

    private FilterControlInfo fetchFilterInfo(JetRptFilterControl filterControl){
        return ObjectLogicFactory.getControlObjectLogic().getOnScreenFilterInfo(filterControl);
    }

    public void prepareToRemoveFilterCtrl(Object report, JetRptFilterControl filterControl, IReportViewCenter viewCenter) {
        prepareAction(report, filterControl, viewCenter, REMOVE_FILTER_CTRL);
        int[] parentPos = checkPos(this.root, (JetRptObject) filterControl.getParent());
        // Index 0 holds the parent's position, which undoRemove uses to find where to reinsert the
        // control.
        savedArgs.add(parentPos);
    }

    public void prepareToClearFilterCtrlValueHistory(Object report, JetRptFilterControl filterControl, IReportViewCenter viewCenter) {
        prepareAction(report, filterControl, viewCenter, CLEAR_HISTORY);
        int[] parentPos = checkPos(this.root, (JetRptObject) filterControl.getParent());
        savedArgs.add(parentPos);
    }

    public void prepareToClearSelection(Object report, JetRptFilterControl filterControl, IReportViewCenter viewCenter) {
        prepareAction(report, filterControl, viewCenter, CLEAR_SELECTION);
    }

    public void prepareToChangeAppliedComp(Object report, JetRptFilterControl filterControl, boolean applyToAll,
                                           List apply, IReportViewCenter viewCenter) {
        prepareAction(report, filterControl, viewCenter, CHANGE_APPLIED_COMP);
        savedArgs.add(Boolean.valueOf(applyToAll));
        // Indexes 0 and 1 hold the new settings; doChangeAppliedComp appends the old ones at 2 and
        // 3.
        savedArgs.add(apply);
    }

    private void doChangeAppliedComp() {
        backupNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        // The current settings are appended before the new ones are applied, so undo can restore
        // them.
        savedArgs.add(Boolean.valueOf(filterCtrl.isApplyToAllDataContainer()));
        savedArgs.add(filterCtrl.getApplyToInstNames("~@IDCURRENT@~"));

        boolean applyToAll = (Boolean) savedArgs.get(0);
        List apply = (List) savedArgs.get(1);

        List list = new ArrayList();
        list.add(filterCtrl);
        List oldContainerList = getAppliedContainers(report, list);
        applyToTargets(filterCtrl, applyToAll, apply);

        clearControlValue(filterCtrl);

        List newContainerList = getAppliedContainers(report, list);
        // Merges the old and new targets so both lose and gain a refresh. For example, old {A,B}
        // and new {B,C} give {B,C,A}.
        for (Iterator c = oldContainerList.iterator(); c.hasNext();) {
            JetRptDataContainer container = (JetRptDataContainer) c.next();
            if (!newContainerList.contains(container)) {
                newContainerList.add(container);
            }
        }
        buildResult(subAction, 0, list, newContainerList);
    }

    private void applyToTargets(JetRptFilterControl filterCtrl, boolean applyToAll, List apply) {
        // A true flag only sets apply-to-all; false leaves that flag untouched and only adds the
        // listed names under the current-instance key.
        if (applyToAll) {
            filterCtrl.setApplyToAll(applyToAll);
        }
        else {
            filterCtrl.addApplyToInstName("~@IDCURRENT@~", apply);
        }
    }

    private void undoChangeAppliedComp() {
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        // Reads the old settings that doChangeAppliedComp appended.
        boolean applyToAll = ((Boolean) savedArgs.get(2)).booleanValue();
        List apply = (List) savedArgs.get(3);

        List list = new ArrayList();
        list.add(filterCtrl);
        List oldContainerList = getAppliedContainers(report, list);

        applyToTargets(filterCtrl, applyToAll, apply);
        restoreNavigatorInfo(navigatorIndex);

        List newContainerList = getAppliedContainers(report, list);
        for (Iterator c = oldContainerList.iterator(); c.hasNext();) {
            JetRptDataContainer container = (JetRptDataContainer) c.next();
            if (!newContainerList.contains(container)) {
                newContainerList.add(container);
            }
        }
        buildResult(subAction, 0, list, newContainerList);

        // Removes index 3 before index 2 so the second removal still points at the right slot.
        // This returns savedArgs to two entries, so a redo appends again at 2 and 3.
        savedArgs.remove(3);
        savedArgs.remove(2);
    }

    private void doClearSelection() {
        backupNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        // A null value list clears the selection in the navigator info chosen for this control.
        setNavigatorValue(filterCtrl, (List) null);

        List list = new ArrayList();
        list.add(filterCtrl);
        buildResult(subAction, 0, list, getAppliedContainers(report, list));
    }

    private void setNavigatorValue(JetRptFilterControl control, List value) {
        if (control == null) {
            return;
        }
        int idx = 0;
        if (control.isBuildInFilterCtrl()) {
            idx = 1;
        }
        // Uses index 1 for built-in controls and 0 otherwise, matching navigatorIndexOf; a missing
        // info is created so the value always has a place.
        NavigatorInfo info = viewCenter.getNavigatorInfo(idx);
        if (info == null) {
            info = viewCenter.createNavigatorInfo(idx);
        }
        info.setValue(control, value);
    }

    /**
     * Clears every filter value held by the navigator info at idx; does nothing if that info does
     * not exist.
     */
    private void clearNavigatorValue(int idx) {
        NavigatorInfo info = viewCenter.getNavigatorInfo(idx);
        if (info != null) {
            info.clearFilterCtrlValue();
        }
    }

    /**
     * Unlike setNavigatorValue, this never creates navigator info; if none exists there is nothing
     * to clear.
     */
    private void clearControlValue(JetRptFilterControl control) {
        if (control == null) {
            return;
        }
        int idx = 0;
        if (control.isBuildInFilterCtrl()) {
            idx = 1;
        }
        NavigatorInfo info = viewCenter.getNavigatorInfo(idx);
        if (info != null) {
            info.clearFilterCtrlValue(control);
        }
    }

    private void undoClearSelection() {
        // Restoring the backup made in doClearSelection brings back the earlier selection;
        // operType 1 marks the result as an undo.
        restoreNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);

        List list = new ArrayList();
        list.add(filterCtrl);

        buildResult(subAction, 1, list, getAppliedContainers(report, list));
    }

    private void doRemove() {
        backupNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        List list = new ArrayList();
        list.add(filterCtrl);
        List childList = new ArrayList();
        // Applied containers are collected while the control is still in place, before its value
        // is cleared and it is removed.
        List oldList = getAppliedContainers(report, list);
        clearControlValue(filterCtrl);

        result = ObjectLogicFactory.getBasicComponentLogic().remove(filterCtrl);
        buildResult(subAction, 0, list, oldList);
    }

    private void undoRemove() {
        int[] pos = (int[]) savedArgs.get(0);

        // The control is reinserted into the parent found at the saved position, at its former
        // child index, which is the last entry of filterPos.
        result = ObjectLogicFactory.getBasicComponentLogic().add((JetContainable) getObjAtPos(root, pos),
                                (JetRptObject) result, filterPos[filterPos.length - 1]);
        restoreNavigatorInfo(navigatorIndex);

        List list = new ArrayList();
        list.add((JetRptFilterControl) result);

        List childList = new ArrayList();
        List oldList = getAppliedContainers(report, list);

        buildResult(subAction, 1, list, oldList);
    }

    private void doClearHistory() {
        backupNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        List list = new ArrayList();
        list.add(filterCtrl);
        List childList = new ArrayList();
        List oldList = getAppliedContainers(report, list);

        clearControlValue(filterCtrl);
        buildResult(subAction, 0, list, oldList);
    }

    private void undoClearHistory() {
        int[] pos = (int[]) savedArgs.get(0);
        restoreNavigatorInfo(navigatorIndex);
        List list = new ArrayList();
        // Uses result, which loadResult has just reset from filterPos, instead of the saved parent
        // position.
        list.add((JetRptFilterControl) result);

        List childList = new ArrayList();
        List oldList = getAppliedContainers(report, list);

        buildResult(subAction, 1, list, oldList);
    }

    private void doChangeColumn() {
        backupNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        FilterControlInfo value = (FilterControlInfo) savedArgs.get(0);
        boolean fireContainerChange = ((Boolean) savedArgs.get(1)).booleanValue();

        List list = new ArrayList();
        list.add(filterCtrl);
        List oldContainerList = getAppliedContainers(report, list);
        // The new entries replace the control's filter entries; clearing its value afterwards
        // stops old selections from applying to the new column.
        applyFilterEntries(filterCtrl, value);

        //clear data and current filter information
        clearControlValue(filterCtrl);

        // When fireContainerChange is set, containers targeted after the change are refreshed as
        // well as the old ones; otherwise only the old targets are reported.
        if (fireContainerChange) {
            List newContainerList = getAppliedContainers(report, list);
            for (Iterator c = oldContainerList.iterator(); c.hasNext();) {
                JetRptDataContainer container = (JetRptDataContainer) c.next();
                if (!newContainerList.contains(container)) {
                    newContainerList.add(container);
                }
            }
            buildResult(subAction, 0, list, newContainerList);
        }
        else {
            buildResult(subAction, 0, list, oldContainerList);
        }
    }

    private void applyFilterEntries(JetRptFilterControl filterControl,
                                    FilterControlInfo info) {
        filterControl.setFilterEntries(info.getOSFEntryList());
    }

    private void undoChangeColumn() {
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        // Index 2 holds the filter info captured when the action was prepared, and reapplying it
        // reverts the columns.
        FilterControlInfo value = (FilterControlInfo) savedArgs.get(2);
        boolean fireContainerChange = ((Boolean) savedArgs.get(1)).booleanValue();

        List list = new ArrayList();
        list.add(filterCtrl);
        List oldContainerList = getAppliedContainers(report, list);
        applyFilterEntries(filterCtrl, value);
        restoreNavigatorInfo(navigatorIndex);
        if (fireContainerChange) {
            List newContainerList = getAppliedContainers(report, list);
            for (Iterator c = oldContainerList.iterator(); c.hasNext();) {
                JetRptDataContainer container = (JetRptDataContainer) c.next();
                if (!newContainerList.contains(container)) {
                    newContainerList.add(container);
                }
            }
            buildResult(subAction, 0, list, newContainerList);
        }
        else {
            buildResult(subAction, 0, list, oldContainerList);
        }
    }

    private void doChangeValue() {
        // Missing navigator info is created before the backup is taken, so the backup always has
        // an info to copy.
        NavigatorInfo info = viewCenter.getNavigatorInfo(navigatorIndex);
        if(info == null){
            info = viewCenter.createNavigatorInfo(navigatorIndex);
        }
        backupNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        List list = new ArrayList();
        Map dataContainerMap = (Map) savedArgs.get(1);

        // The values and the container map are stored together on the navigator info for this
        // control.
        info.setValue(filterCtrl, (List) savedArgs.get(0), dataContainerMap);
        list.add(filterCtrl);

        if (dataContainerMap != null) {
            String name = null;
            // Each key in the map is taken as the name of another filter control in the view; each
            // one found is added to the change list so it is refreshed too.
            for (Iterator c = dataContainerMap.keySet().iterator(); c.hasNext();) {
                name = (String) c.next();
                filterCtrl = (JetRptFilterControl) ((JetObject) view).nameToObject(name);
                list.add(filterCtrl);
            }
        }

        buildResult(subAction, 0, list, getAppliedContainers(report, list));
    }

    private void undoChangeValue() {
        restoreNavigatorInfo(navigatorIndex);
        JetRptFilterControl filterCtrl = (JetRptFilterControl) getObjAtPos(root, filterPos);
        List list = new ArrayList();
        list.add(filterCtrl);

        Map dataContainerMap = (Map) savedArgs.get(1);

        if (dataContainerMap != null) {
            String name = null;

            for (Iterator c = dataContainerMap.keySet().iterator(); c.hasNext();) {
                name = (String) c.next();

                // Uses the same map as doChangeValue, so the same set of controls is refreshed
                // after the backup is restored.
                filterCtrl = (JetRptFilterControl) ((JetObject) view).nameToObject(name);
                list.add(filterCtrl);
            }
        }

        buildResult(subAction, 1, list, getAppliedContainers(report, list));
    }

    @Override
    protected Object doAtomicAction() {
        // Only actionType 4, set by prepareAction, runs the edit; any other type returns null
        // without changing state.
        switch (actionType) {
            case 4:
                edit();
                atomicDone = true;
                return result;
            default:
                return null;
        }
    }

    @Override
    public AtomicAction getConverse() {
        // Returns null; this class reverses its edit through undo.
        return null;
    }

    @Override
    public boolean isRedoable() {
        return redoable;
    }

    @Override
    public boolean isUndoable() {
        return atomicDone;
    }

    @Override
    public Object redo() {
        // Runs the edit again, which sets atomicDone so the action can be undone once more.
        doAtomicAction();
        redoable = false;
        return result;
    }

    @Override
    public Object undo() {
        // An unknown sub-action returns early and leaves atomicDone and redoable unchanged.
        loadResult(subAction);
        switch (subAction) {
            case CHANGE_VALUE:
                undoChangeValue();
                break;
            case CHANGE_COLUMN:
                undoChangeColumn();
                break;
            case REMOVE_FILTER_CTRL:
                undoRemove();
                break;
            case CLEAR_SELECTION:
                undoClearSelection();
                break;
            case CLEAR_HISTORY:
                undoClearHistory();
                break;
            case CHANGE_APPLIED_COMP:
                undoChangeAppliedComp();
                break;
            default:
                return result;
        }

        atomicDone = false;
        redoable = true;
        return result;
    }

    @Override
    public void edit() {
        // result is refreshed from the stored position before dispatch for the sub-actions that
        // loadResult covers.
        loadResult(subAction);
        switch (subAction) {
            case CHANGE_VALUE:
                doChangeValue();
                break;
            case CHANGE_COLUMN:
                doChangeColumn();
                break;
            case REMOVE_FILTER_CTRL:
                doRemove();
                break;
            case CLEAR_SELECTION:
                doClearSelection();
                break;
            case CLEAR_HISTORY:
                doClearHistory();
                break;
            case CHANGE_APPLIED_COMP:
                doChangeAppliedComp();
                break;
            default:
                return;
        }
    }

    private void buildResult(int editType, int operType, List changeList,
                             List containerList) {
        // Clearing first means rstInfo holds only the entries from the latest do or undo. An
        // unknown edit type leaves it empty.
        rstInfo.clear();

        ActionResultInfo rst = new ActionResultInfo((JetObject) result);
        rst.setParentcomponent(getObjAtPos(root, parentPos));

        ActionResultInfo t = null;
        switch (editType) {
            case CHANGE_VALUE:
            case CLEAR_SELECTION:
            case CLEAR_HISTORY:
            case CHANGE_APPLIED_COMP:
                rst.setActionType(15);
                break;
            case CHANGE_COLUMN:
                // A column change adds the main entry with no action type set.
                break;
            case REMOVE_FILTER_CTRL:
                // operType 0 (do) marks the removal as operation 2, and 1 (undo) marks it as
                // operation 1.
                if (operType == 0) {
                    rst.setOperation(2);
                }
                else {
                    rst.setOperation(1);
                }
                rst.setActionType(15);
                break;
            default:
                return;
        }

        // Entry order is: the main result, then each changed control, then each affected
        // container, then any navigation components.
        rstInfo.add(rst);

        if (changeList != null) {
            for (Iterator c = changeList.iterator(); c.hasNext();) {
                JetRptFilterControl filter = (JetRptFilterControl) c.next();
                // Null entries are skipped; for example, a container-map name that resolves to no
                // object.
                if (filter == null) {
                    continue;
                }
                t = new ActionResultInfo(filter);
                t.setActionType(3);
                t.setParentcomponent((JetObject) (filter.getParent()));
                rstInfo.add(t);
            }
        }

        if (containerList != null) {
            for (Iterator c = containerList.iterator(); c.hasNext();) {
                JetRptDataContainer dataContainer = (JetRptDataContainer) c.next();
                t = new ActionResultInfo(dataContainer);
                t.setOperation(3);
                t.setActionType(31);
                t.setParentcomponent((JetObject) (dataContainer.getParent()));
                rstInfo.add(t);
            }
        }

        /* fire navigatior change ! */
        if (navigatorIndex == 0) {
            if (viewCenter.getNavigatorInfo(navigatorIndex) != null) {
                if (report != null) {
                    BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();
                    List navList = new ArrayList();
                    logic.getAllPosterityComponentByClass((JetObject) report,
                            JetRptNavigation.class, navList);

                    for (Iterator c = navList.iterator(); c.hasNext();) {
                        JetRptNavigation nav = (JetRptNavigation) c.next();
                        t = new ActionResultInfo(nav);
                        t.setOperation(3);
                        t.setActionType(15);
                        t.setParentcomponent((JetObject) (nav.getParent()));
                        rstInfo.add(t);
                    }
                }
            }
        }
    }

    /**
     * Re-resolves the control from its position for four sub-actions. For removal, result must
     * keep the object remove returned, so it is not touched. For applied-component changes, result
     * keeps the control set in prepareAction.
     */
    private void loadResult(int editType) {
        switch (editType) {
            case CHANGE_VALUE:
            case CHANGE_COLUMN:
            case CLEAR_SELECTION:
            case CLEAR_HISTORY:
                result = getObjAtPos(root, filterPos);
                break;
            default:
                break;
        }
    }

    /**
     * Built-in controls use navigator slot 1 and all others use slot 0.
     */
    private int navigatorIndexOf(JetRptFilterControl control) {
        int t = 0;

        if (control.isBuildInFilterCtrl()) {
            t = 1;
        }

        return t;
    }
}
