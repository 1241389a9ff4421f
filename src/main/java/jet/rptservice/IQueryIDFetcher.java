package jet.rptservice;

/**
 * Gives the ids of the queries a data container (named by its instance name) runs: the
 * queries of its components and the queries that build its group tree.
 */
public interface IQueryIDFetcher {

	/**
	 * Both are keyed by the container's instance name.
	 */
	public int[] getComponentQueryIDs(String instanceName);

	public int[] getGroupQueryIDs(String instanceName);
}
