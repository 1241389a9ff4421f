package jet.connect;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import jet.dataengine.listener.CancelEvent;

/**
 * A stored procedure call run on a JDBC connection: "{call name(?, ...)}" with one '?' per
 * procedure parameter, whose values are bound in order with setParameter. The call is run as a
 * CallableStatement and its first result set is read. The maximum rows and duration are given to
 * the statement as for a DbQuery.
 */
public class DbProcedure extends DbQuery {

	private String procedureName;
	private Vector values = new Vector();
	private CallableStatement call = null;
	private ResultSet result = null;
	private boolean pushDowanMaxRows = false;
	private boolean pushDowanDuration = false;

	public DbProcedure(Connection connection, String procedureName, int paramCount) {
		// ("p", 2) gives "{call p(?, ?)}", and no parameters give "{call p()}".
		super(connection, callStatement(procedureName, paramCount));
		this.procedureName = procedureName;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setParameter(int index, Object value) {
		// Also kept by DbQuery, so getSqlStatement(true) shows the values.
		super.setParameter(index, value);
		if (values.size() < index)
			values.setSize(index);
		// index counts from 1. Lower indexes never set stay null and are bound as null.
		values.setElementAt(value, index - 1);
	}

	/** Runs the call; the first result set it gives, or null when it gives none. */
	public ResultSet executeQuery() throws SQLException {
		// Closes the last call first, so only one statement per procedure is ever open.
		close();
		// Without values, so the '?' markers stay in place for binding.
		call = getConnection().prepareCall(getSqlStatement(false));
		for (int i = 0; i < values.size(); i++)
			call.setObject(i + 1, values.elementAt(i));
		// Reset on each run, so the flags tell only about this call.
		pushDowanMaxRows = false;
		pushDowanDuration = false;
		if (getMaxRows() > 0) {
			try {
				// A driver that refuses leaves the flag false, so the caller limits the rows
				// itself.
				call.setMaxRows(getMaxRows());
				pushDowanMaxRows = true;
			} catch (SQLException e) {
			}
		}
		if (getMaxDuration() > 0) {
			try {
				call.setQueryTimeout(getMaxDuration());
				pushDowanDuration = true;
			} catch (SQLException e) {
			}
		}
		boolean isResultSet = call.execute();
		// Skips update counts until a result set comes. false with an update count of -1 means
		// there are no more results.
		while (!isResultSet && call.getUpdateCount() != -1)
			isResultSet = call.getMoreResults();
		result = isResultSet ? call.getResultSet() : null;
		return result;
	}

	public ResultSet getResultSet() {
		return result;
	}

	public boolean isPushDowanMaxRows() {
		return pushDowanMaxRows;
	}

	public boolean isPushDowanDuration() {
		return pushDowanDuration;
	}

	/** Asks the database to stop the running call; false when none runs or the driver refuses. */
	public boolean cancel() {
		return cancel(null);
	}

	public boolean cancel(CancelEvent event) {
		// The field is read once, so a close from another thread that sets it to null cannot throw
		// here.
		CallableStatement running = call;
		if (running == null)
			return false;
		try {
			running.cancel();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public void close() {
		try {
			if (result != null)
				result.close();
		} catch (SQLException e) {
		}
		try {
			if (call != null)
				call.close();
		} catch (SQLException e) {
		}
		result = null;
		call = null;
	}

	public static String callStatement(String procedureName, int paramCount) {
		StringBuffer sb = new StringBuffer("{call ").append(procedureName).append('(');
		for (int i = 0; i < paramCount; i++)
			sb.append(i == 0 ? "?" : ", ?");
		return sb.append(")}").toString();
	}
}
