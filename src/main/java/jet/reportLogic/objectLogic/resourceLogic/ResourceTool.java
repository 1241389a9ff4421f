package jet.reportLogic.objectLogic.resourceLogic;

import java.util.List;
import java.util.Vector;

import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;

/**
 * Sorts resource names of a data source by kind.
 */
public class ResourceTool {
	/** Indexes of the lists classfyResourceNames returns. */
	public static final int DBFIELD = 0, FORMULA = 1, SUMMARY = 2, PARAMETER = 3, OTHER = 4;

	private ResourceTool() {
	}

	/**
	 * The names by kind: fields, formulas, summaries, parameters, and names of none of these (or
	 * not in the data source).
	 *
	 * @param caseSensitive false to look the names up upper-cased
	 */
	public static List classfyResourceNames(JetUUniverse universe, String dataSourceName, String queryName,
			boolean caseSensitive, Vector names) {
		// There are always five lists, indexed DBFIELD to OTHER, even when names is null or empty,
		// so callers can index by kind without checks.
		Vector result = new Vector();
		for (int i = 0; i <= OTHER; i++)
			result.addElement(new Vector());
		for (int i = 0; names != null && i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			// A null universe or null name gives no entity, so the name lands in OTHER. queryName
			// is not used in the lookup.
			JetUResourceEntity entity = universe == null || name == null ? null
					: universe.getMaterialByName(dataSourceName, caseSensitive ? name : name.toUpperCase());
			int kind;
			// The order of these tests decides the kind of an entity that is an instance of more
			// than one of these types.
			if (entity instanceof JetUSummary)
				kind = SUMMARY;
			else if (entity instanceof JetUFormula)
				kind = FORMULA;
			else if (entity instanceof JetUParameter)
				kind = PARAMETER;
			else if (entity instanceof JetUDBField)
				kind = DBFIELD;
			else
				kind = OTHER;
			((Vector) result.elementAt(kind)).addElement(name);
		}
		return result;
	}
}
