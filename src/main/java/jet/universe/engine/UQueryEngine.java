package jet.universe.engine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbQuery;
import jet.connect.DbValue;
import jet.datasource.JRColDesc;
import jet.datasource.JRResultSetException;
import jet.datasource.JRUserDataSourceException;
import jet.datasource.LoadUserDataSourceException;
import jet.exception.FormulaRingException;
import jet.exception.InvalidParameterException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.report.JetRptSubLink;
import jet.universe.JetUConnection;
import jet.universe.JetUDBField;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;

import toolkit.db.DbTools;
import toolkit.db.ParameterFormatInvalid;

/**
 * Query engine of a catalog query. It maps the fields and formulas a report asks for to the
 * columns of the query, finds the "@name" parameters of the query statement, builds the SQL
 * statement (parameters as '?' markers; with a where or an order by, the query is selected from
 * as a sub query, so both name the query's own result columns) and runs
 * it through a DbQuery on the JDBC connection of the query.
 * The order of use is createEngine, initialize, (setParameterValue), start, getResultSet, end.
 */
public class UQueryEngine
{
    protected JetUUniverse unvs;
    protected String strQueryName;
    protected String dataSourceName;
    protected JetUQueriable queriable;

    /** Resource name of each mapped database field to the field. */
    protected Hashtable htDbFields = new Hashtable();
    /** Names of the mapped database fields in the order of the result set columns. */
    protected Vector vecDbFields = null;
    /** Index is the result set column (from 1), value the place in vecDbFields (from 1) or -1. */
    protected int[] aiDbFieldsBackIndex = null;
    protected Vector vecDbFieldsInLocalWhere = new Vector();
    protected int[] aiDbFieldsInLocalWhereBackIndex = null;
    protected Vector vecFormulas = null;
    protected FmlsContainer fmlsContainer = new FmlsContainer();

    protected Vector dbFieldNames;
    protected Vector formulaNames;
    protected Vector links = new Vector();
    protected Vector paramLinks = new Vector();
    protected Vector localLinks = new Vector();
    protected boolean bUseCacheQuery;
    protected boolean bUseUserDataSource = false;

    /** Parameter name in upper case to its ParamDesc. */
    protected Hashtable paramsBuff = new Hashtable();
    /** Names (upper case) of the parameters found in the query itself. */
    protected HashSet paramNamesInQry = new HashSet();
    /**
     * Parameter names in the order of the '?' markers of sqlStatement; a value of the additional
     * where as an array of it.
     */
    protected Vector paramOrder = new Vector();

    protected String sqlStatement = null;
    protected String rawSqlStatement = null;
    protected String wherePortion = null;
    protected String addtionWhere = null;
    /** The values of the '?' markers of addtionWhere, in their order. */
    protected Vector addtionWhereValues = new Vector();
    protected Vector orderByFields = null;
    protected Vector orderBySequence = null;

    protected String rptUserName = null;
    protected Object secCxt = null;
    protected JavaFormula javaFormula = null;
    protected boolean resolveRpt = false;
    protected boolean fetchSupportInfo = false;
    protected Hashtable formulaToSection = new Hashtable();

    protected JetUJDBCConnection jCnnt = null;
    protected Connection userDbConnection = null;
    protected String strURL = null;
    protected String strJdbcDriver = null;
    protected String strUID = null;
    protected String strPSWD = null;
    protected String jdbcDriversConfig = null;
    protected boolean bNeedCloseSettingConnection = true;

    protected DbQuery dbQuery = null;
    protected ResultSet rs = null;

    public UQueryEngine(JetUUniverse unvs,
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
        this.unvs = unvs;
        // A null list becomes an empty one, so initMappingFields can loop over both lists without
        // checks.
        this.dbFieldNames = dbFields == null ? new Vector() : dbFields;
        this.formulaNames = formulas == null ? new Vector() : formulas;
        this.bUseCacheQuery = bUseCacheQry;
        // setQuery must come first, because initMappingFields looks fields up on queriable. The
        // links come last, since updateSubLink needs htDbFields filled to tell which sub columns
        // are extra.
        setQuery(qryName, dsName);
        initMappingFields();
        if (links != null)
            updateSubLink(links);
    }

