package jet.rptengine;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.exception.EngingPreinitException;
import jet.util.EngineErrorListener;

/**
 * A report engine as its callers drive it: prepared, started and stopped, its errors told to
 * listeners, and its memory freed at the end.
 */
public interface ReportEngine {

    /** Prepares the engine; with isSync the caller waits until it is prepared. */
    boolean preinitEngine(boolean isSync) throws EngingPreinitException;

    /** Starts the run of the report. */
    void start();

    /** Stops the run. */
    void stop();

    /** Frees what the run holds. */
    void clearMem();

    /**
     * The priority the threads of the run are given.
     */
    void setPriority(int priority);

    /**
     * Listeners are told of the errors of the run. Removing goes by the listener object that was
     * added.
     */
    void addListener(EngineErrorListener listener);

    /**
     * Removing a listener that was never added is up to the implementation.
     */
    void removeListener(EngineErrorListener listener);

    /** @return the error listeners */
    Vector getListeners();

    /** @return the parameters of the report, by name */
    Hashtable getParameters();

    /** @return the SQL statements of the queries of the report */
    String getSqlStatement() throws JRStopEngineException;

    /** @return the SQL statements, without running the report */
    String getSqlStatementOnly() throws JRStopEngineException;

    /** @return the database connection the run uses */
    Connection getUsedConnection();
}
