package jet.universe;

import jet.universe.businesslogic.JBusinessLogic;

/**
 * Helpers over the catalog objects.
 */
public class UniverseToolkit {

	/**
	 * Only static helpers; never instantiated.
	 */
	private UniverseToolkit() {
	}

	/**
	 * The business logic a query offers to expressions: its business logic when logic is true,
	 * or its business view when it is false. Null for no query, or when the query has none.
	 */
	public static JBusinessLogic getBLofQuery(JetUQueriable query, boolean logic) {
		if (query == null)
			return null;
		// A null from either getter is returned as it is.
		return logic ? query.getBL() : query.getBV();
	}
}
