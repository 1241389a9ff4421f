package jet.security;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import jet.cs.jacl.SecurityData;

/**
 * The pages of a report result that each user, group (name after AncestorPrinciple.groupPrefix)
 * or role (after rolePrefix) may see; the pages of ANONYMOUS are seen by everybody.
 */
public class PageACL {
	public static final String ANONYMOUS = "$$Anonymouse$$";

	/** name to int[] page numbers */
	private Hashtable pages = new Hashtable();

	public void put(String name, int[] pageNumbers) {
		// Replaces the pages the name had before.
		pages.put(name, pageNumbers);
	}

	/** @return the pages given to the name itself, null if none are */
	public int[] get(String name) {
		return (int[]) pages.get(name);
	}

	/**
	 * @return the pages the user may see, through the user's name, groups and roles and the
	 *         anonymous pages, in ascending order; null if none are given to any of them
	 */
	public int[] get(String user, SecurityData data) {
		Vector names = new Vector();
		names.addElement(user);
		AncestorPrinciple ap = new AncestorPrinciple(data, user);
		// Group and role names take their prefix so they never match a user of the same name.
		for (int i = 0; i < ap.getGroupNameList().size(); i++)
			names.addElement(AncestorPrinciple.groupPrefix + ap.getGroupNameList().elementAt(i));
		for (int i = 0; i < ap.getRoleNameList().size(); i++)
			names.addElement(AncestorPrinciple.rolePrefix + ap.getRoleNameList().elementAt(i));
		// The anonymous pages are looked up for every user.
		names.addElement(ANONYMOUS);
		// Stays null until some name has pages, so null means none were given; a name given an
		// empty array yields an empty result instead. Example: user [3, 1], a group [1, 5] and
		// anonymous [5] give [1, 3, 5].
		TreeSet all = null;
		for (int i = 0; i < names.size(); i++) {
			int[] p = get((String) names.elementAt(i));
			if (p == null)
				continue;
			if (all == null)
				all = new TreeSet();
			for (int j = 0; j < p.length; j++)
				all.add(Integer.valueOf(p[j]));
		}
		if (all == null)
			return null;
		int[] result = new int[all.size()];
		int k = 0;
		for (java.util.Iterator it = all.iterator(); it.hasNext();)
			result[k++] = ((Integer) it.next()).intValue();
		return result;
	}
}
