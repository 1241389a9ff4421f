package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbValue;
import jet.formula.DataTypeDef;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SqlwNode;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;

/**
 * SQL query of a report universe. Has ability to represent SQL query
 * in format that depends upon defined database type.
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf {

    /** Logger for RptPsqlQuery */
    private static JRLogger LOG = JRLogger.getLogger(RptPsqlQuery.class.getName());

    private transient JetUUniverse universe = null;
    private transient JetUConnection connection = null;

    private transient boolean bModified = false;
    private transient boolean bLogicParsed = false;
    private transient boolean bAndLineMade = false;

    private transient boolean bAddingElement = false;
    private transient Vector mergedQueries   = new Vector(2);
    private transient Hashtable UnionAll     = null;
    private transient Vector cachedTables = null;
    private transient Vector collectedColumns = null;
    private String strExtraNameChar = DbTools.sExtraNameChar;
    private String strQuoteChar     = DbTools.sQuoteChar;
    private String strExtraKeywords = DbTools.strExtraKeywords;
    String dataSourceName = "";

    public static String getSqlStringOfNode(JetUFormula f, SqlwNode n, Hashtable hash,
        JetUUniverse uni, JetUConnection conn, JetUSupportInfo supportInfo)
    {
        // Delegates with an empty user name and no Java formula, so a constant formula loads its
        // formula class from the universe.
        return getSqlStringOfNode(f, n, hash, uni, conn, supportInfo, "", null);
    }

    /**
     * Static core method that takes JetUFormula, SqlNode, params hash etc and transforms into SQL string.
     * Merges in constant expressions into parental expression.
     *
     * @param f
     *          JetUFormula, expression for which SQL string is needed.
     * @param n
     *          SqlwNode, expression for which SQL string is needed.
     * @param hash
     *          parameters hash table.
     * @param uni
     *          JetUUniverse, universe.
     * @param conn
     *          JetUConnection, connection.
     * @param supportInfo
     *          JetUSupportInfo, information about database features.
     * @param jfml
     *          javaFormula
     * @return SQL string for given expression.
     */
    public static String getSqlStringOfNode(JetUFormula f, SqlwNode n, Hashtable hash,
        JetUUniverse uni, JetUConnection conn, JetUSupportInfo supportInfo, String sUserName, JavaFormula jfml)
    {
        // Short date output is off for this overload.
        return getSqlStringOfNode(f, n, hash, uni, conn, false, supportInfo, sUserName, jfml);
    }

    /**
     * Static core method that takes JetUFormula, SqlNode, params hash etc and transforms into SQL string.
     * Merges in constant expressions into parental expression.
     *
     * @param f
     *          JetUFormula, expression for which SQL string is needed.
     * @param n
     *          SqlwNode, expression for which SQL string is needed.
     * @param hash
     *          parameters hash table.
     * @param uni
     *          JetUUniverse, universe.
     * @param conn
     *          JetUConnection, connection.
     * @param supportInfo
     *          JetUSupportInfo, information about database features.
     * @param jfml
     *          javaFormula
     * @return SQL string for given expression.
     */
    public static String getSqlStringOfNode(JetUFormula f, SqlwNode n, Hashtable hash,
        JetUUniverse uni, JetUConnection conn, boolean bShortDate, JetUSupportInfo supportInfo, String sUserName, JavaFormula jfml)
    {
        // Defaults used when no support info is given: no extra name characters, a double quote as
        // the quote character and no extra keywords.
        String ExtraNameChar = "";
        String QuoteChar     = "\"";
        String ExtraKeywords = "";
        if (supportInfo != null) {
            ExtraNameChar = supportInfo.getExtraNameChar();
            QuoteChar     = supportInfo.getQuoteChar();
            ExtraKeywords = supportInfo.getExtraKeywords();
        }

        //try to merge in constant expressions
        if ((f != null) && (f.isConstant())) {
            // A constant formula is evaluated here and written as a literal of its result type
            // instead of an SQL expression. Any Throwable, including a NullPointerException from a
            // null hash, is logged and the method falls through to translating the node tree.
            JetRptFormula rf = f.createNewJetRptFmlInstance();
            try {
                if (jfml == null) {
                    jfml = uni.loadJavaFormula(f.getDatabase().getResourceName());
                }
                jfml.__sys__USERNAME().set(sUserName);
                // Rebuilds the parameter map for the formula engine. JetUParameter keys become
                // upper-cased resource names and other keys stay as they are. ParamDesc values are
                // unwrapped to their value, a JetUParameter key supplies its own ParamDesc value,
                // and any other value is passed as its toString.
                Hashtable hash1 = new Hashtable(hash.size());
                Object name = null;
                for (Enumeration e=hash.keys(); e.hasMoreElements(); ) {
                    Object nameO = e.nextElement();
                    if (nameO instanceof JetUParameter) {
                        name = ((JetUParameter)nameO).getResourceName().toUpperCase();
                    } else {
                        name = nameO;
                    } //if

                    Object o1 = hash.get(nameO);
                    if (o1 instanceof ParamDesc) {
                        hash1.put(name, ((ParamDesc)o1).getValue());
                    } else if (nameO instanceof JetUParameter) {
                        hash1.put(name,((JetUParameter)nameO).getParamDesc().getValue());
                    } else {
                        // Hashtable never holds null values, so o1 is non-null here.
                        hash1.put(name, o1.toString());
                    }
                }
                jfml.setParameters(hash1);

                jfml.setCurrentExecutingFormula(rf);

                DbValue dv = rf.execConstFML(jfml);
                // Strips at most one leading and one trailing single quote from the type name, so
                // a name written as 'X' becomes X before it is used to format the value.
                String sType = DataTypeDef.toString(rf.formulainfo.formulatype.getDataType());
                if (sType.startsWith("'")) {
                    sType = sType.substring(1, sType.length());
                }
                if (sType.endsWith("'")) {
                    sType = sType.substring(0, sType.length()-1);
                }
                return getValueOfRptParameter(sType, dv, uni, conn, bShortDate, supportInfo);
            } catch (Throwable e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("", e);
                }
            }
        }

        // A null result means the expression cannot be written in SQL. Nulls propagate upward, so
        // one untranslatable operand makes the whole enclosing binary expression null.
        if ((n == null) || (uni == null)) {
            return null;
        }

        String op2 = null;
        String value1 = null;
        String value2 = null;

        // The formula's result type only matters for operator 0, where type 5 takes the database's
        // concatenation operator instead of plus.
        int iDataType = f.formulainfo.formulatype.getDataType();

        // operator codes of the parsed node
        switch (n.getAttr()) {
            case 0: // plus, or concatenation for strings
                switch (iDataType) {
                    case 5:
                        op2 = getConcatOP(supportInfo);
                        break;
                    default:
                        op2 = " + ";
                        break;
                }
                break;
            case 1:
                op2 = " - ";
                break;
            case 2:
                op2 = " * ";
                break;
            case 3:
                op2 = " / ";
                break;
            case 12:
                op2 = " AND ";
                break;
            case 13:
                op2 = " OR ";
                break;
            case 6:
                op2 = " < ";
                break;
            case 7:
                op2 = " > ";
                break;
            case 8:
                op2 = " = ";
                break;
            case 9:
                op2 = " <= ";
                break;
            case 10:
                op2 = " >= ";
                break;
            case 11:
                op2 = " <> ";
                break;
            case 14: // not
            {
                // NOT uses only the right child and wraps it in two sets of parentheses. It yields
                // null if the operand cannot be translated.
                String s = getSqlStringOfNode(f, n.getRchild(), hash, uni, conn, supportInfo);
                if (s != null) {
                    s = "( NOT ("+s+"))";
                }
                return s;
            }
            case 20: // value
                // Literal values are copied into the SQL verbatim, without quoting or escaping.
                return n.getValue();
            case 21: // identifier
                // Identifiers are resolved by name against the connection's database, so conn must
                // be non-null once this case is reached.
                JetUResourceEntity o = conn.getDatabase().getResourceByName(n.getValue());
                if (o != null) {
                    if (o instanceof JetUFldQueryField) {
                        JetUFldQueryField queryfield = (JetUFldQueryField)o;
                        value1 = queryfield.getTable().getTableName();
                        value2 = queryfield.getFldName();
                    } else if (o instanceof JetUField) {
                        JetUField field = (JetUField)o;
                        value1 = field.getTable().getTableName();
                        value2 = field.getFldName();
                    } else if (o instanceof JetUParameter) {
                        String paraName = ((JetUParameter)o).getResourceName();
                        if ((paraName == null) || (hash == null)) {
                            // With no parameter name or no parameter table, the parameter is left
                            // as an @name reference, quoted only when its name needs it.
                            return "@"+DbTools.quotedWhenNeed(paraName, ExtraNameChar, QuoteChar,
                                ExtraKeywords);
                        } else {
                            // The lookup uses the upper-cased name. A missing entry or a value
                            // that is not a ParamDesc leaves value1 and value2 null, so the method
                            // returns null below.
                            Object paraVal = hash.get(paraName.toUpperCase());
                            if (paraVal instanceof ParamDesc) {
                                return getValueOfRptParameter(((ParamDesc)paraVal).type, ((ParamDesc)paraVal).getValue(),
                                    uni,
                                    conn,
                                    false,
                                    supportInfo);
                            }
                        }
                    } else if (o instanceof JetUFormula) {
                        JetUFormula ff = (JetUFormula)o;
                        SqlwNode nn = null;
                        try {
                            // A referenced formula is translated from its own node tree. If its
                            // where-node cannot be obtained, the whole identifier yields null.
                            nn = ff.getSqlWhere();
                        } catch (Exception ex) {
                            return null;
                        }
                        return getSqlStringOfNode(ff, nn, hash, uni, conn, supportInfo);
                    } // if

                    // A field becomes table.field, with each part quoted separately when needed.
                    if ((value1 != null) && (value2 != null)) {
                        return DbTools.quotedWhenNeed(value1, ExtraNameChar, QuoteChar, ExtraKeywords)+
                        "."+DbTools.quotedWhenNeed(value2, ExtraNameChar, QuoteChar, ExtraKeywords);
                    }
                } // if
                return null;
            default:
                return null;
        } // switch

        // Subexpressions go through the six-argument overload, so bShortDate, sUserName and jfml
        // reset to their defaults below the top level.
        String s1 = getSqlStringOfNode(f, n.getLchild(), hash, uni, conn, supportInfo);
        String s2 = getSqlStringOfNode(f, n.getRchild(), hash, uni, conn, supportInfo);
        if ((s1 != null) && (s2 != null)) {
            // Every binary result is parenthesised, so the tree's grouping is kept whatever SQL's
            // own precedence is. The right child's SQL goes before the operator and the left
            // child's after it. Swapping s1 and s2 changes the operand order for -, / and the
            // comparisons.
            return "("+s2+op2+s1+")";
        } else {
            return null;
        } // if
    } // getSqlStringOfNode

    public static int isWhichDB(JetUSupportInfo supportInfo) {
        // Returns 0 when no support info is available.
        return (supportInfo != null) ? DbTools.isWhichDB(supportInfo.getDatabaseName()) : 0;
    }

    /**
     * Sets a flag that this query has been changed and
     * needs to be validated.
     */
    public void setModified() {
        bModified = true;
    } //setModified()

    /**
     * Sets a flag that this query has been changed and
     * needs to be parsed.
     */
    public void setReparse() {
        // Clears both parse flags so the logic and its AND line are built again on next use.
        bLogicParsed = false;
        bAndLineMade = false;
    } //setReparse()

    private final void setAddingElement(boolean bValue) {
        bAddingElement = bValue;
    } //setAddingElement(boolean)


    /**
     * Removes all tables that are not referenced by selected
     * columns returns true if tables have been removed.
     */
    public boolean removeUnselectedTables() {
        // Walks backwards because tables are removed during the loop. A table survives only if
        // some selected column refers to that same instance. The index j reaches the size only
        // when no column matched. checkId then drops or reindexes joins, because removal shifts
        // table positions.
        boolean bRemoved = false;

        // removes all tables that are not referenced in the select statement
        for (int i = vTables.size() - 1; i >= 0; i--) {
            PsqlTable tbl = (PsqlTable)vTables.elementAt(i);
            int j = 0;
            for (; j < vSelCols.size(); j++) {
                if (((PsqlSelColumn)vSelCols.elementAt(j)).getPsqlTable() == tbl) {
                    break;
                }
            } //for
            if (j == vSelCols.size()) {
                vTables.removeElement(tbl);
                bRemoved = true;
            } //if
        } //for

        if (bRemoved) {
            checkId();
        } //if
        return bRemoved;
    } //removeUnselectedTables()

    /**
     * Removes specified PSQL table from this query.
     *
     * @param tbl - specified PSQL table.
     * @return true if successful
     */
    public boolean removePsqlTable(PsqlTable tbl) {
        boolean result = false;

        if (tbl != null) {
            // Walks backwards because columns are removed in place. The table's selected columns
            // go first, then the table, then joins are re-indexed. Always returns true for a
            // non-null table.
            for (int v = vSelCols.size() - 1; v >= 0; v--) {
                PsqlSelColumn col = (PsqlSelColumn) vSelCols.elementAt(v);
                if (col.getPsqlTable() == tbl) {
                    vSelCols.removeElement(col);
                } // if
            } //for

            vTables.removeElement(tbl);
            result = true;
            checkId();
        } // if

        return result;
    } // removePsqlTable

    /**
     * Removes all tables that are not referenced by selected column,
     * joins or formula columns(filters).
     * Returns true if tables have been removed.
     *
     * @return true is at least one table has been removen from the query
     */

    public boolean removeUnusedTables() {
        boolean bRemoved = false;

        Vector unsinged = (Vector)getRefTablesVectorOfJoins();

        for (int i = 0, n = unsinged.size(); i < n; i++) {
            PsqlTable table = (PsqlTable)unsinged.elementAt(i);
        }

        // removes all tables that are not referenced in the select statement
        Vector v = getColumnTables(true);

        // A table that no selected column references is removed only when no join references it
        // either.
        for (int i = 0, n = v.size(); i < n; i++) {
            PsqlTable tbl = (PsqlTable)v.elementAt(i);
            if (!unsinged.contains(tbl)) {
                vTables.removeElement(tbl);
                bRemoved = true;
            }
        } //for

        if (bRemoved) {
            checkId();
        } //if
        return bRemoved;
    } //removeUnusedTables()


    /**
     * @param qual - true to get the tables that no selected column references,
     *               false to get the tables that selected columns reference
     * @return vector of tables
     */
    private Vector getColumnTables(boolean qual) {
        Vector vector = new Vector();

        // Matching works on a clone, so vTables itself is untouched. Each table is removed from
        // the clone on its first match, so the result lists it at most once.
        Vector clone = (Vector)vTables.clone();

        for (int index = 0 , size = vSelCols.size(); index < size; index++) {

            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(index);

            if (column != null) {

                // For a computed column, the tables come from the formula's referenced table
                // views, matched by qualifier, owner and name.
                if (column.isCompCol()) {
                    JetUFormula formula = getDatabase().getFormulaByResourceName(column.getName());
                    if (formula != null) {
                        Vector vTbl = RptPsqlTools.getRefTablesOfFormula(universe, formula);
                        PsqlTable tbl = null;

                        for (int i = 0, n = vTbl.size(); i < n; i++) {
                            tbl = getTableByUTable((JetUTableView)vTbl.elementAt(i));
                            if  ((tbl != null) && clone.contains(tbl)) {
                                clone.removeElement(tbl);
                                if (!qual) {
                                    vector.addElement(tbl);
                                }
                            }
                        }
                    }
                } else {

                    PsqlTable tbl = column.getPsqlTable();

                    if  ((tbl != null) && clone.contains(tbl)) {
                        clone.removeElement(tbl);
                        if (!qual) {
                            vector.addElement(tbl);
                        }
                    }
                }
            }
        }
        // With qual true the leftover, unreferenced tables are returned. Otherwise the referenced
        // ones are returned in order of first reference.
        return qual ? clone : vector;
    }

    /**
     * Returns actual Vector of PsqlTables referenced by the joins of the query.
     *
     * @return actual Vector of PsqlTables referenced by the joins of the query.
     */
    public Vector getRefTablesVectorOfJoins() {
        Vector vReturn = new Vector();
        int iTableSize = vTables.size();
        // Join indexes are checked only against the upper bound. The To table is considered only
        // when the From table is in range and non-null. The result holds each table once.
        for (int i = vPsqlJoin.size() - 1; i >= 0; i--) {
            PsqlTable tbl;
            PsqlJoin join = (PsqlJoin)vPsqlJoin.elementAt(i);
            int j = join.getIndexOfTableFrom();
            if (j < iTableSize) {
                tbl = (PsqlTable)vTables.elementAt(j);
                if(tbl != null) {
                    if (!vReturn.contains(tbl)) {
                    vReturn.addElement(tbl);
                    }
                    j = join.getIndexOfTableTo();
                    if (j < iTableSize) {
                        tbl = (PsqlTable)vTables.elementAt(j);
                        if (tbl != null && !vReturn.contains(tbl)) {
                        vReturn.addElement(tbl);
                        }
                    } //if
                } //if
            } //if
        } //for
        return vReturn;
    } //getRefTablesVectorOfJoins()

    /**
     *Finds and returns in actual table vector Table corresponding
     * to the specified UTable
     *
     * @param tbl - given JetUTableView
     * @return PsqlTable
     */

    public PsqlTable getTableByUTable(JetUTableView tbl) {
        // Matches by qualifier, owner and resource name. Returns null for a null view.
        return (tbl != null) ? PsqlTable.getTableByName(vTables,tbl.getQualifier(),tbl.getOwner(),tbl.getResourceName(),true) : null;
    }


    public boolean isMergedQueries() {
        return (mergedQueries.size() > 0);
    } //isMergedQueries()


    public void clearMergedQueries() {
        mergedQueries.removeAllElements();
    }

    /**
     * Checks query for integrity after removing tables etc.
     */
    private void checkId() {
        // Walks backwards because joins are removed in place. A join survives only if both of its
        // tables are still in vTables. Its stored indexes are rewritten to the new positions: with
        // tables [A, B, C], removing A turns a B-to-C join's indexes 1 and 2 into 0 and 1.
        for (int v = getPsqlJoinsVector().size() - 1; v >= 0; v--) {
            PsqlJoin join = (PsqlJoin)getPsqlJoinsVector().elementAt(v);
            PsqlTable table = join.getTableFrom();
            if (!vTables.contains(join.getTableFrom())) {
                getPsqlJoinsVector().removeElementAt(v);
            } else {
                join.setIndexOfTableFrom(vTables.indexOf(table));
                join.setTableFrom(table);
                table = join.getTableTo();
                if (!vTables.contains(table)) {
                    getPsqlJoinsVector().removeElementAt(v);
                } else {
                    join.setIndexOfTableTo(vTables.indexOf(table));
                    join.setTableTo(table);
                } //if
            } //if
        } //for
    } //checkId()

    /**
     * Tells whether the column can be removed, that is whether no
     * formula column refers to it.
     *
     * @return boolean
     */
    public boolean canRemove(PsqlSelColumn col) {
        // A null column is always removable.
        if (col == null) {
            return true;
        } //if

        Vector v = getRefSelColsOfFmlCols();

        if (v.contains(col)) {
            return false;
        } //if
        return true;
    } //canRemove(PsqlSelColumn)


    /**
     * Gets vector of columns referenced in formula columns(filters) of this query.
     *
     * @return vector of columns referenced in formula columns(filters) of this query.
     */

    public Vector getRefSelColsOfFmlCols() {
        Vector vReturn = new Vector();
        int size = vSelCols.size();
        for (int i = 0; i < size; i++) {
            PsqlSelColumn sc = (PsqlSelColumn)vSelCols.elementAt(i);
            if (sc instanceof RptPsqlFormulaColumn) {
                collectFormulaColumns(sc, vReturn);
            } //if
        } //for
        return vReturn;
    } //getRefSelColsOfFmlCols()


    /**
     * Collects matched columns in SelCols to the vector
     *
     * @param col - given column
     */
    private void collectFormulaColumns(PsqlSelColumn col,  Vector vector) {
        if (col == null || vector == null) {
            return;
        } //if

        if (col instanceof RptPsqlFormulaColumn) {
            RptPsqlFormulaColumn fmlCol = (RptPsqlFormulaColumn)col;
            Vector v = new Vector();
            // Only names resolving to plain JetUField entries count, matched against the selected
            // columns as "table.field". Parameters and formulas referenced by the formula are
            // ignored. The same column can be added once per referring formula column.
            RptPsqlTools.getColumnsOfFormula(universe, fmlCol.getUFormulaEntity(), v);
            PsqlSelColumn psc = null;
            JetUResourceEntity o = null;
            String clmnName = null;
            for (int i = 0, n = v.size(); i < n; i++) {
                clmnName = (String) v.elementAt(i);
                if (clmnName != null) {
                    o = getDatabase().getResourceByName(clmnName);
                    if (o != null && o instanceof JetUField) {
                        JetUField field = (JetUField)o;
                        psc = PsqlSelColumn.getSelColByDBColumnName(vSelCols,
                            field.getTable().getTableName() + "." + field.getFldName());
                        if (psc != null) {
                            vector.addElement(psc);
                        } //if
                    } //if
                } //if
            } //for
        } //if
    } //collectFormulaColumns(PsqlSelColumn)


    /**
     * Constructs SQL string from the query and returns it.
     *
     * @param bNoTabsTrick    indicates whether TABs to replace \n can or cant be used
     *
     * @return SQL string.
     */
    public String getRawQueryString(boolean bNoTabsTrick) {
        String sRet;

        // a user-defined statement replaces the generated one
        if (userDefinedQueryStmt != "") {
            return userDefinedQueryStmt;
         }

        if (connection != null) {
            // Quoting settings are refreshed from the connection's support info and kept in
            // fields. This happens only when the connection field is already set, which
            // getSelectList does on an earlier call.
            strExtraNameChar   = getSupportInfo().getExtraNameChar();
            strQuoteChar       = getSupportInfo().getQuoteChar();
            strExtraKeywords   = getSupportInfo().getExtraKeywords();
        }

        Vector tablesClone = (Vector)vTables.clone();

        StringBuffer sb = new StringBuffer("SELECT ");
        // distinct stmt
        if (isDistinct()) {
            sb.append("DISTINCT ");
        }

        // Joins split the FROM list into joined and non-joined tables. The non-joined ones come
        // first, with a comma only when both parts are non-empty.
        JoinsImpl joins = new JoinsImpl(universe,dataSourceName,mappingName);
        joins.setDbQuery(this);
        joins.setSupportInfo(strExtraNameChar,strQuoteChar,strExtraKeywords);
        Vector v = getPsqlJoinsVector();

        for (int i = 0, n = v.size(); i < n; i++) {
            joins.addPsqlJoin((PsqlJoin)v.elementAt(i));
        } //for

        String sJoinString     = joins.getJoinedTables();
        String sNonJoinVector  = joins.getNon_JoinedTables();

        // columns to be selected
        sb.append(getSelectList(true));

        // tables
        if ((bNoTabsTrick)) {
            // A newline separates clauses when bNoTabsTrick is set, otherwise a single space.
            sb.append("\n");
        } else {
            sb.append(" ");
        }
        sb.append("FROM ");

        sb.append(sNonJoinVector);
        if (sJoinString.length() > 0) {
            if (sNonJoinVector.length() > 0) {
                sb.append(",");
            }
            sb.append(sJoinString);
        }

        // where logica expression
        String sLogic = getRawWhereClauseString(bNoTabsTrick);
        if (sLogic.length() > 0) {
            if ((bNoTabsTrick)) {
                sb.append("\n");
            } else {
                sb.append(" ");
            }
            sb.append("WHERE ");
            sb.append(sLogic);
        }

        // Each union part is looked up by resource name in the universe. Parts whose query is not
        // found are skipped without notice. Every part is rendered with bNoTabsTrick true,
        // whatever this call's flag is.
        int iCntUnion = vUnion.size();
        PsqlUnion uni;
        JetUQuery q;

        if (iCntUnion > 0) {
            StringBuffer sbOrderPart = new StringBuffer(128);

            for (int i = 0, n = iCntUnion; i < n; i++) {
                uni = (PsqlUnion)vUnion.elementAt(i);
                q = universe.GetQueryByResourceName(dataSourceName,uni.getUnionQuery());
                if (q != null) {
                    String uniQueryString = q.getPsqlQuery().getRawQueryString(true);

                    // Writes UNION, or UNION ALL when the part asks for it.
                    sb.append(bNoTabsTrick ? "\n" : "").append(" UNION ")
                    .append(uni.isUnionAll()? "ALL " : "")
                    .append(bNoTabsTrick ? "\n" : "").append(uniQueryString);
                }
            }
        }
        sRet = sb.toString();

        return sRet;
    }

    /**
     * Constructs SQL string from the query with the given where clause and returns it.
     *
     * @param bNoTabsTrick    indicates whether TABs to replace \n can or cant be used
     * @param sWhere          where clause of the query
     *
     * @return SQL string.
     */
    public String getUnionQueryString(boolean bNoTabsTrick, String sWhere) {
        // Builds the same statement as getRawQueryString but with the supplied where clause. It
        // has no user-defined statement check and no unions. sWhere must be non-null, since its
        // length is read.
        if (connection != null) {
            strExtraNameChar   = getSupportInfo().getExtraNameChar();
            strQuoteChar       = getSupportInfo().getQuoteChar();
            strExtraKeywords   = getSupportInfo().getExtraKeywords();
        }

        Vector tablesClone = (Vector)vTables.clone();

        StringBuffer sb = new StringBuffer("SELECT ");
        // distinct stmt
        if (isDistinct()) {
            sb.append("DISTINCT ");
        }

        JoinsImpl joins = new JoinsImpl(universe,dataSourceName,mappingName);
        joins.setDbQuery(this);
        joins.setSupportInfo(strExtraNameChar,strQuoteChar,strExtraKeywords);
        Vector v = getPsqlJoinsVector();

        for (int i = 0, n = v.size(); i < n; i++) {
            joins.addPsqlJoin((PsqlJoin)v.elementAt(i));
        } //for

        String sJoinString     = joins.getJoinedTables();
        String sNonJoinVector  = joins.getNon_JoinedTables();

        // columns to be selected
        sb.append(getSelectList(true));

        // tables
        if ((bNoTabsTrick)) {
            sb.append("\n");
        } else {
            sb.append(" ");
        }
        sb.append("FROM ");

        sb.append(sNonJoinVector);
        if (sJoinString.length() > 0) {
            if (sNonJoinVector.length() > 0) {
                sb.append(",");
            }
            sb.append(sJoinString);
        }

        // where logica expression
        String sLogic = sWhere;
        if (sLogic.length() > 0) {
            if ((bNoTabsTrick)) {
                sb.append("\n");
            } else {
                sb.append(" ");
            }
            sb.append("WHERE ");
            sb.append(sLogic);
        }

        return sb.toString();
    }

    /**
     * Builds the comma separated select list of this query.
     *
     * @param bHmm - whether formula columns are written as parameter references
     * @return the select list.
     */
    public String getSelectList(boolean bHmm) {
        // This overwrites the connection field, which the query-string builders read before
        // calling this method.
        connection = this.getUConnection();
        if (connection != null) {
            strExtraNameChar   = getSupportInfo().getExtraNameChar();
            strQuoteChar       = getSupportInfo().getQuoteChar();
            strExtraKeywords   = getSupportInfo().getExtraKeywords();
        }

        StringBuffer sb = new StringBuffer();

        PsqlSelColumn sc;
        int size = vSelCols.size(), iQualifiedNamePattern;
        PsqlTable tbl;

        // Pattern 0 is used when there is no connection.
        iQualifiedNamePattern = ((connection == null) ? 0 : connection.getQualifiedNamePattern());

        for (int i = 0; i < size; i++) {
            sc = (PsqlSelColumn)vSelCols.elementAt(i);
            tbl = sc.getPsqlTable();
            //comma
            if (sb.length() > 0) {
                sb.append(", ");
            }

            if (tbl == null) {
                // A formula column without a table is written as an @name reference. The name is
                // taken from the mapping name, then the super mapping name, then the formula's
                // resource name, then the column name.
                if (bHmm && (sc instanceof RptPsqlFormulaColumn)) {
                    String sFmlExpr = null;
                    // first name found among mapping, super mapping, formula and column name
                    if (sc.getMappingName() != null) {
                        sFmlExpr = sc.getMappingName();
                    } else if (sc.getSuperMappingName() != null) {
                        sFmlExpr = sc.getSuperMappingName();
                    } else if (((RptPsqlFormulaColumn)sc).getUFormulaEntity() != null) {
                        sFmlExpr = ((RptPsqlFormulaColumn)sc).getUFormulaEntity().getResourceName();
                    } else {
                        sFmlExpr = sc.getName();
                    }

                    if (sFmlExpr != null) {
                        sb.append("@").append(DbTools.quotedWhenNeed(sFmlExpr, strExtraNameChar, strQuoteChar, strExtraKeywords));
                    }
                } else if (sc.isCompCol()) {
                    sb.append(sc.getExpressionOfCompCol());
                    if ((sc.getName() != null) && (sc.getName().length() != 0)) {
                        sb.append(" AS ").append(DbTools.quotedWhenNeed(sc.getName(),strExtraNameChar, strQuoteChar, strExtraKeywords));
                    }
                }
            } else {
                // A table column is written as the table name in the connection's qualified-name
                // pattern, a dot, and the column name, each quoted when needed.
                sb.append(tbl.getQaulifiedNameCorr(iQualifiedNamePattern, strExtraNameChar, strQuoteChar, strExtraKeywords, null));
                sb.append(".");
                sb.append(DbTools.quotedWhenNeed(sc.getName(), strExtraNameChar, strQuoteChar, strExtraKeywords));
            }
        }
        return sb.toString();
    }


} //class RptPsqlQuery
