package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Vector;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.ireport.IReport;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSection;

/**
 * Adds, removes and finds the components of a report's object tree.
 */
class BasicComponentLogicImpl implements BasicComponentLogic {

	@Override
	public JetObject add(JetContainable parent, JetObject child) {
		return add(parent, child, -1);
	}

	/**
	 * Adds child to parent at index; -1 appends. A child that has a parent is taken from it first;
	 * one in a tree outside any report set (such as a copy kept for undo), which has no naming
	 * table, keeps its name. Added into a report set, the child is registered in its naming table.
	 */
	@Override
	public JetObject add(JetContainable parent, JetObject child, int index) {
		// With either one null, nothing changes.
		if (parent == null || child == null) {
			return null;
		}
		// Taken out first so the child never sits under two parents. Re-adding to the same parent
		// takes it out and appends it again.
		remove(child);
		parent.add(child);
		Vector children = parent.getChildren();
		// The container appends; the child is then moved to the index asked for.
		if (index >= 0 && index < children.size() && children.indexOf(child) != index) {
			children.removeElement(child);
			children.insertElementAt(child, index);
		}
		// in a report set the child and what it holds are named in its naming table, where they are
		// found by name (references, undo positions, report names); a report, named in its own table
		// while it stood alone, takes new names for those the set holds already
		if (JetObject.getRoot(child) instanceof JetRootable) {
			child.createNamingSystem(child instanceof JetRootable);
		}
		// Runs whether or not the tree is in a report set.
		addModes(child);
		return child;
	}

	/** Puts the modes the object and what it holds refer to into the mode container of their report. */
	private void addModes(JetObject object) {
		if (object instanceof JetRptObject) {
			ObjectLogicFactory.getModeRendererLogic().addModeToContainer((JetRptObject) object);
		}
		Vector children = object.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetObject) {
				addModes((JetObject) children.elementAt(i));
			}
		}
	}

	/**
	 * Callers pass the flag when they move objects inside the tree; the object is added the same
	 * way as by the three-argument form.
	 */
	@Override
	public JetObject add(JetContainable parent, JetObject child, int index, boolean flag) {
		return add(parent, child, index);
	}

	/**
	 * Takes child out of its parent. Returns it, or null when it had no parent. One in a tree
	 * outside any report set (a panel being built, a copy kept for undo) keeps its name and tells
	 * no report panel.
	 */
	@Override
	public JetObject remove(JetObject child) {
		if (child == null || child.getParent() == null) {
			return null;
		}
		if (JetObject.getRoot(child) instanceof JetRootable) {
			return child.getParent().remove(child);
		}
		child.getParent().getChildren().removeElement(child);
		child.setParentDirectly(null);
		return child;
	}

	/**
	 * The nearest report that holds object, or null.
	 */
	@Override
	public IReport getIReportOf(JetObject object) {
		Object o = object;
		while (o != null) {
			if (o instanceof IReport) {
				return (IReport) o;
			}
			o = ((JetObject) o).getParent();
		}
		return null;
	}

	/**
	 * Adds every object below root that is an instance of clazz to result, in tree order.
	 */
	@Override
	public void getAllPosterityComponentByClass(JetObject root, Class clazz, List result) {
		// A root that is not a container leaves result unchanged. The root itself is never added.
		if (!(root instanceof JetContainable)) {
			return;
		}
		Vector children = ((JetContainable) root).getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (clazz.isInstance(child)) {
				result.add(child);
			}
			// A match is still searched, so objects nested in it follow it in result.
			if (child instanceof JetObject) {
				getAllPosterityComponentByClass((JetObject) child, clazz, result);
			}
		}
	}

	/**
	 * The nearest object above object whose class is named className, or null.
	 */
	@Override
	public JetObject getAncestorComponentByClass(JetObject object, String className) {
		// The object itself is never checked. The class name must match exactly, so a subclass
		// does not count.
		JetContainable parent = object == null ? null : object.getParent();
		while (parent instanceof JetObject) {
			if (parent.getClass().getName().equals(className)) {
				return (JetObject) parent;
			}
			parent = ((JetObject) parent).getParent();
		}
		return null;
	}

	/**
	 * The component of parent, other than field itself, of the same class and with the same
	 * instance name. Null when there is none.
	 */
	@Override
	public JetObject getRelatedComponentOf(JetContainable parent, JetRptField field) {
		Vector children = parent.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			Object child = children.elementAt(i);
			// The class must be the same, not a subclass. A field with a null instance name never
			// matches.
			if (child != field && child != null && child.getClass() == field.getClass()
					&& field.getInstName() != null
					&& field.getInstName().equals(((JetObject) child).getInstName())) {
				return (JetObject) child;
			}
		}
		return null;
	}

	@Override
	public boolean isSibling(JetRptSection one, JetRptSection other) {
		return one.isSibling(other);
	}
}
