package jet.universe.tools;

import java.util.Vector;

import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceField;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.JBusinessView;

/**
 * Lookups in a catalog by name.
 */
public class UniverseTools {

	/**
	 * The description of the named parameter of the data source (the default database when the
	 * name is null), or null when there is no such parameter.
	 */
	public static ParamDesc getParamDesc(String paramName, JetUUniverse universe, String dataSourceName) {
		// Returns null for a null universe or name, an unknown data source, or an unknown
		// parameter.
		JetUParameter param = getParameter(paramName, universe, dataSourceName);
		return param == null ? null : param.getParamDesc();
	}

	/**
	 * The description of the named parameter of the data source (the default database when the
	 * name is null). For a report set run from an RSD file the values are not checked against the
	 * parameter's range.
	 */
	public static ParamDesc getParamDesc(String paramName, JetUUniverse universe, String dataSourceName,
			boolean isRsd) {
		JetUParameter param = getParameter(paramName, universe, dataSourceName);
		if (param == null)
			return null;
		// isRsd selects the description that skips the range check.
		return isRsd ? param.getNoRangeCheckParamDesc() : param.getParamDesc();
	}

	/**
	 * getParamDesc(String, JetUUniverse, String, boolean) in the default database.
	 */
	public static ParamDesc getParamDesc(String paramName, JetUUniverse universe, boolean isRsd) {
		// The null data source selects the default database in getParameter.
		return getParamDesc(paramName, universe, null, isRsd);
	}

	private static JetUParameter getParameter(String paramName, JetUUniverse universe, String dataSourceName) {
		// A null universe or name gives null rather than an exception.
		if (universe == null || paramName == null)
			return null;
		// A null name means the default database; an unknown data source gives a null db and so a
		// null result.
		JetUDatabase db = dataSourceName == null ? universe.getDatabase() : universe.getDatabase(dataSourceName);
		return db == null ? null : db.getParameterByResourceName(paramName);
	}

	/**
	 * The resource names of the fields of the query (or other queriable) of the data source, in
	 * order; empty when there is no such query.
	 */
	public static Vector getFieldResourceNames(JetUUniverse universe, String dataSourceName, String queryName) {
		Vector names = new Vector();
		// universe must not be null here, unlike in getParameter.
		JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
		if (queriable != null) {
			Vector fields = queriable.getFields();
			// Every field must be a JetUResourceField, or the cast throws ClassCastException.
			for (int i = 0; i < fields.size(); i++)
				names.addElement(((JetUResourceField) fields.elementAt(i)).getResourceName());
		}
		return names;
	}

	/** The business logic of the query of the data source, or null. */
	public static JBusinessLogic getBusinessLogic(JetUUniverse universe, String dataSourceName, String queryName) {
		JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
		return queriable == null ? null : queriable.getBL();
	}

	/** The business view of the query of the data source, or null. */
	public static JBusinessView getBusinessView(JetUUniverse universe, String dataSourceName, String queryName) {
		JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
		return queriable == null ? null : queriable.getBV();
	}
}
