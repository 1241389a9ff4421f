package toolkit.db.api;

/**
 * Builds the SQL statement of a query from its QueryInfo. A connection names its class in the
 * catalog ("className;?param1;?param2..."), and the catalog creates it with its no-argument
 * constructor.
 */
public interface SQLStmtCreator
{
   /**
    * Gives the finished statement text for the query that the QueryInfo describes.
    */
   public String getSQLStmt(QueryInfo queryInfo);
}
