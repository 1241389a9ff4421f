package toolkit.db.version2;

import com.mirevo.jdbc.UnsupportedException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

import jet.dataengine.util.DSLog;
import jet.log.JRLogger;
import jet.universe.JetUJdbcSupportInfo;

import toolkit.config.PoolConfig;

/**
 * ConnectionInfo is the class which implements the Connection interface
 * and does the work of allowing multiple callers to share the same JDBC
 * Connection. A ConnectionInfo is lent to a calling function, and the
 * calling function can re-lent it if necessary (the class internally
 * tracks how many times the Connection is shared and does not really
 * terminate the underlying JDBC Connection until its usage count goes to 0).
 */

public class ConnectionInfo implements Connection
{
	/** how many times this connection is lent to caller */
	int shareCount;

	/** last time when this connection is lent or returned by caller */
	long lastTime;

	/** which User this connection belongs to */
	String user;

	/** the underlying JDBC Connection */
	Connection connection;
	
	/** the pool which this connection belongs to */
	JdbcPool pool;

	private String password;
	
	private int hash;
	private String catalogUsed;

   private String catalog=null;

	/** an instance of the JRLogger */
	private static JRLogger debug = JRLogger.getLogger(ConnectionInfo.class.getName());
	
	private static DSLog dsLog = DSLog.getDSLog(ConnectionInfo.class.getName());


    public Connection getRealConn() {
     Connection cn = this.connection;
     Class icls = ConnectionInfo.class;
     // Follows wrapped ConnectionInfo layers down to the driver connection; the cn != this test
     // stops a self-wrapping instance from looping forever.
     while(cn != this && icls.isInstance(cn)) {
        cn = ((ConnectionInfo)cn).getRealConn();
     }
     return cn;
    }

	ConnectionInfo(JdbcPool pool,Connection connection, String user,String password)
	{
		this.pool = pool;
		this.connection = connection;
		this.user = user;
		this.password = password;
		// A new instance starts already lent once, so the creator must later call close or unshare
		// to bring the count back to 0.
		shareCount++;
		lastTime = System.currentTimeMillis();
		// The identity hash is fixed at construction, so hashCode keeps the same value after
		// connection is swapped in share or cleared in disconnect; pool lookups by hash depend on
		// this.
		hash = System.identityHashCode(this);
		if(debug.isDebugEnabled())
			debug.debug("create connection\n"
				+ "share count is " + shareCount);
	}


	public String getCatalogUsedToGetConnection() {
		return catalogUsed;
	}

	public void setCatalogUsedToGetConnection(String s) {
		catalogUsed = s;
	}


	/**
	 * get the User whom this connection belongs to
	 */
	public String getUser()
	{
		return user;
	}

	/**
	 * get the time interval (in millisecond) between current time and the
	 * time when this connection is lent by caller.
	 * If the connection is not lent, return -1
	 */
	public synchronized long getStartTime()
	{
 		return shareCount > 0 ? System.currentTimeMillis() - lastTime : -1;
 	}

	/**
	 * get the time interval (in millisecond) between current time and the
	 * time when this connection is returned by caller.
	 * If the connection is lent now, return -1
	 */
	public synchronized long getIdleTime()
	{
 		return shareCount == 0 ? System.currentTimeMillis() - lastTime : -1;
 	}

	/**
	 * get the count how many times this connection is lent
	 */
	public synchronized int getLockNumber( )
	{
		return shareCount;
	}

	/**
	 * return false if this connection is returned by caller.
	 */
	public synchronized boolean isLock( )
	{
		return shareCount > 0;
	}

	/**
	 * return the JdbcPool which this ConnectionInfo belongs to
	 */
	public JdbcPool getJdbcPool()
	{
		return pool;
	}

