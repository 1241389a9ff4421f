/*
 * Abstract report box that holds other report objects and adds four-sided border widths, border
 * colors, margins and an alignment property. add first detaches an object from its current parent,
 * then files it by kind: attachables go into the guideline list with this box as their reference
 * object, and everything else goes into the child list. remove undoes that filing. Adding a
 * JRObjectTemplate after initialization, or removing one at any time, sets the enclosing report
 * panel's level to 1, and a UserException from that is only logged. The index map and the property
 * groups are built once and kept in static caches shared by all instances.
 */
package jet.report;

import guitools.toolkit.JDebug;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetAttachable;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.exception.UserException;
import jet.util.HashVector;

public abstract class JetRptRectangle extends JetRptBox implements JetContainable
{
	public JetRptLineWidth topBorderWidth;
	public JetRptLineWidth bottomBorderWidth;
	public JetRptLineWidth leftBorderWidth;
	public JetRptLineWidth rightBorderWidth;

	public JetColor topBorderColor;
	public JetColor bottomBorderColor;
	public JetColor leftBorderColor;
	public JetColor rightBorderColor;

	public JetUnitNumber topMargin;
	public JetUnitNumber bottomMargin;
	public JetUnitNumber leftMargin;
	public JetUnitNumber rightMargin;
	public JetEnumeration alignment;

	/**
	 * Non-attachable objects in the order they were added; add(obj, index) can move the newest
	 * one.
	 */
	private Vector children = new Vector();
	/**
	 * Objects that implement JetAttachable are stored here and never in children.
	 */
	private Vector jetGuidelines = new Vector();

	/**
	 * initBorders creates the side properties before initBorderWidth sets the inherited overall
	 * borderWidth to 0.
	 */
	public JetRptRectangle()
	{
		initBorders();
		initBorderWidth();
	}

	public Vector getChildren() {
		return children;
	}

	public Vector getJetGuidelines() {
		return jetGuidelines;
	}

	/**
	 * Every child is notified before the superclass, and the children stay in the list afterwards.
	 */
	public void beforeRemoved()
	{
		int size = children.size();
		for (int i = 0; i < size; i++)
			((JetObject) children.elementAt(i)).beforeRemoved();

		super.beforeRemoved();
	}

	/**
	 * The object is notified and loses its parent even if this box never held it, because
	 * Vector.removeElement on an absent element changes nothing.
	 */
	public JetObject remove(JetObject obj) {
		obj.beforeRemoved();

		obj.setParent(null);
		if (obj instanceof JetAttachable) {
			JetAttachable atached = (JetAttachable) obj;
			jetGuidelines.removeElement(atached);
			atached.setRefObj(null);
		} else {
			children.removeElement(obj);
			// Unlike add, removal resets the panel level without checking isAfterInit.
			if (obj instanceof JRObjectTemplate) {
				JetRptReportPanel rp = JetRptReportPanel.getReportPanel(this);
				if (rp != null) {
					try {
						rp.setLevel(1);
					} catch (UserException e) {
						JDebug.WARNING(e);
					}
				}
			}
		}

		return obj;
	}

	/**
	 * Detaching from the old parent first keeps an object in only one container. Re-adding an
	 * object that is already here removes it, which calls beforeRemoved, and appends it again at
	 * the end.
	 */
	public JetObject add(JetObject obj) {
		JetContainable parent = obj.getParent();
		if (parent != null)
			parent.remove(obj);

		obj.setParent(this);

		if (obj instanceof JetAttachable) {
			JetAttachable ac = (JetAttachable) obj;
			ac.setRefObj(this);
			jetGuidelines.addElement(ac);

		} else {
			if (obj instanceof JRObjectTemplate) {
				// The level is reset only once initialization has finished, so templates added
				// during setup do not trigger it.
				if (isAfterInit()) {
					JetRptReportPanel rp = JetRptReportPanel.getReportPanel(this);
					if (rp != null) {
						try {
							rp.setLevel(1);
						} catch (UserException e) {
							JDebug.WARNING(e);
						}
					}
				}
			}
			children.addElement(obj);
		}

		return obj;
	}