    /**
     * Makes the engine for the kind of the query: a catalog query, a file query, a stored
     * procedure, a user data source or a hierarchical data source. The names of dbFields are
     * fields of the query or formulas; the parameter names given are put to the parameter cache
     * as well as those the query uses.
     */
    public static UQueryEngine createEngine(JetUUniverse unvs, String dsName, String qryName,
                                            Vector dbFields, Vector paramNames, Vector links,
                                            boolean bUseCacheQry)
        throws CannotFindEntity, CannotFindFrmlRefFld, FormulaHasGrammarError,
               CannotUseGlobalVarInFrmlWhere, FormulaRingException, ParseFormulaFailedException,
               QueryWhereFormulaGrammarError, FldNotFoundInQuery, CannotFindQuery, SubLinkError
    {
        return createEngine(unvs, dsName, qryName, dbFields, null, paramNames, links, bUseCacheQry);
    }

    /** As above, with the formulas the engine computes named apart. */
    public static UQueryEngine createEngine(JetUUniverse unvs, String dsName, String qryName,
                                            Vector dbFields, Vector formulas, Vector paramNames,
                                            Vector links, boolean bUseCacheQry)
        throws CannotFindEntity, CannotFindFrmlRefFld, FormulaHasGrammarError,
               CannotUseGlobalVarInFrmlWhere, FormulaRingException, ParseFormulaFailedException,
               QueryWhereFormulaGrammarError, FldNotFoundInQuery, CannotFindQuery, SubLinkError
    {
        JetUQueriable q = unvs.getQueriableByResourceName(dsName, qryName);
        if (q == null)
            throw new CannotFindQuery(qryName);
        UQueryEngine engine;
        // UHDSEngine takes the data source name first and the parameter names in place of the
        // formulas. That is why the parameter loop below skips it.
        if (q instanceof JetUHierDataSource)
            engine = new UHDSEngine(unvs, dsName, qryName, dbFields, paramNames, links, bUseCacheQry);
        else if (q instanceof JetUUserDataSource)
            engine = new UUDSEngine(unvs, qryName, dsName, dbFields, formulas, links, bUseCacheQry);
        else if (q instanceof JetUProcedure)
            engine = new UProcedureEngine(unvs, qryName, dsName, dbFields, formulas, links, bUseCacheQry);
        else if (q instanceof JetUFileQuery)
            engine = new UFileQueryEngine(unvs, qryName, dsName, dbFields, formulas, links, bUseCacheQry);
        else if (q instanceof JetUQuery)
            engine = new UPsqlQueryEngine(unvs, qryName, dsName, dbFields, formulas, links, bUseCacheQry);
        else
            engine = new UQueryEngine(unvs, qryName, dsName, dbFields, formulas, links, bUseCacheQry);
        // Names that are not catalog parameters are dropped by putParamDesc, and parameters
        // already cached keep their descriptions.
        if (paramNames != null && !(engine instanceof UHDSEngine))
            for (int i = 0; i < paramNames.size(); i++)
                engine.putParamDesc((String) paramNames.elementAt(i));
        return engine;
    }

    protected void setQuery(String strQueryName, String strDsName)
    {
        this.strQueryName = strQueryName;
        this.dataSourceName = strDsName;
        queriable = unvs.getQueriableByResourceName(strDsName, strQueryName);
    }

    public String getQueryName()
    {
        return strQueryName;
    }

    /**
     * Finds the database fields and formulas asked for; a name that is neither a field of the
     * query nor a formula of the data source is an error.
     */
    protected void initMappingFields()
        throws CannotFindEntity,
               CannotFindFrmlRefFld,
               FormulaHasGrammarError,
               FldNotFoundInQuery
    {
        htDbFields.clear();
        for (int i = 0; i < dbFieldNames.size(); i++) {
            String name = (String) dbFieldNames.elementAt(i);
            // The query's own field is looked up first, so it wins over a data source resource of
            // the same name. A resource found that is neither a field nor a formula is skipped
            // without error.
            Object fld = queriable == null ? null : queriable.getFieldByResourceName(name);
            if (fld == null)
                fld = unvs.getDatabase(dataSourceName).getResourceByName(name);
            if (fld instanceof JetUDBField)
                htDbFields.put(name, fld);
            else if (fld instanceof JetUFormula)
                fmlsContainer.add((JetUFormula) fld);
            else if (fld == null)
                throw new FldNotFoundInQuery(strQueryName, name);
        }
        for (int i = 0; i < formulaNames.size(); i++) {
            String name = (String) formulaNames.elementAt(i);
            // Formulas are looked up in the data source only. A resource of another kind is
            // skipped, and only a missing name is an error.
            JetUResourceEntity res = unvs.getDatabase(dataSourceName).getResourceByName(name);
            if (res instanceof JetUFormula)
                fmlsContainer.add((JetUFormula) res);
            else if (res == null)
                throw new CannotFindEntity(name);
        }
    }

