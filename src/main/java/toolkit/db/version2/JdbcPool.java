/*
 * Pools JDBC connections for one URL in a growable array whose first count slots hold the live
 * entries, handing out ConnectionInfo wrappers that several callers may share. getConnection first
 * reuses a matching pooled connection. When the pool is full it evicts unlocked connections of
 * other users and then opens a new one. Failing that, it waits on the pool's monitor and retries
 * for the configured number of attempts. release, checkValidity and the close methods drop entries
 * with the same in-place compaction, and release wakes waiting callers with notifyAll. Every
 * method that changes the array is synchronized except add, remove and indexOf, which are called
 * here only from synchronized methods.
 */
package toolkit.db.version2;

import com.mirevo.jdbc.obj.ObjectConnection;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

import jet.dataengine.util.DSLog;
import jet.log.JRLogger;
import jet.universe.JetUJdbcSupportInfo;

import toolkit.config.PoolConfig;

/**
 * Keeps all connections to the same URL.
 */

public class JdbcPool
{
	/**
	 * Number of live entries; slots at index count and above are not part of the pool.
	 */
	int count;
	ConnectionInfo[] connections;
	PoolConfig config;
	/**
	 * Filled once, from the first connection this pool opens that is not an ObjectConnection, and
	 * reused after that.
	 */
	private JetUJdbcSupportInfo supportInfo = null;
	private static JRLogger log = JRLogger.getLogger(JdbcPool.class.getName());
	private static DSLog debugLog = DSLog.getDSLog(JdbcPool.class.getName());


	/**
	 * Probes the connection by fetching its schema list; on any failure the connection is dropped
	 * from the pool and disconnected, and false is returned. A ConnectionInfo must be passed, or
	 * the cast fails and the catch below runs with info still null.
	 */
	public synchronized boolean checkValidity(Connection conn)
	{
		if (debugLog.isDebugEnabled())
		{
			debugLog.debug("Validity connection H:["+conn.hashCode()+"] T:["+Thread.currentThread().hashCode()+"]", new CallTrace());
		}

		boolean valid = true;
		ConnectionInfo info = null;

		try
		{
			info = (ConnectionInfo)conn;
			DatabaseMetaData dbmd = info.getMetaData();
			String dbName = dbmd.getDatabaseProductName();
			// Databases whose product name starts with ACCESS are accepted without the schema
			// probe below.
			if (dbName.startsWith("ACCESS"))
			{
				valid = true;
				return valid;
			}

			conn.getMetaData().getSchemas().close();
			valid = true;
		}
		catch (java.sql.SQLException sqe)
		{
			if (log.isErrorEnabled())
			{
				log.error("check connection validity: invalid");
			}

			// release this connection
			try
			{
				remove(info);
				info.disconnect();
			}
			catch (SQLException closeEx)
			{
				if (log.isErrorEnabled())
				{
					log.error("close connection failed");
				}
			}
			valid = false;
		}
		catch (Exception e)
		{
			try
			{
				remove(info);
				info.disconnect();
			}
			catch (SQLException closeEx)
			{
				if (log.isErrorEnabled())
				{
					log.error("close connection failed");
				}
			}

			if (log.isErrorEnabled())
			{
				log.error("check connection validity: invalid");
			}
			valid = false;
		}
		return valid;
	}

	/**
	 * The initial capacity is the configured maximum, or 10 when the maximum is zero or negative,
	 * so the array always has at least one slot for add to double.
	 */
	JdbcPool(PoolConfig config)
	{
		this.config = config;

		int max = config.getMaxCount();
		connections = new ConnectionInfo[max > 0 ? max : 10];
	}