	/**
	 * Lend this ConnectionInfo after checking if it's valid
	 */
 	synchronized void share() throws SQLException
 	{
		if(debug.isDebugEnabled())
			debug.debug("share connection\n"
				+ "share count is " + shareCount);
 		// Holds the last reconnect failure; it is cleared once a reconnect succeeds, so only a run
 		// where every attempt fails throws.
 		SQLException ex = null;
		// canShare always returns true, so the reconnect branch below cannot run while that holds.
		if(canShare())
			shareCount++;
		else
		{
			try
			{
				if(connection != null)
				{
					// Pending work is committed before the close so it is not lost when the
					// connection is replaced.
					if(!connection.getAutoCommit())
						connection.commit();
					connection.close();
				}
			}
			catch(SQLException e)
			{
			}
			PoolConfig config = pool.getConfig();
			config.getMaxCount();
			config.getShare();
 			int tryCount = config.getAttempt();
			int seconds = config.getInterval();
			// Example: attempt 3 and interval 2 give 6 at first, then 4, then 2, so each wait is
			// shorter than the one before.
			int totalSeconds = seconds * tryCount;
 			// Runs tryCount times at most; with attempt 0 or less no reconnect is tried and
 			// shareCount is not raised.
 			while(--tryCount >= 0)
 			{
				try
				{
	      			connection = DriverManager.getConnection(config.getURL()
							, user, password);
					if(canShare())
 					{
	 					shareCount++;
 						ex = null;
 						break;
 					}
				}
				catch(SQLException e)
				{
					ex = e;
				}
				if(seconds > 0)
				{
					try
					{
 						// Object.wait takes milliseconds, so these values are waited as
 						// milliseconds; the monitor is released during the wait because share is
 						// synchronized.
 						wait(totalSeconds);
						totalSeconds -= seconds;
					}
					catch(InterruptedException e)
					{
					}
				}
			}
		}
 		lastTime = System.currentTimeMillis();
		if(ex != null)
			throw ex;
	}

	/**
	 * check if this connection can be shared.
	 * The connection is not validated, so this always returns true.
	 */
	synchronized boolean canShare( )
	{
		return true;
 	}

	/**
	 * Call by other callers to return this ConnectionInfo
	 */
	synchronized void unshare( )
	{
		// The count never goes below 0, and lastTime is reset only on the change to 0, which is
		// when the idle time starts.
		if(shareCount > 0 && --shareCount == 0)
			lastTime = System.currentTimeMillis();
		if(debug.isDebugEnabled())
			debug.debug("reduce share connection\n"
				+ "share count is " + shareCount);
	}

    public void clearWarnings() throws SQLException
    {
      SQLWarning wn = connection.getWarnings();
      while(wn != null) {
        wn = wn.getNextWarning();
      }
      connection.clearWarnings();
    }

	/**
	 * Implements the object equals(Object) method. Returns true if another passed object is
	 * indeed the same ConnectionInfo, false otherwise.
	 * @param o another object to compare this one
	 */
	public boolean equals(Object o)
	{
		if(o == this)
			return true;
		if(o instanceof ConnectionInfo)
		{
			ConnectionInfo ci = (ConnectionInfo)o;
			// Equal when both wrap an equal driver connection for the same user; hashCode is
			// identity based, so two equal instances can still give different hash codes.
			return ci.connection.equals(connection) && ci.user.equals(user);
		}
		return false;
	}

	/**
	 * Prepares this instance for garbarge collection. Will close the
	 * underlying Connection if there is one.
	 */
	protected void finalize()
	{
		try
		{
			disconnect();
		}
		catch(SQLException ex)
		{
            if(debug.isErrorEnabled())
          	    debug.error("", ex);
		}
	}

 	void disconnect() throws SQLException
 	{
		SQLException ex = null;
		// pool and shareCount are cleared only when a connection existed; connection is set to
		// null either way, so a second call does nothing but log.
		if(connection != null)
		{
			try
			{
				if(!connection.getAutoCommit())
					connection.commit();
				// The first commit or close failure is held and thrown at the end, so the fields
				// below are still reset.
				connection.close();
			}
			catch(SQLException e)
			{
				ex = e;
			}
			pool = null;
			shareCount = 0;
		}
		connection = null;
		
		if (dsLog.isDebugEnabled())
		{
			dsLog.debug("disconnect connection H:[" + this.hashCode() 
					+ "] T:[" + Thread.currentThread().hashCode() + "]"
					+ " ShareCount[" + getLockNumber() + "]", new CallTrace());
		    
			dsLog.debug("disconnect connection\n"
					+ "share count is " + shareCount);
		}
		
		if(ex != null)
			throw ex;
 	}

