package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUTableView;
import jet.util.HashVector;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.query.parser.ASTAllColumnsOfOneTable;
import toolkit.db.query.parser.ASTAsterisk;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTBooleanTerm;
import toolkit.db.query.parser.ASTColumnReference;
import toolkit.db.query.parser.ASTColumnReferenceAbstract;
import toolkit.db.query.parser.ASTCrossJoinClause;
import toolkit.db.query.parser.ASTDerivedColumn;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTJRColumnReference;
import toolkit.db.query.parser.ASTJoinPredicate;
import toolkit.db.query.parser.ASTLocalColumnReference;
import toolkit.db.query.parser.ASTLocalTableReference;
import toolkit.db.query.parser.ASTNamedColumnsJoin;
import toolkit.db.query.parser.ASTQualifiedJoinClause;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTSetQuantifier;
import toolkit.db.query.parser.ASTTableReference;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.QueryParser;

/**
 * Rebuilds a query model from a parsed SQL statement. FROM items become tables and joins, select
 * items become result columns, and join predicates found in a single-term WHERE condition are
 * moved into the join elements. Any construct outside the supported subset raises
 * ReloadQueryException.
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf{


	private final int initialCapacity	= 2; // Initializing capacity for Vectors
    private transient String separator = "";
    private transient String mappingPrefix = "";
    private transient boolean customSqlModel = false;
    private transient boolean logicEnabled = false;
    private transient boolean andLineMade = false;
    private transient boolean addAllColumns = false;
    private transient boolean elementAdded = false;
    private transient Vector psqlColumns = new Vector(initialCapacity);
    private transient Hashtable psqlJoins = new Hashtable(5);
    private transient Hashtable uFieldEntities = new Hashtable(5);
    private transient Hashtable uFldQueryFieldEntities = new Hashtable(5);
    private transient Hashtable uFmlQueryFieldEntities = new Hashtable(5);
    private transient Hashtable uFormulas = new Hashtable(5);
    private transient Hashtable uFormulasByName = null;
    private transient Hashtable uFormulaEntities = null;
    private transient Hashtable spaceNames = null;
    private transient Hashtable appendedItems = null;
    private transient Hashtable arrayEntries = null;
    private boolean gotSTW = false;
    private transient Vector tables = null;
    private transient Vector resultColumns = null;
    private transient Vector elements = null;
    private transient boolean distinct = false;
    private transient Hashtable tableNames = null;;
    private transient HashVector columnsByName = null;
    private transient Hashtable duplicateCounts = null;
    private transient int fieldCounter = 0;
    private transient JetUConnection connection = null;
	
    
    /**
     * Process FROM CLAUSE of a query
     * 
     * @param ASTFromClause clause
     * @return void
     * @exception ReloadQueryException
     */
    private final void processFromClause(ASTFromClause clause)
        throws ReloadQueryException
    {
        // Set here because createTable reads it, so this method must run before any table lookup.
        connection = getDatabase().getConnection();
        PsqlTable table1 = null;
        PsqlTable table2 = null;
        PsqlColumn uentitycol1 = null;
        PsqlColumn uentitycol2 = null;
        int joinType = 0;
        int FromItemChids = clause.jjtGetNumChildren();
        for(int m = 0; m < FromItemChids; m++)
        {
            Node item = clause.jjtGetChild(m);
            if(item instanceof ASTTableReference)
            {
                ASTTableReference tableRef = (ASTTableReference)item;
                
                table1 = createTable(tableRef);
                tables.addElement(table1);
                // Keeps the name as written in the query, keyed by the upper-cased mapping name,
                // for the expressions built in createSelColumn.
                tableNames.put(table1.getMappingName().toUpperCase(), tableRef.getQualifiedName());
            } else
            if(item instanceof ASTLocalTableReference)
                throw new ReloadQueryException("Do not support local table reference!");
            else
            if(item instanceof ASTQualifiedJoinClause)
            {
                // A qualified join has the joined table as child 0 and its join specification as
                // child 1.
                Node tableRefNode = item.jjtGetChild(0);
                if(tableRefNode instanceof ASTTableReference)
                {
                    ASTTableReference tableRef = (ASTTableReference)tableRefNode;
                    table2 = createTable(tableRef);
                    tables.addElement(table2);
                    tableNames.put(table2.getMappingName().toUpperCase(), tableRef.getQualifiedName());
                } else
                if(tableRefNode instanceof ASTLocalTableReference)
                    throw new ReloadQueryException("Do not support local table reference!");
                else
                    throw new ReloadQueryException("Unexpected node: '" + tableRefNode.getClass().getName() + "' in FROM clause! '");
                ASTQualifiedJoinClause join = (ASTQualifiedJoinClause)item;
                joinType = join.getJoinType();
                Node join_spec = item.jjtGetChild(1);
                if(join_spec instanceof ASTJoinPredicate)
                {
                    ASTJoinPredicate joinPred = (ASTJoinPredicate)join_spec;
                    ASTColumnReferenceAbstract oneTableRef = joinPred.getColumnFrom();
                    // The left column of an ON condition is looked up in table1, the table of the
                    // latest plain table reference, not in a table added by an earlier join. The
                    // right column is looked up in the table just joined.
                    if(oneTableRef instanceof ASTColumnReference)
                        uentitycol1 = findColumn(table1, oneTableRef);
                    else
                    if(oneTableRef instanceof ASTLocalColumnReference)
                        throw new ReloadQueryException("Do not support local column reference!");
                    else
                        throw new ReloadQueryException("Unexpected node: '" + oneTableRef.getClass().getName() + "' in join condition! ");
                    String opr = joinPred.getOperator();
                    ASTColumnReferenceAbstract anotherTableRef = joinPred.getColumnTo();
                    if(anotherTableRef instanceof ASTColumnReference)
                        uentitycol2 = findColumn(table2, anotherTableRef);
                    else
                    if(anotherTableRef instanceof ASTLocalColumnReference)
                        throw new ReloadQueryException("Do not support local column reference!");
                    else
                        throw new ReloadQueryException("Unexpected node: '" + anotherTableRef.getClass().getName() + "' in join condition! ");
                    PsqlJoin link = new PsqlJoin(tables, table1, table2,
                        uentitycol1, uentitycol2, opr);
                    link.setOuterJoin(joinType);
                    elements.addElement(link);
                    
                } else
                if(join_spec instanceof ASTNamedColumnsJoin)
                    throw new ReloadQueryException("Do not support named columns join specification!");
                else
                    throw new ReloadQueryException("Unexpected node: '" + join_spec.getClass().getName() + "' in join specification! ");
            } else
            if(item instanceof ASTCrossJoinClause)
                throw new ReloadQueryException("Do not support cross join specification!");
            else
                throw new ReloadQueryException("Unexpected node: '" + item.getClass().getName() + "' in FROM clause! '");
        }

    }

    /**
     * Perform mapping to the clause
     * 
     * @param ASTSetQuantifier clause
     * @return void
     * @exception ReloadQueryException
     */
    private final void processSetQuantifier(ASTSetQuantifier clause)
        throws ReloadQueryException
    {
        String quantifier = clause.getQuantifier();
        // Only DISTINCT is accepted; an explicit ALL is rejected like any other quantifier.
        if(quantifier.equalsIgnoreCase("DISTINCT"))
            distinct = true;
        else
        if(quantifier.equalsIgnoreCase("ALL"))
            throw new ReloadQueryException("Do not support ALL quantifier!");
        else
            throw new ReloadQueryException("Unexpected specifier '" + quantifier + "' in SET QUANTIFIER clause!");
    }

    /**
     * Perform mapping to column list
     * 
     * @param ASTSelectList clause
     * @return void
     * @exception ReloadQueryException
     */
    private void processSelectList(ASTSelectList clause)
        throws ReloadQueryException
    {
        int SelectItemNum = clause.jjtGetNumChildren();
        for(int i = 0; i < SelectItemNum; i++)
        {
            Node item = clause.jjtGetChild(i);
            if(item instanceof ASTAsterisk)
                addAllTables(tables);
            else
            if(item instanceof ASTAllColumnsOfOneTable)
            {
                Node tableRefNode = item.jjtGetChild(0);
                if(tableRefNode instanceof ASTTableReference)
                    addTableColumns(findTable(tables, (ASTTableReference)tableRefNode));
                else
                if(tableRefNode instanceof ASTLocalTableReference)
                    throw new ReloadQueryException("Do not support local table reference!");
                else
                    throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
            } else
            if(item instanceof ASTDerivedColumn)
                addDerivedColumn((ASTDerivedColumn)item);
            else
                throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
        }

        // Result columns are filled only after every select item is mapped, so renamed duplicates
        // and generated names are already final.
        Enumeration column_names = columnsByName.elements();
        while(column_names.hasMoreElements()) // Add the columns in result columns
            resultColumns.addElement(columnsByName.get(column_names.nextElement()));
    }

    /**
     * Perform mapping to column list for the customized SQL model,
     * which accepts derived columns only
     * 
     * @param ASTSelectList clause
     * @return void
     * @exception ReloadQueryException
     */
    private void processCustomSelectList(ASTSelectList clause)
        throws ReloadQueryException
    {
        int SelectItemNum = clause.jjtGetNumChildren();
        for(int i = 0; i < SelectItemNum; i++)
        {
            Node item = clause.jjtGetChild(i);
            if(item instanceof ASTAsterisk)
                throw new ReloadQueryException("Do not support select tasterisk for new Customized SQL Model!");
            else
            if(item instanceof ASTAllColumnsOfOneTable)
            {
                Node tableRefNode = item.jjtGetChild(0);
                if(tableRefNode instanceof ASTTableReference)
                {
                    // findTable runs first, so an unknown table is reported as unmatched before
                    // the unsupported asterisk error.
                    findTable(tables, (ASTTableReference)tableRefNode);
                    throw new ReloadQueryException("Do not support select tasterisk from special table for new Customized SQL Model!");
                } else
                if(tableRefNode instanceof ASTLocalTableReference)
                    throw new ReloadQueryException("Do not support local table reference!");
                else
                    throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
            } else
            if(item instanceof ASTDerivedColumn)
                addDerivedColumn((ASTDerivedColumn)item);
            else
                throw new ReloadQueryException("Unexpected node '" + item.getClass().getName() + "' in SELECT clause!");
        }

        Enumeration column_names = columnsByName.elements();
        while(column_names.hasMoreElements()) // Add the columns in result columns
            resultColumns.addElement(columnsByName.get(column_names.nextElement()));
    }

    private final void processWhereClause(ASTWhereClause clause)
        throws ReloadQueryException
    {
         ASTSearchCondition root;
        root = (ASTSearchCondition)clause.jjtGetChild(0);
        // Joins are pulled out before the child count is checked, because extracting them can
        // leave the WHERE clause with no condition at all. An empty clause is detached from its
        // parent instead of being grouped.
        altWhereClause(root);
        if(clause.jjtGetNumChildren() == 0)
            clause.jjtGetParent().jjtRemoveChild(clause);
        else
            buildAndOrGroups(root);
    }

    // For processFromClause
    private final PsqlTable createTable(ASTTableReference tableRef)
        throws ReloadQueryException
    {
        PsqlTable unvTable = null;
        Vector tables = connection.getTableViewsBy3PartName(tableRef
                                                                   .getCatalogName(), tableRef.getSchemaName(), tableRef
                                                                   .getTableName(), 15);
        // retry with catalog and schema swapped
        if(tables.size() == 0)
            tables.addAll(connection.getTableViewsBy3PartName(tableRef
                                                                     .getSchemaName(), tableRef.getCatalogName(), tableRef
                                                                     .getTableName(), 15));
        if(tables.size() == 0)
            throw new ReloadQueryException(JResource.getMessage("CAT_PSQL_3", new String[] {
                tableRef.getQualifiedName()
            }));
        // The lookup must end in exactly one table view; none or several stop the reload.
        if(tables.size() > 1)
            throw new ReloadQueryException("Ambiguous table defined: '" + tableRef.getQualifiedName() + "'!");
        unvTable = RptPsqlTools.UTableToPsqlTable((JetUTableView)tables.elementAt(0), bShowMappingName);
        // Once aliased, this table is matched by findMatchingTables only through the alias.
        if(tableRef.getAliasName() != null)
            unvTable.setCorrelationName(tableRef.getAliasName());
        return unvTable;
    }

    private final static PsqlTable findTable(Vector unvTables, ASTTableReference tableRef)
        throws ReloadQueryException
    {
        // Exactly one table must match the reference; none or several raise an error.
        Vector tables = findMatchingTables(unvTables, tableRef.getCatalogName(), tableRef
                                                                                     .getSchemaName(), tableRef.getTableName());
        if(tables.size() == 0)
            throw new ReloadQueryException("The table of '" + tableRef.getQualifiedName() + "' does not match with a table name or alias name used in the query.");
        if(tables.size() > 1)
            throw new ReloadQueryException("Ambiguous table defined: '" + tableRef.getQualifiedName() + "'!");
        else
            return (PsqlTable)tables.elementAt(0);
    }

    private final void addAllTables(Vector tables)
        throws ReloadQueryException
    {
        int count = tables.size();
        for(int i = 0; i < count; i++)
            addTableColumns((PsqlTable)tables.elementAt(i));

    }

    private final void addTableColumns(PsqlTable table)
        throws ReloadQueryException
    {
        Vector columns = table.getColumns();
        int count = columns.size();
        PsqlColumn column = null;
        PsqlSelColumn result = null;
        for(int i = 0; i < count; i++)
        {
            column = (PsqlColumn)columns.elementAt(i);
            // Going through createSelColumn means a name already selected from another table gets
            // a numbered name instead of reusing the key.
            result = createSelColumn(table, column);
            columnsByName.put(result.getMappingName().toUpperCase(), result);
        }

    }

    private final void addDerivedColumn(ASTDerivedColumn item)
        throws ReloadQueryException
    {
        String expression = item.getExpression();
        String superColName = item.getAliasName();
        ASTColumnReferenceAbstract column_reference = 
            QueryParser.parseColumn(expression);
        // A null result means the expression is not a single column reference, and such items
        // become expression columns.
        if(column_reference != null)
            if(column_reference instanceof ASTColumnReference)
                addColumnReference((ASTColumnReference)column_reference,
                    superColName);
            else
			if(column_reference instanceof ASTLocalColumnReference)
                throw new ReloadQueryException("Do not support local column reference!");
            else
			if(column_reference instanceof ASTJRColumnReference)
                addJRColumnReference(item, (ASTJRColumnReference)column_reference, superColName);
            else
                throw new ReloadQueryException("Unexpected node: '" + column_reference.getClass().getName() + "'! ");
        else
            addExpressionColumn(item);
    }

    private final void addColumnReference(ASTColumnReference column_reference, String superName)
        throws ReloadQueryException
    {
        Vector tables = findMatchingTables(this.tables, column_reference.getCatalogName(), 
            column_reference.getSchemaName(), column_reference.getTableName());
        // retry with catalog and schema swapped
        if(tables.size() == 0)
            tables.addAll(findMatchingTables(this.tables, column_reference.getSchemaName(), 
                column_reference.getCatalogName(), column_reference.getTableName()));
        PsqlTable selTable = null;
        PsqlColumn selColumn = null;
        String name = column_reference.getColumnName();
        for(int i = 0; i < tables.size(); i++)
        {
            PsqlTable unvTable = (PsqlTable)tables.elementAt(i);
            Vector unvColumns = unvTable.getColumns();
            for(int j = 0; j < unvColumns.size(); j++)
            {
                PsqlColumn curColumn = (PsqlColumn)unvColumns.elementAt(j);
                if(name.equalsIgnoreCase(curColumn.getName()))
                {
                    // The column name is searched in every matching table. Finding it in two is an
                    // error rather than a choice of the first.
                    if(selColumn != null)
                        throw new ReloadQueryException("Ambiguous column defined: '" + column_reference.getQualifiedName() + "' in SELECT clause!");
                    selTable = unvTable;
                    selColumn = curColumn;
                }
            }

        }

        if(selColumn == null)
            throw new ReloadQueryException("Cannot find column '" + column_reference.getQualifiedName() + "' in any table!");
        PsqlSelColumn result = null;
        // With an alias the result is a computed column named by the alias, whose expression is
        // the qualified reference, not a direct table column.
        if(superName != null)
        {
            result = new PsqlSelColumn();
            result.setName(superName);
            result.setMappingName(superName);
            result.setCompCol(true);
            result.setExpressionOfCompCol(column_reference.getQualifiedName());
            result.setShowMappingName(selTable.isShowMappingName());
        } else
        {
            result = createSelColumn(selTable, selColumn);
        }
        columnsByName.put(result.getMappingName().toUpperCase(), result);
    }

    private final void addJRColumnReference(ASTDerivedColumn item, ASTJRColumnReference column, String superName)
    {
        String columnName = column.getColumnName();
        // A JR reference becomes a formula column only when it has no alias and names a formula
        // resource. Otherwise the whole derived item is kept as an expression.
        if(superName == null && getDatabase().getResourceByName(mappingName, columnName) instanceof JetUFormulaInterface)
        {
            RptPsqlFormulaColumn result = new RptPsqlFormulaColumn();
            result.setName(columnName);
            result.setMappingName(columnName);
            result.setCompCol(true);
            columnsByName.put(result.getMappingName().toUpperCase(), result);
        } else
        {
            addExpressionColumn(item);
        }
    }

    private final void addExpressionColumn(ASTDerivedColumn item)
    {
        PsqlSelColumn result = null;
        result = new PsqlSelColumn();
        String columnName = item.getAliasName();
        if(columnName == null)
        {
            // generate a field name not yet in use
            columnName = "Field" + fieldCounter++;
            while(columnsByName.get(columnName.toUpperCase()) != null)
                columnName = "Field" + fieldCounter++;
        }
        result.setName(columnName);
        result.setMappingName(columnName);
        result.setExpressionOfCompCol(item.getExpression());
        result.setCompCol(true);
        result.setAggregateColumn( PsqlSelColumn.isAggrExpression(result.getExpressionOfCompCol()) );
        columnsByName.put(result.getMappingName().toUpperCase(), result);
    }

    private final PsqlSelColumn createSelColumn(PsqlTable table, PsqlColumn column)
        throws ReloadQueryException
    {
        PsqlSelColumn result = null;
        // Columns of an aliased table get the alias and an underscore as prefix, so column ID of a
        // table aliased "o" becomes "o_ID"; unaliased tables add no prefix. Keys are upper-cased,
        // so names differing only in case clash.
        String accessPrefix = table.getCorrelationName() == null ? "" : table.getCorrelationName() + "_";
        String resultName = accessPrefix + column.getMappingName();
        String resultNameUp = resultName.toUpperCase();
        if(!columnsByName.containsKey(resultNameUp))
        {
            result = new PsqlSelColumn(table, column);
            result.setSuperMappingName(column.getMappingName());
            result.setMappingName(resultName);
            result.setShowMappingName(table.isShowMappingName());
        } else
        {
            // name already used: add a numbered computed column instead
            Integer duplicated = (Integer)duplicateCounts.get(resultNameUp);
            int dpNum = 0;
            if(duplicated == null)
            {
                dpNum = 0;
                duplicateCounts.put(resultNameUp, new Integer(1));
            } else
            {
                dpNum = duplicated.intValue();
                duplicateCounts.put(resultNameUp, new Integer(dpNum + 1));
            }
            result = new PsqlSelColumn();
            result.setName(resultName + "_" + dpNum);
            result.setMappingName(resultName + "_" + dpNum);
            result.setCompCol(true);
            // tableNames must already hold this table's upper-cased mapping name, which
            // processFromClause adds for every table it creates.
            result.setExpressionOfCompCol(tableNames.get(table.getMappingName().toUpperCase()) + "." + column.getName(null));
            result.setShowMappingName(table.isShowMappingName());
        }
        return result;
    }

    private final static PsqlTable findColumnTable(Vector unvtables, ASTColumnReference column_reference)
        throws ReloadQueryException
    {
        // The column prefix must match exactly one table or alias in the query.
        Vector tables = findMatchingTables(unvtables, column_reference.getCatalogName(), 
            column_reference.getSchemaName(), column_reference.getTableName());
        if(tables.size() == 0)
            throw new ReloadQueryException("The column prefix of '" + column_reference.getQualifiedName() + "' does not match with a table name or alias name used in the query.");
        if(tables.size() > 1)
            throw new ReloadQueryException("Ambiguous column defined: '" + column_reference.getQualifiedName() + "'!");
        else
            return (PsqlTable)tables.elementAt(0);
    }

    // Tables with a correlation name match by that name only; others by name, owner and qualifier
    private final static Vector findMatchingTables(Vector tables, String qualifier, String owner, String name)
    {
        Vector selTables = new Vector();
        for(int i = 0; i < tables.size(); i++)
        {
            PsqlTable unvTable = (PsqlTable)tables.elementAt(i);
            // A table with a correlation name can only be referenced by that alias. It matches
            // only when the reference has no qualifier and no owner and its name equals the alias,
            // ignoring case; its real name never matches.
            if(unvTable.getCorrelationName() != null)
            {                                                                             
                if(qualifier == null && owner == null && unvTable.getCorrelationName().equalsIgnoreCase(name))
                    selTables.addElement(unvTable);
                continue;
            }
            // A reference without a table name matches every table that has no alias.
            if(name == null)
            {
                selTables.addElement(unvTable);
                continue;
            }
            if(!name.equalsIgnoreCase(unvTable.getName()))
                continue;
            // The qualifier is checked only together with an owner. With no owner, any table of
            // that name matches, whatever qualifier is given.
            if(owner != null)
            {
                if(!owner.equalsIgnoreCase(unvTable.getOwner()))
                    continue;
                if(qualifier != null && !qualifier.equalsIgnoreCase(unvTable.getQualifier()))
                    continue;
            }
            selTables.addElement(unvTable);
        }

        return selTables;
    }

    private final PsqlColumn findColumn(PsqlTable table, ASTColumnReferenceAbstract column_reference)
        throws ReloadQueryException
    {
        PsqlColumn selColumn = null;
        String columnName = null;
        if(column_reference instanceof ASTColumnReference)
			 columnName = column_reference.getColumnName();
        else
        if(column_reference instanceof ASTLocalColumnReference)
                throw new ReloadQueryException("Do not support local column reference!");
	    else
	    if(column_reference instanceof ASTJRColumnReference)
				{
					// For a JR reference, the universe field named by the reference supplies the
					// physical column name to match.
					String mappingName = ((ASTJRColumnReference)column_reference).getColumnName();
					JetUField field = (JetUField)getDatabase().getResourceByName(this.mappingName, mappingName);
					 columnName = field.getFldName();
				}
				else
                throw new ReloadQueryException("Unexpected node: '" + column_reference.getClass().getName() + "'! ");
        Vector tableColumns = table.getColumns();
        int count = tableColumns.size();
        PsqlColumn column = null;
        for(int i = 0; i < count; i++)
        {
            column = (PsqlColumn)tableColumns.elementAt(i);
            // Matching ignores case, and the first column with that name wins.
            if(!column.getName(null).equalsIgnoreCase(columnName))
                continue;
            selColumn = column;
            break;
        }

        if(selColumn == null)
            throw new ReloadQueryException("Can not find column '" + column_reference.getColumnName() + 
                "' in table '" + table.getName() + "'!");
        return selColumn;
    }

    private final void altWhereClause(ASTSearchCondition root)
        throws ReloadQueryException
    {
        flattenConditions(root);
        buildConditionString(root);
    }

    /**
     * Restructure the query conditions. Remove join nodes.
     * 
     * @param ASTSearchCondition condition
     * @exception ReloadQueryException 
     * @return void 
     */
    private final void flattenConditions(ASTSearchCondition node)
        throws ReloadQueryException
    {
        // Only a condition made of a single AND term is flattened. With two or more OR-ed terms
        // the method returns at once, so join predicates inside an OR stay in the WHERE tree.
        if(node.jjtGetNumChildren() > 1)
            return;
        ASTBooleanTerm boolTerm = (ASTBooleanTerm)node.jjtGetChild(0);
        ASTBooleanFactor factor = null;
        // Walks the factors from last to first, so removing factor i does not shift the indexes of
        // the factors still to be visited.
        for(int i = boolTerm.jjtGetNumChildren() - 1; i >= 0; i--)
        {
            factor = (ASTBooleanFactor)boolTerm.jjtGetChild(i);
            PsqlJoin join = extractJoin(factor);
            if(join != null)
            {
                elements.addElement(join);
                boolTerm.jjtRemoveChild(i);
                // remove the nodes left empty up to the WHERE clause
                Node pathNode = boolTerm;
                // Climbs from the emptied term and detaches each node left with no children. It
                // stops at the WHERE clause, which is never removed here; processWhereClause
                // decides what happens to an empty WHERE.
                while(!(pathNode instanceof ASTWhereClause) && pathNode.jjtGetNumChildren() == 0)
                {
                    Node child = pathNode;
                    pathNode = pathNode.jjtGetParent();
                    pathNode.jjtRemoveChild(child);
                }
            } else
            if(factor.jjtGetChild(0) instanceof ASTSearchCondition)
                flattenConditions((ASTSearchCondition)factor.jjtGetChild(0));
        }

    }
}
