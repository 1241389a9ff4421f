package jet.report.tabular;

import java.util.StringTokenizer;

import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.report.JetRptObject;

/**
 * Common parent of the row and column groups of a tabular: the tabular cells a group holds, by
 * cell id, and how the group breaks pages (start on a new page, fill the rest of the page, or be
 * kept on one page).
 */
public abstract class JetRptTabularGroup extends JetRptObject {

	public JetBoolean onNewPage;
	public JetBoolean fillWholePage;
	public JetBoolean canCrossPage;
	/** The ids of the cells in the group, separated by commas. */
	public JetString cellIds;

	public JetRptTabularGroup() {
		onNewPage = new JetBoolean(this, "NewPageBefore", false);
		fillWholePage = new JetBoolean(this, "FillWholePage", false);
		// A group may cross pages unless this is turned off.
		canCrossPage = new JetBoolean(this, "CanCrossPage", true);
		cellIds = new JetString(this, "TabularCellIds", "");
	}

	public int[] getContainTabularCellIds() {
		String s = cellIds.get();
		if (s == null)
			return new int[0];
		// Both commas and spaces separate ids, so "1, 2,3" gives {1, 2, 3} and an empty string
		// gives an empty array.
		StringTokenizer st = new StringTokenizer(s, ", ");
		int[] ids = new int[st.countTokens()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = Integer.parseInt(st.nextToken());
		return ids;
	}
}
