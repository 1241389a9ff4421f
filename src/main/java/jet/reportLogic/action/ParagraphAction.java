/*
 * Records one paragraph creation or one paragraph edit, then carries it out, undoes it and redoes
 * it through the paragraph logic from ObjectLogicFactory. A prepareTo call sets actionType (1
 * create, 4 edit) and subAction, and stores its arguments in the params list in a fixed order.
 * doAtomicAction then runs create or edit, and undo and redo dispatch on the same subAction. Edit,
 * undo and redo steps append entries to params (sizes, positions, removed elements, style
 * snapshots) and remove them again, so each step relies on the layout the previous step left. Some
 * steps re-find the paragraph through index paths saved from a root object, and the change is
 * reported in rstInfo.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.report.JetRptFilterControl;
import jet.report.JetRptObject;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.paragraphLogic.ReplaceElement;
import jet.reportLogic.objectLogic.paragraphLogic.StyleTypeDef;
import jet.reportset.JetRptReport;

public class ParagraphAction extends AtomicAction implements Creatable, Editable, UndoRedoable {
    /**
     * Sub-action codes stored in subAction; edit, undo, redo and addResultInfo all switch on them,
     * so a new code needs a branch in each of the four.
     */
    public static final int EDIT_PARAGRAPH_APPLY_TEXT_STYLE = 500;
    public static final int EDIT_PARAGRAPH_CLEAR_TEXT_STYLE = 501;
    public static final int EDIT_PARAGRAPH_COPY_SELECTION = 502;
    public static final int EDIT_PARAGRAPH_DELETE_ELEMENTS = 506;
    public static final int EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT = 505;
    public static final int EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT = 504;
    public static final int EDIT_PARAGRAPH_INSERT_TEXT = 503;
    public static final int EDIT_PARAGRAPH_MERGE_PARAGRAPH = 507;
    public static final int EDIT_PARAGRAPH_SPLIT_PARAGRAPH = 508;

    /**
     * Parent of the paragraph, taken at begin and again at edit; merge undo and split put a
     * paragraph back into this container.
     */
    private JetContainable parentContainer;
    private JetRptParagraph paragraph;
    private JetRptObject replaceObject;
    /**
     * Holds a different object per sub-action: a copy of the edited selection for apply-style and
     * delete-elements, the target paragraph for copy-selection, and a deep copy of the second
     * paragraph for merge.
     */
    private JetRptParagraph backup;
    /**
     * Position of the paragraph among its parent's children at edit time; split inserts the second
     * half at this index plus one.
     */
    private int indexInChildren;

    private boolean undoable;
    private boolean redoable;

    private int subAction;
    /**
     * Arguments and saved state, read by fixed index; the layout for each sub-action is set by its
     * prepareTo method and extended by the edit and undo steps.
     */
    private List params;
    /**
     * When true, inserting a replace element skips collecting and applying style values, and no
     * style snapshot is taken.
     */
    private boolean createOnly = false;
    /**
     * Root and index paths taken in begin, so refresh can re-find the paragraph and its parent by
     * position.
     */
    private JetObject paragraphRoot;
    private int[] rootPath;
    private int[] parentPath;
    /**
     * Position of the replace element inside the paragraph, used by the delete and re-insert steps
     * of a replace element.
     */
    private int replacePosition = -1;

    public ParagraphAction() {
        // The real action type is set later by reset, called from each prepareTo method.
        super(-1);
    }

    private void reset(int type) {
        // Clearing both flags makes a freshly prepared action neither undoable nor redoable until
        // it has run.
        actionType = type;
        redoable = undoable = false;
    }

    public void prepareToCreate() {
        // 1: create action
        reset(1);
    }

	public void prepareToCreateWithDefStl(Hashtable defStl) {
		// The default style table, if any, becomes params[0], and create passes it to
		// createParagraphObject.
		reset(1);
		if (defStl != null) {
			params = new LinkedList();
			params.add(defStl);
		}
	}

    private void begin(int proptype, Object paragraph) {
        // 4: edit action
        reset(4);
        subAction = proptype;
        this.paragraph = (JetRptParagraph) paragraph;
        params = new LinkedList();
        // A null paragraph leaves the parent and the root path null, and refresh then skips them.
        parentContainer = (paragraph == null) ? null : this.paragraph.getParent();
        paragraphRoot = getCheckPosRoot(this.paragraph);
        rootPath = (paragraph == null) ? null : checkPos(paragraphRoot, this.paragraph);
        parentPath = (parentContainer == null) ? null : checkPos(paragraphRoot, (JetObject) parentContainer);
    }

    public void prepareToApplyTextStyle(Object paragraph,
                                        int startPos,
                                        int endPos,
                                        String category,
                                        String style) {
        begin(EDIT_PARAGRAPH_APPLY_TEXT_STYLE, paragraph);
        params.add(new Integer(startPos));
        params.add(new Integer(endPos));
        params.add(category);
        params.add(style);
    }

    public void prepareToClearTextStyle(Object paragraph, int startPos, int endPos) {
        begin(EDIT_PARAGRAPH_CLEAR_TEXT_STYLE, paragraph);
        params.add(new Integer(startPos));
        params.add(new Integer(endPos));
        // For each position from startPos up to, but not including, endPos, one table of the style
        // values now in force is appended, so params becomes [start, end, table for start, table
        // for start+1, ...]; undoClearTextStyle reads them back from index 2.
        for (int i = startPos; i < endPos; i++) {
            Hashtable styles = ObjectLogicFactory.getParagraphLogic().getStylesByPosition(this.paragraph, i);
            Hashtable cache = new Hashtable();
            Enumeration keys = styles.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Only keys listed in StyleTypeDef.TYPE_NAME are kept; the break ends the name
                // search at the first match.
                for (int j = 0; j < StyleTypeDef.TYPE_NAME.length; j++) {
                    if (StyleTypeDef.TYPE_NAME[j].equals(key)) {
                        // Styles whose property or inspected value is null are left out, so undo
                        // reapplies only the values that were really set.
                        if (styles.get(key) != null && ((JetProperty) styles.get(key)).getInspValue() != null) {
                            cache.put(key, ((JetProperty) styles.get(key)).getInspValue());
                        }
                        break;
                    }
                }
            }
            params.add(cache);
        }
    }

    public void prepareToCopySelection(Object paragraph,
                                       int startPos,
                                       int endPos,
                                       Object target,
                                       int targetPos) {
        begin(EDIT_PARAGRAPH_COPY_SELECTION, paragraph);
        // For copy-selection, backup is the target paragraph, not a copy.
        this.backup = (JetRptParagraph) target;
        params.add(new Integer(startPos));
        params.add(new Integer(endPos));
        params.add(new Integer(targetPos));
    }

    public void prepareToDeleteParagraphElements(Object paragraph,
                                                 int startPos,
                                                 int endPos) {
        begin(EDIT_PARAGRAPH_DELETE_ELEMENTS, paragraph);
        params.add(new Integer(startPos));
        params.add(new Integer(endPos));
    }

    public void prepareToDeleteReplaceElement(Object paragraph, Object element) {
        begin(EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT, paragraph);
        // element is ReplaceElement Object.
        this.replaceObject = (JetRptObject) element;
        params.add((JetRptObject) element);
        // The position is read here, and deleteReplaceElement reads it again at edit time.
        replacePosition = ObjectLogicFactory.getParagraphLogic().getReplaceElementPositionIn(this.paragraph, (JetRptParaReplaceElement) replaceObject, false);
    }

    public void prepareToInsertReplaceElement(Object paragraph,
                                              int offset,
                                              Object element) {
        prepareToInsertReplaceElement(paragraph, offset, element, false);
    }

    public void prepareToInsertReplaceElement(Object paragraph,
                                              int offset,
                                              Object element,
                                              boolean createOnly) {
        begin(EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT, paragraph);
        // element is ReplaceElement Object.
        replaceObject = (JetRptObject) element;
        params.add(new Integer(offset));
        params.add((JetRptObject) element);
        this.createOnly = createOnly;
    }

    public void prepareToInsertText(Object paragraph,
                                    int offset,
                                    String text) {
        begin(EDIT_PARAGRAPH_INSERT_TEXT, paragraph);
        params.add(new Integer(offset));
        params.add(text);
    }

    public void prepareToMerge(Object paragraph1, Object paragraph2) {
        begin(EDIT_PARAGRAPH_MERGE_PARAGRAPH, paragraph1);
        subAction = EDIT_PARAGRAPH_MERGE_PARAGRAPH;
        // params layout for merge: [paragraph2]; merge then appends both old sizes and an insert
        // index.
        params.add(paragraph2);
    }

    public void prepareToSplite(Object paragraph, int offset) {
        begin(EDIT_PARAGRAPH_SPLIT_PARAGRAPH, paragraph);
        params.add(new Integer(offset));
    }

    @Override
    protected Object doAtomicAction() {
        switch (actionType) {
            case 1:
                create();
                break;
            case 4:
                edit();
                undoable = true;
                break;
            default:
                break;
        }
        // Returns the created or edited paragraph; undoable turns true only after an edit, so a
        // create action never becomes undoable here.
        return paragraph;
    }

    @Override
    public void create() {
        // Without a default style table it uses the plain factory method, otherwise params[0].
        if (params == null || params.size() == 0)
            paragraph = ObjectLogicFactory.getParagraphLogic().createParagraphObject();
        else
            paragraph = ObjectLogicFactory.getParagraphLogic().createParagraphObject((Hashtable) params.get(0));
    }

    @Override
    public Object getCreation() {
        return paragraph;
    }


    protected Object getReportObject(Object obj) {
        // Walks up the parent chain until a JetRptReport is found; returns null if the chain ends
        // first.
        while (obj != null && !(obj instanceof JetRptReport))
            obj = ((JetObject) obj).getParent();
        return obj;
    }

    @Override
    public void edit() {
        // Parent and index are taken again at edit time, so split and merge use where the
        // paragraph is now rather than where it was when prepared.
        parentContainer = paragraph.getParent();
        indexInChildren = paragraph.getIndexInChildren();
        switch (subAction) {
            case EDIT_PARAGRAPH_APPLY_TEXT_STYLE:
                applyTextStyle();
                break;
            case EDIT_PARAGRAPH_CLEAR_TEXT_STYLE:
                clearTextStyle();
                break;
            case EDIT_PARAGRAPH_COPY_SELECTION:
                copySelection();
                break;
            case EDIT_PARAGRAPH_DELETE_ELEMENTS:
                deleteParagraphElements();
                break;
            case EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT:
                deleteReplaceElement();
                break;
            case EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT:
                insertReplaceElement();
                break;
            case EDIT_PARAGRAPH_INSERT_TEXT:
                insertText();
                break;
            case EDIT_PARAGRAPH_MERGE_PARAGRAPH:
                merge();
                break;
            case EDIT_PARAGRAPH_SPLIT_PARAGRAPH:
                splite();
                break;
            default:
                break;
        }

        // Sub-actions that already filled rstInfo keep their entries; otherwise one default entry
        // for subAction is added.
        if (rstInfo.size() == 0) addResultInfo(subAction);
    }

    @Override
    public Object undo() {
        switch (actionType) {
            case 4:
                switch (subAction) {
                    case EDIT_PARAGRAPH_APPLY_TEXT_STYLE:
                        undoApplyTextStyle();
                        break;
                    case EDIT_PARAGRAPH_CLEAR_TEXT_STYLE:
                        undoClearTextStyle();
                        break;
                    case EDIT_PARAGRAPH_COPY_SELECTION:
                        undoCopySelection();
                        break;
                    case EDIT_PARAGRAPH_DELETE_ELEMENTS:
                        undoDeleteParagraphElements();
                        break;
                    case EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT:
                        undoDeleteReplaceElement();
                        break;
                    case EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT:
                        undoInsertReplaceElement();
                        break;
                    case EDIT_PARAGRAPH_INSERT_TEXT:
                        undoInsertText();
                        break;
                    case EDIT_PARAGRAPH_MERGE_PARAGRAPH:
                        undoMerge();
                        break;
                    case EDIT_PARAGRAPH_SPLIT_PARAGRAPH:
                        undoSplite();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Undo of a create action does nothing in the switch but still flips the flags below.
        if (rstInfo.size() == 0) addResultInfo(subAction);
        undoable = false;
        redoable = true;
        return paragraph;
    }

    @Override
    public Object redo() {
        switch (actionType) {
            case 4:
                switch (subAction) {
                    case EDIT_PARAGRAPH_APPLY_TEXT_STYLE:
                        redoApplyTextStyle();
                        break;
                    case EDIT_PARAGRAPH_CLEAR_TEXT_STYLE:
                        redoClearTextStyle();
                        break;
                    case EDIT_PARAGRAPH_COPY_SELECTION:
                        redoCopySelection();
                        break;
                    case EDIT_PARAGRAPH_DELETE_ELEMENTS:
                        redoDeleteParagraphElements();
                        break;
                    case EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT:
                        redoDeleteReplaceElement();
                        break;
                    case EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT:
                        redoInsertReplaceElement();
                        break;
                    case EDIT_PARAGRAPH_INSERT_TEXT:
                        redoInsertText();
                        break;
                    case EDIT_PARAGRAPH_MERGE_PARAGRAPH:
                        redoMerge();
                        break;
                    case EDIT_PARAGRAPH_SPLIT_PARAGRAPH:
                        redoSplite();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        if (rstInfo.size() == 0) addResultInfo(subAction);
        undoable = true;
        redoable = false;
        return paragraph;
    }

    /**
     * Returns no converse action; this action is reversed through undo and redo instead.
     */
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

    public void applyTextStyle() {
        int startPos = ((Integer) params.get(0)).intValue();
        int endPos = ((Integer) params.get(1)).intValue();
        // The copy of the whole paragraph is only a container; the selection is inserted at its
        // position 0, so backup positions 0 to endPos - startPos hold the text and styles from
        // before the change.
        backup = (JetRptParagraph) paragraph.dup();
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(paragraph, startPos, endPos, backup, 0);
        ObjectLogicFactory.getParagraphLogic().applyTextStyle(paragraph, startPos, endPos, (String) params.get(2), (String) params.get(3));
    }

    public void undoApplyTextStyle() {
        int startPos = ((Integer) params.get(0)).intValue();
        int endPos = ((Integer) params.get(1)).intValue();
        // Undo removes the styled range and copies the saved selection back in, e.g. start 3, end
        // 7 deletes 3..7, then inserts backup 0..4 at 3.
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph, startPos, endPos);
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(backup, 0, endPos - startPos, paragraph, startPos);
    }

    public void redoApplyTextStyle() {
        applyTextStyle();
    }

    public void clearTextStyle() {
        ObjectLogicFactory.getParagraphLogic().clearTextStyle(paragraph, ((Integer) params.get(0)).intValue(), ((Integer) params.get(1)).intValue());
    }

    public void undoClearTextStyle() {
        int startPos = ((Integer) params.get(0)).intValue();
        int endPos = ((Integer) params.get(1)).intValue();
        // j starts at 2 because params[0] and params[1] are the range, and each position i has its
        // own table; e.g. start 5, end 7 reads tables at indices 2 and 3 for positions 5 and 6.
        for (int i = startPos, j = 2; i < endPos; i++, j++) {
            Hashtable table = (Hashtable) params.get(j);
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if ((String) table.get(key) != null) {
                    // Each cached style is reapplied to the single position range i to i + 1.
                    ObjectLogicFactory.getParagraphLogic().applyTextStyle(paragraph, i, i + 1, key, (String) table.get(key));
                }

            }
        }
    }

    public void redoClearTextStyle() {
        clearTextStyle();
    }

    public void copySelection() {
        int startPos = ((Integer) params.get(0)).intValue();
        int endPos = ((Integer) params.get(1)).intValue();
        int targetPos = ((Integer) params.get(2)).intValue();
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(paragraph, startPos, endPos, backup, targetPos);
    }

    public void undoCopySelection() {
        int startPos = ((Integer) params.get(0)).intValue();
        int endPos = ((Integer) params.get(1)).intValue();
        int targetPos = ((Integer) params.get(2)).intValue();
        // Removes exactly what copySelection inserted into the target, e.g. start 2, end 6, target
        // 10 deletes 10..14 from the target paragraph.
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(backup, targetPos, targetPos + endPos - startPos);
    }

    public void redoCopySelection() {
        copySelection();
    }

    public void deleteParagraphElements() {
        int startPos = ((Integer) params.get(0)).intValue();
        int endPos = ((Integer) params.get(1)).intValue();
        // A fresh copy is made on every run, including redo, so undo always restores what the most
        // recent delete removed.
        backup = (JetRptParagraph) paragraph.dup();
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(paragraph, startPos, endPos, backup, 0);
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph, startPos, endPos);
    }

    public void undoDeleteParagraphElements() {
        int startPos = ((Integer) params.get(0)).intValue();
        int endPos = ((Integer) params.get(1)).intValue();
        // Inserts backup 0..(end - start) back at startPos; e.g. deleting 4..9 is undone by
        // inserting backup 0..5 at position 4.
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(backup, 0, endPos - startPos, paragraph, startPos);
    }

    public void redoDeleteParagraphElements() {
        deleteParagraphElements();
    }

    public void deleteReplaceElement() {
        // Position is found again at edit time, then the node at that position is removed.
        replacePosition = ObjectLogicFactory.getParagraphLogic().getReplaceElementPositionIn(paragraph, (JetRptParaReplaceElement) replaceObject, false);
        JetRptParaReplaceElement rmElement = (JetRptParaReplaceElement) ObjectLogicFactory.getParagraphLogic().getParaTreeNodeByPosition(paragraph, replacePosition, false);
        ObjectLogicFactory.getParagraphLogic().deleteParagraphReplaceElement(paragraph, rmElement);
        // The removed element becomes params[1]; undo takes it from there and removes it again.
        params.add(rmElement);
        addResultInfo(EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT);
    }

    public void undoDeleteReplaceElement() {
        // Re-finds the paragraph by its saved path before using the stored position.
        refresh();
        JetRptParaReplaceElement rpObj = (JetRptParaReplaceElement) params.get(1);
        ObjectLogicFactory.getParagraphLogic().insertReplaceObjectAtPosition(paragraph, rpObj, replacePosition);
        replaceObject = rpObj;
        //Get new position.
        replacePosition = ObjectLogicFactory.getParagraphLogic().getReplaceElementPositionIn(paragraph, (JetRptParaReplaceElement) replaceObject, false);
        // Drops the removed element so params is back to [element] and redo can append again.
        params.remove(1);
        addResultInfo(EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT);
    }

    public void redoDeleteReplaceElement() {
        refresh();
        // Removes the node at the position saved by undo, then stores it at params[1] as the first
        // delete did.
        JetRptParaReplaceElement rmElement = (JetRptParaReplaceElement) ObjectLogicFactory.getParagraphLogic().getParaTreeNodeByPosition(paragraph, replacePosition, false);
        ObjectLogicFactory.getParagraphLogic().deleteParagraphReplaceElement(paragraph, rmElement);
        params.add(rmElement);
        addResultInfo(EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT);
    }

    public void insertReplaceElement() {
        // params layout for this sub-action: [offset, element]; this method appends the element's
        // position (index 2) and a style snapshot (index 3).
        JetRptObject rpObject = (JetRptObject) params.get(1);
        // element is ReplaceElement Object.
        if (rpObject instanceof JetRptParaReplaceElement) {
            ObjectLogicFactory.getParagraphLogic().insertReplaceObjectAtPosition(paragraph, (JetRptParaReplaceElement) rpObject, ((Integer) params.get(0)).intValue());
            Integer rpPos = ObjectLogicFactory.getParagraphLogic().getReplaceElementPositionIn(paragraph, (JetRptParaReplaceElement) rpObject, false);
            params.add(rpPos);
        } else if (rpObject.getParent() instanceof JetRptParaReplaceElement) {
            ObjectLogicFactory.getParagraphLogic().insertReplaceObjectAtPosition(paragraph, (JetRptParaReplaceElement) rpObject.getParent(), ((Integer) params.get(0)).intValue());
            Integer rpPos = ObjectLogicFactory.getParagraphLogic().getReplaceElementPositionIn(paragraph, (JetRptParaReplaceElement) rpObject.getParent(), false);
            params.add(rpPos);
        } else {
            // Otherwise the paragraph logic inserts the plain object, and the position is looked
            // up through the object's parent, which the code then treats as the replace element.
            ObjectLogicFactory.getParagraphLogic().insertReplaceElement(paragraph, ((Integer) params.get(0)).intValue(), rpObject);
            Integer rpPos = ObjectLogicFactory.getParagraphLogic().getReplaceElementPositionIn(paragraph, (JetRptParaReplaceElement) rpObject.getParent(), false);
            params.add(rpPos);
        }
        // An empty snapshot is stored when createOnly is set, so params index 3 always exists for
        // undo.
        Hashtable valTable = new Hashtable();
        if (!this.createOnly) {
            // Collects the style values for the object inside the newly inserted element;
            // snapshotValues saves the properties' current values first, then restoreValues writes
            // the style values onto them.
            Hashtable history = collectStyles(((JetRptParaReplaceElement) ObjectLogicFactory.getParagraphLogic().getParaTreeNodeByPosition(paragraph, (Integer) params.get(2), false)).getObject());
            valTable = snapshotValues(history);
            restoreValues(history);
        }
        params.add(valTable);
        addResultInfo(EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT);
    }

    private Hashtable collectStyles(JetRptObject object) {

        // Finds the object whose style applies, its CSS file name and whether style is inherited,
        // and passes them to getStyleProps with the report that owns the object.
        JetRptObject styleObj = ObjectLogicFactory.getViewLogic().getApplyStyleObject(object);
        String cssName = ObjectLogicFactory.getViewLogic().getCSSFileName(styleObj);
        boolean oldAutoFlag = ObjectLogicFactory.getViewLogic().isStyleInherit(object);
        JRLog.trace(6, "apply style on:" + object + "style:" + cssName + "inherit style:" + oldAutoFlag);
        Hashtable styles = new Hashtable();
        try {
            JetRptReport report = JetRptReport.getReport(object);
            styles = getStyleProps(report,
                    object,
                    cssName,
                    oldAutoFlag,
                    false);
        } catch (JCSSException exp) {
            if (JRLog.isTrace(6))
                JRLog.trace(6, exp);
        }
        return styles;
    }

    /**
     * Keys are properties and values are style values; for each key it records the property's
     * current value, not the style value, so undo can put it back.
     */
    private Hashtable snapshotValues(Hashtable styles) {
        Hashtable table = new Hashtable();
        Enumeration keys = styles.keys();
        while (keys.hasMoreElements()) {
            JetProperty prop = (JetProperty) keys.nextElement();
            Object val = styles.get(prop);
            Object fillValue = null;
            // A String style value means the property holds a unit value, so its unit string is
            // saved; otherwise its object value is saved.
            if (val instanceof String)
                fillValue = prop.toUnitString();
            else
                fillValue = prop.getObject();
            // Properties without a current value are left out of the snapshot, so undo does not
            // touch them.
            if (fillValue == null) continue;
            table.put(prop, fillValue);
        }
        return table;
    }

    /**
     * Writes each value into its property and, when the property belongs to a report object,
     * passes it to the view logic's setProperty as well.
     */
    private void restoreValues(Hashtable styles) {
        Enumeration keys = styles.keys();
        while (keys.hasMoreElements()) {
            JetProperty prop = (JetProperty) keys.nextElement();
            Object val = styles.get(prop);
            if (val instanceof String)
                prop.setUnitValue(((String) val));
            else
                prop.setObject(val);
            if (prop.getParent() instanceof JetRptObject)
                ObjectLogicFactory.getViewLogic().setProperty((JetRptObject) prop.getParent(), prop);
        }
    }

    public void undoInsertReplaceElement() {
        refresh();
        // Finds the inserted element by the position saved at params[2] in the re-found paragraph.
        JetRptParaReplaceElement rp = (JetRptParaReplaceElement) ObjectLogicFactory.getParagraphLogic().getParaTreeNodeByPosition(paragraph, (Integer) params.get(2), false);
        rp.getObject();
        // Puts back the property values that held before the insert applied its styles.
        restoreValues((Hashtable) params.get(3));
        ObjectLogicFactory.getParagraphLogic().deleteParagraphReplaceElement(paragraph, rp);
        // The removed element becomes params[4] so redo can reinsert the same object.
        params.add(rp);
        addResultInfo(EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT);
    }

    public void redoInsertReplaceElement() {
        refresh();
        // Reads the element undo stored; params.remove(4) below returns the list to four entries
        // for the next undo.
        JetRptParaReplaceElement rp = (JetRptParaReplaceElement) params.get(4);
        // Styles are collected and applied again, but no new snapshot is taken, so params[3] keeps
        // the values from the first insert.
        if (!this.createOnly) {
            Hashtable history = collectStyles(rp.getObject());
            restoreValues(history);
        }
        ObjectLogicFactory.getParagraphLogic().insertReplaceObjectAtPosition(paragraph, rp, ((Integer) params.get(0)).intValue());
        params.remove(4);
        addResultInfo(EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT);
    }

    public void insertText() {
        ObjectLogicFactory.getParagraphLogic().insertText(paragraph, ((Integer) params.get(0)).intValue(), (String) params.get(1));
    }

    public void undoInsertText() {
        int startPos = ((Integer) params.get(0)).intValue();
        // The inserted range is as long as the text, e.g. offset 4 and "abc" give 4..7.
        int endPos = startPos + ((String) params.get(1)).length();
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph, startPos, endPos);
    }

    public void redoInsertText() {
        insertText();
    }

    public void merge() {
        JetRptParagraph paragraph2 = (JetRptParagraph) params.get(0);
        // A deep copy keeps the second paragraph's content, since its elements are deleted below.
        backup = (JetRptParagraph) paragraph2.deepDupWithName();
        int oldSize = ObjectLogicFactory.getParagraphLogic().getParagraphSize(paragraph);
        int oldSize2 = ObjectLogicFactory.getParagraphLogic().getParagraphSize(backup);
        // params after merge: [paragraph2, size of paragraph, size of paragraph2, insert index];
        // e.g. sizes 5 and 3 let undo delete 5..8 from the merged paragraph.
        params.add(new Integer(oldSize));
        params.add(new Integer(oldSize2));
        ObjectLogicFactory.getParagraphLogic().mergeParagraph(paragraph, paragraph2);
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph2, 0, oldSize2);
        // Index taken after the merge is the slot just after the first paragraph, where undo puts
        // paragraph2 back.
        params.add(new Integer(paragraph.getIndexInChildren() + 1));
        // paragraph2 is emptied and removed, but the same object stays at params[0] for undo and
        // redo.
        ObjectLogicFactory.getBasicComponentLogic().remove(paragraph2);
    }

    public void undoMerge() {
        int oldSize = ((Integer) params.get(1)).intValue();
        int oldSize2 = ((Integer) params.get(2)).intValue();
        // Removes the appended content, puts paragraph2 back in the parent, then refills it from
        // the deep copy.
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph, oldSize, oldSize + oldSize2);
        ObjectLogicFactory.getBasicComponentLogic().add(parentContainer, (JetRptParagraph) params.get(0), ((Integer) params.get(3)).intValue());
        ObjectLogicFactory.getParagraphLogic().insertSelectionTo(backup, 0, oldSize2, (JetRptParagraph) params.get(0), 0);
    }

    public void redoMerge() {
        JetRptParagraph paragraph2 = (JetRptParagraph) params.get(0);
        ObjectLogicFactory.getParagraphLogic().mergeParagraph(paragraph, paragraph2);
        // Clears paragraph2 using the size saved at params[2], then removes it from its parent
        // again.
        ObjectLogicFactory.getParagraphLogic().deleteParagraphElements(paragraph2, 0, ((Integer) params.get(2)).intValue());
        ObjectLogicFactory.getBasicComponentLogic().remove(paragraph2);
    }

    public void splite() {
        // The split result array becomes params[1]; element 1 is the second half, added just after
        // this paragraph.
        params.add(ObjectLogicFactory.getParagraphLogic().splitParagraph(paragraph, ((Integer) params.get(0)).intValue()));
        ObjectLogicFactory.getBasicComponentLogic().add(parentContainer, ((JetRptParagraph[]) params.get(1))[1], indexInChildren + 1);
    }

    public void undoSplite() {
        // Merges a deep copy of the second half back into this paragraph, then removes the
        // original second half, which stays in params for redo.
        ObjectLogicFactory.getParagraphLogic().mergeParagraph(paragraph, (JetRptParagraph) ((JetRptParagraph[]) params.get(1))[1].deepDup());
        ObjectLogicFactory.getBasicComponentLogic().remove(((JetRptParagraph[]) params.get(1))[1]);
    }

    public void redoSplite() {
        // The new split result is discarded, and the second-half object stored by splite is added
        // back, so a later undo removes that same object.
        ObjectLogicFactory.getParagraphLogic().splitParagraph(paragraph, ((Integer) params.get(0)).intValue());
        ObjectLogicFactory.getBasicComponentLogic().add(parentContainer, ((JetRptParagraph[]) params.get(1))[1], indexInChildren + 1);
    }

    // Re-resolves the paragraph and its parent from their saved positions under the root.
    private void refresh() {
        // Without a root nothing is re-found, and the held references are used as they are.
        if (paragraphRoot != null) {
            if (rootPath != null) paragraph = (JetRptParagraph) getObjAtPos(paragraphRoot, rootPath);
            if (parentPath != null) parentContainer = (JetContainable) getObjAtPos(paragraphRoot, parentPath);
        }
    }

    // Operation codes: 1 insert, 2 delete, 3 update; action types: 3 edit, 15 filter control change.
    private void addResultInfo(int eType) {
        // Clearing first leaves only this call's entries, so the rstInfo size checks in edit, undo
        // and redo see what the last step reported.
        rstInfo.clear();
        JetRptObject rpObject = null;
        ActionResultInfo rstElement = null, rstElement2 = null;
        switch (eType) {
            case EDIT_PARAGRAPH_APPLY_TEXT_STYLE:
            case EDIT_PARAGRAPH_CLEAR_TEXT_STYLE:
            case EDIT_PARAGRAPH_COPY_SELECTION:
            case EDIT_PARAGRAPH_INSERT_TEXT:
            case EDIT_PARAGRAPH_DELETE_ELEMENTS:
            case EDIT_PARAGRAPH_SPLIT_PARAGRAPH:
            case EDIT_PARAGRAPH_MERGE_PARAGRAPH:
                // Text-level edits, split and merge all report the paragraph as updated under its
                // parent.
                rstElement = new ActionResultInfo((JetObject) paragraph);
                rstElement.setParentcomponent((JetObject) parentContainer);
                rstElement.setOperation(3);
                rstElement.setActionType(3);
                rstInfo.add(rstElement);
                break;
            case EDIT_PARAGRAPH_DELETE_REPLACE_ELEMENT:
                // Removal is reported for the replace element itself, with the paragraph as its
                // parent.
                rstElement = new ActionResultInfo(replaceObject);
                rstElement.setParentcomponent((JetObject) paragraph);
                rstElement.setOperation(2);
                // When the removed element wraps an object, the action type is chosen from the
                // wrapped object.
                if (replaceObject instanceof ReplaceElement) {
                    rpObject = ((ReplaceElement) replaceObject).getObject();
                } else
                    rpObject = replaceObject;
                // Filter controls get type 15; other objects get type 3 unless hasOwnActionType
                // reports their own type.
                if (rpObject instanceof JetRptFilterControl) {
                    rstElement.setActionType(15);
                } else if (!hasOwnActionType(rpObject)) rstElement.setActionType(3);
                rstInfo.add(rstElement);
                break;
            case EDIT_PARAGRAPH_INSERT_REPLACE_ELEMENT:
                rstElement = new ActionResultInfo(replaceObject);
                rstElement.setParentcomponent((JetObject) replaceObject.getParent());
                rstElement.setOperation(1);
                rstInfo.add(rstElement);
                // When the inserted object is not a direct child of the paragraph, two entries are
                // added: the object under its own parent, and that parent as inserted into the
                // paragraph.
                if (paragraph != this.replaceObject.getParent()) {
                    if (replaceObject instanceof JetRptFilterControl) {
                        rstElement.setActionType(15);
                    } else if (!hasOwnActionType(replaceObject)) {
                        rstElement.setActionType(3);
                    }
                    rstElement2 = new ActionResultInfo((JetObject) replaceObject.getParent());
                    rstElement2.setParentcomponent((JetObject) paragraph);
                    rstElement2.setOperation(1);
                    rstElement2.setActionType(3);
                    rstInfo.add(rstElement2);
                } else {
                    // A direct child is reported once, with its action type taken from the wrapped
                    // object when it is a ReplaceElement.
                    rpObject = this.replaceObject;
                    if (replaceObject instanceof ReplaceElement) {
                        rpObject = ((ReplaceElement) replaceObject).getObject();
                    }
                    if (rpObject instanceof JetRptFilterControl) {
                        rstElement.setActionType(15);
                    } else if (!hasOwnActionType(rpObject)) rstElement.setActionType(3);
                }
                break;
            default:
                break;
        }
    }
}
