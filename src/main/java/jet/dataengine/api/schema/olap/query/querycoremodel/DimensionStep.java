package jet.dataengine.api.schema.olap.query.querycoremodel;

/**
 * One step applied to the members of a dimension view, such as a filter.
 */
public interface DimensionStep {
}
