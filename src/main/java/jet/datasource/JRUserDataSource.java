package jet.datasource;

import java.sql.ResultSet;

/**
 * A data source written by a user: a class named in the catalog that gives
 * the rows of a query as a ResultSet, from the parameter text of the query.
 */
public interface JRUserDataSource {

    /**
     * The rows for the parameter text, with the catalog's parameters put in.
     */
    public ResultSet getResultSet(String param) throws JRUserDataSourceException;

    /**
     * Called when the report no longer reads the rows.
     */
    public void releaseResultSet() throws JRUserDataSourceException;
}