    /**
     * Resets the links of the engine: those whose value comes from a parameter go to paramLinks,
     * the others are local restrictions.
     */
    public void updateSubLink(Vector latestLinks)
    {
        // The vector given is kept as the engine's links, and the two link lists are rebuilt from
        // it on every call.
        links = latestLinks == null ? new Vector() : latestLinks;
        paramLinks = new Vector();
        localLinks = new Vector();
        for (int i = 0; i < links.size(); i++) {
            // Entries that are not JetRptSubLink stay in links but take no part in either list.
            if (!(links.elementAt(i) instanceof JetRptSubLink))
                continue;
            JetRptSubLink link = (JetRptSubLink) links.elementAt(i);
            String main = link.getMainColumn();
            // A main column that names a catalog parameter makes the link a condition bound to
            // that parameter's value, so the parameter is cached here.
            if (main != null
                && unvs.getDatabase(dataSourceName).getParameterByResourceName(main) != null) {
                putParamDesc(main);
                paramLinks.addElement(link);
            }
            else {
                localLinks.addElement(link);
            }
        }
        // The columns of the local links that are not mapped fields are read after them, so the
        // rows can be restricted where they are read; index i past the mapped fields is their
        // place (from 1) in vecDbFieldsInLocalWhere.
        vecDbFieldsInLocalWhere = new Vector();
        for (int i = 0; i < localLinks.size(); i++) {
            String sub = ((JetRptSubLink) localLinks.elementAt(i)).getSubColumn();
            // Each extra column is listed once, however many local links use it.
            if (sub != null && !htDbFields.containsKey(sub) && !vecDbFieldsInLocalWhere.contains(sub))
                vecDbFieldsInLocalWhere.addElement(sub);
        }
        int mapped = htDbFields.size();
        // Index 0 is not used. For example, with 3 mapped fields and 2 extra columns the array has
        // length 6: indexes 1 to 3 hold -1, 4 holds 1 and 5 holds 2.
        aiDbFieldsInLocalWhereBackIndex = new int[mapped + vecDbFieldsInLocalWhere.size() + 1];
        for (int i = 1; i < aiDbFieldsInLocalWhereBackIndex.length; i++)
            aiDbFieldsInLocalWhereBackIndex[i] = i > mapped ? i - mapped : -1;
    }

    public Vector getSubLinks()
    {
        return links;
    }

    /** Reads the query, puts its parameters to the parameter cache and gets the connection. */
    public void initialize() throws LoadUserDataSourceException
    {
        initParamNamesInQry();
    }

    void initParamNamesInQry() throws LoadUserDataSourceException
    {
        initQuery();
    }

    /** Puts the "@name" parameters of the statement as written to the parameter cache. */
    protected void initQuery() throws LoadUserDataSourceException
    {
        String raw = getWrittenStatement();
        if (raw == null)
            return;
        StringBuffer text = new StringBuffer(raw);
        String name;
        // Each call reads from text, and the loop ends when no parameter name is left in it.
        while ((name = DbTools.getFirstParameterNameInString(text, new StringBuffer())) != null) {
            // Names are kept in upper case, as are the keys of paramsBuff, so parameter lookups
            // ignore case.
            paramNamesInQry.add(name.toUpperCase());
            putParamDesc(name);
        }
    }

    /** Puts the catalog parameter of the name to the parameter cache; special fields are not. */
    protected void putParamDesc(String name)
    {
        // A special field is any name for which isSpecialField is not -1. An already cached name
        // is skipped so that a value set for it is not replaced.
        if (DbTools.isSpecialField(name) != -1 || paramsBuff.containsKey(name.toUpperCase()))
            return;
        JetUParameter param = unvs.getDatabase(dataSourceName).getParameterByResourceName(name);
        // A name that is not a catalog parameter is not cached, and createDbQuery then leaves it
        // as "@name" text.
        if (param != null)
            paramsBuff.put(name.toUpperCase(), param.getParamDesc());
    }

