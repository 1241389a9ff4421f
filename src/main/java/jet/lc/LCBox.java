/*
 * Holds the box settings that every part of a library component shares, plus the list of report
 * objects placed in the box. The constructor makes one border style, width, color, margin and
 * padding property for each side, named by side. The getters copy the current values into new
 * four-element arrays in top, right, bottom, left order.
 */
package jet.lc;

import java.awt.Color;
import java.util.Vector;

import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/**
 * A part of a library component with a box: background, height, and border styles, widths and
 * colors, margins and paddings on the four sides, each array in top, right, bottom, left order;
 * sizes in units. It holds report objects.
 */
public abstract class LCBox extends JetObject implements JetContainable {
	/**
	 * Each per-side property name starts with one of these side names. Index i of every array
	 * below belongs to SIDES[i], so index 0 makes TopBorderStyle, TopMargin and so on.
	 */
	private static final String[] SIDES = {"Top", "Right", "Bottom", "Left"};

	private Vector children = new Vector();
	private JetColor background = new JetColor(this, "Background", Color.white);
	private JetUnitNumber height = new JetUnitNumber(this, "Height");
	private JetNumber[] borderStyles = new JetNumber[4];
	private JetUnitNumber[] borderWidths = new JetUnitNumber[4];
	private JetColor[] borderColors = new JetColor[4];
	private JetUnitNumber[] margins = new JetUnitNumber[4];
	private JetUnitNumber[] paddings = new JetUnitNumber[4];

	protected LCBox() {
		for (int i = 0; i < 4; i++) {
			borderStyles[i] = new JetNumber(this, SIDES[i] + "BorderStyle", 0);
			borderWidths[i] = new JetUnitNumber(this, SIDES[i] + "BorderWidth");
			borderColors[i] = new JetColor(this, SIDES[i] + "BorderColor", Color.black);
			margins[i] = new JetUnitNumber(this, SIDES[i] + "Margin");
			paddings[i] = new JetUnitNumber(this, SIDES[i] + "Padding");
		}
	}

	/**
	 * A child already in the list is not added again or re-parented, but it is still returned, so
	 * calling this twice has the same effect as calling it once.
	 */
	public JetObject add(JetObject child) {
		if (!children.contains(child)) {
			children.addElement(child);
			child.setParent(this);
		}
		return child;
	}

	/**
	 * Gives null and leaves the parent unchanged when the child is not in the list; otherwise
	 * detaches the child from this box.
	 */
	public JetObject remove(JetObject child) {
		if (!children.removeElement(child))
			return null;
		child.setParent(null);
		return child;
	}

	public void broadcast(JetObject obj, int type) {
	}

	public Vector getChildren() {
		return children;
	}

	public Color getBackground() {
		return background.get();
	}

	public int getHeightInUnit() {
		return height.getUnit();
	}

	public int[] getBorderStyles() {
		int[] a = new int[4];
		for (int i = 0; i < 4; i++)
			a[i] = borderStyles[i].get();
		return a;
	}

	public int[] getBorderWidthsInUnit() {
		return units(borderWidths);
	}

	public Color[] getBorderColors() {
		Color[] a = new Color[4];
		for (int i = 0; i < 4; i++)
			a[i] = borderColors[i].get();
		return a;
	}

	public int[] getMarginsInUnit() {
		return units(margins);
	}

	public int[] getPaddingsInUnit() {
		return units(paddings);
	}

	/**
	 * Reads the unit value of each property into a new array of the same length, so callers can
	 * change the result without touching the properties.
	 */
	private static int[] units(JetUnitNumber[] props) {
		int[] a = new int[props.length];
		for (int i = 0; i < props.length; i++)
			a[i] = props[i].getUnit();
		return a;
	}
}