	public synchronized Connection getConnection(String user, String password, String defaultCatalog) throws SQLException
	{
		if (user == null)
		{
			user = "";
		}
		int max = config.getMaxCount();
		int idleTime = config.getIdleExpire();
		int share = config.getShare();
		int attempt = config.getAttempt();
		int interval = config.getInterval();
		int timeout = interval * attempt;

		if (debugLog.isDebugEnabled())
		{
			debugLog.debug("Befor get connection, get pool config information. idleTime=" + idleTime + " share=" + share + " count=" + max);
		}

		// Runs the configured attempt count of rounds; an attempt of zero or less skips the loop
		// and throws at once.
		while (--attempt >= 0)
		{
			// Scans from the newest entry down, so the most recently added matching connection is
			// reused first.
			for (int i = count; --i >= 0;)
			{
				ConnectionInfo info = connections[i];
				String catalog = info.getCatalog();
				String creationCatalog = info.getCatalogUsedToGetConnection();

				if (debugLog.isDebugEnabled())
				{
					if (!info.user.equals(user))
					{
						debugLog.debug("User name does not satisfy. info.username=" + info.user + "!!!!" + user + "!!!");
					}
					if (!((info).getPassword() == null ? password == null : (info).getPassword().equals(password)))
					{
						debugLog.debug("Password does not satisfy. ");
					}
					if (share != 0 && ((info).getIdleTime() >= idleTime || (info).getLockNumber() >= share))
					{
						debugLog.debug("Reach idle expire time or max share name. info.getIdleTime()=" + info.getIdleTime() + " info.getLockNumber()=" + info.getLockNumber());
					}
					// Unlike the real match below, this logging check ignores the creation
					// catalog, so the message can appear for a connection that still matches.
					if (!(defaultCatalog != null && catalog != null && catalog.length() > 0 && defaultCatalog.equals(catalog)) && defaultCatalog != null)
					{
						debugLog.debug("Catalog does not satisfy. catalog=" + defaultCatalog + "!!!" + catalog + "!!!");
					}
				}

				// A share of 0 lifts both the sharer limit and the idle limit. With share 2, a
				// connection locked once and idle below the limit is handed out again, but one
				// locked twice is skipped. A null defaultCatalog accepts any catalog.
				if (
				// *************** we should get a connection
				// with all the same parameters, not only username
				((info).user.equals(user))
						&&
						// *************** password compare
						((info).getPassword() == null ? password == null : (info).getPassword().equals(password)) &&
						// *************** share compare
						((share == 0) || (info.getIdleTime() < idleTime && info.getLockNumber() < share)) &&
						// *************** catalog compare
						((defaultCatalog != null && catalog != null && catalog.length() > 0 && defaultCatalog.equals(catalog))
						// the connection was created with this catalog
						|| (defaultCatalog != null && (defaultCatalog.equals(creationCatalog))) || defaultCatalog == null)

				)
				{
					if (debugLog.isDebugEnabled())
					{
						debugLog.debug("Befor get connection H:[" + info.hashCode() + "] T:[" + Thread.currentThread().hashCode() + "] Pool H:[" + this.hashCode()
								+ "]");
						for (int k = 0; k < connections.length; k++)
						{
							if (connections[k] != null)
							{
								debugLog.debug("	JDBC POOL [" + k + "] connection H:[" + connections[k].hashCode() + "] ShareCount:[" + connections[k].getLockNumber()
										+ "] T:[" + Thread.currentThread().hashCode() + "] Pool H:[" + this.hashCode() + "]");
							}
						}
					}

					info.share();

					if (debugLog.isDebugEnabled())
					{
						debugLog.debug("End get connection H:[" + info.hashCode() + "] T:[" + Thread.currentThread().hashCode() + "] ShareCount:["
								+ info.getLockNumber() + "] Pool H:[" + this.hashCode() + "]", new CallTrace());
						for (int k = 0; k < connections.length; k++)
						{
							if (connections[k] != null)
							{
								debugLog.debug("	JDBC POOL [" + k + "] connection H:[" + connections[k].hashCode() + "] ShareCount:[" + connections[k].getLockNumber()
										+ "] T:[" + Thread.currentThread().hashCode() + "] Pool H:[" + this.hashCode() + "]");
							}
						}
					}

					return info;
				}
			}

			// pool is full: drop unlocked connections of other users
			if (max != 0 && count == max)
			{
				// Walking downward keeps the indexes of entries not yet visited valid after remove
				// shifts later entries down. An SQLException from disconnect leaves getConnection
				// with that entry still pooled.
				for (int n = count; --n >= 0;)
				{
					ConnectionInfo info = connections[n];
					if (!info.isLock() && !info.user.equals(user))
					{
						info.disconnect();
						remove(info);
					}
				}
			}

			// A maximum of zero or less means no cap, so a new connection is always tried.
			if (!(max > 0 && count >= max))
			{
				try
				{
					Connection connection = DriverManager.getConnection(config.getURL(), user, password);

					// An ObjectConnection goes back to the caller unwrapped. It is not added to
					// the pool and gets no catalog or support info.
					if (connection instanceof ObjectConnection)
					{
						return connection;
					}

					ConnectionInfo info = new ConnectionInfo(this, connection, user, password);

					// no jdbc support information was gotten
					if (supportInfo == null && connection != null)
					{
						if (log.isDebugEnabled())
						{
							log.debug("Fetch Support info from Connection url:[" + config.getURL() + "]");
						}
						JetUJdbcSupportInfo supportInfo = new JetUJdbcSupportInfo();
						supportInfo.fetchJDBCSupportInfo(connection);
						this.supportInfo = supportInfo;
					}

					if (defaultCatalog != null)
					{
						try
						{
							// The creation catalog is recorded before setCatalog, so the catalog
							// match above still accepts this connection by its creation catalog
							// even if setCatalog fails. That failure is only logged at debug
							// level.
							info.setCatalogUsedToGetConnection(defaultCatalog);
							connection.setCatalog(defaultCatalog);
						}
						catch (SQLException ex)
						{
							DSLog logServer = DSLog.getDSLog(this.getClass().getName());
							logServer.debug(ex.getMessage());
						}
					}

					if (debugLog.isDebugEnabled())
					{
						debugLog.debug("Befor create connection H:[" + info.hashCode() + "] T:[" + Thread.currentThread().hashCode() + "] Pool H:[" + this.hashCode() + "]");
						for (int k = 0; k < connections.length; k++)
						{
							if (connections[k] != null)
							{
								debugLog.debug("	Befor create connection JDBC POOL [" + k + "] connection H:[" + connections[k].hashCode() + "] ShareCount:["
										+ connections[k].getLockNumber() + "] T:[" + Thread.currentThread().hashCode() + "] Pool H:[" + this.hashCode() + "]");
							}
						}
					}

					// Added only after catalog setup, so a later scan sees a fully configured
					// entry; the array doubles if full.
					add(info);

					if (debugLog.isDebugEnabled())
					{
						debugLog.debug("End create connection H:[" + info.hashCode() + "] T:[" + Thread.currentThread().hashCode() + "] Pool H:[" + this.hashCode()
								+ "]", new CallTrace());
						for (int k = 0; k < connections.length; k++)
						{
							if (connections[k] != null)
							{
								debugLog.debug("	End create connection JDBC POOL [" + k + "] connection H:[" + connections[k].hashCode() + "] ShareCount:["
										+ connections[k].getLockNumber() + "] T:[" + Thread.currentThread().hashCode() + "] Pool H:[" + this.hashCode() + "]");
							}
						}

						debugLog.debug("Get create connection H:[" + info.hashCode() + "] ShareCount:[" + info.getLockNumber() + "] T:[" + Thread.currentThread().hashCode()
								+ "]");
					}

					return info;
				}
				catch (SQLException se)
				{
					// attempt was already decremented, so zero means the last round. With attempt
					// 3 and a non-empty pool, failures in the first two rounds are swallowed and
					// retried after the wait. The third failure, or any failure with an empty
					// pool, is rethrown.
					if (attempt != 0 && count != 0)
					{
						;
					}
					else
					{
						throw se;
					}
				}
				catch (Throwable e)
				{
					if (attempt != 0 && count != 0)
					{
					}
					else
					{
						// Non-SQL failures are rethrown as SQLException carrying the original
						// stack trace.
						SQLException se = new SQLException(e.getMessage());
						se.setStackTrace(e.getStackTrace());
						throw se;
					}
				}

			}

			// With interval 0 the rounds run back to back without waiting.
			if (interval > 0)
			{
				try
				{
					// wait releases the pool monitor so release or other callers can run and
					// notify. With interval 2000 and attempt 3 the waits are 6000, 4000 and 2000
					// ms, and the timeout never reaches 0. An interrupt is only logged, and that
					// round's timeout is not reduced.
					this.wait(timeout);
					timeout = timeout - interval;
				}
				catch (InterruptedException ie)
				{
					DSLog logServer = DSLog.getDSLog(this.getClass().getName());
					logServer.debug(ie.getMessage());
				}
			}
		}
		// Wakes any other waiting callers before this one gives up.
		notifyAll();
		throw new SQLException("JReport connection pool: Can not establish more than  " + count + " connections with URL " + config.getURL());
	}