    public Hashtable getParamsBuff()
    {
        return paramsBuff;
    }

    /** Gives each parameter of the cache its value: the default one when none is set. */
    public void initParameters()
    {
        Enumeration e = paramsBuff.elements();
        while (e.hasMoreElements())
            ((ParamDesc) e.nextElement()).getValue();
    }

    public void setParameterValue(String name, DbValue value) throws InvalidParameterException
    {
        ParamDesc desc = (ParamDesc) paramsBuff.get(name.toUpperCase());
        // A name not in the cache is ignored without error. A null value makes the current value
        // SQL null rather than removing the description.
        if (desc == null)
            return;
        if (value == null)
            desc.getValue().setNull();
        else
            desc.set(value);
    }

    /** Builds the statement to run. */
    public void start()
        throws JRUserDataSourceException,
               LoadUserDataSourceException,
               JRResultSetException
    {
        setUserDefinedSqlString();
        createDbQuery();
    }

    /** Hook for engines whose statement the user writes. */
    protected void setUserDefinedSqlString()
    {
    }

    /**
     * Makes the statement: "@name" parameters become '?' markers bound in order, the user name
     * special field becomes a marker bound to the report user; the where portion, the
     * additional where and the links to parameters are added as conditions and the order by
     * appended.
     */
    protected void createDbQuery()
        throws JRUserDataSourceException,
               LoadUserDataSourceException,
               JRResultSetException
    {
        // the where portion and the added condition go into the statement when it takes them,
        // otherwise they are put on its result columns below
        String conditions = joinConditions(wherePortion, addtionWhere);
        // When the statement takes the conditions into its own WHERE, they are cleared here so
        // they are not applied a second time on the outer select.
        String raw = conditions == null ? null : getRawSqlStatement(conditions);
        if (raw != null)
            conditions = null;
        else
            raw = getRawSqlStatement();
        // With no statement there is nothing to run: sqlStatement becomes null and no query is
        // made.
        if (raw == null) {
            sqlStatement = null;
            return;
        }
        StringBuffer sql = new StringBuffer();
        StringBuffer text = new StringBuffer(raw);
        StringBuffer split = new StringBuffer();
        paramOrder.clear();
        String name;
        while ((name = DbTools.getFirstParameterNameInString(text, split)) != null) {
            sql.append(split);
            // isSpecialField returns 0 for the user name special field, which binds the report
            // user. Any other unknown name stays in the text as "@name".
            if (paramsBuff.containsKey(name.toUpperCase()) || DbTools.isSpecialField(name) == 0) {
                // The number of markers is fixed here from the current value. bindParameters must
                // later yield as many values, so a change in a multiple value's element count
                // needs the statement built again.
                sql.append(markers(name.toUpperCase()));
                paramOrder.addElement(name.toUpperCase());
            }
            else {
                sql.append('@').append(name);
            }
        }
        // This appends the text after the last parameter.
        sql.append(split);
        // the markers of the additional where come after those of the statement and of the where
        // portion, wherever the conditions go
        for (int i = 0; addtionWhere != null && i < addtionWhereValues.size(); i++)
            paramOrder.addElement(new Object[] {addtionWhereValues.elementAt(i)});
        // A link to a parameter is a condition on the query's result column, bound to the value.
        String linkWhere = null;
        for (int i = 0; i < paramLinks.size(); i++) {
            JetRptSubLink link = (JetRptSubLink) paramLinks.elementAt(i);
            // A missing or empty operator means equality.
            String op = link.getOperator() == null || link.getOperator().length() == 0 ? "=" : link.getOperator();
            String markers = markers(link.getMainColumn().toUpperCase());
            // a value of several elements is one of the list
            if (markers.length() > 1)
                linkWhere = joinConditions(linkWhere, link.getSubColumn() + ("<>".equals(op) ? " NOT IN (" : " IN (")
                                           + markers + ")");
            else
                linkWhere = joinConditions(linkWhere, link.getSubColumn() + " " + op + " ?");
            // One entry binds every value of the link, matching the markers written for it.
            paramOrder.addElement(link.getMainColumn().toUpperCase());
        }
        String where = joinConditions(conditions, linkWhere);
        // Subclasses turn sorting off through supportOrderBy. An empty field list adds no ORDER
        // BY.
        boolean order = supportOrderBy() && orderByFields != null && orderByFields.size() > 0;
        String result = sql.toString();
        String columns = getSelectedColumns();
        // The statement is wrapped as a derived table named T_, for example "SELECT * FROM (SELECT
        // ...) T_ WHERE (a) AND (b)". Conditions and sort fields then name the query's result
        // columns.
        if (where != null || order || columns != null)
            result = "SELECT " + (columns == null ? "*" : columns) + " FROM (" + result + ") T_"
                + (where != null ? " WHERE " + where : "");
        if (order) {
            StringBuffer ob = new StringBuffer(result).append(" ORDER BY ");
            for (int i = 0; i < orderByFields.size(); i++) {
                if (i > 0)
                    ob.append(", ");
                ob.append((String) orderByFields.elementAt(i));
                // A field past the end of the sequence, or with any value other than "DESC", is
                // sorted ascending.
                if (orderBySequence != null && i < orderBySequence.size()
                    && "DESC".equalsIgnoreCase(String.valueOf(orderBySequence.elementAt(i))))
                    ob.append(" DESC");
            }
            result = ob.toString();
        }
        sqlStatement = result;
        // userDbConnection may still be null here. _getResultSet makes a new query when the
        // connection it opens differs.
        dbQuery = newDbQuery(userDbConnection, sqlStatement);
        bindParameters(dbQuery);
    }

