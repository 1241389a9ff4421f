package jet.universe.psql;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTBooleanTerm;
import toolkit.db.query.parser.ASTColumnReference;
import toolkit.db.query.parser.ASTColumnReferenceAbstract;
import toolkit.db.query.parser.ASTExplicitBoolean;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.QueryParser;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.SQLSearchConditionParser;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf
{
    private static final String ALL_VALUE = "ALLVALUE";

    /**
     * Cache the universe connection object.
     */
    private transient boolean resolved = false;
    private transient JetUUniverse universe = null;
    private transient JetUConnection connection = null;
    private transient String connectionName = null;

    // This flag is set whenever a change is made to this query
    private transient boolean modified = false;

    private transient boolean whereResolved = false;
    private transient boolean fromResolved = false;
    private transient boolean elementsResolved = false;
    private transient Vector psqlQueries = new Vector<>(2);
    private transient Hashtable fieldEntityCache = new Hashtable(5);
    private transient Hashtable fldQueryFieldCache = new Hashtable(5);
    private transient Hashtable fmlQueryFieldCache = new Hashtable(5);
    private transient Hashtable formulaCache = new Hashtable(5);
    private transient Hashtable formulaNameCache = null;
    private transient Hashtable formulaEntityCache = null;
    private transient Hashtable columnLookup = null;
    private transient Hashtable tableLookup = null;
    private transient Hashtable paramLookup = null;

    private transient CritNode critNode = null;
    private transient String convertedString = null;
    private boolean bGotSTW = false;

    private transient Vector tableList = null;
    private transient Vector selColList = null;
    private transient Vector joinList = null;
    private transient Vector groups = null;
    private transient boolean distinct = false;

    /**
     * return PsqlJoin or null if failed
     */
    private final PsqlJoin joinFromFactor(ASTBooleanFactor factor) throws ReloadQueryException {
        // Only a factor with no prefix or postfix whose single child is a predicate of type 3 can
        // become a join. Anything else, including a side that is not a plain column reference,
        // gives null rather than an exception.
        if(factor.getPrefix() != null || factor.getPostfix() != null) {
            return null;
        }
        if(!(factor.jjtGetChild(0) instanceof ASTPredicate)) {
            return null;
        }
        ASTPredicate predicate;
        predicate = (ASTPredicate)factor.jjtGetChild(0);
        if(predicate.getType() != 3) {
            return null;
        }
        PsqlTable psqlTable1 = null, psqlTable2 = null;
        PsqlColumn psqlCol1 = null, psqlCol2 = null;
        String operator = null;
        //get LHS and RHS
        ASTColumnReferenceAbstract lhs, rhs;
        if((lhs = QueryParser.parseColumn(predicate.getLeftExpression())) == null) {
            return null;
        } else if(lhs instanceof ASTColumnReference) {
            lhs = (ASTColumnReference)lhs;
        } else {
            return null;
        }

        if((rhs = QueryParser.parseColumn(predicate.getRightExpression())) == null) {
            return null;
        } else if(rhs instanceof ASTColumnReference) {
            rhs = (ASTColumnReference)rhs;
        } else {
            return null;
        }

        //get tables and columns related to LHS and RHS
        psqlTable1 = RptPsqlQuery.findTableOfColumn(tableList, (ASTColumnReference)lhs);
        // Each side's table is looked up in tableList, so tableList must be filled before this is
        // called.
        psqlCol1 = findColumnInTable(psqlTable1, lhs);    //Note: may throw ReloadQueryException
        operator = predicate.getOperator();// e.g. "=", "<", ">"...

        psqlTable2 = RptPsqlQuery.findTableOfColumn(tableList, (ASTColumnReference)rhs);
        psqlCol2 = findColumnInTable(psqlTable2, rhs);   //Note: may throw ReloadQueryException

        return new PsqlJoin(tableList,
                        psqlTable1, psqlTable2, psqlCol1, psqlCol2, operator);
    }

    /**
     * Rebuilds the search condition text from its tree. Factors in a term are joined with AND and
     * terms with OR. For example, terms [a=1, b=2] and [c=3] give "a=1 AND b=2 OR c=3".
     */
    private final static String rebuildExpression(ASTSearchCondition searchCondition) throws ReloadQueryException {
        StringBuffer expression = new StringBuffer(searchCondition.getExpression().length());
        ASTBooleanTerm term;
        ASTBooleanFactor factor;
        Node leaf;
        int termCount, factorCount;
        termCount = searchCondition.jjtGetNumChildren();
        for(int i_term=0; i_term<termCount; i_term++) {
            term = (ASTBooleanTerm)(searchCondition.jjtGetChild(i_term));
            factorCount = term.jjtGetNumChildren();
            for(int i_factor=0; i_factor<factorCount; i_factor++) {
                factor = (ASTBooleanFactor)(term.jjtGetChild(i_factor));
                if(factor.getPrefix() != null)
                    expression.append(factor.getPrefix()).append(' ');
                if(factor.jjtGetNumChildren() == 0) {
                    // factor without children: use its body text
                    expression.append(factor.getBody());
                } else {
                    leaf = factor.jjtGetChild(0);
                    if(leaf instanceof ASTSearchCondition) {
                        // A nested condition is rebuilt first and its text is written back into
                        // the factor body, so outer and inner text stay in step. It is then
                        // wrapped in parentheses.
                        String subExpression = rebuildExpression((ASTSearchCondition)leaf);
                        factor.setBody(subExpression);
                        expression.append('(').append(subExpression).append(')');
                    } else if ( leaf instanceof ASTPredicate ) {
                        expression.append(((ASTPredicate)leaf).getExpression());
                    } else {
                        // Only predicates and nested search conditions are expected under a
                        // factor. Any other node type aborts the rebuild.
                        throw new ReloadQueryException(
                            "Unexpected node '" + leaf.getClass().getName() +
                                "' encountered in where close while reseting expression of search condition!");
                    }
                }
                if(factor.getPostfix() != null)
                    expression.append(' ').append(factor.getPostfix());
                if(i_factor<factorCount-1)
                    expression.append(" AND ");
            }
            if(i_term < termCount-1)
                expression.append(" OR ");
        }
        String mExp = expression.toString();
        // An empty result is stored as null, not as an empty expression.
        if(mExp.length() == 0) {
            mExp = null;
        }
        searchCondition.setExpression(mExp);
        searchCondition.initImage(); // Note: reset image
        return mExp;
    }

    /**
     * Splits the search condition into AND groups; a parenthesized condition
     * without postfix becomes a group of its own.
     */
    private final void buildAndOrGroups(ASTSearchCondition searchCondition) throws ReloadQueryException {
        ASTSearchCondition subSC = null;
        Node current = searchCondition;
        // Strips redundant wrapping. While each level has a single term holding a single factor
        // whose child is again a search condition, it descends into that inner condition. For
        // example, "((a=1 OR b=2))" ends at the condition with two terms.
        while(current.jjtGetNumChildren() <= 1) {
            if(current.jjtGetNumChildren() == 0) {
                // A node with no children at either level is treated as a corrupt tree.
                throw new ReloadQueryException("No child in search condition node!");
            }
            current = (Node)current.jjtGetChild(0);
            if(current.jjtGetNumChildren() > 1) {
                break;
            } else if(current.jjtGetNumChildren() == 0) {
                throw new ReloadQueryException("No child in boolean term node!");
            }
            // Skips the single factor to reach its child. The loop goes on only if that child is
            // itself a search condition.
            current = (Node)current.jjtGetChild(0).jjtGetChild(0);
            if(!(current instanceof ASTSearchCondition)) {
                break;
            }
            searchCondition = (ASTSearchCondition)current;
        }

        // Discard the upper search condition, build groups and scan again
        ASTBooleanTerm term;
        ASTBooleanFactor factor;
        ASTBooleanTerm subTerm;
        ASTBooleanFactor subFactor;
        int termCount, factorCount;
        Vector searchGroup = null;
        // Each OR term opens a new group, and its factors become AND lines in that group. The
        // groups vector must already exist; it is appended to, never cleared here.
        termCount = searchCondition.jjtGetNumChildren();

        for(int i_term=0; i_term<termCount; i_term++) {
            term = (ASTBooleanTerm)(searchCondition.jjtGetChild(i_term));
            factorCount = term.jjtGetNumChildren();
            searchGroup = new Vector();
            groups.addElement(searchGroup);
            for(int i_factor=0; i_factor<factorCount; i_factor++) {
                factor = (ASTBooleanFactor)(term.jjtGetChild(i_factor));
                Node onlyChild = factor.jjtGetChild(0);
                if (onlyChild instanceof ASTExplicitBoolean
                        || onlyChild instanceof ASTPredicate
                        || (onlyChild instanceof ASTSearchCondition && factor.getPostfix() != null)) {
                    searchGroup.addElement(_makeAndLine(
                            factor, onlyChild, _getLogic(factor, 1)));
                } else if (onlyChild instanceof ASTSearchCondition && factor.getPostfix() == null) {
                    searchGroup = new Vector();
                    groups.addElement(searchGroup);
                    subSC = (ASTSearchCondition)onlyChild;
                    for(int i_sterm=0; i_sterm<subSC.jjtGetNumChildren(); i_sterm++) {
                        subTerm = (ASTBooleanTerm)(subSC.jjtGetChild(i_sterm));
                        for(int i_sfactor=0; i_sfactor<subTerm.jjtGetNumChildren(); i_sfactor++) {
                            subFactor = (ASTBooleanFactor)(subTerm.jjtGetChild(i_sfactor));
                            searchGroup.addElement(_makeAndLine(
                                    subFactor, subFactor.jjtGetChild(0), _getLogic(subFactor, 2)));
                        }
                    }
                    searchGroup = new Vector();
                    groups.addElement(searchGroup);
                } else {
                    throw new ReloadQueryException("Unexpected node '" + onlyChild.getClass().getName() +
                    "' in search condition!");
                }
            }
        }
        //remove empty groups
        for(int index = groups.size()-1; index >= 0; index--) {
            if(((Vector)groups.elementAt(index)).size() == 0) {
                groups.removeElementAt(index);
            }
        }
        // searchGroups is built from the unwrapped condition, not from the one passed in.
        searchGroups = convertASTSearchCondition2Vector(searchCondition);
    }

    private Vector searchGroups = null;

    private static final int FIND_MODE = 0;
    private static final int FORMAT_MODE = 1;
    private static final int FORMULA_INFO_MODE = 2;
    private String strFormula;

    static {    //initialize WhereClauseParser
        try {
            // For initialize the parser
            new SQLSearchConditionParser(new ByteArrayInputStream(" ".getBytes()));

            // Define OS that invalidate parsing
            String OS = System.getProperties().getProperty("os.name");
            boolean canInitParser = true;
            if (OS != null) {
                OS = OS.toLowerCase();
                if (OS.indexOf("os400") >= 0 || OS.indexOf("os 400") >= 0
                        || OS.indexOf("os/400") >= 0 || OS.indexOf("as/400") >= 0
                        || OS.indexOf("as400") >= 0 || OS.indexOf("os 400") >= 0) {
                    canInitParser = false;
                }
            }

            if (canInitParser) {
                new WhereClauseParser(FIND_MODE).parse(null, "1=1");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to rebuild the WherePhrase
     */
    private void clearForRebuild() {
        // Restores tables, select columns and joins from the saved lists. Those lists must be
        // non-null. Group-by and order-by columns are emptied rather than restored.
        copyElements(vTables, tableList);
        copyElements(vSelCols, selColList);
        vGroupbySelCols.removeAllElements();
        vOrderbySelCols.removeAllElements();
        copyElements(vPsqlJoin, joinList);

        //we need reset here.
        searchConditionExpression = scGroup2scExpression(searchGroups);
        searchConditionExpression = ExpressionToolKit.compressExpression(searchConditionExpression);

        sAndExpression = null;
        vAndExpression.removeAllElements();
        sHavingExpression = null;
        vHavingExpression.removeAllElements();
        vUnion.removeAllElements();
        sExtWhere = null;
        sReplWhere = null;
        altWhereClause = null;
        userDefinedQueryStmt = ""; // reset userDefinedQueryStmt

        // Restores the distinct flag saved alongside the lists.
        bDistinct = distinct;

        convertedString = null;
    }

    /**
     * Replaces the contents of dest with the elements of src, keeping their order. src must not be
     * null.
     */
    private void copyElements(Vector dest, Vector src) {
        if (dest != null) {
            dest.removeAllElements();
        } else {
            dest = new Vector();
        }
        for (int i=0;i<src.size();i++) {
            dest.addElement(src.elementAt(i));
        }
    }

    /**
     *  Add the specified UQueryField or UField instance to this query.
     *  @return PsqlSelColumn if successful, otherwise return null.
     */
    public PsqlSelColumn addUFieldByName(JetUResourceEntity entity, String correlationName) {
        // Query-field types are tested before JetUField and JetUFormula, so an entity matching
        // several types takes the first branch. For a JetUField the name is used as the mapping
        // name and no correlation name is set. For a formula it is looked up as a resource name.
        if (entity instanceof JetUFldQueryField) {
            return addUFldQueryFieldEntity(
                            (JetUFldQueryField)entity, correlationName);
        } else if (entity instanceof JetUFmlQueryField) {
            return addUFmlQueryFieldEntity(
                            (JetUFmlQueryField)entity, correlationName);
        } else if (entity instanceof JetUField ) {
            return addUFieldEntity((JetUField)entity, correlationName, null);
        } else if (entity instanceof JetUFormula) {
            return addUFormulaByName(correlationName);
        } else {
            return null;
        }
    }

    /**
     *  Add the specified UQueryField or UField instance to this query.
     *  @return PsqlSelColumn if successful, otherwise return null.
     */
    public PsqlSelColumn addUFieldByName(String resourceEntityName) {
        // Returns null when the name is null, there is no universe or database, or the resource is
        // unknown or of an unhandled type.
        if (resourceEntityName == null || universe == null) {
            return null;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        JetUResourceEntity entity = db.getResourceByName(resourceEntityName);
        if (entity == null) {
            return null;
        } else if (entity instanceof JetUFldQueryField) {
            return addUFldQueryFieldEntity(
                            (JetUFldQueryField)entity, resourceEntityName);
        } else if (entity instanceof JetUFmlQueryField) {
            return addUFmlQueryFieldEntity(
                            (JetUFmlQueryField)entity, resourceEntityName);
        } else if (entity instanceof JetUField ) {
            return addUFieldEntity((JetUField)entity, resourceEntityName, null);
        } else if (entity instanceof JetUFormula) {
            return addUFormulaByName(resourceEntityName);
        } else {
            return null;
        }
    }

    public PsqlSelColumn removeQueryFieldByName(String resourceName) {
        if (resourceName == null || universe == null) {
            return null;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        JetUResourceEntity entity = db.getResourceByName(resourceName);
        if (entity == null) {
            return null;
        } else if (entity instanceof JetUQueryField) {
            return removeQueryField((JetUQueryField)entity);
        }
        return null;
    }

    public PsqlSelColumn removeQueryField(PsqlSelColumn column1) {
        PsqlSelColumn toRemove = null;

        if(column1 != null) {
            // Matches by mapping name. Only the first matching select column is removed, and it is
            // returned, or null.
            toRemove = PsqlSelColumn.getSelColByMappingName(vSelCols, column1.getMappingName());
            if (toRemove != null) {
                vSelCols.removeElement(toRemove);
            }
        }
        return toRemove;
    }

    public PsqlSelColumn removeQueryField(JetUQueryField entity) {
        if(entity == null) return null;

        return removeQueryField(entity.getPsqlSelColumn());
    }

    /**
     *  Add the specified formula to this query.
     *  @return RptPsqlFormulaColumn if successful, otherwise return null.
     */
    public RptPsqlFormulaColumn addUFormulaByName(String resourceEntityName) {
        if (resourceEntityName == null || universe == null) {
            return null;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        JetUFormula entity = db.getFormulaByResourceName(resourceEntityName);
        return addUFormula(entity);
    }

    public boolean mergeWithUQueryByName(String resourceName) {
        if (resourceName == null || universe == null) {
            return false;
        }
        JetUDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        JetUQuery UQ = db.GetQueryByResourceName(resourceName);
        if (UQ == null) {
            return false;
        }
        RptPsqlQuery psqlQ;
        if((psqlQ = UQ.getPsqlQuery()) == null) {
            return false;
        }
        return merge(psqlQ);
    }

    public Vector getPsqlTables() {
        return vTables;
    }

    /**
     *  Merge another query instance with this query.
     */
    public boolean merge(RptPsqlQuery q2)
    {
        return merge(q2, true, false);
    }

    public void addPsqlTable(PsqlTable psqlTable) {
        if (psqlTable != null) {
            vTables.addElement(psqlTable);
        }
    }

    private boolean merge( RptPsqlQuery q2, boolean ifTestMap, boolean ifReset) {
    	// Merging null or this query itself does nothing and returns false.
    	if(q2 != null && q2 != this) {
            if(!resolved) {
                resolveAll();
            }

            // With ifTestMap, a query already merged, or one with the same mapping name, is
            // refused with false. Otherwise it is merged again without being recorded twice.
            if(containsSameMapping(q2)) {
                if(ifTestMap) {
                    return false;
                }
            } else {
                psqlQueries.addElement(q2);
            }

            int o1, o2;
            o1 = o2 = 0;
            int size1, size2;   // psql collection size

            RptPsqlQuery retQuery = q2.getCopy();

            //vTables
            Vector vTemp = retQuery.getPsqlTablesVector();
            size1 = vTemp.size();
            for (int k = 0; k < size1; k++) {
                PsqlTable table = (PsqlTable)vTemp.elementAt(k);
                // A table already present is not added again, so the merged query's tables are
                // shared with existing ones.
                if (PsqlTable.getTableByTable(vTables, table) == null) {
                    vTables.addElement(table.getCopy());
                }
            }

            //vSelCols
            Vector test = retQuery.getSelColsVector();
            size1 = test.size();
            for (int k = 0; k < size1; k++) {
                PsqlSelColumn psqlSelCol = (PsqlSelColumn)test.elementAt(k);
                // Unless ifReset is set, a column already present under the same table.column name
                // is skipped. With ifReset every column is appended.
                if (!ifReset && PsqlSelColumn.getSelColByDBColumnName(
                        vSelCols, psqlSelCol.getTableName() + "." + psqlSelCol.getName()) != null) {
                    //column exist, do none
                } else {// don't exist
                    PsqlSelColumn cloneCol = null;
                    if (psqlSelCol instanceof RptPsqlFormulaColumn) {
                        cloneCol = ((RptPsqlFormulaColumn)psqlSelCol).getFmlColumnCopy(vTables);
                    } else {
                        cloneCol = ((PsqlSelColumn)test.elementAt(k)).getCopy(vTables);
                        // The copy is rebound to the matching table in this query's vTables.
                        cloneCol.table = PsqlTable.getTableByTable(vTables, cloneCol.getPsqlTable());
                    }
                    cloneCol.setMappingName(null);    //dropping mappingName, for multi-merge support
                    vSelCols.addElement(cloneCol);
                }
            }

            //vPsqlJoin
            test = retQuery.getPsqlJoinsVector();
            size1 = test.size();
            for (int k = 0; k < size1; k++) {
                // Each join is rebound to this query's matching tables and columns. The table
                // index is updated only when the table is found in vTables.
                PsqlJoin pj = ((PsqlJoin)test.elementAt(k)).getCopy();
                vPsqlJoin.addElement(pj);
                PsqlTable result = null;
                result = PsqlTable.getTableByTable(vTables, pj.getTableFrom());
                o1 = vTables.indexOf(result);
                if (o1 >= 0) {
                    pj.setIndexOfTableFrom(o1);
                }
                pj.setTableFrom(result);
                pj.setColumnFrom(result.getColumnByName(pj.getColumnFrom().getName()));

                result = PsqlTable.getTableByTable(vTables, pj.getTableTo());
                o1 = vTables.indexOf(result);
                if (o1 >= 0) {
                    pj.setIndexOfTableTo(o1);
                }
                pj.setTableTo(result);

                pj.setColumnTo(result.getColumnByName(pj.getColumnTo().getName()));
            }

            //And Expression
            test = retQuery.getAndExpressionVector();

            String firstAndExpression = null;
            size2 = test.size();
            if (vAndExpression.size() > 0 && size2 > 0) {
                firstAndExpression = (String)test.elementAt(0);
                if (firstAndExpression != null) {
                    if (firstAndExpression.length() == 0)
                        firstAndExpression = "and";
                    else
                        firstAndExpression = "and " + firstAndExpression;
                } else {
                    firstAndExpression = "and";
                }
            }
            for (int k = 0; k < size2; k++) {
                vAndExpression.addElement(test.elementAt(k));
            }

            // The merged query's connection is taken only when this query has no connection name
            // yet.
            if (connectionName == null || connectionName.length() == 0) {
                connectionName = retQuery.getConnectionName();
                connection = retQuery.getUConnection();
            }
            modified = true;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True if p0 itself, or any merged query whose mapping name compares equal through
     * DbTools.isStringSame, was merged before.
     */
    private boolean containsSameMapping(RptPsqlQuery p0) {
        if(p0 == null) return false;

        int size = psqlQueries.size();
        for(int i = 0; i < size; i++) {
            RptPsqlQuery pq1 = (RptPsqlQuery)psqlQueries.elementAt(i);
            if(pq1 == p0) return true;
            if(DbTools.isStringSame(pq1.getMappingName(),
                            p0.getMappingName())) {
                return true;
            }
        }
        return false;
    }

    public PsqlSelColumn addUFieldEntity(JetUField field, String mappingName, String correlationName) {
        if (field == null)
            return null;

        JetUConnection connection = getDatabase().getConnectionByResourceName(field.getConnectionName());
        if (connection == null) {
            return null;
        }
        // The field must belong to a connection and a table known to the database, or null is
        // returned.
        JetUTableView table = connection.GetTableOrViewByResourceName(field.getTable().getResourceName());
        if (table == null) {
            return null;
        }
        // The query's connection becomes the field's connection, so the last field added decides
        // it.
        this.connectionName = connection.getResourceName();
        this.connection = connection;
        Object columnPsqlTable = null;
        //correlationName should be handled here.
        String qualifier = table.getQualifier();
        String owner = table.getOwner();
        String tableOrViewName = table.getResourceName();
        // An existing table with the same qualifier, owner, name and correlation name is reused.
        // Otherwise a new table is built and added.
        PsqlTable psqlTable = PsqlTable.getTableByName(vTables,
                        qualifier,
                        owner,
                        tableOrViewName, correlationName, true);
        if (psqlTable == null) {
            psqlTable = RptPsqlTools.UTableToPsqlTable(table, isShowMappingName());
            if (psqlTable != null) {
                if (correlationName != null) {
                    psqlTable.setCorrelationName(correlationName);
                }
                vTables.addElement(psqlTable);
            }
        }
        // The precision is passed for both size arguments.
        PsqlSelColumn psqlColumn = new PsqlSelColumn(psqlTable,
                        field.getFldName(),
                        field.getSqlType(),
                        null,
                        field.getPrecision(),
                        field.getPrecision(),
                        field.getScale(),
                        /* warning, no actual ones available */10,
                        field.getNullable(),
                        null,
                        field.getArray());
        psqlColumn.table = psqlTable;
        // The field's resource name is kept as the super mapping name.
        psqlColumn.setSuperMappingName(field.getResourceName());
        vSelCols.addElement(psqlColumn);
        modified = true;
        return psqlColumn;
    }

    /**
     * Adds a select column built from the given table column.
     */
    public PsqlSelColumn addUFieldEntity(PsqlTable psqlTable, PsqlColumn psqlColumn) {
        // The given table is not added to vTables here.
        PsqlSelColumn c = new PsqlSelColumn(
                psqlTable,
                psqlColumn.getName(),
                psqlColumn.getType(),
                null,
                psqlColumn.getPrecision(),
                psqlColumn.getPrecision(),
                psqlColumn.getScale(),
                10,
                psqlColumn.getNullable(),
                null,
                psqlColumn.getArray());
        c.setSuperMappingName(psqlColumn.getMappingName());
        c.table = psqlTable;
        vSelCols.addElement(c);
        modified = true;
        return c;
    }

    public RptPsqlFormulaColumn addUFormula(JetUFormula entity) {
        if (entity == null)
            return null;
        else if (entity != null) {
            // Each formula is added at most once. If it is already among the select columns, null
            // is returned.
            if (RptPsqlTools.getPsqlFmlCol(vSelCols, entity) != null)
                return null;
        }
        return addUFormulaEntity(entity);
    }
}
