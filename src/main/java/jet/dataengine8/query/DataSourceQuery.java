package jet.dataengine8.query;

import jet.dataengine.api.query.JDataSourceQuery;

/**
 * A query of rows of a data source (a query, procedure, file or user data source) of a catalog.
 */
public class DataSourceQuery extends ARawDataQuery implements JDataSourceQuery {
}