	public Statement createStatement() throws SQLException
	{
       if (debug.isDebugEnabled())
		{
           return new DebugStatement(this.connection.createStatement());
        }else {
           return this.connection.createStatement();
        }
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return connection.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		return connection.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException
	{
		return connection.nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		connection.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return connection.getAutoCommit();
	}

	public void commit() throws SQLException
	{
		connection.commit();
	}

	public void rollback() throws SQLException
	{
		connection.rollback();
	}

	public void close() throws SQLException
	{
        if(dsLog.isDebugEnabled())
        {
            dsLog.debug("close connection H:[" + this.hashCode()
                    + "] T:[" + Thread.currentThread().hashCode() + "]", new CallTrace());
        }
        
		unshare();
		// Once disconnected there is nothing to hand back to the pool, so only the count is
		// lowered.
		if(connection == null)
			return;
		// With an idle expiry of 0 the pool closes this connection on every close instead of
		// keeping it idle; any other value leaves it open for the monitor thread to release.
		if(pool.config.getIdleExpire() == 0)
		{
			pool.closeByHash(hashCode());
		}
	}

	public boolean isClosed() throws SQLException
 	{
		return connection.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return connection.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		connection.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException
	{
		return connection.isReadOnly();
     }

  	public String getCatalog() throws SQLException
  	{
		// Cached after the first call; setCatalog clears this cache, so the next getCatalog reads
		// the catalog again.
		if(catalog == null) {
            catalog = connection.getCatalog();
	      
        }
		return catalog;
  	}

	public void setCatalog(String catalog) throws SQLException
	{
		connection.setCatalog(catalog);
		this.catalog = null;
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		connection.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException
	{
		return connection.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return connection.getWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
        if (debug.isDebugEnabled())
		{
           return new DebugStatement(this.connection.createStatement(resultSetType, resultSetConcurrency));
        }else {
           return this.connection.createStatement(resultSetType, resultSetConcurrency);
        }
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map getTypeMap() throws SQLException
	{
		return connection.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException
	{
		connection.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public int getHoldability() throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public Savepoint setSavepoint() throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public Savepoint setSavepoint(String name) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public void rollback(Savepoint savepoint) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public Statement createStatement(int resultSetType, int resultSetConcurrency
		, int resultSetHoldability) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public PreparedStatement prepareStatement(String sql, int resultSetType
		, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public CallableStatement prepareCall(String sql, int resultSetType
		, int resultSetConcurrency, int resultSetHoldability ) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
        throw new SQLException("This is not a Jdbc 3.0 Compliant Connection");
     }


 	void writeStatus(Writer writer) throws IOException
 	{
 		writer.write("\t\tshare count is " + shareCount + "\r\n");
 		// One line serves both states: a count of 0 gives the idle time, any other count gives the
 		// time since the last lend.
 		writer.write("\t\t" + (shareCount == 0 ? "idle time is " : "last get time is ")
			+ (System.currentTimeMillis() - lastTime) + "ms\r\n");
 		writer.write("\t\tconnection: " + connection + "\r\n");
	}

	public String getPassword()
	{
		return password;
	}

  public JetUJdbcSupportInfo getSupportInfo()
	{
		return pool.getSupportInfo();
	}

	public int hashCode()
	{
		// Matches the hash the pool uses in closeByHash.
		return hash;
	}

  public Clob createClob() throws SQLException
  {
     throw new UnsupportedException();
  }

  public Blob createBlob() throws SQLException
  {
     throw new UnsupportedException();
  }

  public NClob createNClob() throws SQLException
  {
     throw new UnsupportedException();
  }

  public SQLXML createSQLXML() throws SQLException
  {
     throw new UnsupportedException();
  }

  public boolean isValid(int timeout) throws SQLException
  {
     throw new UnsupportedException();
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
     throw new SQLClientInfoException();
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
     throw new SQLClientInfoException();
  }

  public String getClientInfo(String name) throws SQLException
  {
     throw new UnsupportedException();
  }

  public Properties getClientInfo() throws SQLException
  {
     throw new UnsupportedException();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
     throw new UnsupportedException();
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
     throw new UnsupportedException();
  }

  public Object unwrap(Class c) throws SQLException
  {
     throw new UnsupportedException();
  }

  public boolean isWrapperFor(Class c) throws SQLException
  {
     throw new UnsupportedException();
  }

  public void setSchema(String schema) throws SQLException
  {
     connection.setSchema(schema);
  }

  public String getSchema() throws SQLException
  {
     return connection.getSchema();
  }

  public void abort(java.util.concurrent.Executor executor) throws SQLException
  {
     connection.abort(executor);
  }

  public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
  {
     connection.setNetworkTimeout(executor, milliseconds);
  }

  public int getNetworkTimeout() throws SQLException
  {
     return connection.getNetworkTimeout();
  }
}
