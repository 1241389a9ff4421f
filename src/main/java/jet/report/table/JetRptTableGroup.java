package jet.report.table;

import java.util.Vector;

import jet.report.JetRptGroupPanel;

/**
 * A group of a table: a group panel whose header and footer rows are table rows. Groups of a
 * table nest; the outermost is group level 0. A group header may be shown inline, beside the
 * group's column, instead of as a row of its own.
 */
public class JetRptTableGroup extends JetRptGroupPanel {

	public String getInstancePrefix() {
		return "TableGroup";
	}

	/**
	 * A new vector is built on each call, in child order; changing it does not change the group's
	 * children.
	 */
	public Vector getHeaders() {
		Vector headers = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptTableGroupHeader)
				headers.addElement(children.elementAt(i));
		}
		return headers;
	}

	public Vector getFooters() {
		Vector footers = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptTableGroupFooter)
				footers.addElement(children.elementAt(i));
		}
		return footers;
	}

	/** The headers of this group shown inline. */
	public Vector getInLineHeaders() {
		Vector headers = getHeaders();
		Vector inLines = new Vector();
		for (int i = 0; i < headers.size(); i++) {
			// Every element of getHeaders is a JetRptTableGroupHeader, so this cast holds.
			if (((JetRptTableGroupHeader) headers.elementAt(i)).isInline())
				inLines.addElement(headers.elementAt(i));
		}
		return inLines;
	}

	/** How many table groups hold this one. */
	public int getGroupLevel() {
		int level = 0;
		// The walk stops at the first parent that is not a table group, so a group held directly
		// by a table is level 0.
		for (Object p = getParent(); p instanceof JetRptTableGroup; p = ((JetRptTableGroup) p).getParent())
			level++;
		return level;
	}
}
