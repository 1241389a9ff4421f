package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.formula.JavaFormula;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.util.StringTools;
import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.QueryIntf;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.sql.ColumnReference;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;
import toolkit.db.sql.SqlTools;

// Builds and resolves the WHERE clauses of a report query.
public class RptPsqlQuery extends PsqlQuery implements QueryIntf {

    private static JRLogger LOG;
    private static final String ALL_VALUE = "ALLVALUE";
    private final int NODE = 0;
    private final int PO_PAIRS = 1;
    private transient boolean stateFlag = false;
    private transient JetUUniverse universe = null;
    private transient JetUConnection uConnection = null;
    private transient String formulaSelection = "";
    private transient String serverCondition = "";
    private transient boolean whereChanged = false;
    private transient boolean whereResolved = false;
    private transient boolean resetFlag = false;
    private transient Hashtable tableMap = new Hashtable(5);
    private transient Hashtable formulaMap = new Hashtable(5);
    private transient Hashtable andExpressionMap;
    private transient Hashtable supplementalWhereMap;
    private transient Hashtable additionalWhereMap;
    private transient Hashtable extWhereMap;
    private transient Hashtable replWhereMap;
    private transient Hashtable altWhereMap;
    private transient Vector andExpressionList;
    private transient Vector supplementalWhereList;
    private transient Vector additionalWhereList;
    private transient Vector extWhereList;
    private transient Vector replWhereList;
    private transient Vector altWhereList;
    private transient CritNode andExpressionNode;
    private transient CritNode supplementalWhereNode;
    private transient CritNode additionalWhereNode;
    private transient CritNode extWhereNode;
    private transient CritNode replWhereNode;
    private transient CritNode altWhereNode;
    private transient String additionalWhere;
    private transient String supplementalWhere;
    private transient String parseErrors;
    private String strExtraNameChar = DbTools.sExtraNameChar;
    private String strQuoteChar = DbTools.sQuoteChar;
    private String strExtraKeywords = DbTools.strExtraKeywords;
    private transient Hashtable simpleTableWheres = new Hashtable();
    private boolean bGotSTW = false;
    String dataSourceName = "";

