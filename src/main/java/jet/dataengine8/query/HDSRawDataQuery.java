package jet.dataengine8.query;

/**
 * A query of rows of a hierarchical data source of a catalog, read as the rows of one table. Its
 * rows are not the rows of a group tree, so it is closed and served as a hierarchical query is.
 */
public class HDSRawDataQuery extends ARawDataQuery {
}
