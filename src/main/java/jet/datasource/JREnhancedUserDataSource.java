package jet.datasource;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A user data source that names the catalog parameters its parameter text
 * uses and gets their values as JRParameter objects.
 */
public interface JREnhancedUserDataSource extends JRUserDataSource {

    /**
     * The names of the parameters the parameter text uses.
     */
    public Vector getParameterNames(String param) throws JRUserDataSourceException;

    /**
     * The rows for the parameter text, with the values of its parameters
     * (name to JRParameter).
     */
    public ResultSet getResultSet(String param, Hashtable paramValues, boolean b) throws JRUserDataSourceException;
}