    public String getWhereClauseString(boolean newLine, JavaFormula formula)
    {
        uConnection = getUConnection();
        if(uConnection != null)
        {
            strExtraNameChar = getSupportInfo().getExtraNameChar();
            strQuoteChar = getSupportInfo().getQuoteChar();
            strExtraKeywords = getSupportInfo().getExtraKeywords();
        }
        // Cached result is reused only when no setter has marked the WHERE as changed and a
        // previous call finished resolving it. The quoting settings above are refreshed even when
        // the cache is hit.
        if(!whereChanged && whereResolved)
            return serverCondition;
        // Forces getSimpleTableWhere to rebuild its map on its next call, because the nodes may be
        // re-resolved below.
        bGotSTW = false;
        // Joins and formula conditions must be prepared before the join string and the per-clause
        // nodes are read below.
        prepareJoins();
        resolveFormulaWhere(formula);
        Object obj = null;
        Object otherObj = null;
        StringBuffer buffer = new StringBuffer();
        boolean hasCondition = false;
        boolean objProtocol = isMirevoObjProtocal();
        String joinString = getJoinString(newLine, uConnection != null ? uConnection.getQualifiedNamePattern() : 0, strExtraNameChar, strQuoteChar, strExtraKeywords, objProtocol, sqlMapInfo);
        String condition = null;
        // Both outputs start empty, so a branch that adds nothing leaves "" rather than the text
        // of an earlier call.
        formulaSelection = "";
        serverCondition = "";
        // An alternative clause replaces everything, joins included: the join string built above
        // is not appended in this branch.
        if(altWhereClause != null)
        {
            if(altWhereNode == null)
            {
                // With the object protocol the whole alternative clause becomes the local formula,
                // condition stays null and the SQL result is empty.
                if(objProtocol)
                    formulaSelection = altWhereClause;
                else
                if(tableMap != null && altWhereMap != null && altWhereList != null)
                    condition = FileQuery.getResolvedStatement(altWhereClause, tableMap, altWhereMap, formulaMap, altWhereList, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                else
                    condition = resolveStatement(altWhereClause);
            } else
            {
                // A resolved node is split into a server part, sent as SQL, and a local part, kept
                // as a formula string.
                CritNode serverNode = altWhereNode.getServerNode();
                CritNode localNode = altWhereNode.getLocalNode();
                formulaSelection = localNode.getFormulaString();
                condition = serverNode.getConditionString();
            }
            if(!StringTools.nullOrAllSpaces(condition))
                buffer.append(condition);
        } else
        {
            // With the object protocol the joins go to the formula instead of the SQL, and
            // hasCondition stays false so the first SQL part gets no leading AND.
            if(!StringTools.nullOrAllSpaces(joinString))
                if(objProtocol)
                {
                    formulaSelection = joinString;
                } else
                {
                    hasCondition = true;
                    buffer.append(joinString);
                }
            // A null replaced WHERE means the AND, additional, supplemental and extended clauses
            // are combined; a non-null one replaces all four.
            if(sReplWhere == null)
            {
                if(!StringTools.nullOrAllSpaces(sAndExpression))
                {
                    String resolvedStatement;
                    if(andExpressionNode == null)
                    {
                        if(tableMap != null && andExpressionMap != null && andExpressionList != null)
                            resolvedStatement = FileQuery.getResolvedStatement(sAndExpression, tableMap, andExpressionMap, formulaMap, andExpressionList, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                        else
                            resolvedStatement = resolveStatement(sAndExpression);
                    } else
                    {
                        CritNode serverNode = andExpressionNode.getServerNode();
                        CritNode localNode = andExpressionNode.getLocalNode();
                        String formulaString = localNode.getFormulaString();
                        if(!StringTools.allSpaces(formulaString))
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                // Local parts are chained with &&, for example "(a)" then "b"
                                // gives "(a) && (b)", with a newline between them when newLine is
                                // set.
                                formulaSelection += " && (" + formulaString + ")";
                            } else
                            {
                                formulaSelection = "(" + formulaString + ")";
                            }
                        resolvedStatement = serverNode.getConditionString();
                    }
                    if(!StringTools.allSpaces(resolvedStatement))
                    {
                        // AND is written only when something precedes. For example, join
                        // "(t1.x=t2.x)" then "a>1" gives "(t1.x=t2.x) AND (a>1)".
                        if(hasCondition)
                        {
                            if(newLine)
                                buffer.append("\n");
                            buffer.append(" AND ");
                        }
                        hasCondition = true;
                        buffer.append("(");
                        buffer.append(resolvedStatement);
                        buffer.append(")");
                    }
                }
                if(!StringTools.nullOrAllSpaces(additionalWhere))
                {
                    String resolvedStatement;
                    if(additionalWhereNode == null)
                    {
                        if(tableMap != null && additionalWhereMap != null && additionalWhereList != null)
                            resolvedStatement = FileQuery.getResolvedStatement(additionalWhere, tableMap, additionalWhereMap, formulaMap, additionalWhereList, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                        else
                            resolvedStatement = resolveStatement(additionalWhere);
                        // With the object protocol the resolved additional clause is moved into
                        // the formula and cleared, so nothing is added to the SQL.
                        if(objProtocol)
                        {
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + resolvedStatement + ")";
                            } else
                            {
                                formulaSelection = "(" + resolvedStatement + ")";
                            }
                            resolvedStatement = "";
                        }
                    } else
                    {
                        CritNode serverNode = additionalWhereNode.getServerNode();
                        CritNode localNode = additionalWhereNode.getLocalNode();
                        String formulaString = localNode.getFormulaString();
                        if(!StringTools.allSpaces(formulaString))
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + formulaString + ")";
                            } else
                            {
                                formulaSelection = "(" + formulaString + ")";
                            }
                        resolvedStatement = serverNode.getConditionString();
                    }
                    if(!StringTools.allSpaces(resolvedStatement))
                    {
                        if(hasCondition)
                        {
                            if(newLine)
                                buffer.append("\n");
                            buffer.append(" AND ");
                        }
                        hasCondition = true;
                        buffer.append("(");
                        buffer.append(resolvedStatement);
                        buffer.append(")");
                    }
                }
                if(!StringTools.nullOrAllSpaces(supplementalWhere))
                {
                    String resolvedStatement;
                    if(supplementalWhereNode == null)
                    {
                        if(tableMap != null && supplementalWhereMap != null && supplementalWhereList != null)
                            resolvedStatement = FileQuery.getResolvedStatement(supplementalWhere, tableMap, supplementalWhereMap, formulaMap, supplementalWhereList, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                        else
                            resolvedStatement = resolveStatement(supplementalWhere);
                        // Same rule as the additional clause: under the object protocol the text
                        // goes to the formula only.
                        if(objProtocol)
                        {
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + resolvedStatement + ")";
                            } else
                            {
                                formulaSelection = "(" + resolvedStatement + ")";
                            }
                            resolvedStatement = "";
                        }
                    } else
                    {
                        CritNode serverNode = supplementalWhereNode.getServerNode();
                        CritNode localNode = supplementalWhereNode.getLocalNode();
                        String formulaString = localNode.getFormulaString();
                        if(!StringTools.allSpaces(formulaString))
                            if(!StringTools.allSpaces(formulaSelection))
                            {
                                if(newLine)
                                    formulaSelection += "\n";
                                formulaSelection += " && (" + formulaString + ")";
                            } else
                            {
                                formulaSelection = "(" + formulaString + ")";
                            }
                        resolvedStatement = serverNode.getConditionString();
                    }
                    if(!StringTools.allSpaces(resolvedStatement))
                    {
                        if(hasCondition)
                        {
                            if(newLine)
                                buffer.append("\n");
                            buffer.append(" AND ");
                        }
                        hasCondition = true;
                        buffer.append("(");
                        buffer.append(resolvedStatement);
                        buffer.append(")");
                    }
                }
                // This is the last part in this branch, so the returned flag and hasCondition are
                // not needed afterwards.
                if(!StringTools.nullOrAllSpaces(sExtWhere))
                    appendResolvedCondition(buffer, extWhereNode, sExtWhere, hasCondition, newLine, extWhereMap, extWhereList);
            } else
            if(!StringTools.allSpaces(sReplWhere))
            {
                if(replWhereNode == null)
                {
                    // Under the object protocol the raw replaced text becomes formula and
                    // condition stays null.
                    if(objProtocol)
                    {
                        if(!StringTools.allSpaces(formulaSelection))
                        {
                            if(newLine)
                                formulaSelection += "\n";
                            formulaSelection += " && (" + sReplWhere + ")";
                        } else
                        {
                            formulaSelection = "(" + sReplWhere + ")";
                        }
                    } else
                    if(tableMap != null && replWhereMap != null && replWhereList != null)
                        condition = FileQuery.getResolvedStatement(sReplWhere, tableMap, replWhereMap, formulaMap, replWhereList, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                    else
                        condition = resolveStatement(sReplWhere);
                } else
                {
                    CritNode serverNode = replWhereNode.getServerNode();
                    CritNode localNode = replWhereNode.getLocalNode();
                    if(!StringTools.allSpaces(formulaSelection))
                    {
                        if(newLine)
                            formulaSelection += "\n";
                        formulaSelection += " && (" + localNode.getFormulaString() + ")";
                    } else
                    {
                        formulaSelection = "(" + localNode.getFormulaString() + ")";
                    }
                    condition = serverNode.getConditionString();
                }
                if(!StringTools.allSpaces(condition))
                {
                    if(hasCondition)
                    {
                        if(newLine)
                            buffer.append("\n");
                        buffer.append(" AND ");
                    }
                    hasCondition = true;
                    buffer.append("(");
                    buffer.append(condition);
                    buffer.append(")");
                }
            }
        }
        // The result is cached until a setter invalidates it. resetFlag is cleared on every
        // completed build.
        serverCondition = buffer.toString();
        whereResolved = true;
        resetFlag = false;
        return serverCondition;
    }

    public String getJoinString(boolean newLine, int qualifiedNamePattern, String extraNameChar, String quoteChar, String extraKeywords, boolean objProtocol, SQLMapInfo mapInfo)
    {
        StringBuffer buffer = new StringBuffer("");
        boolean started = false;
        int counter = 0;
        Object obj = null;
        int spellType = -1;
        // spellType stays -1 when the connection is not JDBC, so then only SQL-92 outer joins are
        // skipped.
        JetUConnection connection = getDatabase().getConnection();
        if(connection instanceof JetUJDBCConnection)
            spellType = ((JetUJDBCConnection)connection).getInnerJoinSpellType();
        int count = vPsqlJoin.size();
        for(int index = 0; index < count; index++)
        {
            PsqlJoin join = (PsqlJoin)vPsqlJoin.elementAt(index);
            // skip SQL-92 outer joins, and inner joins when the inner join spell type is 2
            if(join.isOuterJoin() && join.isSql92() || !join.isOuterJoin() && spellType == 2)
                continue;
            if(started)
            {
                if(newLine)
                    buffer.append("\n  ");
                else
                    buffer.append(" ");
                // The object protocol joins conditions with && instead of AND.
                buffer.append(objProtocol ? "&& " : "AND ");
            } else
            {
                started = true;
            }
            join.getOperatorString(isMirevoObjProtocal());
            String joinCondition = ExpressionToolKit.getJoinCondition(join, (IUnCheckedExpression)join.getJoinCondition(), universe, dataSourceName, getMappingName());
            // Each join is parenthesized, for example "(a.id=b.id) AND (b.k=c.k)".
            buffer.append("(").append(joinCondition).append(")");
        }

        return buffer.toString();
    }

    /**
     * Lazily builds the WHERE with no newlines and a null formula when the cache is stale, then
     * returns only the SQL part.
     */
    public String getServerSideCondition()
    {
        if(whereChanged || !whereResolved)
            getWhereClauseString(false, null);
        return serverCondition;
    }

    /**
     * Each setter invalidates the cached WHERE before delegating, so the next read rebuilds it.
     */
    @Override
    public void setExtendedWhere(String where)
    {
        whereChanged = true;
        whereResolved = false;
        super.setExtendedWhere(where);
    }

    @Override
    public void setReplacedWhere(String where)
    {
        whereChanged = true;
        whereResolved = false;
        super.setReplacedWhere(where);
    }

    @Override
    public void setAltWhereClause(String where)
    {
        whereChanged = true;
        whereResolved = false;
        super.setAltWhereClause(where);
    }

    /**
     * Same lazy rebuild as getServerSideCondition, but returns the local formula part.
     */
    public String getFormulaSelectionString()
    {
        if(whereChanged || !whereResolved)
            getWhereClauseString(false, null);
        return formulaSelection;
    }

    /**
     * Built at most once per WHERE build; getWhereClauseString clears bGotSTW. The result maps
     * each table name to a SimpleTableWhereImpl array.
     */
    public Hashtable getSimpleTableWhere()
    {
        if(!bGotSTW)
            collectSimpleTableWhere();
        return simpleTableWheres;
    }

    private void collectSimpleTableWhere()
    {
        // The flag is set first, so later calls return the cached map until a new WHERE build
        // clears it.
        bGotSTW = true;
        Vector conditions = new Vector();
        simpleTableWheres.clear();
        // Follows the same precedence as getWhereClauseString: the alternative clause, else the
        // combined clauses, else the replaced clause. The extended clause is not collected.
        if(altWhereClause != null)
        {
            if(altWhereNode != null)
                altWhereNode.getSTW(conditions);
        } else
        if(sReplWhere == null)
        {
            if(andExpressionNode != null)
                andExpressionNode.getSTW(conditions);
            if(additionalWhereNode != null)
                additionalWhereNode.getSTW(conditions);
            if(supplementalWhereNode != null)
                supplementalWhereNode.getSTW(conditions);
        } else
        if(replWhereNode != null)
            replWhereNode.getSTW(conditions);
        int count = conditions.size();
        for(int index = 0; index < count; index++)
        {
            String tableName = null;
            String columnName = null;
            // Each entry is an array: the mapping name, then two strings passed as given to
            // SimpleTableWhereImpl.
            Object entry[] = (Object[])conditions.elementAt(index);
            MappingName mappingName = (MappingName)entry[0];
            if(mappingName instanceof ColumnReference)
            {
                tableName = SqlTools.removeQuotes(((ColumnReference)mappingName).tab);
                columnName = SqlTools.removeQuotes(((ColumnReference)mappingName).col);
            } else
            if(mappingName.obj != null)
                if(mappingName.obj instanceof JetUField)
                {
                    tableName = ((JetUField)mappingName.obj).getTableName();
                    columnName = ((JetUField)mappingName.obj).getFldName();
                } else
                if(mappingName.obj instanceof JetUFldQueryField)
                {
                    PsqlSelColumn selColumn = ((JetUFldQueryField)mappingName.obj).getPsqlSelColumn();
                    if(selColumn != null)
                    {
                        tableName = selColumn.getTableName();
                        columnName = selColumn.getName();
                    }
                }
            // Entries whose table or column cannot be determined are dropped.
            if(tableName != null && columnName != null)
            {
                // Conditions are grouped by table name with quotes removed, keeping their
                // collection order within each table.
                Vector tableConditions = (Vector)simpleTableWheres.get(tableName);
                if(tableConditions == null)
                {
                    tableConditions = new Vector();
                    simpleTableWheres.put(tableName, tableConditions);
                }
                tableConditions.addElement(new SimpleTableWhereImpl(columnName, (String)entry[1], (String)entry[2]));
            }
        }

        // replace each table's vector of conditions by an array
        Hashtable hashtable = new Hashtable();
        Enumeration enumeration = simpleTableWheres.keys();
        while(enumeration.hasMoreElements())
        {
            Object key = enumeration.nextElement();
            Vector tableConditions = (Vector)simpleTableWheres.get(key);
            int size = tableConditions.size();
            SimpleTableWhereImpl impls[] = new SimpleTableWhereImpl[size];
            for(int i = 0; i < size; i++)
                impls[i] = (SimpleTableWhereImpl)tableConditions.elementAt(i);

            hashtable.put(key, impls);
        }

        // After this the values are arrays, not Vectors. Callers must cast to
        // SimpleTableWhereImpl[].
        simpleTableWheres = hashtable;
    }

    public String getParseErrors()
    {
        return parseErrors;
    }

    /**
     * Returns true only when text was appended; it does not change the caller's hasCondition.
     */
    private boolean appendResolvedCondition(StringBuffer buffer, CritNode node, String statement, boolean hasCondition, boolean newLine, Hashtable hashtable, Vector vector)
    {
        boolean appended = false;
        if(!StringTools.nullOrAllSpaces(statement))
        {
            Object obj = null;
            Object otherObj = null;
            Object thirdObj = null;
            String resolvedStatement;
            if(node == null)
            {
                // Without a node, the statement is resolved through the maps when all three are
                // present, otherwise by resolveStatement.
                if(tableMap != null && hashtable != null && vector != null)
                    resolvedStatement = FileQuery.getResolvedStatement(statement, tableMap, hashtable, formulaMap, vector, universe, dataSourceName, uConnection, getSupportInfo(), sqlMapInfo);
                else
                    resolvedStatement = resolveStatement(statement);
            } else
            {
                CritNode serverNode = node.getServerNode();
                CritNode localNode = node.getLocalNode();
                String formulaString = localNode.getFormulaString();
                if(!StringTools.allSpaces(formulaString))
                    if(!StringTools.allSpaces(formulaSelection))
                    {
                        if(newLine)
                            formulaSelection += "\n";
                        formulaSelection += " && (" + formulaString + ")";
                    } else
                    {
                        formulaSelection = "(" + formulaString + ")";
                    }
                resolvedStatement = serverNode.getConditionString();
            }
            if(!StringTools.allSpaces(resolvedStatement))
            {
                if(hasCondition)
                {
                    if(newLine)
                        buffer.append("\n");
                    buffer.append(" AND ");
                }
                appended = true;
                buffer.append("(");
                buffer.append(resolvedStatement);
                buffer.append(")");
            }
        }
        return appended;
    }

    public String getRawWhereClauseString(boolean newLine)
    {
        return getRawWhereClauseString(newLine, false);
    }

    private String joinCnd;
    private String whereCnd;

    /**
     * Builds the WHERE from unresolved clause text and stores the join and filter halves for
     * getInnerJoinCnd and getWhereCnd.
     */
    public String getRawWhereClauseString(boolean newLine, boolean postProcess)
    {
        uConnection = getUConnection();
        if(uConnection != null)
        {
            strExtraNameChar = getSupportInfo().getExtraNameChar();
            strQuoteChar = getSupportInfo().getQuoteChar();
            strExtraKeywords = getSupportInfo().getExtraKeywords();
        }
        StringBuffer buffer = new StringBuffer("");
        buffer.setLength(0);
        int hasJoin = 0;
        boolean objProtocol = isMirevoObjProtocal();
        // No SQL map info is passed, unlike the resolved build.
        String joinString = getJoinString(newLine, uConnection != null ? uConnection.getQualifiedNamePattern() : 0, strExtraNameChar, strQuoteChar, strExtraKeywords, objProtocol, null);
        if(!StringTools.nullOrAllSpaces(joinString))
        {
            hasJoin = 1;
            buffer.append("(");
            buffer.append(joinString);
            buffer.append(")");
        }
        // The join half is stored on its own, wrapped in one outer pair of parentheses, for
        // example "((a.id=b.id) AND (b.k=c.k))".
        joinCnd = buffer.toString().trim();
        buffer.setLength(0);
        int hasWhere = 0;
        if(!StringTools.nullOrAllSpaces(sAndExpression))
        {
            // hasWhere is always 0 here, so the first part never gets a leading AND.
            if(hasWhere != 0)
            {
                if(newLine)
                    buffer.append("\n");
                buffer.append(" AND ");
            }
            hasWhere = 1;
            buffer.append("(");
            buffer.append(sAndExpression);
            buffer.append(")");
        }
        if(searchConditionExpression != null)
        {
            String groupsString = getStringOfSearchConditionGroups();
            if(!StringTools.nullOrAllSpaces(groupsString))
            {
                if(hasWhere != 0)
                {
                    if(newLine)
                        buffer.append("\n");
                    buffer.append(" AND ");
                }
                hasWhere = 1;
                buffer.append("(");
                buffer.append(groupsString);
                buffer.append(")");
            }
        }
        String extraWhere = getExtraWhereString(null, newLine);
        if(!StringTools.nullOrAllSpaces(extraWhere))
        {
            if(hasWhere != 0)
            {
                if(newLine)
                    buffer.append("\n");
                buffer.append(" AND ");
            }
            hasWhere = 1;
            buffer.append("(");
            buffer.append(extraWhere);
            buffer.append(")");
        }
        whereCnd = buffer.toString().trim();
        // Post-processing runs only on a non-empty filter half, never on the joins.
        if(postProcess && whereCnd.length() > 0)
            whereCnd = postProcessWhere(whereCnd, newLine);
        // Either half may be empty. AND is added only when both exist, giving "joins AND filters".
        if(joinCnd.length() == 0)
            return whereCnd;
        if(whereCnd.length() == 0)
            return joinCnd;
        return joinCnd + (newLine ? "\n" : "") + " AND " + whereCnd;
    }

    /**
     * Computes with newLine and postProcess only if no earlier call stored a value. Otherwise
     * returns whatever the last getRawWhereClauseString call stored, whatever arguments it used.
     */
    public String getInnerJoinCnd()
    {
        if(joinCnd == null)
            getRawWhereClauseString(true, true);
        return joinCnd;
    }

    public String getWhereCnd()
    {
        if(whereCnd == null)
            getRawWhereClauseString(true, true);
        return whereCnd;
    }

    /**
     * Resets errors and sets checkId, then checks tables, fields, joins and conditions in that
     * order. It returns the collected resolve errors.
     */
    public String check()
    {
        checkId = true;
        errors = "";
        checkTables(universe);
        checkFields();
        checkJoins();
        checkConditions();
        checkId = true;
        return getResolveErrors();
    }

    public void resolveAll()
    {
        resolveAll(universe);
    }

    static 
    {
        LOG = JRLogger.getLogger(jet.universe.psql.RptPsqlQuery.class.getName());
    }
}
