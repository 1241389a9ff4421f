package jet.dataengine.api.query;

/**
 * A query that builds a cross table over the rows of another query (its base).
 */
public interface JCrossTableQuery extends JQuery {
	/**
	 * The id of the query whose rows the cross table is built from.
	 */
	int getBaseId();
}
