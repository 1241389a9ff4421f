package jet.dataengine8.core.queryengine;

/**
 * The engine of queries whose rows come from a result set given at run time.
 */
public interface ResultSetQueryEngine extends IQueryEngine {
}
