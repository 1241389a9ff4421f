package jet.reportLogic.action;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.css.JCSSException;
import jet.ireport.IReport;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * One step of an edit of a report. It keeps the objects it works on as positions under a root
 * (the child index at each level), so that undo and redo find them again after other steps have
 * replaced them; and it collects what it did for those who show the report.
 */
public abstract class AtomicAction {

	protected int actionType;
	// What the last run did, one ActionResultInfo an object.
	protected Vector rstInfo = new Vector();

	public AtomicAction(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * Runs the step and returns what it made or changed.
	 */
	protected abstract Object doAtomicAction();

	/**
	 * This is the live vector, not a copy, so callers that add to it change this step's result.
	 */
	protected Vector getActionResultInfo() {
		return rstInfo;
	}

	/**
	 * The root positions are taken under: the top of the tree object is in.
	 */
	protected JetObject getCheckPosRoot(JetObject object) {
		return JetObject.getRoot(object);
	}

	/**
	 * The child index at each level from root down to object; null when object is not under
	 * root. The root itself has an empty position.
	 */
	protected int[] checkPos(JetObject root, JetObject object) {
		// Indexes are put in front while climbing, so pos[0] is the index directly under root.
		// Example: the third child of root's second child gives {1, 2}.
		Vector path = new Vector();
		JetObject o = object;
		while (o != null && o != root) {
			JetContainable parent = o.getParent();
			if (parent == null) {
				// A detached object, or a chain that stops before root, has no position.
				return null;
			}
			// When the parent does not list o, indexOf stores -1, and getObjAtPos later returns
			// null for that position.
			path.insertElementAt(Integer.valueOf(parent.getChildren().indexOf(o)), 0);
			// A parent that is not a JetObject ends the climb without reaching root, so null is
			// returned below.
			o = parent instanceof JetObject ? (JetObject) parent : null;
		}
		if (o == null) {
			return null;
		}
		int[] pos = new int[path.size()];
		for (int i = 0; i < pos.length; i++) {
			pos[i] = ((Integer) path.elementAt(i)).intValue();
		}
		return pos;
	}

	/**
	 * The object at the position under root; null when the position leads nowhere.
	 */
	protected JetObject getObjAtPos(JetObject root, int[] pos) {
		if (pos == null) {
			return null;
		}
		// An empty position returns root itself.
		JetObject o = root;
		for (int i = 0; i < pos.length; i++) {
			if (!(o instanceof JetContainable)) {
				return null;
			}
			Vector children = ((JetContainable) o).getChildren();
			// A position made stale by removed children yields null rather than an exception.
			if (children == null || pos[i] < 0 || pos[i] >= children.size()) {
				return null;
			}
			o = (JetObject) children.elementAt(pos[i]);
		}
		return o;
	}

	/**
	 * The index of child among the children of parent, -1 when it is not one of them.
	 */
	protected int getChildrenIndex(JetObject parent, JetObject child) {
		if (!(parent instanceof JetContainable)) {
			return -1;
		}
		return ((JetContainable) parent).getChildren().indexOf(child);
	}

	/**
	 * The properties the style sheet gives the object.
	 */
	protected Hashtable getStyleProps(IReport report, JetRptObject object, String styleName, boolean inherit,
			boolean fullPath) throws JCSSException {
		// Note the argument order, fullPath before inherit, which differs from this method's
		// parameters.
		return ObjectLogicFactory.getViewLogic().getModifingProperty(object, styleName, fullPath, inherit);
	}

	/**
	 * True for objects that are reported with their own kind of change: the data containers.
	 */
	protected boolean hasOwnActionType(JetObject object) {
		return object instanceof JetRptDataContainer;
	}

	protected boolean hasComponentType(JetObject object) {
		return hasOwnActionType(object);
	}

	/**
	 * A change of each object that refers to object.
	 */
	protected List collectRelatedResults(JetObject object) {
		Vector results = new Vector();
		Vector refs = object.getRefObjects();
		// An object with no references gives an empty list, never null.
		for (int i = 0; refs != null && i < refs.size(); i++) {
			JetObject ref = (JetObject) refs.elementAt(i);
			ActionResultInfo info = new ActionResultInfo(ref);
			// Each referring object is reported as changed (3), under its current container.
			info.setOperation(3);
			info.setParentcomponent((JetObject) ref.getParent());
			results.add(info);
		}
		return results;
	}

	protected void appendRelatedResults(List results) {
		mergeActionResult(rstInfo, results);
	}

	/**
	 * Adds to target each result for an object target has no result for yet.
	 */
	protected void mergeActionResult(Vector target, List results) {
		for (int i = 0; results != null && i < results.size(); i++) {
			ActionResultInfo info = (ActionResultInfo) results.get(i);
			boolean known = false;
			// Compared by identity, not equals, so the first result already kept for an object
			// wins.
			for (int j = 0; j < target.size() && !known; j++) {
				known = ((ActionResultInfo) target.elementAt(j)).getComponent() == info.getComponent();
			}
			if (!known) {
				target.add(info);
			}
		}
	}

	/**
	 * A change of each data container in the added object, whose data set is now in use.
	 */
	protected List processUsedDataSetAfterAdd(JetObject object) {
		return dataContainerResults(object);
	}

	/**
	 * A change of each data container in the removed object, whose data set may no longer be in
	 * use; the removed object no longer has a parent, so parent is reported as its container.
	 */
	protected List processUsedDataSetAfterRemove(JetObject parent, JetObject object) {
		List results = dataContainerResults(object);
		for (int i = 0; i < results.size(); i++) {
			ActionResultInfo info = (ActionResultInfo) results.get(i);
			// Only the removed object itself lost its parent; the containers inside it still have
			// theirs.
			if (info.getComponent() == object) {
				info.setParentcomponent(parent);
			}
		}
		return results;
	}

	private List dataContainerResults(JetObject object) {
		Vector containers = new Vector();
		// The object is counted when it is a data container itself, along with every data
		// container below it.
		if (object instanceof JetRptDataContainer) {
			containers.add(object);
		}
		ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(object,
				JetRptDataContainer.class, containers);
		Vector results = new Vector();
		for (int i = 0; i < containers.size(); i++) {
			JetObject container = (JetObject) containers.elementAt(i);
			ActionResultInfo info = new ActionResultInfo(container);
			info.setOperation(3);
			info.setActionType(31);
			info.setParentcomponent((JetObject) container.getParent());
			results.add(info);
		}
		return results;
	}
}
