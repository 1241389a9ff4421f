package jet.universe;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.FormulaCompiler;
import jet.formula.JetRptFormula;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;

import toolkit.db.DbTools;

/**
 * A database of the catalog. It holds its connections (with their tables,
 * views, procedures and file queries), and its queries, user data sources,
 * hierarchical data sources, formulas, summaries, parameters, where portions
 * and access lists. Every resource of a database has a mapping name that is
 * unique in the database.
 */
public class JetUDatabase extends JetUTreeNode {
    public JetString name = new JetString(this, "Name");
    public JetString desc = new JetString(this, "Description");
    public JetBoolean defaultDB = new JetBoolean(this, "DefaultDB");

    /**
     * Set when a formula, summary or parameter changes, so the compiled
     * formula class is built again.
     */
    private transient boolean formulaModified = true;

    public JetUDatabase() {
    }

    public JetUDatabase(String name, String desc) {
        this.name.set(name);
        this.desc.set(desc);
    }

    public String getResourceName() {
        return name.get();
    }

    public void setDefaultDB(boolean b) {
        defaultDB.set(b);
    }

    public boolean IsDefaultDB() {
        return defaultDB.get();
    }

    /**
     * The children of a class (subclasses too), in order.
     */
    private Vector childrenOf(Class c) {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            if (c.isInstance(o))
                v.addElement(o);
        }
        return v;
    }

    /**
     * The resource in the vector with the name, compared without case, or null.
     */
    private static JetUResourceEntity findByName(Vector v, String resName) {
        if (resName == null)
            return null;
        for (int i = 0; i < v.size(); i++) {
            JetUResourceEntity e = (JetUResourceEntity) v.elementAt(i);
            if (resName.equalsIgnoreCase(e.getResourceName()))
                return e;
        }
        return null;
    }

    // connections

    /**
     * The first connection of the database, or null.
     */
    public JetUConnection getConnection() {
        Vector v = getConnections();
        return v.size() == 0 ? null : (JetUConnection) v.elementAt(0);
    }

    public Vector getConnections() {
        return childrenOf(JetUConnection.class);
    }

    /**
     * The first table view whose table name is the name given, without case: in the connection
     * given when it is a connection, else in any connection of the database.
     */
    public JetUTableView GetTableOrViewByRealName(Object connection, String tableName) {
        Vector v = connection instanceof JetUConnection ? new Vector() : getConnections();
        if (connection instanceof JetUConnection)
            v.addElement(connection);
        for (int i = 0; i < v.size(); i++) {
            Vector tvs = ((JetUConnection) v.elementAt(i)).getTableViews();
            for (int j = 0; j < tvs.size(); j++) {
                JetUTableView tv = (JetUTableView) tvs.elementAt(j);
                if (tv.getTableName().equalsIgnoreCase(tableName))
                    return tv;
            }
        }
        return null;
    }

    public JetUConnection getConnectionByResourceName(String strConnectionName) {
        Vector v = getConnections();
        for (int i = 0; i < v.size(); i++) {
            JetUConnection con = (JetUConnection) v.elementAt(i);
            if (strConnectionName != null && strConnectionName.equalsIgnoreCase(con.getResourceName()))
                return con;
        }
        return null;
    }

    /**
     * Adds a JDBC connection with the settings. The connection type 0, a JDBC connection, is the
     * only one made here.
     */
    public JetUJDBCConnection addConnection(String name, String desc, String url, String user, String password,
            int connectionType, String driver) {
        JetUJDBCConnection con = new JetUJDBCConnection(name, driver, url, user, password);
        con.desc.set(desc);
        addConnection(con);
        return con;
    }

    public void addConnection(JetUConnection con) {
        add(con);
    }

    // queries and other queriables

    public Vector getQueries() {
        return childrenOf(JetUQuery.class);
    }

    public void addQuery(JetUQuery query) {
        add(query);
    }

    /**
     * Takes a query out of the database.
     */
    public void removeQuery(JetUQuery query) {
        remove(query);
    }

    public JetUQuery GetQueryByResourceName(String strQueryName) {
        return (JetUQuery) findByName(getQueries(), strQueryName);
    }

    public boolean IsQueryNameExist(String strQueryName) {
        return GetQueryByResourceName(strQueryName) != null;
    }

    public Vector getDataSources() {
        return childrenOf(JetUUserDataSource.class);
    }

    public void addDataSource(JetUUserDataSource uds) {
        add(uds);
    }

    public Vector getHierDataSources() {
        return childrenOf(JetUHierDataSource.class);
    }

    public JetUHierDataSource getHierDataSourceByResourceName(String strName) {
        return (JetUHierDataSource) findByName(getHierDataSources(), strName);
    }

    public void addHierDataSource(JetUHierDataSource hds) {
        add(hds);
    }

    /**
     * Every resource that can be run: the queries, user data sources and
     * hierarchical data sources of the database, and the procedures and file
     * queries of its connections.
     */
    public Vector getQueriables() {
        Vector v = childrenOf(JetUQueriable.class);
        Vector cons = getConnections();
        for (int i = 0; i < cons.size(); i++) {
            JetUConnection con = (JetUConnection) cons.elementAt(i);
            Vector procs = con.getProcedures();
            for (int j = 0; j < procs.size(); j++)
                v.addElement(procs.elementAt(j));
            Vector fqs = con.getFileQueries();
            for (int j = 0; j < fqs.size(); j++)
                v.addElement(fqs.elementAt(j));
        }
        return v;
    }

    public JetUQueriable getQueriableByResourceName(String strName) {
        return (JetUQueriable) findByName(getQueriables(), strName);
    }

    public boolean isQueriableExist(String strName) {
        return getQueriableByResourceName(strName) != null;
    }

    /**
     * The query a parameter's value list is taken from: the cascading chain's
     * query, else the query built for the parameter at run time.
     */
    public JetUQueriable getBindQueryWithParamName(String paramName) {
        JetUParameter param = getParameterByResourceName(paramName);
        if (param == null)
            return null;
        String queryName = param.getCascadParamBindQueryName();
        if (queryName == null || queryName.length() == 0)
            queryName = param.getRunTimeRefedQueryName();
        return getQueriableByResourceName(queryName);
    }

    // formulas, summaries, parameters

    /**
     * The formulas of the database, without the summaries.
     */
    public Vector getFormulas() {
        Vector v = childrenOf(JetUFormula.class);
        for (int i = v.size() - 1; i >= 0; i--)
            if (v.elementAt(i) instanceof JetUSummary)
                v.removeElementAt(i);
        return v;
    }

    public void addFormula(JetUFormula formula) {
        add(formula);
        FormulaModified();
    }

    public JetUFormula getFormulaByResourceName(String strName) {
        return (JetUFormula) findByName(childrenOf(JetUFormula.class), strName);
    }

    public Vector getSummaries() {
        return childrenOf(JetUSummary.class);
    }

    /**
     * The summaries of the database over fields of the named query (or other queriable), in the
     * order of the database, leaving out those in vLoadSummaries (already loaded). With a field
     * name (strQueryEntityName), only the summaries over that field. Empty when there is no such
     * query.
     */
    public Vector getSummaries(String strQueryName, Vector vLoadSummaries, String strQueryEntityName) {
        Vector v = new Vector();
        JetUQueriable query = getQueriableByResourceName(strQueryName);
        if (query == null)
            return v;
        Vector all = getSummaries();
        for (int i = 0; i < all.size(); i++) {
            JetUSummary sum = (JetUSummary) all.elementAt(i);
            if (vLoadSummaries != null && vLoadSummaries.contains(sum))
                continue;
            String field = sum.getFieldName();
            if (field == null || query.getFieldByResourceName(field) == null)
                continue;
            if (strQueryEntityName != null && !field.equalsIgnoreCase(strQueryEntityName))
                continue;
            v.addElement(sum);
        }
        return v;
    }

    /**
     * The formulas (not summaries) a report on the named query may group by: those whose @
     * references are all to resources the query offers (getAvailableResourceEntitys) other than
     * summaries. Empty when there is no such query.
     */
    public Vector getGroupByFormula(String strQueryName) {
        Vector v = new Vector();
        if (getQueriableByResourceName(strQueryName) == null)
            return v;
        Vector available = getAvailableResourceEntitys(strQueryName);
        Vector formulas = getFormulas();
        for (int i = 0; i < formulas.size(); i++) {
            JetUFormula f = (JetUFormula) formulas.elementAt(i);
            Vector names = ReferTool.referencedNames(f.getExpression());
            boolean ok = true;
            for (int j = 0; j < names.size() && ok; j++) {
                JetUResourceEntity e = findByNameIn(available, (String) names.elementAt(j));
                ok = e != null && !(e instanceof JetUSummary) && e != f;
            }
            if (ok)
                v.addElement(f);
        }
        return v;
    }

    /**
     * The group-by formulas of the named query (see getGroupByFormula(String)) that refer to the
     * resource of the name strObjName.
     */
    public Vector getGroupByFormula(String strQueryName, String strObjName) {
        Vector v = new Vector();
        Vector formulas = getGroupByFormula(strQueryName);
        for (int i = 0; i < formulas.size(); i++) {
            JetUFormula f = (JetUFormula) formulas.elementAt(i);
            Vector names = ReferTool.referencedNames(f.getExpression());
            for (int j = 0; j < names.size(); j++)
                if (((String) names.elementAt(j)).equalsIgnoreCase(strObjName)) {
                    v.addElement(f);
                    break;
                }
        }
        return v;
    }

    private static JetUResourceEntity findByNameIn(Vector entities, String name) {
        for (int i = 0; i < entities.size(); i++) {
            JetUResourceEntity e = (JetUResourceEntity) entities.elementAt(i);
            if (name.equalsIgnoreCase(e.getResourceName()))
                return e;
        }
        return null;
    }

    /**
     * Parses every formula and summary of the database again. The names of those that do not
     * parse are given by the exception, which is thrown at the first one when stopAtFirstError is
     * set, else after all were parsed.
     */
    public void parseFormulas(boolean stopAtFirstError) throws ParseFormulaFailedException {
        Vector failed = new Vector();
        Vector all = childrenOf(JetUFormula.class);
        for (int i = 0; i < all.size(); i++) {
            JetUFormula f = (JetUFormula) all.elementAt(i);
            try {
                f.createRptFormula().parseFormula(null);
            } catch (FormulaSyntaxErrorException e) {
                // HandleRptFormula marks it as not parsed
            }
            f.HandleRptFormula();
            if (!f.isParsedOK()) {
                failed.addElement(f.getResourceName());
                if (stopAtFirstError)
                    break;
            }
        }
        if (!failed.isEmpty())
            throw new ParseFormulaFailedException(failed);
    }

    // the formula class

    /** The package the formula classes are generated in (by FormulatoJava). */
    public static final String FORMULA_PACKAGE = "jet.formula.javaformula";

    /** The path of the source of the formula class last generated, or null. */
    private transient String curFormulasFullFileName = null;

    /**
     * The simple name of the class the formulas of the database are compiled into: made of the
     * names of the universe and of the database, so a renamed database no longer matches a class
     * made before.
     */
    public String getCurFormulasClassName() {
        JetUUniverse u = getUniverse();
        String base = (u == null || u.getName() == null ? "" : u.getName() + "_") + getResourceName();
        StringBuffer sb = new StringBuffer("JetFormula_");
        for (int i = 0; i < base.length(); i++) {
            char c = base.charAt(i);
            sb.append(Character.isJavaIdentifierPart(c) && c < 128 ? c : '_');
        }
        return sb.toString();
    }

    /** The full name of the formula class of the database. */
    public String getCurFormulasFullClassName() {
        return FORMULA_PACKAGE + "." + getCurFormulasClassName();
    }

    /**
     * The path of the Java source of the formula class last generated; the compiled class is
     * beside it (".class" in place of ".java"). Null before the class was generated.
     */
    public String getCurFormulasFullFileName() {
        return curFormulasFullFileName;
    }

    /**
     * Generates the formula class of the database: all its formulas and summaries are parsed into
     * Java code, which is compiled. Without genJava the formulas are only parsed again. The
     * formulas no longer count as modified afterwards.
     *
     * @param genJava whether the class is generated
     * @param stopAtFirstError with genJava false, whether parsing stops at the first formula
     *        that does not parse
     */
    public void generateFormulaCodes(boolean genJava, boolean stopAtFirstError) throws GenerateFormulasCodeException {
        if (!genJava) {
            try {
                parseFormulas(stopAtFirstError);
            } catch (ParseFormulaFailedException e) {
                throw new GenerateFormulasCodeException("formulas that do not parse: " + e.getErrors());
            }
            return;
        }
        Vector formulas = new Vector();
        Vector all = childrenOf(JetUFormula.class);
        for (int i = 0; i < all.size(); i++)
            formulas.addElement(((JetUFormula) all.elementAt(i)).createRptFormula());
        String classFile = new FormulaCompiler(null).compileFormulas(formulas, getCurFormulasClassName(), null);
        // each formula keeps the number the class computes it by
        for (int i = 0; i < all.size(); i++)
            ((JetUFormula) all.elementAt(i)).formulainfo.loopCount = ((JetRptFormula) formulas.elementAt(i)).formulainfo.loopCount;
        curFormulasFullFileName = classFile.substring(0, classFile.length() - ".class".length()) + ".java";
        formulaModified = false;
    }

    /**
     * The names of the classes of the user defined functions the formulas of the database may
     * call. The database keeps none of its own: the functions are found on the class path.
     */
    public Vector getUDFNames() {
        return new Vector();
    }

    /**
     * Brings the saved forms of the database's objects up to date before the catalog is written:
     * each query writes its SQL model.
     */
    public void prepareForSave() {
        Vector queries = getQueries();
        for (int i = 0; i < queries.size(); i++)
            ((JetUQuery) queries.elementAt(i)).prepareForSave();
    }

    public void addSummary(JetUSummary summary) {
        add(summary);
        FormulaModified();
    }

    public Vector getParameters() {
        return childrenOf(JetUParameter.class);
    }

    public void addParameter(JetUParameter param) {
        add(param);
        FormulaModified();
    }

    public JetUParameter getParameterByResourceName(String strName) {
        return (JetUParameter) findByName(getParameters(), strName);
    }

    /**
     * Marks the formulas as changed, so the formula class is generated again.
     */
    public void FormulaModified() {
        formulaModified = true;
    }

    public boolean isNeedGenerateJava() {
        return formulaModified;
    }

    // where portions and access lists

    public Vector getWherePortions() {
        return childrenOf(JetUWherePortion.class);
    }

    /**
     * Adds the where portion in place of the one of the same name, if any; false, and nothing
     * added, when its name is not a valid mapping name.
     */
    public boolean addWherePortion(JetUWherePortion where) {
        if (!isMappingNameValid(where.getResourceName(), null))
            return false;
        removeWherePortion(where.getResourceName());
        add(where);
        return true;
    }

    public JetUWherePortion getWherePortionByResourceName(String strName) {
        return (JetUWherePortion) findByName(getWherePortions(), strName);
    }

    public boolean removeWherePortion(String strName) {
        JetUWherePortion where = getWherePortionByResourceName(strName);
        return where != null && remove(where) != null;
    }

    public Vector getAcls() {
        return childrenOf(JetUAcl.class);
    }

    public void addAcl(JetUAcl acl) {
        add(acl);
    }

    public JetUAcl getAclByResourceName(String strName) {
        return (JetUAcl) findByName(getAcls(), strName);
    }

    // names

    /**
     * Finds a resource of the database by its mapping name, without case:
     * the resources of the database, of its connections, and the fields of
     * the tables and queriables.
     */
    public JetUResourceEntity getResourceByName(String strName) {
        if (strName == null)
            return null;
        return findDescendant(this, strName);
    }

    /**
     * The resource of the name in the scope of the named query (or other
     * queriable): one of its fields, else a resource of the database. With a
     * null query name, a resource of the database.
     */
    public JetUResourceEntity getResourceByName(String strBusiName, String strEntityName) {
        if (strBusiName != null && strEntityName != null) {
            JetUQueriable queriable = getQueriableByResourceName(strBusiName);
            if (queriable != null) {
                JetUResourceField field = queriable.getFieldByResourceName(strEntityName);
                if (field != null)
                    return field;
            }
        }
        return getResourceByName(strEntityName);
    }

    /**
     * The column description of the resource of the name (a field, a formula, a parameter...), or
     * null when there is no such resource.
     */
    public DbColDesc getSQLType(String strFieldName) {
        JetUResourceEntity res = getResourceByName(strFieldName);
        return res == null ? null : res.getColDesc();
    }

    /**
     * The column description of the resource of the name in the scope of the query; see
     * getResourceByName(String, String).
     */
    public DbColDesc getSQLType(String strQueryableName, String strFieldName) {
        JetUResourceEntity res = getResourceByName(strQueryableName, strFieldName);
        return res == null ? null : res.getColDesc();
    }

    /**
     * The resources a report on the named query (or other queriable) may use: the fields of the
     * query, then the formulas, summaries and parameters of the database. Empty when there is no
     * such query.
     */
    public Vector getAvailableResourceEntitys(String strQueryName) {
        Vector v = new Vector();
        JetUQueriable queriable = getQueriableByResourceName(strQueryName);
        if (queriable == null)
            return v;
        v.addAll(queriable.getFields());
        v.addAll(getFormulas());
        v.addAll(getSummaries());
        v.addAll(getParameters());
        return v;
    }

    /**
     * The formulas of the database that a report on the named query (or other queriable) may
     * use: those whose database fields are all fields of the query and whose formulas are such
     * formulas too (summaries they use must be valid to the query). Empty when there is no such
     * query.
     */
    public Vector getAllFomulasValidToQuery(String strQueryName) {
        Vector v = new Vector();
        JetUQueriable queriable = getQueriableByResourceName(strQueryName);
        if (queriable == null)
            return v;
        Vector formulas = getFormulas();
        for (int i = 0; i < formulas.size(); i++) {
            JetUFormula f = (JetUFormula) formulas.elementAt(i);
            if (isValidToQuery(f, queriable, new Vector()))
                v.addElement(f);
        }
        return v;
    }

    /**
     * The summaries of the database whose field and group-by field are fields of the named query
     * or formulas valid to it. Empty when there is no such query.
     */
    public Vector getAllSumsValidToQuery(String strQueryName) {
        Vector v = new Vector();
        JetUQueriable queriable = getQueriableByResourceName(strQueryName);
        if (queriable == null)
            return v;
        Vector sums = getSummaries();
        for (int i = 0; i < sums.size(); i++) {
            JetUSummary sum = (JetUSummary) sums.elementAt(i);
            if (isValidToQuery(sum, queriable, new Vector()))
                v.addElement(sum);
        }
        return v;
    }

    /**
     * Whether the formula (or summary) uses only the query's fields and formulas valid to it.
     * visiting holds the formulas being checked, so a formula that uses itself is not valid.
     */
    private boolean isValidToQuery(JetUFormula f, JetUQueriable queriable, Vector visiting) {
        if (visiting.contains(f))
            return false;
        visiting.addElement(f);
        try {
            if (f instanceof JetUSummary) {
                JetUSummary sum = (JetUSummary) f;
                return isNameValidToQuery(sum.getFieldName(), queriable, visiting)
                        && isNameValidToQuery(sum.getGroupByFld(), queriable, visiting);
            }
            jet.formula.FormulaInfo info = f.getFormulaInfo();
            if (info == null)
                return true;
            for (int i = 0; i < info.refDBfield.size(); i++)
                if (findByName(queriable.getFields(), String.valueOf(info.refDBfield.elementAt(i))) == null)
                    return false;
            for (int i = 0; i < info.refFormula.size(); i++)
                if (!isNameValidToQuery(String.valueOf(info.refFormula.elementAt(i)), queriable, visiting))
                    return false;
            return true;
        } finally {
            visiting.removeElement(f);
        }
    }

    /** A blank name, a field of the query, or a formula or summary valid to it. */
    private boolean isNameValidToQuery(String name, JetUQueriable queriable, Vector visiting) {
        if (name == null || name.trim().length() == 0)
            return true;
        if (findByName(queriable.getFields(), name) != null)
            return true;
        JetUFormula f = getFormulaByResourceName(name);
        return f != null && isValidToQuery(f, queriable, visiting);
    }

    private static JetUResourceEntity findDescendant(JetUTreeNode node, String strName) {
        Vector v = node.getChildren();
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            // a procedure's parameter bears the name of the catalog parameter it is called with,
            // and is reached through its procedure only
            if (o instanceof JetUResourceEntity && !(o instanceof JetUProcParameter)
                    && strName.equalsIgnoreCase(((JetUResourceEntity) o).getResourceName()))
                return (JetUResourceEntity) o;
            if (o instanceof JetUTreeNode) {
                JetUResourceEntity found = findDescendant((JetUTreeNode) o, strName);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public boolean IsMappingNameExist(String strName) {
        return getResourceByName(strName) != null;
    }

    /**
     * A mapping name must not be blank, nor start or end with a space.
     */
    public boolean isMappingNameValid(String strName, StringBuffer err) {
        boolean valid = strName != null && strName.trim().length() > 0
                && strName.trim().length() == strName.length();
        if (!valid && err != null)
            err.append("Invalid mapping name: \"" + strName + "\"");
        return valid;
    }

    public boolean IsMappingNameOK(String strName, StringBuffer err) {
        if (!isMappingNameValid(strName, err))
            return false;
        if (IsMappingNameExist(strName)) {
            if (err != null)
                err.append("The mapping name \"" + strName + "\" is already used");
            return false;
        }
        return true;
    }

    /**
     * A name for a new file query of the named connection must be a valid mapping name and must
     * not be the name of a queriable of the database already. A failed check tells why in err.
     */
    public boolean IsFileQueryNameOK(String strConnectionName, String strFileQueryName, StringBuffer err) {
        if (getConnectionByResourceName(strConnectionName) == null) {
            if (err != null)
                err.append("The connection \"" + strConnectionName + "\" is not in the data source");
            return false;
        }
        if (!isMappingNameValid(strFileQueryName, err))
            return false;
        if (isQueriableExist(strFileQueryName)) {
            if (err != null)
                err.append("The query name \"" + strFileQueryName + "\" is already used");
            return false;
        }
        return true;
    }

    /**
     * Whether a report may map the fields of the names on the named query (or other queriable).
     *
     * @see #checkIfMappingFldsValidToQuery(String, Vector, Hashtable)
     */
    public boolean checkIfMappingFldsValidToQuery(String strQueryName, Vector vMapFlds)
            throws InvalidEntityException, CannotFindQuery {
        return checkIfMappingFldsValidToQuery(strQueryName, vMapFlds, null);
    }

    /**
     * Whether a report may map the fields of the names on the named query (or other queriable).
     * A name may be one of the resources getAvailableResourceEntitys gives for the query (its
     * fields, the formulas, summaries and parameters), a special field (such as the user name),
     * or a key of tblMappedSpec (names the report maps itself); names are compared without case.
     *
     * @return true when every name is valid
     * @throws CannotFindQuery when the database has no queriable of the name
     * @throws InvalidEntityException for the first name that is none of these
     */
    public boolean checkIfMappingFldsValidToQuery(String strQueryName, Vector vMapFlds, Hashtable tblMappedSpec)
            throws InvalidEntityException, CannotFindQuery {
        if (getQueriableByResourceName(strQueryName) == null)
            throw new CannotFindQuery(strQueryName);
        if (vMapFlds == null || vMapFlds.isEmpty())
            return true;
        Vector available = getAvailableResourceEntitys(strQueryName);
        for (int i = 0; i < vMapFlds.size(); i++) {
            String name = String.valueOf(vMapFlds.elementAt(i));
            if (DbTools.isSpecialField(name) != -1 || isKeyIgnoreCase(tblMappedSpec, name))
                continue;
            boolean found = false;
            for (int j = 0; j < available.size() && !found; j++)
                found = name.equalsIgnoreCase(((JetUResourceEntity) available.elementAt(j)).getResourceName());
            if (!found)
                throw new InvalidEntityException(name);
        }
        return true;
    }

    private static boolean isKeyIgnoreCase(Hashtable table, String name) {
        if (table == null)
            return false;
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (key != null && name.equalsIgnoreCase(key.toString()))
                return true;
        }
        return false;
    }

    /**
     * Drops what the queries and file queries hold from their last run.
     */
    public void clearMem() {
        Vector v = getQueries();
        for (int i = 0; i < v.size(); i++)
            ((JetUQuery) v.elementAt(i)).clearMem();
        Vector cons = getConnections();
        for (int i = 0; i < cons.size(); i++) {
            Vector fqs = ((JetUConnection) cons.elementAt(i)).getFileQueries();
            for (int j = 0; j < fqs.size(); j++)
                ((JetUFileQuery) fqs.elementAt(j)).clearMem();
        }
    }
}