    /** The columns the result set gives when not all of the statement's: null for all of them. */
    protected String getSelectedColumns()
    {
        return null;
    }

    /**
     * A query of the statement on the connection, with the maximum rows and duration of the
     * query before it, else those of the catalog query.
     */
    protected DbQuery newDbQuery(Connection con, String sql)
    {
        DbQuery q = new DbQuery(con, sql);
        // A rebuilt query keeps the row and time limits set on the one before it, rather than
        // going back to the catalog's.
        if (dbQuery != null) {
            q.setMaxRows(dbQuery.getMaxRows());
            q.setMaxDuration(dbQuery.getMaxDuration());
        }
        else if (queriable != null) {
            q.setMaxRows(queriable.getMaxRows());
            q.setMaxDuration(queriable.getMaxDuration());
        }
        return q;
    }

    private static String joinConditions(String a, String b)
    {
        // A blank or whitespace-only condition counts as absent. ("a", "") gives "a", and ("a",
        // "b") gives "(a) AND (b)".
        boolean hasA = a != null && a.trim().length() > 0;
        boolean hasB = b != null && b.trim().length() > 0;
        if (hasA && hasB)
            return "(" + a + ") AND (" + b + ")";
        return hasA ? a : (hasB ? b : null);
    }

    /** The statement with its parameters written "@name"; the raw statement unless that holds their values. */
    protected String getWrittenStatement()
    {
        return getRawSqlStatement();
    }

    /** The statement of the query as the catalog holds it; null for the base engine. */
    public String getRawSqlStatement()
    {
        return rawSqlStatement;
    }

    /**
     * The statement with the conditions in its own WHERE clause, for conditions that name the
     * columns of its tables; null when the statement cannot take them, and for the base engine.
     */
    protected String getRawSqlStatement(String conditions)
    {
        return null;
    }

    public String getSqlStatement()
    {
        return dbQuery != null ? dbQuery.getSqlStatement(true) : sqlStatement;
    }

    public DbQuery getDBQuery()
    {
        return dbQuery;
    }

    public void setWherePortionString(String where)
    {
        wherePortion = where;
    }

    public void setAddtionWhereString(String where)
    {
        addtionWhere = where;
    }

    /** The values of the '?' markers of the additional where, in their order. */
    public void setAddtionWhereValues(Vector values)
    {
        addtionWhereValues = values;
    }

    public boolean supportOrderBy()
    {
        return true;
    }

    /**
     * Sort fields (mapping names, the column names of the query's result) with their sequences
     * ("ASC"/"DESC"); the statement is built again.
     */
    public void setOrderBy(Vector sortFld, Vector sequence)
    {
        orderByFields = sortFld;
        orderBySequence = sequence;
        // Before start has built a statement, nothing is rebuilt and the sort is used when start
        // builds it. Errors while rebuilding are ignored.
        if (sqlStatement != null) {
            try {
                createDbQuery();
            }
            catch (Exception e) {
            }
        }
    }

