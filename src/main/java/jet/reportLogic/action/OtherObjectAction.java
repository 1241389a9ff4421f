/*
 * Carries out one undoable step on a report layout: building a new report element from a numeric
 * type code, or inserting or deleting an element inside a container. A caller first picks the step
 * with one of the prepare methods, then runs doAtomicAction. For insert and remove, doAtomicAction
 * records the container's path from a root, so undo and redo can find the container again through
 * refresh. Insertion can apply a CSS-derived style and keeps the properties' earlier values, so a
 * later removal can put them back. Each insert or remove rebuilds the action result list,
 * including any title field tied to a template, and merges in data-set changes.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.editor.JetGuideline;
import jet.css.JCSSException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptArcShape;
import jet.report.JetRptBarcode;
import jet.report.JetRptFilterControl;
import jet.report.JetRptGTBox;
import jet.report.JetRptGroupControlImg;
import jet.report.JetRptLine;
import jet.report.JetRptMap;
import jet.report.JetRptObject;
import jet.report.JetRptOvalShape;
import jet.report.JetRptPicture;
import jet.report.JetRptRoundBoxShape;
import jet.report.JetRptTextBox;
import jet.report.JetRptTitleTextField;
import jet.report.chart.JetRptChartLabel;
import jet.report.dhtmlView.JetRptBLNameNode;
import jet.report.dhtmlView.JetRptCategoryNode;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Action that creates, inserts and removes report objects.
 */