	synchronized void closeByUser(String user) throws SQLException
	{
		SQLException error = null;

		if (user == null)
		{
			user = "";
		}

		// Walking downward lets each match be compacted in place without skipping unvisited
		// entries. Every matching connection is closed, and the last disconnect failure is thrown
		// after the loop.
		for (int i = count; --i >= 0;)
		{
			ConnectionInfo info = connections[i];
			if (info.user.equals(user))
			{
				try
				{
					info.disconnect();
				}
				catch (SQLException ex)
				{
					error = ex;
				}
				if (i < count - 1)
				{
					System.arraycopy(connections, i + 1, connections, i, count - i - 1);
				}
				count--;
			}
		}
		if (error != null)
		{
			throw error;
		}
	}


	synchronized void closeAll() throws SQLException
	{
		SQLException error = null;

		for (int i = count; --i >= 0;)
		{
			try
			{
				connections[i].disconnect();
			}
			catch (SQLException ex)
			{
				error = ex;
			}
			// The loop index does not depend on count, so resetting it inside the loop still
			// disconnects every entry.
			count = 0;
		}
		if (error != null)
		{
			throw error;
		}
	}


	synchronized void closeByHash(int hash) throws SQLException
	{
		SQLException error = null;

		for (int i = count; --i >= 0;)
		{
			ConnectionInfo info = connections[i];
			// Every entry with this hash code is closed, not just the first; the last disconnect
			// failure is rethrown.
			if (info.hashCode() == hash)
			{
				try
				{
					info.disconnect();
				}
				catch (SQLException ex)
				{
					error = ex;
				}
				if (i < count - 1)
				{
					System.arraycopy(connections, i + 1, connections, i, count - i - 1);
				}
				count--;
			}
		}
		if (error != null)
		{
			throw error;
		}
	}


