package jet.datasource;

import java.sql.ResultSet;

/**
 * A user data source that is given the security context of the user running
 * the report with the parameter text.
 */
public interface JRSecurityUserDataSource extends JRUserDataSource {

    /**
     * The security context comes first; the parameter text is as for getResultSet(String).
     */
    public ResultSet getResultSet(Object securityContext, String param) throws JRUserDataSourceException;
}
