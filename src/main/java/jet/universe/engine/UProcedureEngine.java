/*
 * Calls a catalog stored procedure and reads its result set. The procedure's parameters, sorted by
 * index, drive every step. initQuery registers their names, and createDbQuery records their
 * upper-cased names in paramOrder and builds the call statement. _getResultSet then binds values
 * on a DbProcedure that is kept between runs. That DbProcedure is made with as many parameters as
 * paramOrder holds, so createDbQuery has to run before _getResultSet.
 */
package jet.universe.engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import jet.connect.DbProcedure;
import jet.datasource.JRResultSetException;
import jet.datasource.JRUserDataSourceException;
import jet.datasource.LoadUserDataSourceException;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUProcParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;

import toolkit.db.ParameterFormatInvalid;

/**
 * Engine of a stored procedure: the procedure is called with one value per procedure parameter,
 * taken from the catalog parameter of the same name, and its result set read.
 */
public class UProcedureEngine extends UQueryEngine
{
    protected DbProcedure dbProcedure = null;

    public UProcedureEngine(JetUUniverse unvs,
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

    /** The procedure parameters ordered by their index. */
    protected Vector getProcParameters()
    {
        // Insertion sort on getIndex. Each parameter is placed after every one with an equal or
        // smaller index, so ties keep catalog order: indexes 2, 1, 2' give 1, 2, 2'.
        Vector params = ((JetUProcedure) queriable).getParameters();
        Vector sorted = new Vector();
        for (int i = 0; i < params.size(); i++) {
            JetUProcParameter p = (JetUProcParameter) params.elementAt(i);
            int at = 0;
            while (at < sorted.size() && ((JetUProcParameter) sorted.elementAt(at)).getIndex() <= p.getIndex())
                at++;
            sorted.insertElementAt(p, at);
        }
        return sorted;
    }

    /** The full name of the procedure: qualifier and owner when given. */
    protected String getFullProcedureName()
    {
        JetUProcedure proc = (JetUProcedure) queriable;
        StringBuffer sb = new StringBuffer();
        // Empty or null parts are left out with their dot, so no qualifier, owner "dbo" and name
        // "p" give "dbo.p".
        if (proc.getQualifier() != null && proc.getQualifier().length() > 0)
            sb.append(proc.getQualifier()).append('.');
        if (proc.getOwner() != null && proc.getOwner().length() > 0)
            sb.append(proc.getOwner()).append('.');
        return sb.append(proc.getProcedureName()).toString();
    }

    @Override
    protected void initQuery() throws LoadUserDataSourceException
    {
        Vector params = getProcParameters();
        for (int i = 0; i < params.size(); i++) {
            String name = ((JetUProcParameter) params.elementAt(i)).getResourceName();
            // Upper-cased here, while putParamDesc is given the name as the catalog spells it.
            paramNamesInQry.add(name.toUpperCase());
            putParamDesc(name);
        }
    }

    @Override
    public String getRawSqlStatement()
    {
        // The call has one place for each procedure parameter.
        return DbProcedure.callStatement(getFullProcedureName(), getProcParameters().size());
    }

    @Override
    protected void createDbQuery()
        throws JRUserDataSourceException,
               LoadUserDataSourceException,
               JRResultSetException
    {
        Vector params = getProcParameters();
        // Cleared first so that a repeated createDbQuery does not add the names twice.
        paramOrder.clear();
        for (int i = 0; i < params.size(); i++)
            paramOrder.addElement(((JetUProcParameter) params.elementAt(i)).getResourceName().toUpperCase());
        sqlStatement = getRawSqlStatement();
    }

    @Override
    protected void _getResultSet()
        throws SQLException,
               ClassNotFoundException,
               ParameterFormatInvalid
    {
        Connection con = openConnection();
        // The DbProcedure is reused only while the connection stays the same. A new one takes its
        // row and duration limits from the one it replaces, so limits set through getDbProcedure
        // survive a new connection; otherwise they come from the query.
        if (dbProcedure == null || dbProcedure.getConnection() != con) {
            DbProcedure old = dbProcedure;
            dbProcedure = new DbProcedure(con, getFullProcedureName(), paramOrder.size());
            dbProcedure.setMaxRows(old != null ? old.getMaxRows() : queriable.getMaxRows());
            dbProcedure.setMaxDuration(old != null ? old.getMaxDuration() : queriable.getMaxDuration());
        }
        bindParameters(dbProcedure);
        rs = dbProcedure.executeQuery();
        dbQuery = dbProcedure;
    }

    /**
     * The call of the procedure; made on the first use so that the maximum rows and duration can
     * be set before it runs.
     */
    public DbProcedure getDbProcedure()
    {
        // Made on the connection in userDbConnection. If _getResultSet later opens a different
        // connection, it replaces this object but keeps its limits.
        if (dbProcedure == null) {
            dbProcedure = new DbProcedure(userDbConnection, getFullProcedureName(), getProcParameters().size());
            dbProcedure.setMaxRows(queriable.getMaxRows());
            dbProcedure.setMaxDuration(queriable.getMaxDuration());
        }
        return dbProcedure;
    }

    @Override
    protected JetUJDBCConnection getJDBCConnection()
    {
        JetUConnection c = ((JetUProcedure) queriable).getConnection();
        // The procedure's own JDBC connection is used only while jCnnt is null; otherwise the base
        // class decides.
        if (jCnnt == null && c instanceof JetUJDBCConnection)
            return (JetUJDBCConnection) c;
        return super.getJDBCConnection();
    }

    @Override
    public boolean supportOrderBy()
    {
        // Procedure results are not sorted here, and setOrderBy ignores any sort fields.
        return false;
    }

    @Override
    public void setOrderBy(Vector sortFld, Vector sequence)
    {
    }
}