public class OtherObjectAction extends AtomicAction
        implements Creatable, Insertable, Removable, UndoRedoable {

    /**
     * Component logic used to add and remove children; it is set only for insert and remove
     * actions.
     */
    private BasicComponentLogic basicLogic;

    /**
     * Root from which the parent's path is recorded and later resolved again; it is derived from
     * the parent, not from the caller's root argument.
     */
    private JetObject root;

    private JetContainable parent;

    /**
     * Path of the parent under root, filled by doAtomicAction and read by refresh.
     */
    private int[] positions;

    private JetObject object;

    private int objectType;

    /**
     * Position of the object among the parent's children; remove deletes by this position, and add
     * rewrites it after placing the object.
     */
    private int index;

    /**
     * When true, add leaves the object's properties as they are and applies no style.
     */
    private boolean keepOldStyle;

    private boolean undoable = false;

    private boolean redoable = false;
    
    /**
     * Container and slot a template's title occupied before remove took it out; add uses them to
     * put the title back.
     */
    private JetContainable titleParent = null;
    
    private int titleIndex = -1;
    
    /**
     * Property values saved before a style was applied, restored by remove; empty until add
     * applies a style.
     */
    private Hashtable storedStyle = new Hashtable();
    
    /**
     * Starts with no action type; a prepare method must be called before doAtomicAction decides
     * what to do.
     */
    public OtherObjectAction() {
        super(-1);
        keepOldStyle = false;
    }

    /**
     * Action codes used throughout: 1 create, 2 insert, 3 remove. Both flags are cleared, so a
     * re-prepared action cannot be undone or redone until it runs again.
     */
    private void setup(int actionType, int objectType) {
        this.actionType = actionType;
        this.objectType = objectType;
        
        if (actionType == 2
                || actionType == 3) {
            this.basicLogic = ObjectLogicFactory.getBasicComponentLogic();
        }
        this.redoable = false;
        this.undoable = false;
    }

    public void prepareToCreate(int objectType) {
        setup(1, objectType);
    }

    public void prepareToInsert(int subGroup, Object root, Object parent,
            Object object, int index) {
        setup(2, subGroup);
        this.root = getCheckPosRoot((JetObject) parent);
        this.parent = (JetContainable) parent;
        this.object = (JetObject) object;
        this.index = index;
    }
    
    /**
     * Same as the other overload, but also sets keepOldStyle; passing true makes add skip styling.
     */
    public void prepareToInsert(int subGroup, Object root, Object parent,
            Object object, int index, boolean keepOldStyle) {
       setup(2, subGroup);
       this.root = getCheckPosRoot((JetObject) parent);
       this.parent = (JetContainable) parent;
       this.object = (JetObject) object;
       this.index = index;
       this.keepOldStyle = keepOldStyle;
    }

    /**
     * The index is looked up from the object's current place in the parent, because remove deletes
     * by position. keepOldStyle is set so that undoing the removal reinserts the object without
     * restyling it.
     */
    public void prepareToRemove(int subGroup, Object root, Object parent,
            Object object) {
        setup(3, subGroup);
        this.root = getCheckPosRoot((JetObject) parent);
        this.parent = (JetContainable) parent;
        this.object = (JetObject) object;
        this.index = getChildrenIndex((JetObject) this.parent, this.object);
        this.keepOldStyle = true;
    }

    /**
     * Creates, inserts or removes the object according to the action type.
     */
    @Override
    protected Object doAtomicAction() {
        switch (actionType) {
            case 1:
                create();
                break;
            case 2:
                // The parent's path is recorded before the change, so refresh can later locate the
                // same container from root.
                positions = checkPos(root, (JetObject) parent);
                insert();
                undoable = true;
                break;
            case 3:
                positions = checkPos(root, (JetObject) parent);
                remove();
                undoable = true;
                break;
            default:
            	break;
        }
        return object;
    }
    
    /**
     * Replaces rstInfo with one entry for the object, then one for its template title if there is
     * one. Operator 2 (insert) marks entries with operation 1, and operator 3 (remove) with
     * operation 2.
     */
    private void buildActionResult(int operator, List actionList) {
        this.rstInfo.clear();
        ActionResultInfo rst = new ActionResultInfo(object);
        rst.setParentcomponent((JetObject) parent);
        // Filter controls get result type 15; other objects get type 3 only when hasComponentType
        // reports false, otherwise the default type stays.
        if (object instanceof JetRptFilterControl) {
            rst.setActionType(15);
        } else {
            if (!hasComponentType(object)) {
                rst.setActionType(3);
            }
        }
        this.rstInfo.add(rst);
        switch (operator) {
            case 2:
                rst.setOperation(1);
                if (object instanceof JRObjectTemplate) {
                    JetRptTitleTextField titleObj = 
                        ((JRObjectTemplate) object).getTitleObject();
                    if (titleObj != null) {
                        ActionResultInfo addRst = new ActionResultInfo(titleObj);
                        addRst.setOperation(1);
                        addRst.setParentcomponent((JetObject) titleObj.getParent());
                        rstInfo.add(addRst);
                    }
                }
                break;
            case 3:
                rst.setOperation(2);
                if (object instanceof JRObjectTemplate) {
                    JetRptTitleTextField titleObj = 
                        ((JRObjectTemplate) object).getTitleObject();
                    if (titleObj != null) {
                        ActionResultInfo deleteRst = new ActionResultInfo(titleObj);
                        deleteRst.setOperation(2);
                        // A title taken out by an earlier remove reports the container it came
                        // from; otherwise the object's own parent is reported.
                        if (titleParent != null) {
                            deleteRst.setParentcomponent((JetObject) titleParent);
                        } else {
                            deleteRst.setParentcomponent((JetObject) parent);
                        }
                        rstInfo.add(deleteRst);
                    }
                }
                break;
            default:
            	break;
        }
        appendRelatedResults(actionList);
    }

    @Override
    protected Vector getActionResultInfo() {
        return rstInfo;
    }

    @Override
    public void create() {
        // Maps the type code given to prepareToCreate to a new element instance.
        switch (objectType) {
            case 42:
                object = new JetRptOvalShape();
                break;
            case 43:
                object = new JetRptRoundBoxShape();
                break;
            case 50:
                object = new JetRptTextBox();
                break;
            case 41:
                object = new JetRptLine();
                break;
            case 45:
                object = new JetRptPicture();
                break;
            case 53:
            	object = new JetRptGroupControlImg();
                break;
            case 40:
                object = new JetRptGTBox();
                break;
            case 39:
                object = new JetRptArcShape();
                break;
            case 48:
                object = new JetRptBarcode();
                break;
            case 49:
                object = new JetGuideline();
                break;
            case 46:
                object = new JetRptMap();
                break;
            case 55:
            	object = new JetRptCategoryNode();
            	break;
            case 56:
            	object = new JetRptBLNameNode();
            	break;
            case 54:
            	object = new JetRptDHTMLView();
            	break;
            case 38:
            	object = new JetRptChartLabel();
            	break;
        }
        // Each new object is made editable and then finished with afterInit.
        object.setEditable();
        object.afterInit();
    }

    @Override
    public Object getCreation() {
        return object;
    }

    @Override
    public void insert() {
        add(true);
    }
    
    private void add(boolean fromInsert) {
        // A title field that belongs to a template is first linked again as that template's title,
        // then added like any other object.
        if (object instanceof JetRptTitleTextField) {
            JRObjectTemplate temp = ((JetRptTitleTextField) object).getBelongedTo();
            if (temp != null) {
                temp.setTitleObject((JetRptTitleTextField) object);
                basicLogic.add(parent, object, index);
            } else {
                basicLogic.add(parent, object, index);
            }
        } else if (object instanceof JRObjectTemplate) {
            JetRptTitleTextField titleObj = 
                ((JRObjectTemplate) object).getTitleObject();
            // Only the object is placed when it has no title or its title already sits in a
            // container.
            if (titleObj == null || titleObj.getParent() != null) {
                basicLogic.add(parent, object, index);
            } else {
                if (titleParent == null) {
                    // With index -1 both are appended, title first. With a real index, adding the
                    // title at the same index pushes the object one place right: for index 2 the
                    // title lands at 2 and the object at 3, and index is bumped to 3 to match.
                    if (index == -1) {
                        basicLogic.add(parent, titleObj, index);
                        basicLogic.add(parent, object, index);                        
                    } else {
                        basicLogic.add(parent, object, index);
                        basicLogic.add(parent, titleObj, index);
                        index++;
                    }
                } else {
                    // If the container has shrunk so the saved slot is past the end, the title is
                    // appended and titleIndex is reset to -1.
                    if (titleIndex < titleParent.getChildren().size()) {
                        basicLogic.add(titleParent, titleObj, titleIndex);
                    } else {
                        titleIndex = -1;
                        basicLogic.add(titleParent, titleObj, -1);
                    }
                    basicLogic.add(parent, object, index);
                }
            }
        } else {
            basicLogic.add(parent, object, index);
        }

        JRLog.trace(6, "apply style on:" + object
                + "keep old style:" + keepOldStyle);
        
        // storedStyle is taken before the style is applied, so it holds the values the properties
        // had beforehand.
        if (!keepOldStyle && object instanceof JetRptObject) {
	        Hashtable props = loadStyle((JetRptObject)object);
	        // store the resolved values rather than the property objects
	        storedStyle = toStorable(props);
	        applyProperties(props);
        }
        if (object instanceof JetRptObject) {
            // index is re-read from the object's actual position, which later undo and redo use to
            // find it.
            index = ((JetRptObject) object).getIndexInChildren();
        }
        // Related results are collected after the object is placed; data-set changes from the
        // insert are then merged into rstInfo.
        buildActionResult(2, collectRelatedResults(object));
        mergeActionResult(rstInfo, processUsedDataSetAfterAdd(object));
    }

    /**
     * Finds the object that supplies the style, that object's CSS file name, and whether the
     * object inherits style, then asks getStyleProps for property-to-value pairs. A JCSSException
     * is only logged at trace level 6 and yields an empty table, so nothing gets restyled.
     */
    private Hashtable loadStyle(JetRptObject object) {
    	JetRptObject styleObj = ObjectLogicFactory
        .getViewLogic().getApplyStyleObject(object);
	    String style = ObjectLogicFactory.getViewLogic().getCSSFileName(
	            styleObj);
	    boolean inherit = ObjectLogicFactory.getViewLogic()
	            .isStyleInherit(object);
	    JRLog.trace(6, "apply style on:" + object + "style:" + style
	            + "inherit style:" + inherit);
	    Hashtable hs = new Hashtable();
	    try {
            hs = getStyleProps(ObjectLogicFactory.getBasicComponentLogic()
                    .getIReportOf(object), object, style, inherit, false);
	    } catch (JCSSException e) {
	        if(JRLog.isTrace(6)) {
	            JRLog.trace(6, e);
	        }
	    }
	    return hs;
    }
    
    /**
     * For each property, a String value in props leads to storing the property's current unit
     * string; any other value leads to storing its current object. For example, if props maps a
     * size property to "12pt" while the property reads "10pt", "10pt" is kept. Properties with no
     * current value are skipped, because Hashtable rejects null values.
     */
    private Hashtable toStorable(Hashtable props) {
	    Hashtable storable = new Hashtable();
	    for (Enumeration en = props.keys(); en.hasMoreElements();) {
	    	JetProperty prop = (JetProperty) en.nextElement();
	    	Object val = props.get(prop);
	    	if (val instanceof String)
	    		val = prop.toUnitString();
	    	else
	    		val = prop.getObject();
	    	if (val == null)
	    		continue;
	    	storable.put(prop, val);
	    }
	    return storable;
	}
    
    /**
     * String values go through setUnitValue and all others through setObject. When the property
     * belongs to a report object, the view logic is also told of the change.
     */
    private void applyProperties(Hashtable props) {
    	for (Enumeration en = props.keys(); en.hasMoreElements();) {
    		JetProperty prop = (JetProperty) en.nextElement();
    		Object val = props.get(prop);
    		if (val instanceof String)
    			prop.setUnitValue((String) val);
    		else
    			prop.setObject(val);
    		if (prop.getParent() instanceof JetRptObject)
    			ObjectLogicFactory.getViewLogic().setProperty((JetRptObject)prop.getParent(), prop);
    	}
    }
    
    @Override
    public void remove() {
        if (object instanceof JetRptObject) {
            index = ((JetRptObject) object).getIndexInChildren();
            applyProperties(storedStyle);
        }
        // Related results are collected while the object is still attached.
        List actions = collectRelatedResults(object);
        // The child is removed by its position in parent, so index must point at the intended
        // object.
        basicLogic.remove((JetObject) parent.getChildren().get(index));
        buildActionResult(3, actions);
        // A removed title is unlinked from its template.
        if (object instanceof JetRptTitleTextField) {
            JRObjectTemplate temp = ((JetRptTitleTextField) object).getBelongedTo();
            if (temp != null) {
                temp.clearTitleObject();
            }
        } else if (object instanceof JRObjectTemplate) {
            JetRptTitleTextField titleObj = 
                ((JRObjectTemplate) object).getTitleObject();
            // A template's title is removed as well; its container and position are saved first so
            // add can restore it there.
            if (titleObj != null) {
                titleParent = titleObj.getParent();
                titleIndex = titleObj.getIndexInChildren();
                basicLogic.remove(titleObj);          
            }
        }
        mergeActionResult(rstInfo, processUsedDataSetAfterRemove(
                (JetObject) parent, object));
    }

    @Override
    public Object undo() {
        refresh();
        switch (actionType) {
            case 2:
                object = (JetObject) parent.getChildren().get(index);
                remove();
                break;
            case 3:
                add(false);
                break;
            default:
            	break;
        }
        undoable = false;
        redoable = true;
        return object;
    }

    @Override
    public Object redo() {
        refresh();
        switch (actionType) {
            case 2:
                add(false);
                undoable = true;
                break;
            case 3:
                object = (JetObject) parent.getChildren().get(index);
                remove();
                undoable = true;
                break;
            default:
            	break;
        }
        redoable = false;
        return object;
    }

    @Override
    public AtomicAction getConverse() {
        return null;
    }

    @Override
    public boolean isUndoable() {
        return undoable;
    }

    @Override
    public boolean isRedoable() {
        return redoable;
    }

    /**
     * Replaces parent with the container found at the recorded path under root; with no root, the
     * stored reference is kept.
     */
    private void refresh() {
        if (root != null) {
            parent = (JetContainable) getObjAtPos(root, positions);
        }
    }
}
