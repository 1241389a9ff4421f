/*
 * Turns a scale into property edits for a list of objects and, with deep, for everything inside
 * them. build walks the top objects in order, and resize adds the object to done before touching
 * it, so an object reached twice adds its edits only once. Top objects keep their x and y and get
 * only a scaled width and height. Objects reached as children also have x and y scaled, so their
 * places stay in proportion to the scaled container. Each changed value becomes one PropertyAction
 * added to the shared action in visiting order.
 */
package jet.reportLogic.builder;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptView;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.PropertyAction;
import jet.reportset.JetRptReport;

/**
 * Resizes objects by a scale: each object's width and height, and with deep the position and size
 * of every object inside it, each object once.
 */
public class ResizeObjectsActionBuilder extends EditingActionBuilder {
	protected IReport report;
	protected Vector objects;
	// the objects already resized
	protected Hashtable done;
	protected int actionMode;
	protected double widthScale, heightScale;
	protected boolean deep;

	public ResizeObjectsActionBuilder(Object report, Vector objects, Hashtable done, int actionMode, double widthScale,
			double heightScale, boolean deep) {
		this.report = report instanceof IReport ? (IReport) report : null;
		this.objects = objects;
		// Builders handed the same table skip the objects the others already resized.
		this.done = done == null ? new Hashtable() : done;
		this.actionMode = actionMode;
		this.widthScale = widthScale;
		this.heightScale = heightScale;
		this.deep = deep;
	}

	protected static Vector single(Object obj) {
		Vector v = new Vector(1);
		v.addElement(obj);
		return v;
	}

	public Action build() {
		JetRptView view = report instanceof JetRptReport ? ((JetRptReport) report).getCurrentViewObject() : null;
		for (int i = 0; i < objects.size(); i++)
			resize(view, (JetObject) objects.elementAt(i), false);
		return getAction();
	}

	private void resize(JetRptView view, JetObject obj, boolean inner) {
		if (done.containsKey(obj))
			return;
		done.put(obj, obj);
		if (obj instanceof JRObjectTemplate) {
			JRObjectTemplate t = (JRObjectTemplate) obj;
			// Inner objects move with the scale; the object the resize starts from stays where it
			// is.
			if (inner) {
				scale(view, obj, t.x, widthScale);
				scale(view, obj, t.y, heightScale);
			}
			scale(view, obj, t.width, widthScale);
			scale(view, obj, t.height, heightScale);
		}
		if (deep && obj instanceof JetContainable) {
			Vector children = ((JetContainable) obj).getChildren();
			for (int i = 0; children != null && i < children.size(); i++)
				if (children.elementAt(i) instanceof JetObject)
					resize(view, (JetObject) children.elementAt(i), true);
		}
	}

	private void scale(JetRptView view, JetObject obj, JetUnitNumber prop, double scale) {
		// A scale of exactly 1 adds no edit.
		if (prop == null || scale == 1)
			return;
		int size = prop.getUnit();
		// Example: width 100 at scale 1.5 gives 150 and an edit; width 1 at scale 1.4 gives 1.4,
		// which rounds back to 1, so no edit is added.
		int scaled = (int) Math.round(size * scale);
		if (scaled == size)
			return;
		PropertyAction action = new PropertyAction();
		// The new size goes in as a unit string with byObject false, so the property is set
		// through its unit value.
		action.prepareToEditProperty(view, obj, prop.getName(), String.valueOf(scaled), false);
		getAction().addAtomicAction(action);
	}
}