	public ConnectionInfo[] getConnectionInfos()
	{
		// Returns a new array holding the first count entries; the ConnectionInfo objects
		// themselves are shared with the pool.
		ConnectionInfo[] result = new ConnectionInfo[count];
		if (connections != null)
		{
			System.arraycopy(connections, 0, result, 0, count);
		}
		return result;
	}


	public PoolConfig getConfig()
	{
		return config;
	}


	void add(ConnectionInfo info)
	{
		if (count == connections.length)
		{
			// Doubles capacity when full, for example from 10 to 20 slots.
			ConnectionInfo[] newConnections = new ConnectionInfo[count + count];
			System.arraycopy(connections, 0, newConnections, 0, count);
			connections = newConnections;
		}
		connections[count++] = info;
	}


	boolean remove(ConnectionInfo info)
	{
		// indexOf compares by identity, so an entry not in the pool gives -1 and remove returns
		// false.
		return remove(indexOf(info));
	}


	boolean remove(int idx)
	{
		if (idx < 0 || idx >= count)
		{
			return false;
		}
		if (idx < count - 1)
		{
			System.arraycopy(connections, idx + 1, connections, idx, count - idx - 1);
		}
		count--;
		// shrink an unbounded pool's array when it is mostly empty
		if (config.getMaxCount() == 0 && connections.length > 10 && count + count < connections.length)
		{
			ConnectionInfo[] newConnections = new ConnectionInfo[count < 10 ? 11 : count + 1];
			System.arraycopy(connections, 0, newConnections, 0, count);
			connections = newConnections;
		}
		return true;
	}


