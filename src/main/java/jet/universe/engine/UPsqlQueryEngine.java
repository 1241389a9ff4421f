package jet.universe.engine;

import java.util.Hashtable;
import java.util.Vector;

import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUWherePortion;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.universe.psql.RptPsqlQuery;

/**
 * Engine of a catalog query built over tables: its statement is the SQL of the query's model.
 */
public class UPsqlQueryEngine extends UQueryEngine
{
    protected JetUWherePortion uWherePortion = null;

    public UPsqlQueryEngine(JetUUniverse unvs,
                            String qryName,
                            String dsName,
                            Vector dbFields,
                            Vector formulas,
                            Vector links,
                            boolean bUseCacheQry)
        throws CannotFindEntity,
               CannotFindFrmlRefFld,
               FormulaHasGrammarError,
               CannotUseGlobalVarInFrmlWhere,
               FormulaRingException,
               ParseFormulaFailedException,
               QueryWhereFormulaGrammarError,
               FldNotFoundInQuery,
               SubLinkError
    {
        super(unvs, qryName, dsName, dbFields, formulas, links, bUseCacheQry);
    }

    public RptPsqlQuery getPsqlQuery()
    {
        return ((JetUQuery) queriable).getPsqlQuery();
    }

    /** The SQL of the query with the values of the engine's parameters in its conditions. */
    @Override
    public String getRawSqlStatement()
    {
        // The reparse mark and the where clause preparation from paramsBuff come before
        // getSQLString, so the string returned is built with the parameter values the buffer holds
        // now.
        getPsqlQuery().setReparse();
        getPsqlQuery().prepareWhereClauseString(paramsBuff, false);
        return ((JetUQuery) queriable).getSQLString();
    }

    /** The statement as the query is written, its parameters as "@name". */
    @Override
    protected String getWrittenStatement()
    {
        return getPsqlQuery().getRawQueryString(false);
    }

    /**
     * The conditions name the columns of the query's tables (as the pushed-down filter and the
     * where portion do), so they are added to the query's own search condition. A statement that
     * is not the query's plain select (a union, a user-defined statement) takes none.
     */
    @Override
    protected String getRawSqlStatement(String conditions)
    {
        RptPsqlQuery psql = getPsqlQuery();
        // The resolved statement must equal the plain select of the query. A union or a
        // user-defined statement differs from it, and null makes createDbQuery select from the
        // statement as a sub query instead.
        String statement = psql.getResolvedStatement();
        if (!statement.equals(getRawSqlStatement()))
            return null;
        // With no server-side condition, the conditions become the only WHERE: "SELECT a FROM t"
        // and "x = 1" give "SELECT a FROM t WHERE x = 1".
        String server = psql.getServerSideCondition();
        if (server == null || server.length() == 0)
            return statement + " WHERE " + conditions;
        // The server-side condition must be the last thing in the statement. If anything follows
        // it, the WHERE cannot be extended here and null is returned.
        String where = " WHERE " + server;
        if (!statement.endsWith(where))
            return null;
        // For example, "SELECT a FROM t WHERE b > 0" with "x = 1" gives "SELECT a FROM t WHERE (b
        // > 0) AND (x = 1)". The parentheses keep an OR in either part from binding across the
        // AND.
        return statement.substring(0, statement.length() - where.length()) + " WHERE (" + server + ") AND ("
            + conditions + ")";
    }

    /** The JDBC connection of the query: the one the model is built on, else the data source's. */
    public JetUJDBCConnection getConnection()
    {
        return getJDBCConnection();
    }

    /** Mapping names of the selected fields in the order of the result set. */
    public String[] getSelectColNames()
    {
        // The buffers are built on first use, so the names can be read before getResultSet runs.
        if (vecDbFields == null)
            prepareBuffers();
        String[] names = new String[vecDbFields.size()];
        vecDbFields.copyInto(names);
        return names;
    }

    /**
     * The mapped fields, when they are some of the query's fields only: the result set gives the
     * selected fields alone (see getSelectColNames).
     */
    protected String getSelectedColumns()
    {
        String[] names = getSelectColNames();
        // When no field or every query field is mapped, null is returned, and the sub query select
        // in createDbQuery uses "*". For example, mapping B and D of the query fields A, B, C, D
        // gives "B, D".
        if (names.length == 0 || names.length == getTotalCols().size())
            return null;
        StringBuffer sb = new StringBuffer(names[0]);
        for (int i = 1; i < names.length; i++)
            sb.append(", ").append(names[i]);
        return sb.toString();
    }

    /** Formula conditions that can be given to the database as SQL (formula to SQL text); none here. */
    public Hashtable getCanbeSqlFormulaWhere()
    {
        // Each call returns a new empty table, so what a caller puts in it is not kept by the
        // engine.
        return new Hashtable();
    }

    public JetUWherePortion getUWherePortion()
    {
        return uWherePortion;
    }

    public String getWherePortionString()
    {
        return wherePortion;
    }

    /** The sort fields and their sequences, or null when none is set. */
    public Vector[] getOrderBys()
    {
        if (orderByFields == null)
            return null;
        // A null sequence is given as an empty vector. createDbQuery sorts a field without a
        // "DESC" entry ascending.
        return new Vector[] {orderByFields, orderBySequence == null ? new Vector() : orderBySequence};
    }
}
