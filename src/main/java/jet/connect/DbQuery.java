package jet.connect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import jet.dataengine.listener.CancelEvent;

/**
 * An SQL query run on a JDBC connection. The maximum rows and the maximum duration (in seconds,
 * 0 for none) are given to the statement when the driver takes them; isPushDowanMaxRows and
 * isPushDowanDuration tell whether it did, so the caller limits the rows or the time itself when
 * not. Values set with setParameter are bound to the '?' markers of the statement in order.
 */
public class DbQuery {

	private Connection connection;
	private String sqlStatement;
	private String queryStringWithoutMetadata = null;
	private Vector parameters = new Vector();
	private int maxRows = 0;
	private int maxDuration = 0;
	private boolean pushDowanMaxRows = false;
	private boolean pushDowanDuration = false;
	private Statement statement = null;
	private ResultSet resultSet = null;

	public DbQuery(Connection connection, String sqlStatement) {
		this.connection = connection;
		this.sqlStatement = sqlStatement;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setSqlStatement(String sql) {
		sqlStatement = sql;
	}

	/**
	 * The statement. With withValues set, the bound parameter values are written in place of the
	 * '?' markers outside string literals, strings quoted, so the text can be shown or compared.
	 */
	public String getSqlStatement(boolean withValues) {
		// Returned as it is when no values are wanted or none are set.
		if (!withValues || parameters.size() == 0 || sqlStatement == null)
			return sqlStatement;
		StringBuffer sb = new StringBuffer();
		int index = 0;
		boolean inString = false;
		for (int i = 0; i < sqlStatement.length(); i++) {
			char c = sqlStatement.charAt(i);
			// An escaped quote '' toggles twice, so in 'it''s ?' the '?' stays inside the literal.
			if (c == '\'')
				inString = !inString;
			// Markers past the number of values stay as '?'.
			if (c == '?' && !inString && index < parameters.size()) {
				Object value = parameters.elementAt(index++);
				// null is written as NULL, and numbers and booleans without quotes.
				if (value == null)
					sb.append("NULL");
				else if (value instanceof Number || value instanceof Boolean)
					sb.append(value);
				else
					sb.append('\'').append(value.toString().replace("'", "''")).append('\'');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The statement as written before anything was added for the catalog's metadata; the statement itself when not set. */
	public String getQueryStringWithoutMetadata() {
		return queryStringWithoutMetadata != null ? queryStringWithoutMetadata : sqlStatement;
	}

	public void setQueryStringWithoutMetadata(String sql) {
		queryStringWithoutMetadata = sql;
	}

	/** Sets the value of the index-th '?' marker, counting from 1. */
	public void setParameter(int index, Object value) {
		// Grows with nulls up to index. An index of 0 or less throws
		// ArrayIndexOutOfBoundsException.
		if (parameters.size() < index)
			parameters.setSize(index);
		parameters.setElementAt(value, index - 1);
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxDuration(int seconds) {
		maxDuration = seconds;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public boolean isPushDowanMaxRows() {
		return pushDowanMaxRows;
	}

	public boolean isPushDowanDuration() {
		return pushDowanDuration;
	}

	/** Runs the query; the result set stays open until close. */
	public ResultSet executeQuery() throws SQLException {
		// Closes the last statement and result set first, so only one of each is ever open.
		close();
		// Values are bound only through a PreparedStatement. Without values a plain Statement
		// sends any '?' as it is.
		if (parameters.size() > 0) {
			PreparedStatement ps = connection.prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.size(); i++)
				ps.setObject(i + 1, parameters.elementAt(i));
			statement = ps;
		} else {
			statement = connection.createStatement();
		}
		// Reset on each run, so the flags tell only about this statement.
		pushDowanMaxRows = false;
		pushDowanDuration = false;
		if (maxRows > 0) {
			// A driver that refuses leaves the flag false, and the caller then cuts the rows
			// itself.
			try {
				statement.setMaxRows(maxRows);
				pushDowanMaxRows = true;
			} catch (SQLException e) {
			}
		}
		if (maxDuration > 0) {
			try {
				statement.setQueryTimeout(maxDuration);
				pushDowanDuration = true;
			} catch (SQLException e) {
			}
		}
		// A PreparedStatement already holds its SQL, and JDBC does not allow executeQuery(String)
		// on it.
		resultSet = statement instanceof PreparedStatement
			? ((PreparedStatement)statement).executeQuery()
			: statement.executeQuery(sqlStatement);
		return resultSet;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	/** Asks the database to stop the running statement; false when none runs or the driver refuses. */
	public boolean cancel(CancelEvent event) {
		// The field is read once, so a close from another thread that sets it to null cannot throw
		// here.
		Statement running = statement;
		if (running == null)
			return false;
		try {
			running.cancel();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/** Closes the result set and the statement; the connection stays open. */
	public void close() {
		// Each close is tried on its own, so a failing one still lets the other close. Both fields
		// are cleared either way.
		try {
			if (resultSet != null)
				resultSet.close();
		} catch (SQLException e) {
		}
		try {
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
		}
		resultSet = null;
		statement = null;
	}
}
