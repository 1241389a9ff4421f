package jet.universe.resultfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import jet.dataengine.api.DSException;

/**
 * The result of a query kept in a file, so reports can be run on it later without the query's
 * database; the file holds the rows as ResultSetTool writes them.
 */
public class CachedQueryResult {

	/** Writes the rows of the result set to the file, in place of what the file held. */
	public static void saveResult(ResultSet result, String fileName) throws DSException {
		try {
			// FileOutputStream empties the file first, so a failure partway leaves a partial file.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			try {
				ResultSetTool.writeResultSet(out, result);
			} finally {
				// Closing flushes the buffer; the finally releases the file also on failure.
				out.close();
			}
		} catch (IOException e) {
			throw new DSException("The query result cannot be written to " + fileName, e);
		} catch (SQLException e) {
			// Thrown while reading the rows of the result set.
			throw new DSException("The query result cannot be read", e);
		}
	}

	/** The rows kept in the file. */
	public static ResultSet loadResult(String fileName) throws SQLException {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			try {
				// The stream is closed as this returns, so the result set cannot read from it
				// afterwards.
				return ResultSetTool.readResultSet(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Wrapped as SQLException with the cause kept, to match the throws clause.
			throw new SQLException("The query result cannot be read from " + fileName + ": " + e.getMessage(), e);
		}
	}
}
