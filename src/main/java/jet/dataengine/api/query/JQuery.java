package jet.dataengine.api.query;

/**
 * A request to the data service, identified by its id while it is open.
 */
public interface JQuery {
	int getQueryId();
}
