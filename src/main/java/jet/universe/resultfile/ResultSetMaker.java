package jet.universe.resultfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUFileQuery;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.engine.UQueryEngine;
import jet.universe.psql.FileQuery;

import toolkit.db.ConnectionToolkit;
import toolkit.db.DbTools;

/**
 * Runs a query of a catalog on its JDBC connection to have its result kept (as a cached query
 * result, see CachedQueryResultTool). The statement is the given SQL text, or else the statement
 * of the query (a query built over tables, or an SQL file query); the @ references to the
 * parameters given become '?' markers bound to their values (a list of markers for a multiple
 * value), the other references are resolved. Close the maker when the result set is read.
 */
public class ResultSetMaker {
    private Connection connection;
    private Statement statement;
    private ResultSet resultSet;
    private Date date;

    public ResultSetMaker() {
    }

    /**
     * @param universe the catalog
     * @param dataSourceName the data source of the query
     * @param queryName the query
     * @param sql the statement to run; null or blank for the statement of the query
     * @param date the time the result stands for (see getDate)
     * @param params the parameters with their values
     * @return the result set, or null when the query gives no statement
     */
    public ResultSet makeResultSet(JetUUniverse universe, String dataSourceName, String queryName, String sql,
            Date date, ParamDesc[] params) throws DSException {
        // One open result per maker: the previous one is closed first.
        close();
        this.date = date;
        // A null universe is treated as a data source not in the catalog.
        JetUDatabase db = universe == null ? null : universe.getDatabase(dataSourceName);
        if (db == null)
            throw new DSException("The data source " + dataSourceName + " is not in the catalog");
        JetUConnection con = db.getConnection();
        if (!(con instanceof JetUJDBCConnection))
            throw new DSException("The data source " + dataSourceName + " has no JDBC connection");

        String stmt = sql;
        if (stmt == null || stmt.trim().length() == 0) {
            JetUQueriable q = db.getQueriableByResourceName(queryName);
            // A JetUQuery without a query model, or a file query without a file query, is "not a
            // query of SQL".
            if (q instanceof JetUQuery && ((JetUQuery) q).getPsqlQuery() != null)
                stmt = ((JetUQuery) q).getPsqlQuery().getRawQueryString(false);
            else if (q instanceof JetUFileQuery && ((JetUFileQuery) q).getFileQuery() != null)
                stmt = ((JetUFileQuery) q).getFileQuery().getStatement();
            else if (q == null)
                throw new DSException("The query " + queryName + " is not in the data source " + dataSourceName);
            else
                throw new DSException("The query " + queryName + " is not a query of SQL");
        }
        // A query that gives no statement yields null, and no connection is taken.
        if (stmt == null || stmt.trim().length() == 0)
            return null;

        Hashtable values = new Hashtable();
        // Names are upper-cased so matching ignores case; a later parameter of the same name
        // replaces an earlier one.
        for (int i = 0; params != null && i < params.length; i++)
            if (params[i] != null && params[i].getName() != null)
                values.put(params[i].getName().toUpperCase(), params[i]);
        Vector bound = new Vector();
        StringBuffer text = new StringBuffer(stmt);
        StringBuffer split = new StringBuffer();
        StringBuffer marked = new StringBuffer();
        String name;
        // Each pass, split holds the text before the reference; after the last pass, the rest of
        // the statement.
        while ((name = DbTools.getFirstParameterNameInString(text, split)) != null) {
            marked.append(split);
            ParamDesc desc = (ParamDesc) values.get(name.toUpperCase());
            if (desc == null) {
                // A reference to no given parameter is written back as @name for the text
                // resolution below.
                marked.append('@').append(name);
                continue;
            }
            Object[] objects = UQueryEngine.parameterObjects(desc);
            boolean list = desc.getValue() instanceof fArray;
            for (int i = 0; i < objects.length; i++) {
                // Three list values give "(?, ?, ?)"; a single value gives "?".
                marked.append(i == 0 ? (list ? "(?" : "?") : ", ?");
                // The values are kept in marker order, matching the 1-based indexes of setObject
                // below.
                bound.addElement(objects[i]);
            }
            if (list)
                marked.append(')');
        }
        marked.append(split);
        // The other references are resolved as text.
        stmt = FileQuery.getResolvedStatement(marked.toString(), values, universe, db.getResourceName(), con,
                con.getSupportInfo(), null, null);

        try {
            // Kept in the field so close gives it back.
            connection = ConnectionToolkit.getConnection((JetUJDBCConnection) con);
            PreparedStatement ps = connection.prepareStatement(stmt);
            // Stored before executing, so close can also close it when execution fails.
            statement = ps;
            for (int i = 0; i < bound.size(); i++)
                ps.setObject(i + 1, bound.elementAt(i));
            resultSet = ps.executeQuery();
            return resultSet;
        } catch (ClassNotFoundException e) {
            // Gives back the connection taken above before throwing.
            close();
            throw new DSException("The JDBC driver is not found", e);
        } catch (SQLException e) {
            close();
            throw new DSException(e.getMessage(), e);
        }
    }

    /** The time the last result stands for, as given. */
    public Date getDate() {
        return date;
    }

    /** Closes the result set, the statement and gives the connection back. */
    public void close() {
        try {
            // Each close has its own try, so one failure does not stop the others.
            if (resultSet != null)
                resultSet.close();
        } catch (SQLException e) {
            // closing only
        }
        try {
            if (statement != null)
                statement.close();
        } catch (SQLException e) {
            // closing only
        }
        try {
            if (connection != null)
                ConnectionToolkit.freeConnection(connection);
        } catch (SQLException e) {
            // closing only
        }
        // Cleared, so a second close does nothing.
        resultSet = null;
        statement = null;
        connection = null;
    }
}
