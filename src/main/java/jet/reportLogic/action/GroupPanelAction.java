/*
 * Wraps group-panel changes in a report as one undoable atomic action: create, insert, remove, and
 * drill or pivot edits. A caller first runs one prepareTo method. Through init, that method picks
 * the action type (1 create, 2 insert, 3 remove, 4 edit) and captures what undo will need.
 * doAtomicAction then dispatches on that type, and undo and redo flip the undoable and redoable
 * flags. Insert and remove also re-indent the owning section, first saving the prior property
 * values keyed by each object's position under root, so undo can look objects up again by position
 * and property name.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

public class GroupPanelAction extends AtomicAction implements Creatable,
        Insertable, Removable, Editable, UndoRedoable {
    /**
     * Values of groupMode, set by prepareToDrillToOther and prepareToPivot; edit, undo and
     * recordResult branch on them, and they only matter for action type 4.
     */
    public static final int EDIT_DRILL = 109;

    public static final int EDIT_PIVOT = 110;

    private JetContainable parent;

    private JetRptGroupPanel groupPanel;

    private JetRptGroupPanel pivotTarget;

    private int index;

    private int groupMode;

    private int pivotColumn;

    /**
     * Inspector values of the panel's groupBy and blColumnName taken before a drill, so undo can
     * drill back to them.
     */
    private String groupByValue;

    private String groupBy;

    private String blColumnValue;

    private String blName;

    /**
     * Copy of the panel's children taken before removal; undo re-attaches these when
     * removeChildren is false.
     */
    private Vector drillChildren;

    /**
     * True after prepareToAdd with a group-panel parent and false after prepareToInsert with one.
     * It picks addGroupPanel at index or insertGroupPanel in insert, and the removeGroupPanel flag
     * in undo.
     */
    private boolean editing;

    private boolean removeChildren;

    private boolean undoable;

    private boolean redoable;

    /**
     * Obtained from getCheckPosRoot on the parent; savedProperties keys are positions relative to
     * it, and when it is null restoreProperties applies values straight to parent.
     */
    private JetObject root;

    /**
     * Maps a position from checkPos to a table of property to its former unit string; replaced on
     * each applyIndent that runs.
     */
    private Hashtable savedProperties = new Hashtable(0);

    /**
     * Stays -1, meaning no indent change, unless a prepare call passes a level of zero or more.
     */
    private int indentLevel = -1;

    public GroupPanelAction() {
        super(-1);
    }

    /**
     * Only the type and both flags are reset; fields such as editing or groupMode set by an
     * earlier prepare call on the same instance stay as they were.
     */
    private void init(int actionType) {
        this.actionType = actionType;
        this.redoable = false;
        this.undoable = false;
    }

    public void prepareToCreate(String blName, String groupBy) {
        init(1);
        this.blName = blName;
        this.groupBy = groupBy;
    }

    /**
     * editState true means the parent must be a section; false means a group panel and sets
     * editing. A parent of the wrong class throws ClassCastException at the cast.
     */
    public void prepareToAdd(Object parent, Object child, int index, boolean editState, int indentLevel) {
        init(2);

        if(editState) {
            this.parent = (JetRptSectionObject) parent;
        } else {
            editing = true;
            this.parent = (JetRptGroupPanel) parent;
        }
        
        this.groupPanel = (JetRptGroupPanel) child;
        this.index = index;
        
        root = getCheckPosRoot((JetRptObject) this.parent);
        this.indentLevel = indentLevel;
    }

    /**
     * index is not set here; both insert paths this leads to (detail panel, or group panel with
     * editing false) call insertGroupPanel, which takes no index from this field.
     */
    public void prepareToInsert(Object parent, Object child, boolean editState, int indentLevel) {
        init(2);

        if(editState) {
        	this.parent = (JetRptDetailPanel) parent;
        } else {
            editing = false;
            this.parent = (JetRptGroupPanel) parent;
        }
        
        this.groupPanel = (JetRptGroupPanel) child;
        
        root = getCheckPosRoot((JetRptObject) this.parent);
        this.indentLevel = indentLevel;
    }

    /**
     * Parent and index are read before anything is removed so undo can put the panel back in the
     * same slot; the children go into a separate Vector owned by this action.
     */
    public void prepareToRemove(Object child, boolean removeAll, int indentLevel) {
        init(3);
        
        this.groupPanel = (JetRptGroupPanel) child;
        parent = this.groupPanel.getParent();
        index = this.groupPanel.getIndexInChildren();
        removeChildren = removeAll;
        drillChildren = new Vector();
        drillChildren.addAll(this.groupPanel.getChildren());
        
        root = getCheckPosRoot((JetRptObject) parent);
        this.indentLevel = indentLevel;
    }

    /**
     * The current inspector values are read before the drill runs, so they still describe the
     * state undo must return to.
     */
    public void prepareToDrillToOther(Object group, String groupBy, String blName) {
        init(4);
        groupMode = EDIT_DRILL;
        this.groupPanel = (JetRptGroupPanel) group;
        this.groupByValue = groupPanel.nameToProperty(
                groupPanel.groupBy.getName()).getInspValue();
        this.groupBy = groupBy;
        this.blColumnValue = groupPanel.nameToProperty(groupPanel.blColumnName.getName())
                .getInspValue();
        this.blName = blName;
    }

    /**
     * Undo pivots with group and target swapped, reversing this move.
     */
    public void prepareToPivot(Object group, Object target, int pivotColumn) {
        init(4);
        groupMode = EDIT_PIVOT;
        this.groupPanel = (JetRptGroupPanel) group;
        this.pivotTarget = (JetRptGroupPanel) target;
        this.pivotColumn = pivotColumn;
    }

    /**
     * Create leaves undoable false, so only types 2, 3 and 4 can be undone; the returned panel is
     * the new one after create.
     */
    protected Object doAtomicAction() {
        switch (actionType) {
            case 1:
                create();
                break;
            case 2:
                insert();
                undoable = true;
                break;
            case 3:
                remove();
                undoable= true;
                break;
            case 4:
                edit();
                undoable = true;
                break;
            default:
                break;
        }
        recordResult(actionType);
        return groupPanel;
    }

    protected void export() {
    }

    /**
     * The first child is assumed to be a group header whose first child is a system field; any
     * other layout makes a cast fail. That field is sized to 100 wide by 20 high.
     */
    public void create() {
        groupPanel = ObjectLogicFactory.getSectionObjectLogic()
                .createGroupPanel(blName, groupBy, true);
        JetRptSystemField field = (JetRptSystemField) ((JetRptGroupHeaderPanel) groupPanel
                .getChildren().get(0)).getChildren().get(0);
        field.width.set(100);
        field.height.set(20);
    }

    public Object getCreation() {
        return groupPanel;
    }

    /**
     * A section takes the panel at index, a detail panel gets it inserted, and a group panel does
     * either, depending on editing.
     */
    public void insert() {
        if (parent instanceof JetRptSectionObject) {
            ObjectLogicFactory.getSectionObjectLogic().addGroupPanel(
                    (JetRptSectionObject) parent, groupPanel, index, false);
        } else if(parent instanceof JetRptDetailPanel) {
        	ObjectLogicFactory.getSectionObjectLogic().insertGroupPanel(
                    (JetRptDetailPanel) parent, groupPanel);
        } else {
            if (parent instanceof JetRptGroupPanel && editing) {
                ObjectLogicFactory.getSectionObjectLogic().addGroupPanel(
                        (JetRptGroupPanel) parent, groupPanel, index, false);
            } else {
                ObjectLogicFactory.getSectionObjectLogic().insertGroupPanel(
                        (JetRptGroupPanel) parent, groupPanel, 99);
            }
        }

        // Indenting runs after the panel is placed, against the section that holds the parent.
        applyIndent(ObjectLogicFactory.getSectionObjectLogic().getSectionObject((JetRptObject) parent));
        
        // Only header and footer children receive styles; a null child list is treated as empty.
        Vector headers = new Vector(0);
        Vector children = groupPanel.getChildren() == null ? new Vector() : groupPanel.getChildren();
        for(int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if(child instanceof JetRptGroupHeaderPanel || child instanceof JetRptGroupFooterPanel) {
                headers.add(child);
            }
        }
        applyStyles(headers);
    }

    /**
     * An indentLevel below zero, including the default -1, or a null section leaves both the
     * layout and savedProperties (empty until an indent is saved) untouched.
     */
    private void applyIndent(JetRptSectionObject section) {
        if(section == null || indentLevel < 0) {
            return;        
        }
        
        Hashtable indentSize = ObjectLogicFactory.getSectionObjectLogic().getIndentSize(section, indentLevel);
        // Replaced rather than merged, so undo restores what the most recent insert or remove
        // saved.
        savedProperties = new Hashtable(0);
        // Values are saved before setProperties runs; in the other order the saved values would be
        // the indent sizes themselves.
        collectProperties(savedProperties, indentSize);
        ObjectLogicFactory.getViewLogic().setProperties(parent, indentSize, true);
    }
    
    /**
     * With inherited style, names come from the apply object's parent. Otherwise styles apply only
     * when the CSS file name is non-blank and not "None*.css".
     */
    private void applyStyles(Vector panels) {
        String cssFileName = ObjectLogicFactory.getViewLogic().getCSSFileName(groupPanel);
        JetRptObject applyStyleObject = ObjectLogicFactory.getViewLogic().getApplyStyleObject((JetRptObject) parent);
        if(ObjectLogicFactory.getViewLogic().isStyleInherit(applyStyleObject)) 
        {
            Vector styleNameList = 
                ObjectLogicFactory.getViewLogic().getStyleNameList((JetRptObject)applyStyleObject.getParent());
            for(int i = 0; i < panels.size(); i++) {
                ObjectLogicFactory.getViewLogic().applyStyle(panels.elementAt(i), styleNameList, true);
            }
        } else {
            if (cssFileName != null
                 && cssFileName.trim().length() != 0 && !cssFileName.equals("None*.css"))
            {
               Vector styleNameList = ObjectLogicFactory.getViewLogic().getStyleNameList(applyStyleObject);
               for(int i = 0; i < panels.size(); i++) {
                ObjectLogicFactory.getViewLogic().applyStyle(panels.elementAt(i), styleNameList, true);
               }
            }
        }
    }
    
    /**
     * Records the property's current value as a unit string. A new inner table is stored under the
     * owner's position, computed by checkPos from root.
     */
    private void collectProperty(Hashtable grouped, JetProperty property) {
        JetObject parent = property.getParent();
        Hashtable props = (Hashtable) grouped.get(parent);
        if(props == null) {
            props = new Hashtable(0);
            grouped.put(checkPos(root, (JetRptObject) parent), props);
        }
        props.put(property, property.toUnitString());
    }
    
    private void collectProperties(Hashtable grouped, Hashtable indentSizes) {
        Enumeration enumeration = indentSizes.keys();
        while(enumeration.hasMoreElements()) {
            collectProperty(grouped, (JetProperty) enumeration.nextElement());
        }
    }

    /**
     * For each saved position, finds the object there under root and maps each saved property to
     * that object's property of the same name before applying the values.
     */
    private void restoreProperties(Hashtable grouped) {
        Enumeration enumeration = grouped.keys();
        while(enumeration.hasMoreElements()) {
            int[] key = (int[]) enumeration.nextElement();
            Hashtable props = (Hashtable) grouped.get(key);
            // Never setProperties for null object
            if(root != null) {
                JetObject objAtPos = getObjAtPos(root, key);
                // A position that no longer resolves is logged, when level-2 errors are enabled,
                // and skipped, so the other saved objects are still restored.
                if(objAtPos == null) {
                    if (JRLog.isError(2)) {
                        JRLog.error(2, new NullPointerException("Saved proerties for null object"));
                    }
                    continue;
                }
                Hashtable resolved = new Hashtable(0);
                Enumeration enumeration1 = props.keys();
                while(enumeration1.hasMoreElements()) {
                    JetProperty saved = (JetProperty) enumeration1.nextElement();
                    JetProperty property = objAtPos.nameToProperty(saved.getName());
                    // Saved properties with no matching name on the current object are dropped.
                    if(property != null) {
                        resolved.put(property, props.get(saved));
                    }
                }
                ObjectLogicFactory.getViewLogic().setProperties(objAtPos, resolved, true);
            } else {
                // Without a root, the saved table is applied as-is to parent.
                ObjectLogicFactory.getViewLogic().setProperties(parent, props, true);
            }
        }
    }
    
    /**
     * removeChildren chooses whether the panel's children go with it; the section is then
     * re-indented as in insert.
     */
    public void remove() {
        ObjectLogicFactory.getSectionObjectLogic().removeGroupPanel(
                groupPanel, removeChildren);
        applyIndent(ObjectLogicFactory.getSectionObjectLogic().getSectionObject((JetRptObject) parent));
    }

    public void edit() {
        if (groupMode == EDIT_DRILL) {
            ObjectLogicFactory.getSectionObjectLogic().drillTo(groupPanel,
                    groupBy, blName);
        } else {
            ObjectLogicFactory.getSectionObjectLogic().pivotGroupPanel(
                    groupPanel, pivotTarget, pivotColumn);
        }
    }

    /**
     * Each case restores saved indents first, then reverses the action and reports the reversed
     * operation.
     */
    public Object undo() {
        switch (actionType) {
            case 2:
                restoreProperties(savedProperties);
                // The removeGroupPanel flag is true for a section parent or a group parent reached
                // via prepareToAdd, and false for the insert paths.
                if (parent instanceof JetRptSectionObject) {
                    ObjectLogicFactory.getSectionObjectLogic()
                            .removeGroupPanel(groupPanel, true);
                } else if(parent instanceof JetRptDetailPanel) {
                	ObjectLogicFactory.getSectionObjectLogic()
                    		.removeGroupPanel(groupPanel, false);
                } else {
                    if (parent instanceof JetRptGroupPanel && editing) {
                        ObjectLogicFactory.getSectionObjectLogic()
                                .removeGroupPanel(groupPanel, true);
                    } else {
                        ObjectLogicFactory.getSectionObjectLogic()
                                .removeGroupPanel(groupPanel, false);
                    }
                }
                // Reported as a removal, the inverse of the insert.
                recordResult(3);
                break;
            case 3:
                restoreProperties(savedProperties);
                // A page-panel parent is mapped to its owning section, which gets the panel back
                // at index through the three-argument addGroupPanel.
                if (parent instanceof JetRptSectionPagePanel) {
                    // Re-add the group panel to the owning section
                    ObjectLogicFactory.getSectionObjectLogic().addGroupPanel(
                            (JetRptSectionObject) ((JetRptSectionPagePanel) parent)
                                    .getParent(), groupPanel, index);
                } else {
                    if (parent instanceof JetRptGroupPanel) {
                        ObjectLogicFactory.getSectionObjectLogic()
                                .addGroupPanel((JetRptGroupPanel) parent,
                                        groupPanel, index, false);
                    }
                }
                
				// When removeChildren is false, each saved child is detached and re-added to
				// groupPanel at position -1.
				if (!removeChildren) {
					for (int i = 0; i < drillChildren.size(); i++) {
						ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) drillChildren.get(i));
						/* Add object */
						ObjectLogicFactory.getBasicComponentLogic().add(groupPanel, (JetObject)drillChildren.get(i), -1, false);
					}
				}
                // Reported as an insert, the inverse of the removal.
                recordResult(2);
                break;
            case 4:
                // A drill goes back to the saved inspector values; a pivot runs with panel and
                // target swapped.
                if (groupMode == EDIT_DRILL) {
                    ObjectLogicFactory.getSectionObjectLogic().drillTo(
                            groupPanel, groupByValue, blColumnValue);
                } else {
                    ObjectLogicFactory.getSectionObjectLogic()
                            .pivotGroupPanel(pivotTarget, groupPanel,
                                    pivotColumn);
                }
                recordResult(4);
                break;
            default:
                break;
        }
        undoable = false;
        redoable = true;
        return groupPanel;
    }

    /**
     * Reruns the same methods, so insert and remove capture savedProperties afresh for the next
     * undo.
     */
    public Object redo() {
        switch (actionType) {
            case 2:
                insert();
                break;
            case 3:
                remove();
                break;
            case 4:
                edit();
                break;
            default:
                break;
        }
        recordResult(actionType);
        undoable = true;
        redoable = false;
        return groupPanel;
    }

    /**
     * No converse action is supplied; undo and redo do the reversing.
     */
    public AtomicAction getConverse() {
        return null;
    }

    public boolean isUndoable() {
        return undoable;
    }

    public boolean isRedoable() {
        return redoable;
    }

    /**
     * Clears rstInfo, then records type 2 as operation 1, type 3 as operation 2 and a pivot edit
     * as action type 15; create and drill edits leave rstInfo empty.
     */
    private void recordResult(int i) {
        rstInfo.clear();
        ActionResultInfo info = new ActionResultInfo(groupPanel);
        info.setParentcomponent((JetObject) parent);
        switch (i) {
            case 2:
                info.setOperation(1);
                break;
            case 3:
                info.setOperation(2);
                break;
            case 4:
                // Only a pivot edit is reported
                if (groupMode == EDIT_PIVOT) {
                    info.setActionType(15);
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        rstInfo.add(info);
        return;
    }
}
