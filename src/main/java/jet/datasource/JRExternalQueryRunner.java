package jet.datasource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs the queries of a report outside the engine: an application sets one on the engine, and
 * the engine hands it the SQL statement it built for a catalog query instead of running it on
 * the catalog's connection.
 */
public interface JRExternalQueryRunner {

    /**
     * The rows of the statement.
     */
    public ResultSet runQuery(String sqlStatement) throws SQLException;
}
