package jet.dataservice.api.adapter;

/**
 * A piece of a query's result in the form an adapter gives it to its client.
 */
public interface DataFragment {
}
