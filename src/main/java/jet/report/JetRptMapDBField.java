package jet.report;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A database field of a map. The database texts of the map's areas take their default
 * settings from it: all its properties but its position, size and column.
 */
public class JetRptMapDBField extends JetRptMapDBComp {

	/**
	 * Keys skipped by getAreaDBTextDefSettings. The set is static and shared by all instances.
	 */
	protected static HashSet unDefPropKeys = new HashSet();
	static {
		unDefPropKeys.add("X");
		unDefPropKeys.add("Y");
		unDefPropKeys.add("Width");
		unDefPropKeys.add("Height");
		unDefPropKeys.add("ColumnName");
	}

	public String getInstancePrefix() {
		return "MapDBField";
	}

	/** The properties the area database texts take by default, by name. */
	public Hashtable getAreaDBTextDefSettings() {
		// The values are placed in a new table without being copied. Position, size and column are
		// left out, so each area text keeps its own. Hashtable rejects null, so a property with a
		// null value would throw NullPointerException.
		Hashtable settings = new Hashtable(this.getProperties().size());
		for (Iterator it = this.getProperties().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (unDefPropKeys.contains(entry.getKey()))
				continue;
			settings.put(entry.getKey(), entry.getValue());
		}
		return settings;
	}
}
