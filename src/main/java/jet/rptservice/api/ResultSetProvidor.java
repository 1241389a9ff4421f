package jet.rptservice.api;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Gives a data set its rows from a result set the caller has, with the binding of the columns
 * of the result set to the mapping names of the data set.
 */
public interface ResultSetProvidor {

	/**
	 * For example, the pair {CUST_ID, CustomerID} in getBindInfo binds column CUST_ID to mapping
	 * name CustomerID.
	 */
	ResultSet getResultSet() throws SQLException;

	/** @return pairs of {column name, mapping name} */
	String[][] getBindInfo();
}
