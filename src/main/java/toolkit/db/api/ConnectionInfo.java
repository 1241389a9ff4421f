/*
 * Holds the settings for opening and using one database connection as read-only values: driver,
 * JDBC URL, user name and password, sid, database name, owner name, port, and counts for open
 * retrials, batch retrials, batch row count and timeout.
 */
package toolkit.db.api;

public class ConnectionInfo
{
   private String driver, jdbcURL, userName, password, sid, dbName, ownerName;
   private int port, openRetrials, batchRetrials, batchRowCount, timeout;

   /**
    * Package-private, so only classes of toolkit.db.api create it; each field is set here once and
    * has no setter, so an instance never changes after it is built.
    */
   ConnectionInfo(String driver, String jdbcURL, String userName, String password, String sid, String dbName, String ownerName, int port, int openRetrials, int batchRetrials, int batchRowCount, int timeout)
   {
      this.driver = driver;
      this.jdbcURL = jdbcURL;
      this.userName = userName;
      this.password = password;
      this.sid = sid;
      this.dbName = dbName;
      this.ownerName = ownerName;
      this.port = port;
      this.openRetrials = openRetrials;
      this.batchRetrials = batchRetrials;
      this.batchRowCount = batchRowCount;
      this.timeout = timeout;
   }

   public String getDriver()
   {
      return driver;
   }

   public String getJdbcURL()
   {
      return jdbcURL;
   }

   public String getUserName()
   {
      return userName;
   }

   public String getPassword()
   {
      return password;
   }

   public String getSid()
   {
      return sid;
   }

   public String getDbName()
   {
      return dbName;
   }

   public String getOwnerName()
   {
      return ownerName;
   }

   public int getPort()
   {
      return port;
   }

   public int getOpenRetrials()
   {
      return openRetrials;
   }

   public int getBatchRetrials()
   {
      return batchRetrials;
   }

   public int getBatchRowCount()
   {
      return batchRowCount;
   }

   public int getTimeout()
   {
      return timeout;
   }
}