    public boolean supportServerSubLink()
    {
        return true;
    }

    /** Whether some link is a local restriction, not one the statement applies. */
    public boolean haveLocalWhere()
    {
        return !localLinks.isEmpty();
    }

    /** Runs the statement and gives its result set. */
    public ResultSet getResultSet()
        throws SQLException,
               ClassNotFoundException,
               ParameterFormatInvalid
    {
        prepareBuffers();
        _getResultSet();
        return rs;
    }

    protected void _getResultSet()
        throws SQLException,
               ClassNotFoundException,
               ParameterFormatInvalid
    {
        Connection con = openConnection();
        // A query is reused only on the same connection. Otherwise a new one is made, carrying
        // over the previous limits.
        if (dbQuery == null || dbQuery.getConnection() != con)
            dbQuery = newDbQuery(con, sqlStatement);
        else
            dbQuery.setSqlStatement(sqlStatement);
        // Binding again on each run puts in the values the parameters hold now.
        bindParameters(dbQuery);
        rs = dbQuery.executeQuery();
    }

    /** Binds the values of the '?' markers in their order, a marker each element of a multiple value. */
    protected void bindParameters(DbQuery query)
    {
        // JDBC parameter indexes start at 1.
        int index = 1;
        for (int i = 0; i < paramOrder.size(); i++) {
            Object o = paramOrder.elementAt(i);
            Object[] values = o instanceof Object[] ? (Object[]) o : parameterObjects((String) o);
            for (int j = 0; j < values.length; j++)
                query.setParameter(index++, values[j]);
        }
    }

    /** The '?' markers of the parameter, separated by commas: one a value it binds. */
    private String markers(String name)
    {
        // parameterObjects always gives at least one value, so there is always at least one
        // marker.
        int n = parameterObjects(name).length;
        StringBuffer sb = new StringBuffer("?");
        for (int i = 1; i < n; i++)
            sb.append(", ?");
        return sb.toString();
    }

    /**
     * The values the parameter of the name binds: the elements of a multiple value (every value
     * of its list when all are selected), else its one value; the report user for the user name
     * special field. A multiple value with no element binds one null.
     */
    protected Object[] parameterObjects(String name)
    {
        ParamDesc desc = (ParamDesc) paramsBuff.get(name);
        // Only the user name special field reaches here without a cached description, so it binds
        // the report user name.
        if (desc == null)
            return new Object[] {rptUserName};
        return parameterObjects(desc);
    }

    /** The values the parameter binds, as parameterObjects(String) tells. */
    public static Object[] parameterObjects(ParamDesc desc)
    {
        DbValue v = desc.getValue();
        if (v instanceof fArray) {
            fArray a = (fArray) v;
            Vector items = new Vector();
            // With all selected, every value of the parameter's list is bound, not the elements
            // chosen.
            if (a.isAll())
                items.addAll(desc.getValues());
            else
                for (int i = 0; !a.isNull() && a.value != null && i < a.value.length; i++)
                    items.addElement(a.value[i] == null || a.value[i].isNull() ? null : a.value[i].getObject());
            if (items.size() > 0)
                return items.toArray();
            // An empty selection binds one null, so "IN (?)" keeps a marker and stays valid SQL.
            return new Object[] {null};
        }
        return new Object[] {v == null || v.isNull() ? null : v.getObject()};
    }

    /**
     * The connection to run on: the one set, else one opened from the URL set, else one opened
     * from the JDBC connection of the query's data source.
     */
    protected Connection openConnection() throws SQLException, ClassNotFoundException
    {
        if (userDbConnection != null)
            return userDbConnection;
        // The settings of the data source's connection are copied once. Later calls reuse them,
        // and the engine marks the connection as its own to close.
        if (strURL == null) {
            JetUJDBCConnection c = getJDBCConnection();
            if (c == null)
                throw new SQLException("No JDBC connection for query " + strQueryName);
            strURL = c.getURL();
            strJdbcDriver = c.getJdbcDriver();
            strUID = c.getUID();
            strPSWD = c.getPSWD();
            bNeedCloseSettingConnection = true;
        }
        if (strJdbcDriver != null && strJdbcDriver.length() > 0)
            Class.forName(strJdbcDriver);
        // The connection opened is kept, so later calls return it until end closes it.
        userDbConnection = DriverManager.getConnection(strURL, strUID, strPSWD);
        return userDbConnection;
    }