	int indexOf(ConnectionInfo info)
	{
		for (int i = count; --i >= 0;)
		{
			if (connections[i] == info)
			{
				return i;
			}
		}
		return -1;
	}


	public synchronized void release() throws SQLException
	{
		boolean removedFromPool = false;
		int idleTime = config.getIdleExpire();
		int expire = config.getExpire();
		SQLException error = null;

		for (int i = count; --i >= 0;)
		{
			ConnectionInfo info = connections[i];
			// Idle expiry is checked first; the start-time expiry applies only when expire is
			// non-zero.
			if (info.getIdleTime() >= idleTime)
			{
				// Walking downward keeps lower indexes valid after removal or shrinking.
				if (remove(i))
				{
					removedFromPool = true;
					synchronized (info)
					{
						// A connection still locked by a user is dropped from the pool but left
						// connected; continue moves to the next entry.
						if (info.getLockNumber() > 0)
						{
							if (log.isDebugEnabled())
							{
								log.debug("", new Exception("release Connection [" + info.hashCode() + "]  lock[" + info.getLockNumber() + "] continue"));
							}
							continue;
						}

						try
						{
							info.disconnect();
						}
						catch (SQLException ex)
						{
							error = ex;
						}
					}
				}
			}
			else if (expire != 0 && info.getStartTime() >= expire)
			{
				if (remove(i))
				{
					removedFromPool = true;
					synchronized (info)
					{
						if (info.getLockNumber() > 0)
						{
							if (log.isDebugEnabled())
							{
								log.debug("", new Exception("release Connection [" + info.hashCode() + "]  lock[" + info.getLockNumber() + "] continue"));
							}
							continue;
						}
						try
						{
							info.disconnect();
						}
						catch (SQLException ex)
						{
							error = ex;
						}
					}
				}
			}
		}
		if (removedFromPool)
		{
			// Wakes callers waiting in getConnection, since removals free room under the cap.
			notifyAll();
		}
		if (error != null)
		{
			throw error;
		}
	}


	public synchronized void dispose() throws SQLException
	{
		int max = config.getMaxCount();
		SQLException error = null;

		for (int i = count; --i >= 0;)
		{
			try
			{
				connections[i].disconnect();
			}
			catch (SQLException ex)
			{
				error = ex;
			}
		}
		// Unlike closeAll, this also replaces the array with a fresh one of the initial capacity.
		connections = new ConnectionInfo[max > 0 ? max : 10];
		count = 0;
		if (error != null)
		{
			throw error;
		}
	}


	void dump(Writer writer) throws IOException
	{
		writer.write("\tURL: " + config.getURL() + "\r\n");
		// Entries are written newest first, framed by the URL header and footer lines.
		for (int i = count; --i >= 0;)
		{
			connections[i].writeStatus(writer);
		}
		writer.write("\tend URL: " + config.getURL() + "\r\n");
	}

	/**
	 * Returns null until the pool has opened its first connection that is not an ObjectConnection.
	 */
	JetUJdbcSupportInfo getSupportInfo()
	{
		return supportInfo;
	}

}
