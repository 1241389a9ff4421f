package jet.dataengine.api;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A block of rows already fetched for one part of a bursting run, read again as a result set by
 * each data set query of that part.
 */
public interface DataBlock {
	/** A new result set over the rows of the block, positioned before the first row. */
	ResultSet createResultSet() throws DSException, SQLException;
}