    /** The JDBC connection of the query, else the first of its data source. */
    protected JetUJDBCConnection getJDBCConnection()
    {
        if (jCnnt != null)
            return jCnnt;
        JetUConnection c = unvs.getDatabase(dataSourceName).getConnection();
        return c instanceof JetUJDBCConnection ? (JetUJDBCConnection) c : null;
    }

    public void setConnection(Connection con)
    {
        userDbConnection = con;
    }

    public void setConnection(String url, String uid, String pswd, String driver)
    {
        strURL = url;
        strUID = uid;
        strPSWD = pswd;
        strJdbcDriver = driver;
        userDbConnection = null;
    }

    public void setNeedCloseSettingConnection(boolean b)
    {
        bNeedCloseSettingConnection = b;
    }

    public boolean needCloseSettingConnection()
    {
        return bNeedCloseSettingConnection;
    }

    /** Closes the result set and statement, and the connection when the engine owns it. */
    public void end() throws SQLException
    {
        if (dbQuery != null)
            dbQuery.close();
        rs = null;
        // A connection given with setConnection(Connection) is closed here too, unless
        // setNeedCloseSettingConnection(false) was called.
        if (needCloseSettingConnection() && userDbConnection != null) {
            userDbConnection.close();
            userDbConnection = null;
        }
    }

    /**
     * Prepares the buffers for reading the result set: the query columns in order, each mapped
     * field given its place.
     */
    protected void prepareBuffers()
    {
        Vector cols = getTotalCols();
        vecDbFields = new Vector(htDbFields.size() + 1);
        // For example, with the columns A, B, C, D and the mapped fields B and D, vecDbFields is
        // [B, D] and indexes 1 to 4 hold -1, 1, -1, 2.
        aiDbFieldsBackIndex = new int[cols.size() + 1];
        for (int i = 1; i <= cols.size(); i++) {
            aiDbFieldsBackIndex[i] = -1;
            String name = ((JetUResourceEntity) cols.elementAt(i - 1)).getResourceName();
            if (htDbFields.containsKey(name)) {
                vecDbFields.addElement(name);
                aiDbFieldsBackIndex[i] = vecDbFields.size();
            }
        }
        vecFormulas = fmlsContainer.getFormulas();
    }

    /** The fields of the query, in the order of its result set columns. */
    public Vector getTotalCols()
    {
        return queriable == null ? new Vector() : queriable.getFields();
    }

    public int[] getDbFldsBackIndex()
    {
        if (aiDbFieldsBackIndex == null)
            prepareBuffers();
        return aiDbFieldsBackIndex;
    }

    /** Column descriptions of the mapped fields in the order of vecDbFields. */
    public Vector getColumnMap()
    {
        if (vecDbFields == null)
            prepareBuffers();
        Vector v = new Vector();
        for (int i = 0; i < vecDbFields.size(); i++) {
            String alias = (String) vecDbFields.elementAt(i);
            DbColDesc cd = unvs.getSQLType(dataSourceName, strQueryName, alias);
            // A field whose SQL type is unknown is described as a nullable-unknown VARCHAR of
            // length 255.
            cd = cd == null ? new DbColDesc(alias, java.sql.Types.VARCHAR, 255, 0, 2) : new DbColDesc(cd);
            cd.setColName(alias);
            v.addElement(cd);
        }
        return v;
    }

    /** Column descriptions of the formulas. */
    public Vector getFmlsColDescs()
    {
        Vector v = new Vector();
        Vector fmls = fmlsContainer.getFormulas();
        for (int i = 0; i < fmls.size(); i++) {
            DbColDesc cd = ((JetUFormula) fmls.elementAt(i)).getColDesc();
            if (cd != null)
                v.addElement(cd);
        }
        return v;
    }

    /** Column descriptions of the mapped fields, from index 1; null when none is mapped. */
    public JRColDesc[] getColDescs()
    {
        Vector map = getColumnMap();
        if (map.size() == 0)
            return null;
        // Slot 0 stays null so that indexes match result set columns, which start at 1.
        JRColDesc[] cds = new JRColDesc[map.size() + 1];
        for (int i = 0; i < map.size(); i++) {
            DbColDesc cd = (DbColDesc) map.elementAt(i);
            cds[i + 1] = new JRColDesc(cd.getColName(), cd.getSqlType(), cd.getPrecision(),
                                       cd.getScale(), cd.getNullable());
        }
        return cds;
    }

