package jet.datasource;

import java.sql.ResultSet;

/**
 * A data source written by a user that is itself the result set: it is told
 * the columns to give and the parameters of the query before it is read.
 */
public interface JRResultSet extends ResultSet {

    /**
     * Called before any row is read, with the columns to give and the query's parameters.
     */
    public void initialize(JRColDesc[] colDescs, String[] params) throws JRResultSetException;
}
