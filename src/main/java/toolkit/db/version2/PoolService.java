package toolkit.db.version2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import jet.ReportEnv;
import jet.log.JRLogger;

import toolkit.config.ConnectionPoolConfig;
import toolkit.config.PoolConfig;

/**
 * The main interface to the database connection pool engine. It manages
 * all the data sources.
 */
public class PoolService
{
    /**
     * The overall configuration information for this pool service.
     */
    ConnectionPoolConfig poolConfig;

    /**
     * The jdbc data source, started when the service is created.
     */
    JdbcDataSource jdbcDataSource;
    BeaDataSource beaDataSource;
    /**
     * prefix of the beaURL
     */
    public static final String BEAURLPREFIX = "jdbc:weblogic:mirevo:";
    /**
     * BEADRIVER
     */
    public static final String BEAPOOLDRIVER = "weblogic.mirevo.pool.Driver";

    private static JRLogger log = JRLogger.getLogger(PoolService.class.getName());

    /**
     * Reads the pool settings from the properties file in the bin path; a missing or unreadable
     * file leaves the default configuration in place. The stream is not closed if load throws.
     */
    public PoolService()
    {
        // read the config data
        String path = ReportEnv.binPath + "ConnectionPoolConfig.properties";
        poolConfig = new ConnectionPoolConfig();
        try
        {
            FileInputStream fis = new FileInputStream(path);
            Properties prop = new Properties();
            prop.load(fis);
            fis.close();
            poolConfig.createConfig(prop);
            
        }
        catch (IOException ex)
        {
        }
        // create jdbc data source
        jdbcDataSource = new JdbcDataSource(this);
        // The JDBC data source is started here, while the bea data source is created lazily on
        // first use.
        jdbcDataSource.start();
    }
    
    /**
     * Returns a connection; if the driverName is the bea driver, the
     * connection comes from the bea data source.
     */
    public Connection getConnection(String driverName, String url, String userName
            , String userPass, String cat)
            throws SQLException, ClassNotFoundException
    {
        if (log.isDebugEnabled())
            log.debug("get connection\ndriver name: " + driverName + ", url: " + url
                    + ", use name: " + userName);

        // Only the exact bea pool driver name is routed to the bea data source; a null name goes
        // to the JDBC source.
        if (isBeaDriver(driverName))
        {
            if (beaDataSource == null)
            {
                try
                {
                    // Creating the bea data source needs the weblogic classes; without them the
                    // NoClassDefFoundError becomes a SQLException naming the jar to add.
                    beaDataSource = new BeaDataSource();
                }
                catch (NoClassDefFoundError ex)
                {
                    if (log.isErrorEnabled())
                        log.error("Connection Pool message\n", ex);
                    throw new SQLException("can't get connection: please add " +
                            "weblogic.jar to classpath");
                }
            }
            return beaDataSource.getConnection(url, userName, userPass);
        }
        else
            return jdbcDataSource.getConnection(driverName, url, userName, userPass,cat);
    }
	
    
    
    /**
     * Disconnects the connections of the given url and user.
     */
    public void disconnect(String url, String user) throws SQLException
    {
        jdbcDataSource.releaseConnection(url, user);
    }



    /**
     * disconnect disconnects all the connections with specified user name.
     */
    public void disconnect(String userName) throws SQLException
    {
        jdbcDataSource.clearPool(userName);
    }



    /**
     * disconnect a connection with this hashcode.
     */
    public void disconnect(int hashCode) throws SQLException
    {
        jdbcDataSource.closeConnection(hashCode);
    }



    /**
     * Return the pool config,
     */
    public ConnectionPoolConfig getConnectionPoolConfig()
    {
        return poolConfig;
    }
    
    /**
     * get the pool config for a dataset
     */
    public PoolConfig getPoolConfig(String dataSetName)
    {
    	return this.poolConfig.getConfig(dataSetName);
    }


	public JdbcDataSource getJdbcDataSource()
	{
		return jdbcDataSource;
	}

	public BeaDataSource getBeaDataSource()
	{
		return beaDataSource;
	}
	
	/**
	 * dump all the connection information to the writer.
	 */
	public void dump(Writer writer)
			throws IOException
	{
		writer.write("dump connection pool:\r\n");
		jdbcDataSource.writeStatus(writer);
		writer.write("end dump\r\n");
	}
	/**
	 * return true only if the driverName is "weblogic.mirevo.pool.Driver"
	 */
    private boolean isBeaDriver(String driverName)
    {
        return driverName == null?false:driverName.equals(BEAPOOLDRIVER);
    }
    /**
     * dispose all connection by config;
     */
    public void dispose()
    {
        try
        {
            // Failures while closing are swallowed so shutdown can continue.
            jdbcDataSource.disposeAll();
        }
        catch (SQLException e)
        {
            
        }
    }
    
    /**
     * release Idle Connection
     *
     */
    public void release()
    {
        try
        {
            // Errors from releasing idle connections are ignored; the pool keeps working.
            jdbcDataSource.releaseIdleConnections();
        }
        catch (SQLException e)
        {
            
        }
    }
    /**
     * when we go down the server:
     * 1.  dispose all connections
     * 2.  dispose the pool configuration.
     *
     */
    public void destroy()
    {
        // Connections are closed before the configuration is disposed, since the pools read their
        // limits from it.
        this.dispose();
        poolConfig.dispose();
    }
}
