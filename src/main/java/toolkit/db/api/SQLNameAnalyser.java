package toolkit.db.api;

/**
 * A class a connection names in the catalog ("className;?param1;?param2...") for analysing the
 * table and column names of its SQL. The catalog creates it with its no-argument constructor.
 */
public interface SQLNameAnalyser
{
}