    /**
     * Checks that no formula refers to itself through others and keeps, for each formula of the
     * engine, the section or sections (formulaSections) that use it.
     */
    public void checkDAG(Object root, Hashtable formulaSections, Vector groupNames, Hashtable params)
        throws FormulaRingException
    {
        formulaToSection = new Hashtable();
        Vector fmls = fmlsContainer.getFormulas();
        for (int i = 0; i < fmls.size(); i++)
            checkRing((JetUFormula) fmls.elementAt(i), new Vector());
        if (formulaSections == null)
            return;
        for (int i = 0; i < fmls.size(); i++) {
            String name = ((JetUFormula) fmls.elementAt(i)).getResourceName();
            Object sec = formulaSections.get(name);
            if (sec != null)
                formulaToSection.put(name, sec);
        }
    }

    /** Follows the formulas the formula refers to; one met again on the way is a ring. */
    private void checkRing(JetUFormula fml, Vector path) throws FormulaRingException
    {
        // path holds only the current chain of references. A formula reached twice by separate
        // routes, such as A to B and A to C to B, is not a ring, while A to B to A is.
        if (path.contains(fml))
            throw new FormulaRingException(fml.getResourceName());
        // A formula without formulainfo refers to nothing that can be followed.
        if (fml.formulainfo == null)
            return;
        path.addElement(fml);
        Vector refs = fml.formulainfo.refFormula;
        for (int i = 0; i < refs.size(); i++) {
            // A reference that names no formula of the data source is not followed.
            JetUFormula ref = unvs.getDatabase(dataSourceName).getFormulaByResourceName(String.valueOf(refs.elementAt(i)));
            if (ref != null)
                checkRing(ref, path);
        }
        // Removing the formula on return keeps path to the chain above the next sibling.
        path.removeElementAt(path.size() - 1);
    }

    public Hashtable getFormulaToSection()
    {
        return formulaToSection;
    }

    /** Whether the result set has other columns than the query's. */
    public boolean metaChanged(ResultSet rs) throws SQLException
    {
        return false;
    }

    /** The back index of the result set given, matching its columns to the fields by name. */
    public int[] updateColMap(ResultSet rs) throws SQLException
    {
        ResultSetMetaData md = rs.getMetaData();
        int[] backIdx = new int[md.getColumnCount() + 1];
        if (vecDbFields == null)
            prepareBuffers();
        for (int i = 1; i < backIdx.length; i++) {
            backIdx[i] = -1;
            for (int j = 0; j < vecDbFields.size(); j++)
                if (((String) vecDbFields.elementAt(j)).equalsIgnoreCase(md.getColumnLabel(i)))
                    backIdx[i] = j + 1;
        }
        return backIdx;
    }

    public void setSecurityContext(Object secCxt)
    {
        this.secCxt = secCxt;
    }

    public void setRptUserName(String name)
    {
        rptUserName = name;
    }

    public void setJdbcDriversConfig(String config)
    {
        jdbcDriversConfig = config;
    }

    public void setJavaFormula(JavaFormula java)
    {
        javaFormula = java;
    }

    public void setResolveRpt(boolean b)
    {
        resolveRpt = b;
    }

    public void setFetchSupportInfo(boolean b)
    {
        fetchSupportInfo = b;
    }

    /** Releases what the engine holds. */
    public void clearMem()
    {
        // A failure while closing is ignored so the buffers are still cleared.
        try {
            end();
        }
        catch (SQLException e) {
        }
        htDbFields.clear();
        paramsBuff.clear();
        vecDbFields = null;
        aiDbFieldsBackIndex = null;
    }

    /** The formulas the engine computes. */
    protected static class FmlsContainer
    {
        private Vector formulas = new Vector();

        void add(JetUFormula f)
        {
            // A formula named both among the fields and among the formulas is kept, and computed,
            // once.
            if (!formulas.contains(f))
                formulas.addElement(f);
        }

        public Vector getFormulas()
        {
            return formulas;
        }
    }
}
