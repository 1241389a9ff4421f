package toolkit.db.version2;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.log.JRLogger;

/**
 * JdbcDataSource represents all JDBC Connections associated with a DataSource.
 * This class provides Connections to the requesting users and can do things
 * such as release Connections.
 */
public class JdbcDataSource implements Runnable
{
	boolean stopped;

	/** interval between two checks of Connections is interval with millisecond */
	long interval = 1000;

	PoolService poolService;

	/** all JdbcPool objects mapped with their lower-case pool name */
	Hashtable pools = new Hashtable();

	/** the thread responsible for monitor the usage of all JDBC connections */
	Thread thread;

	private static JRLogger log = JRLogger.getLogger(JdbcDataSource.class.getName());

	/**
	 * Constructs a JdbcDataSource with PoolService object.
	 * @param poolService the PoolService object which contains a data source.
	 */
	JdbcDataSource(PoolService poolService)
	{
		this.poolService = poolService;
	}

	/**
	 * Get a JDBC Connection for a specified User.
	 * @param name name of the pool
	 * @param user name of the user to lent the Connection.
	 */
	Connection getConnection(String driver, String name, String user
				,String pass,String catalog)
		throws SQLException, ClassNotFoundException
	{
  		JdbcPool pool = null;
		synchronized(this)
		{
  			// Pool names are matched without regard to case, so "Sales" and "sales" share one
  			// pool.
  			String id = name.toLowerCase();
  			pool = (JdbcPool)pools.get(id);
  			if(pool == null)
  			{
  				// The driver class is loaded only when a new pool is created, and a null or empty
  				// driver name skips the load.
  				if(driver != null && driver.length() > 0)
					Class.forName(driver);
  				pool = new JdbcPool(poolService.getPoolConfig(name));
  				pools.put(id, pool);
			}
			// After stop the monitor thread no longer runs, so idle connections are released on
			// each request instead.
			if(stopped)
				releaseIdleConnections();
		}
  		// Called outside the lock so that a slow connect on one pool does not block callers of
  		// other pools.
  		return pool.getConnection(user,pass,catalog);
	}

	/**
	 * Close the Connections of a specified User in the named pool.
	 * @param name name of the pool
	 * @param user name of the user to lent the Connection.
	 */
		void releaseConnection(String name, String user) throws SQLException
	{
  		String id = name.toLowerCase();
  		JdbcPool pool = (JdbcPool)pools.get(id);
  		if(pool != null)
			pool.closeByUser(user);
	}

	/**
	 * Close all Connections of the named pool.
	 * @param name name of the pool
	 */
	void clearPool(String name) throws SQLException
	{
  		String id = name.toLowerCase();
  		JdbcPool pool = (JdbcPool)pools.get(id);
  		if(pool != null)
			pool.closeAll();
	}

	/**
	 * Every pool is tried even after one fails; only the last failure is thrown.
	 */
	void closeConnection(int hash) throws SQLException
	{
		SQLException ex = null;
		Enumeration e = pools.elements();
		while(e.hasMoreElements())
		{
  			try
  			{
				((JdbcPool)e.nextElement()).closeByHash(hash);
  			}
  			catch(SQLException ex1)
  			{
				ex = ex1;
  			}
		}
		if(ex != null)
			throw ex;
	}

	public Hashtable getPools()
	{
		// A shallow copy: callers can add or remove entries without touching the map, but the
		// JdbcPool objects are shared.
		return (Hashtable)pools.clone();
	}

	/**
	 * This starts the DataSource.
	 */
	synchronized void start()
	{
		if(thread == null || stopped)
		{
			stopped = false;
			thread = new Thread(this);
			// A daemon thread, so the monitor does not keep the JVM running.
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * this stops the monitoring thread on the JDBC Connections.
	 */
	void stop()
	{
		stopped = true;
	}

	public void run()
	{
		while(!stopped && thread == Thread.currentThread())
		{
      		try
      		{
        		Thread thisThread = thread;
        		Thread.sleep(interval);
        		releaseIdleConnections();
      		}
      		catch(InterruptedException e)
      		{
      		}
      		catch(SQLException e)
      		{
                if(log.isErrorEnabled())
          		  log.error("", e);
      		}
    	}
		// Clear only this thread's reference after the loop ends, so a later start can run a new monitor thread.
		synchronized(this)
		{
			if(thread == Thread.currentThread())
				thread = null;
		}
	}

	/**
	 * Every pool is released even if some throw; only the last exception is rethrown.
	 */
	synchronized void releaseIdleConnections() throws SQLException
	{
		SQLException ex = null;
        Enumeration poolsList = pools.elements();
        while( poolsList.hasMoreElements() )
        {
           JdbcPool pool = (JdbcPool)poolsList.nextElement();
            try
  			{
          		pool.release();
  			}
  			catch(SQLException e)
  			{
          		ex = e;
  			}
		}
		if(ex != null)
			throw ex;
	}

	synchronized void disposeAll() throws SQLException
	{
		Enumeration e = pools.elements();
		SQLException ex = null;
		while(e.hasMoreElements())
		{
  			try
  			{
  				((JdbcPool)e.nextElement()).dispose();
  			}
  			catch(SQLException ex1)
  			{
				ex = ex1;
  			}
  		}
		// Setting stopped ends the monitor loop after its current sleep.
		stopped = true;
		if(ex != null)
			throw ex;
	}

	void writeStatus(Writer writer) throws IOException
	{
		Enumeration e = pools.elements();
		while(e.hasMoreElements())
		{
			JdbcPool pool = (JdbcPool)e.nextElement();
			pool.dump(writer);
		}
	}

}
