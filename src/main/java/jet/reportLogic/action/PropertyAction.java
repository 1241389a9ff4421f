package jet.reportLogic.action;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.report.JetRptObject;
import jet.report.JetRptView;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Edits one property of an object, or its edit flag, and can undo it. The object is found again by
 * its position under its root, so the action still applies after the tree was copied back. In a
 * view, the property edited becomes a property of the view.
 */
public class PropertyAction extends AtomicAction implements Editable, UndoRedoable {
	private static final int EDIT_PROPERTY = 0, SET_FLAG = 1;

	private JetRptView view;
	private JetObject root;
	private int[] pos;
	private String propName;
	private Object value;
	private boolean byObject;
	private int flag;
	// the state before the edit: edit flag, whether changed by another object, value
	private int oldFlag;
	private boolean oldChangeBy;
	private String oldValue;
	private boolean undoable, redoable;
	// the value is a full change-by text to load, as saved before the edit
	private boolean fullChangeBy;

	public PropertyAction() {
		super(EDIT_PROPERTY);
	}

	private void record(JetRptView view, JetObject obj, String propName) {
		this.view = view;
		this.root = getCheckPosRoot(obj);
		// The position is taken now, so edits after the tree was copied back still find the
		// object.
		this.pos = checkPos(root, obj);
		this.propName = propName;
	}

	/** Sets the property to the value (a unit string or an object), or to be changed by it. */
	public void prepareToEditProperty(JetRptView view, JetObject obj, String propName, Object value, boolean byObject) {
		actionType = EDIT_PROPERTY;
		record(view, obj, propName);
		this.value = value;
		this.byObject = byObject;
		// Only getConverse sets fullChangeBy to true, after this call.
		this.fullChangeBy = false;
	}

	/** Sets the edit flag of the property. */
	public void prepareToSetPropertyFlag(JetRptView view, JetObject obj, String propName, int flag) {
		actionType = SET_FLAG;
		record(view, obj, propName);
		this.flag = flag;
	}

	private JetProperty property() {
		// Null when the position is stale or the object has no property of that name; edit and
		// undo then do nothing.
		JetObject obj = pos == null ? null : getObjAtPos(root, pos);
		return obj == null ? null : obj.nameToProperty(propName);
	}

	protected Object doAtomicAction() {
		edit();
		return property();
	}

	public void edit() {
		JetProperty prop = property();
		if (prop == null)
			return;
		oldFlag = prop.getEditFlag();
		// Any of the three change-by kinds makes undo reload the full change-by text rather than
		// the plain value.
		oldChangeBy = prop.isChangeByOther() || prop.isChangeByBL() || prop.isChagneByFmtt();
		// Saved before the change below, so undo and getConverse restore the state found at this
		// edit.
		oldValue = oldChangeBy ? prop.saveFullChangeBy() : prop.toUnitString();
		if (actionType == SET_FLAG) {
			prop.setEditFlag(flag);
		} else if (fullChangeBy) {
			prop.loadFullChangeBy((String) value);
		} else if (byObject) {
			prop.setChangeByObject(value);
		} else {
			// A plain value first clears any change-by link, so the link does not override the new
			// value.
			prop.setChangeByObject(null);
			if (value instanceof String)
				prop.setUnitValue((String) value);
			else
				prop.setObject(value);
		}
		// Only property edits, not flag changes, are made properties of the view.
		if (view != null && actionType == EDIT_PROPERTY && getObjAtPos(root, pos) instanceof JetRptObject)
			ObjectLogicFactory.getViewLogic().setProperty((JetRptObject) getObjAtPos(root, pos), prop);
		undoable = true;
		redoable = false;
	}

	public Object undo() {
		JetProperty prop = property();
		if (prop != null) {
			// The flag is restored for both kinds of action; the value only for property edits.
			prop.setEditFlag(oldFlag);
			if (actionType == EDIT_PROPERTY) {
				if (oldChangeBy) {
					prop.loadFullChangeBy(oldValue);
				} else {
					prop.setChangeByObject(null);
					prop.setUnitValue(oldValue);
				}
			}
		}
		undoable = false;
		redoable = true;
		return prop;
	}

	public Object redo() {
		edit();
		return property();
	}

	/** The action putting the property back as it was. */
	public AtomicAction getConverse() {
		PropertyAction back = new PropertyAction();
		JetObject obj = getObjAtPos(root, pos);
		if (actionType == SET_FLAG)
			back.prepareToSetPropertyFlag(view, obj, propName, oldFlag);
		else {
			// When the old state was a change-by, the converse loads it as full text instead of a
			// unit value.
			back.prepareToEditProperty(view, obj, propName, oldValue, false);
			back.fullChangeBy = oldChangeBy;
		}
		return back;
	}

	public boolean isUndoable() {
		return undoable;
	}

	public boolean isRedoable() {
		return redoable;
	}
}