	/**
	 * After add, the new child is the last element. With 3 children and index 1, it moves from
	 * position 3 to 1. A negative index, or one equal to the size, leaves it at the end. For an
	 * attachable the child list does not change, so no child moves.
	 */
	public JetObject add(JetObject obj, int index) {
		JetObject rObj = add(obj);

		int last = children.size();

		if (index < 0 || index == last || obj instanceof JetAttachable)
			return rObj;

		// After the removal, valid positions run from 0 to size minus one. With 3 children, index
		// 5 passes the check above but makes insertElementAt throw ArrayIndexOutOfBoundsException.
		children.removeElementAt(last - 1);
		children.insertElementAt(rObj, index);
		return rObj;
	}

	/**
	 * Broadcasts are ignored at this level.
	 */
	public void broadcast(JetObject obj, int type) {
	}

	private void initBorders() {
		topBorderWidth = new JetRptLineWidth(this, "border-top-width", 0);
		bottomBorderWidth =
			new JetRptLineWidth(this, "border-bottom-width", 0);
		leftBorderWidth = new JetRptLineWidth(this, "border-left-width", 0);
		rightBorderWidth =
			new JetRptLineWidth(this, "border-right-width", 0);

		topBorderColor = new JetColor(this, "border-top-color", Color.black);
		bottomBorderColor = new JetColor(this, "border-bottom-color", Color.black);
		leftBorderColor = new JetColor(this, "border-left-color", Color.black);
		rightBorderColor = new JetColor(this, "border-right-color", Color.black);

		topMargin = new JetUnitNumber(this, "margin-top");
		bottomMargin = new JetUnitNumber(this, "margin-bottom");
		leftMargin = new JetUnitNumber(this, "margin-left");
		rightMargin = new JetUnitNumber(this, "margin-right");
		alignment = new JetEnumeration(this, "Alignment", 0);
		alignment.set(new Integer(5));
	}

	private void initBorderWidth() {
		this.borderWidth.set(0);
	}

	private static HashMap indecialMapCache = null;
	public HashMap getIndecialMap() {
		// New keys are numbered from the parent map's size. With 20 parent entries,
		// border-top-width gets 20, and the 13 new keys run up to Alignment at 32.
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap ret = new HashMap();
					HashMap map = super.getIndecialMap();
					ret.putAll(map);

					int i = map.size();
					ret.put("border-top-width", i++);
					ret.put("border-bottom-width", i++);
					ret.put("border-left-width", i++);
					ret.put("border-right-width", i++);

					ret.put("border-top-color", i++);
					ret.put("border-bottom-color", i++);
					ret.put("border-left-color", i++);
					ret.put("border-right-color", i++);

					ret.put("margin-top", i++);
					ret.put("margin-bottom", i++);
					ret.put("margin-left", i++);
					ret.put("margin-right", i++);
					ret.put("Alignment", i++);

					indecialMapCache = ret;
				}
			}
		}

		return indecialMapCache;
	}

	private static HashVector propGrpsCache = null;
	/**
	 * Returns null when the object is not editable. The first editable call copies the parent's
	 * groups, drops Padding, strips the shadow entries from Border and three entries from
	 * Accessibility, and takes Accessibility out before putting it back. The copied groups must
	 * contain Border and Accessibility, or the list lookups yield null.
	 */
	public HashVector getPropGrpsDesc()
	{
		if(bEditable)
		{
			if(propGrpsCache != null)
				 return propGrpsCache ;

			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if(propGrpsCache == null)
				propGrpsCache = new HashVector();

			String strPadding = "Padding";
			propGrpsCache.remove(strPadding);

			String strBorderPro = "Border";
			List listBorderProps = (List)propGrpsCache.get(strBorderPro);
			listBorderProps.remove("Shadow");
			listBorderProps.remove("ShadowColor");
			propGrpsCache.put(strBorderPro,listBorderProps);

			String strAcc = "Accessibility";
			List listAccProps = (List)propGrpsCache.get(strAcc);
			listAccProps.remove("ExternalID");
			listAccProps.remove("ExternalStyle");
			listAccProps.remove("Lang");
			propGrpsCache.remove(strAcc);
			propGrpsCache.put(strAcc,listAccProps);
			return propGrpsCache;
		}
		return null;
	}
}
