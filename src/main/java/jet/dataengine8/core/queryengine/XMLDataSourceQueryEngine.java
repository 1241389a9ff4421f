package jet.dataengine8.core.queryengine;

/**
 * The engine of XML and web service data sources.
 */
public interface XMLDataSourceQueryEngine extends IQueryEngine {
}
