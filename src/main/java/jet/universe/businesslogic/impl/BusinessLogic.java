package jet.universe.businesslogic.impl;

import java.util.Vector;

import jet.controls.JetObject;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * The business logic of a query: a child of the query, holding the query's data elements,
 * categories and filters as its children; it is the top category of its nodes. Its getters give
 * its own children, not those in its categories.
 */
public class BusinessLogic extends Category implements JBusinessLogic {

	public BusinessLogic() {
	}

	public BusinessLogic(String name, String displayName) {
		super(name, displayName);
	}

	public int getElementType() {
		return BUSINESS_LOGIC;
	}

	/** The business logic's own qualified name is its name. */
	public String getBLQualifyName() {
		// Child nodes leave the business logic out of their names, so only the business logic
		// itself is named this way.
		return getName();
	}

	public String getQualifyDisplayName() {
		return getDisplayName();
	}

	public BusinessLogic getBusinessLogic() {
		return this;
	}

	/** The query (or other queriable) the business logic belongs to. */
	public JetObject getQuery() {
		// The cast requires the parent to be a JetObject.
		return (JetObject) getParent();
	}

	/**
	 * The node of the business logic whose qualified name is the given one, ignoring case, or
	 * null.
	 */
	public BLNode get(String qualifyName) {
		// Searches all nodes below, depth first in child order, and never matches the business
		// logic itself; the first match wins.
		return find(this, qualifyName);
	}

	private static BLNode find(BLNodeImpl node, String qualifyName) {
		Vector children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			// Filters and other children that are not nodes are skipped and not searched.
			if (!(child instanceof BLNodeImpl))
				continue;
			BLNodeImpl n = (BLNodeImpl) child;
			if (n.getBLQualifyName().equalsIgnoreCase(qualifyName))
				return n;
			BLNode found = find(n, qualifyName);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The filters are children of the business logic; the first is the records' filter. */
	public FilterInfo getBCFilterInfo() {
		FilterInfo[] filters = filters();
		// Example: with filters F1, F2, F3 as children, F1 is the records' filter and F2, F3 are
		// the prefilters.
		return filters.length == 0 ? null : filters[0];
	}

	/** The filters after the first one, or null when there are none. */
	public FilterInfo[] getPrefilterInfo() {
		FilterInfo[] filters = filters();
		// A single filter gives null here, not an empty array.
		if (filters.length < 2)
			return null;
		FilterInfo[] pre = new FilterInfo[filters.length - 1];
		System.arraycopy(filters, 1, pre, 0, pre.length);
		return pre;
	}

	private FilterInfo[] filters() {
		Vector v = childrenOf(FilterInfo.class);
		return (FilterInfo[]) v.toArray(new FilterInfo[v.size()]);
	}

	public String getInstancePrefix() {
		return "BusinessLogic";
	}
}
