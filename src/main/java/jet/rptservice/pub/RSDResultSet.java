package jet.rptservice.pub;

import java.sql.ResultSet;

/**
 * A result set the caller gives to a data set of a report set run with result set distribution
 * (RSD); the data set takes its records from it instead of running its query.
 */
public class RSDResultSet {

	private ResultSet resultSet;

	public RSDResultSet(ResultSet resultSet) {
		// The result set is held as given; this class never reads or closes it.
		this.resultSet = resultSet;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}
}
