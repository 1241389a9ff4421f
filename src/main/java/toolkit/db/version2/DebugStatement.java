/*
 * Wraps a driver statement and forwards every call to it unchanged. Each method that takes SQL
 * text (executeQuery, the four execute and four executeUpdate forms, and addBatch) first passes
 * that text to log, then runs the wrapped statement. log writes one debug line with a CallTrace
 * attached, so the logger prints the stack of the code that issued the SQL. The only state is the
 * wrapped statement.
 */
package toolkit.db.version2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import jet.log.JRLogger;

/**
 * A statement of a pooled connection that writes each SQL it runs to the
 * debug log, with the call stack, before running it. The pool hands it out
 * only while debug logging is on.
 */
public class DebugStatement implements Statement {
    /**
     * Shared by all instances. Debug logging is checked on every call, so turning it off later
     * stops the log lines of statements already handed out.
     */
    private static JRLogger log = JRLogger.getLogger(DebugStatement.class.getName());

    /**
     * Every method forwards to this statement, and the wrapper tracks no closed or batch state of
     * its own, so isClosed and getWarnings report the driver's answers.
     */
    private Statement statement;

    /**
     * The statement is not checked for null; a null one fails with NullPointerException on the
     * first forwarded call.
     */
    public DebugStatement(Statement statement) {
        this.statement = statement;
    }

    /**
     * The isDebugEnabled check skips the string building and the stack capture when debug is off.
     * The hash code tags each line, so lines from the same wrapped statement can be grouped. The
     * CallTrace is passed as the throwable argument, so its stack is the stack of this call.
     */
    private void log(String sql) {
        if (log.isDebugEnabled())
            log.debug("execute SQL H:[" + statement.hashCode() + "]: " + sql, new CallTrace());
    }

    /**
     * Logging comes before running, so the SQL is in the log even when the driver throws.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        log(sql);
        return statement.executeQuery(sql);
    }

    public int executeUpdate(String sql) throws SQLException {
        log(sql);
        return statement.executeUpdate(sql);
    }

    public void close() throws SQLException {
        statement.close();
    }

    public int getMaxFieldSize() throws SQLException {
        return statement.getMaxFieldSize();
    }

    public void setMaxFieldSize(int a0) throws SQLException {
        statement.setMaxFieldSize(a0);
    }

    public int getMaxRows() throws SQLException {
        return statement.getMaxRows();
    }

    public void setMaxRows(int a0) throws SQLException {
        statement.setMaxRows(a0);
    }

    public void setEscapeProcessing(boolean a0) throws SQLException {
        statement.setEscapeProcessing(a0);
    }

    public int getQueryTimeout() throws SQLException {
        return statement.getQueryTimeout();
    }

    public void setQueryTimeout(int a0) throws SQLException {
        statement.setQueryTimeout(a0);
    }

    public void cancel() throws SQLException {
        statement.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return statement.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        statement.clearWarnings();
    }

    public void setCursorName(String sql) throws SQLException {
        statement.setCursorName(sql);
    }

    /**
     * The boolean result comes from the wrapped statement: whether the first result is a result
     * set.
     */
    public boolean execute(String sql) throws SQLException {
        log(sql);
        return statement.execute(sql);
    }

    public ResultSet getResultSet() throws SQLException {
        return statement.getResultSet();
    }

    public int getUpdateCount() throws SQLException {
        return statement.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        return statement.getMoreResults();
    }

    public void setFetchDirection(int a0) throws SQLException {
        statement.setFetchDirection(a0);
    }

    public int getFetchDirection() throws SQLException {
        return statement.getFetchDirection();
    }

    public void setFetchSize(int a0) throws SQLException {
        statement.setFetchSize(a0);
    }

    public int getFetchSize() throws SQLException {
        return statement.getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException {
        return statement.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return statement.getResultSetType();
    }

    /**
     * The SQL of a batch is logged here as each entry is added, one line per entry.
     */
    public void addBatch(String sql) throws SQLException {
        log(sql);
        statement.addBatch(sql);
    }

    public void clearBatch() throws SQLException {
        statement.clearBatch();
    }

    /**
     * Not logged, because every SQL in the batch was already logged by addBatch.
     */
    public int[] executeBatch() throws SQLException {
        return statement.executeBatch();
    }

    public Connection getConnection() throws SQLException {
        return statement.getConnection();
    }

    public boolean getMoreResults(int a0) throws SQLException {
        return statement.getMoreResults(a0);
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        return statement.getGeneratedKeys();
    }

    /**
     * Only the SQL is logged; the key flag or the key columns are passed to the driver as given.
     */
    public int executeUpdate(String sql, int a1) throws SQLException {
        log(sql);
        return statement.executeUpdate(sql, a1);
    }

    public int executeUpdate(String sql, int[] a1) throws SQLException {
        log(sql);
        return statement.executeUpdate(sql, a1);
    }

    public int executeUpdate(String sql, String[] a1) throws SQLException {
        log(sql);
        return statement.executeUpdate(sql, a1);
    }

    public boolean execute(String sql, int a1) throws SQLException {
        log(sql);
        return statement.execute(sql, a1);
    }

    public boolean execute(String sql, int[] a1) throws SQLException {
        log(sql);
        return statement.execute(sql, a1);
    }

    public boolean execute(String sql, String[] a1) throws SQLException {
        log(sql);
        return statement.execute(sql, a1);
    }

    public int getResultSetHoldability() throws SQLException {
        return statement.getResultSetHoldability();
    }

    public boolean isClosed() throws SQLException {
        return statement.isClosed();
    }

    public void setPoolable(boolean a0) throws SQLException {
        statement.setPoolable(a0);
    }

    public boolean isPoolable() throws SQLException {
        return statement.isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        statement.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return statement.isCloseOnCompletion();
    }

    /**
     * Both wrapper methods ask the wrapped statement, so the answer comes from the driver's
     * statement and not from this class.
     */
    public <T> T unwrap(Class<T> a0) throws SQLException {
        return statement.unwrap(a0);
    }

    public boolean isWrapperFor(Class<?> a0) throws SQLException {
        return statement.isWrapperFor(a0);
    }
}
