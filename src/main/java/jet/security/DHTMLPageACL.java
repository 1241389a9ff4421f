package jet.security;

import java.util.Hashtable;

/**
 * The page security of a DHTML result: besides the pages, the group values each name may see,
 * a Hashtable of group panel to the Vector of its values.
 */
public class DHTMLPageACL extends PageACL {
	private Hashtable groups = new Hashtable();

	/** @return the group values of the name, null if none are recorded */
	public Hashtable getGroups(String name) {
		return (Hashtable) groups.get(name);
	}

	/** records the group values of the name; null records nothing */
	public void addGroups(String name, Hashtable nameGroups) {
		// Hashtable.put throws NullPointerException on a null value, and skipping it keeps the
		// name's earlier groups.
		if (nameGroups != null)
			groups.put(name, nameGroups);
	}
}
