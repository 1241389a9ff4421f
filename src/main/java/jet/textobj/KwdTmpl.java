package jet.textobj;

import java.util.Vector;

/**
 * The keywords a flag prop takes, or the named values of a value prop: each entry has an id (the
 * value stored), a keyword (written to RTF) and a mapping name (displayed).
 */
public class KwdTmpl {
	/**
	 * The three vectors run in parallel: entry i of each describes one keyword, and add keeps them
	 * in step.
	 */
	private Vector ids = new Vector();
	private Vector kwds = new Vector();
	private Vector mappingNames = new Vector();

	public KwdTmpl add(int id, String kwd, String mappingName) {
		ids.addElement(new Integer(id));
		kwds.addElement(kwd);
		mappingNames.addElement(mappingName);
		return this;
	}

	private int indexOfId(int id) {
		// With a duplicate id, the first entry wins.
		return ids.indexOf(new Integer(id));
	}

	/** The keyword of the id, or null. */
	public String getKwd(int id) {
		int i = indexOfId(id);
		return i < 0 ? null : (String) kwds.elementAt(i);
	}

	/** The id of the keyword, or -1. */
	public int getId(String kwd) {
		// A keyword may appear in several entries, as sl does in LINE_SPACING. The first entry's
		// id is returned, so getId("sl") gives 240.
		int i = kwds.indexOf(kwd);
		return i < 0 ? -1 : ((Integer) ids.elementAt(i)).intValue();
	}

	/** The mapping name of the id, or null. */
	public String getMappingName(int id) {
		int i = indexOfId(id);
		return i < 0 ? null : (String) mappingNames.elementAt(i);
	}

	/** The id of the mapping name (or of the keyword), ignoring case; -1 when none. */
	public int getIdByMappingName(String name) {
		if (name == null)
			return -1;
		for (int i = 0; i < mappingNames.size(); i++) {
			// Mapping names match ignoring case, keywords match exactly. The first matching entry
			// wins.
			if (name.equalsIgnoreCase((String) mappingNames.elementAt(i))
					|| name.equals(kwds.elementAt(i)))
				return ((Integer) ids.elementAt(i)).intValue();
		}
		return -1;
	}

	public int size() {
		return ids.size();
	}
}
