/*
 * Runs a query whose statement is stored as written. The statement comes from the file query's own
 * object, and the JDBC connection comes from the query itself unless the engine already holds one
 * in jCnnt. All other steps are inherited from UQueryEngine. Both overrides cast queriable to
 * JetUFileQuery, so queriable must be one or they throw ClassCastException.
 */
package jet.universe.engine;

import java.util.Vector;

import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.universe.JetUConnection;
import jet.universe.JetUFileQuery;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;

/**
 * Engine of a query whose statement the user wrote (a file query): the statement is run as it
 * is, its "@name" parameters bound.
 */
public class UFileQueryEngine extends UQueryEngine
{
    public UFileQueryEngine(JetUUniverse unvs,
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

    @Override
    public String getRawSqlStatement()
    {
        JetUFileQuery fq = (JetUFileQuery) queriable;
        // A query with no file-query object gives a null statement instead of failing.
        return fq.getFileQuery() == null ? null : fq.getFileQuery().getStatement();
    }

    @Override
    protected JetUJDBCConnection getJDBCConnection()
    {
        JetUConnection c = ((JetUFileQuery) queriable).getConnection();
        // The query's own connection is used only while jCnnt is null and that connection is a
        // JDBC one. A non-JDBC connection, or a jCnnt already set, leaves the choice to the base
        // class.
        if (jCnnt == null && c instanceof JetUJDBCConnection)
            return (JetUJDBCConnection) c;
        return super.getJDBCConnection();
    }
}
