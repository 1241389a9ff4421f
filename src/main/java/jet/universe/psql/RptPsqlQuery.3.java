package jet.universe.psql;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.filter.UFilterExpression;
import jet.universe.businesslogic.filter.convert.Jet2IExpression;
import jet.util.HashVector;
import jet.util.StringTools;
import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTGroupByClause;
import toolkit.db.query.parser.ASTHavingClause;
import toolkit.db.query.parser.ASTOrderByClause;
import toolkit.db.query.parser.ASTQueryStatement;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTSetQuantifier;
import toolkit.db.query.parser.ASTWhereClause;
import toolkit.db.query.parser.Node;

/**
 * Query model resolved against a universe connection. It loads from and saves to JetRptPsqlQuery
 * objects and can be rebuilt from a parsed query tree.
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf {
    private static JRLogger LOG = JRLogger.getLogger(RptPsqlQuery.class.getName());

    public void resolveAll(JetUUniverse universe) {
        // An already resolved query is skipped unless checkId is set; with checkId, unresolvable
        // tables and columns are reported but kept.
        if (bResolved && !checkId) return;
        if (universe == null) return;
        uUniverse = universe;
        // With no connection name, the query's own connection is used and its resource name is
        // adopted. Otherwise the name is looked up in the data source named by dataSourceName.
        if (StringTools.nullOrAllSpaces(connectionName)){
            uConnection = getUConnection();
            if (uConnection != null)
                connectionName = uConnection.getResourceName();
        }
        else
             uConnection = universe.getDatabase(dataSourceName).
                getConnectionByResourceName(connectionName);
        // A named connection that is not found falls back to the query's own connection.
        if (uConnection == null){
            uConnection = getUConnection();
        }
        // Tables are resolved before columns, which look up their tables in vTables; joins and
        // formula columns follow.
        if (uConnection != null){
            // Errors are reset only when a connection exists; without one the message is appended
            // to any earlier text.
            errors = "";
            resolveTables(universe);
            resolveSelColumns();
            resolveJoins();
            resolveFormulaColumns();
        }else {
            errors += JResource.getMessage("CAT_PSQL_1", connectionName) + "\n";
            if (LOG.isErrorEnabled())
                LOG.error(JResource.getMessage("CAT_PSQL_1", connectionName));
        }
        // The steps each set bResolved as well, but the final state depends only on whether any
        // resolve errors were collected.
        if (getResolveErrors() != null){
            bResolved = false;
            if (LOG.isErrorEnabled())
                LOG.error("Resolve PSQL\n" + errors);
        }
        else
            bResolved = true;
    }

    private void resolveTables(JetUUniverse universe) {
        if (universe == null) return;
        // With no connections in the database, nothing is resolved and the table list is left as
        // it is.
        Vector connections = getDatabase().getConnections();
        if (connections == null) return;
        int cnt = connections.size();
        if (cnt <= 0) return;
        // Walks backwards so removing entry i does not shift the entries still to be visited.
        for (int i = vTables.size() - 1; i>=0; i--){
            PsqlTable table = (PsqlTable) vTables.elementAt(i);
            if (table == null){
                errors += JResource.getMessage("CAT_PSQL_2", new Object[]{String.valueOf(i), getMappingName()}) + "\n";
                if (!checkId){
                    vTables.removeElementAt(i);
                    // Columns pointing at the removed table are dropped and later table indexes
                    // are shifted down, keeping tableIndex aligned with vTables.
                    removeColumnsOfTable(i, null);
                }
                if (LOG.isErrorEnabled())
                    LOG.error(JResource.getMessage("CAT_PSQL_2", new Object[]{String.valueOf(i), getMappingName()}));
            }
            else {
                JetUTableView view = uConnection.GetTableOrViewByResourceName(table.getMappingName());
                if (view == null) {
                    errors += JResource.getMessage("CAT_PSQL_3", table.getMappingName()) + "\n";
                    if (!checkId){
                        vTables.removeElementAt(i);
                        removeColumnsOfTable(i, table.getMappingName());
                    }
                    table.setNotResolved();
                    if (LOG.isErrorEnabled())
                        LOG.error(JResource.getMessage("CAT_PSQL_3", table.getMappingName()));
                }
                else {
                    table.setName(view.getTableName());
                    table.qualifier = view.getQualifier();
                    table.owner = view.getOwner();
                    table.setShowMappingName(isShowMappingName());
                    table.setDataObj(view.getConnection());
                    Vector fields = view.getFields();
                    if (fields != null){
                        int count = fields.size();
                        // The column list is rebuilt from the view's fields, so resolving again
                        // does not duplicate columns.
                        table.getColumns().removeAllElements();
                        for (int j = 0; j < count; j ++){
                            JetUField field = (JetUField)fields.elementAt(j);
                            // The field's precision fills two positions of the constructor.
                            PsqlColumn column = new PsqlColumn(field.getFldName(), field.getSqlType(), null,
                                    field.getPrecision(), field.getPrecision(), field.getScale(), 10,
                                    field.getNullable(), null, field.getArray());
                            column.setMappingName(field.getResourceName());
                            column.setShowMappingName(isShowMappingName());
                            table.addPsqlColumn(column);
                        }
                    }
                }
            }
        }
        if (getResolveErrors() != null)
            bResolved = false;
        else
            bResolved = true;
    }

    private void resolveSelColumns() {
        // Walks backwards because unresolved columns may be removed in place.
        for (int i=vSelCols.size()-1; i>=0; i--){
            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(i);
            if (column == null) continue;
            // Computed columns never go through table matching. They are bound to a formula only
            // when they carry no expression of their own.
            if (column.isCompCol()) {
                if (column.getExpressionOfCompCol() == null) {
                    JetUFormula formula = getDatabase().getFormulaByResourceName(column.getName());
                    if (formula != null) {
                        if (column instanceof RptPsqlFormulaColumn) {
                            ((RptPsqlFormulaColumn) column).setUFormulaEntity(formula);
                        }
                        else {
                            // A plain computed column is replaced at the same index by a formula
                            // column that keeps its mapping name and conditions.
                            RptPsqlFormulaColumn newCol = new RptPsqlFormulaColumn(formula);
                            newCol.setMappingName(column.getMappingName());
                            newCol.vConditions = column.vConditions;
                            vSelCols.setElementAt(newCol, i);
                        }
                    }
                    else {
                        errors += JResource.getMessage("CAT_PSQL_4", column.getName()) + "\n";
                        if (!checkId){
                            vSelCols.removeElementAt(i);
                        }
                        column.setNotResolved();
                        if (LOG.isErrorEnabled())
                            LOG.error(JResource.getMessage("CAT_PSQL_4", column.getName()));
                    }
                }
                continue;
            }
            if (column.table == null) {
                // The stored table index is trusted only if the table there has the expected name:
                // the mapping name for ver 1 and above, the real name for ver 0.
                if (column.tableIndex < vTables.size()) {
                    column.table = (PsqlTable) vTables.elementAt(column.tableIndex);
                    if ((ver >= 1 ? column.table.getMappingName() : column.table.getName()).equals(column.getTableName())) {
                    }
                    else {
                        column.table = null;
                    }
                }
                // Only ver 0 falls back to finding the table by qualifier, owner, name and
                // correlation name.
                if ((ver == 0) && (column.table == null)) {
                    column.table = PsqlTable.getTableByName(vTables, column.getQualifier(),
                            column.getOwner(), column.getTableName(),
                            column.getTableCorrName(), false);
                }
            }
            else
                if (vTables.indexOf(column.table) < 0) {
                // A table object no longer held in vTables is swapped for the matching entry by
                // name.
                column.table = PsqlTable.getTableByName(vTables, column.table.getQualifier(),
                        column.table.getOwner(), column.table.getName(),
                        column.table.getCorrelationName(), false);
            }
            if (column.table == null) {
                errors += JResource.getMessage("CAT_PSQL_5", new Object[]{(column.getTableCorrName() == null ? column.getTableName() : column.getTableCorrName()), column.getName()}) + "\n";
                if (!checkId) vSelCols.removeElementAt(i);
                column.setNotResolved();
                String tableCorrName = column.getTableCorrName();
                if ((tableCorrName == null) || (tableCorrName.length() == 0)) column.getTableName();
            }
            else {
                PsqlColumn newColumn = null;
                // For ver above 0 the column is matched by its super mapping name; for ver 0 it is
                // matched by its real name.
                if (ver > 0) newColumn = column.table.getColumnByMappingName(column.getSuperMappingName());
                else newColumn = column.table.getColumnByName(column.getName());
                if (newColumn != null) {
                    // The real name is taken over only when the match was made by mapping name.
                    if (ver > 0) column.setName(newColumn.getName());
                    column.type = newColumn.type;
                    column.precision = newColumn.precision;
                    column.length = newColumn.length;
                    column.scale = newColumn.scale;
                    column.nullable = newColumn.nullable;
                    column.array = newColumn.array;
                    column.setShowMappingName(column.table.isShowMappingName());
                    column.setSuperMappingName(newColumn.getMappingName());
                }
                else {
                    // With checkId the unmatched column is reported and kept.
                    if (checkId) {
                        errors += JResource.getMessage("CAT_PSQL_6", new Object[]{column.getMappingName(), column.table.getMappingName() == null ? column.table.getName() : column.table.getMappingName()}) + "\n";
                        column.setNotResolved();
                    }
                    else if (ver > 0) {
                        // fall back to matching the column by its real name
                        newColumn = column.table.getColumnByName(column.getName());
                        if (newColumn != null) {
                            if (ver > 0) column.setName(newColumn.getName());
                            column.type = newColumn.type;
                            column.precision = newColumn.precision;
                            column.length = newColumn.length;
                            column.scale = newColumn.scale;
                            column.nullable = newColumn.nullable;
                            column.array = newColumn.array;
                            column.setShowMappingName(column.table.isShowMappingName());
                            column.setSuperMappingName(newColumn.getMappingName());
                        }
                        else {
                            errors += JResource.getMessage("CAT_PSQL_6", new Object[]{column.getMappingName(), column.table.getMappingName() == null ? column.table.getName() : column.table.getMappingName()}) + "\n";
                            vSelCols.removeElementAt(i);
                            column.setNotResolved();
                            if (LOG.isErrorEnabled())
                                LOG.error(JResource.getMessage("CAT_PSQL_6", new Object[]{column.getMappingName(), column.table.getMappingName() == null ? column.table.getName() : column.table.getMappingName()}));
                        }
                    }
                }
            }
        }
        if (getResolveErrors() != null) bResolved = false;
        else bResolved = true;
    }

    private void resolveFormulaColumns() {
        // Runs after joins and re-binds every formula column to the current formula of that name.
        // This includes columns created in resolveSelColumns.
        for (int i=vSelCols.size()-1; i>=0; i--){
            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(i);
            if (column == null) continue;
            if (column.isCompCol() && column instanceof RptPsqlFormulaColumn) {
                JetUFormula formula = getDatabase().getFormulaByResourceName(column.getName());
                if (formula != null)
                    ((RptPsqlFormulaColumn) column).setUFormulaEntity(formula);
                else {
                    errors += JResource.getMessage("CAT_PSQL_4", column.getName()) + "\n";
                    if (!checkId) vSelCols.removeElementAt(i);
                    column.setNotResolved();
                }
            }
        }
        if (getResolveErrors() != null)
            bResolved = false;
        else
            bResolved = true;
    }

    private void resolveJoins() {
        super.updatePsqlJoins();
        if (getResolveErrors() != null)
            bResolved = false;
        else
            bResolved = true;
    }

    /**
     * Example: removing table 1 turns a column's tableIndex 3 into 2, while columns with index 1
     * are reported. tableName is null when the removed entry was null.
     */
    private void removeColumnsOfTable(int deletedTableIndex, String tableName){
        for (int i = vSelCols.size() - 1; i >= 0; i--){
            PsqlSelColumn column = (PsqlSelColumn)vSelCols.elementAt(i);
            if (column == null) continue;
            if (column.tableIndex > deletedTableIndex)
                column.tableIndex--;
            else if (column.tableIndex == deletedTableIndex){
                errors += JResource.getMessage("CAT_PSQL_5", new Object[]
                                {tableName, column.getMappingName()}) + "\n";
                if (!checkId)
                    vSelCols.removeElementAt(i);
                column.setNotResolved();
            }
        }
    }

    public void getFromJetObject(JetObject jo) {
        // Nothing is loaded until a connection is known.
        if (jo == null || uConnection == null) return;
        if (jo instanceof JetRptPsqlQuery) {
            bResolved = false;
            JetRptPsqlQuery query = (JetRptPsqlQuery)jo;
            // Kept so that createJetObject can hand back the loaded object unchanged while the
            // query is unresolved.
            loadedJetQuery = query;
            ver = query.ver.get();
            mappingName = query.mappingName.get();
            bDistinct = query.bDistinct.get();
            bIgnorePredicateIfParamIsNull = query.bIgnorePredicateIfParamIsNull.get();
            bStateOfUnqualifiedName = query.bStateOfUnqualifiedName.get();
            bStateOfJoinOnForeignKeys = query.bStateOfJoinOnForeignKeys.get();
            bStateOfJoinOnPrimaryKey = query.bStateOfJoinOnPrimaryKey.get();
            bStateOfJoinOnLikeName = query.bStateOfJoinOnLikeName.get();
            bStateOfProhibitCartesianProducts = query.bStateOfProhibitCartesianProducts.get();
            bStateOfShowTableNames = query.bStateOfShowTableNames.get();
            bShowMappingName = query.bShowMappingName.get();
            connectionName = query.connection.get();
            sExtWhere = query.extWhere.get();
            // Blank WHERE texts are stored as null, so blank and absent mean the same.
            if (StringTools.nullOrAllSpaces(sExtWhere)) sExtWhere = null;
            sReplWhere = query.replWhere.get();
            if (StringTools.nullOrAllSpaces(sReplWhere)) sReplWhere = null;
            username = query.username.get();
            password = query.password.get();
            share = query.share.get();

            boolean obj = false;
            // Only a JDBC connection using the object driver named here forces the fixed qualifier
            // and owner onto tables and columns. This happens before they are converted.
            if (uConnection instanceof JetUJDBCConnection)
                obj = ((JetUJDBCConnection)uConnection).getJdbcDriver().equals("com.mirevo.jdbc.obj.ObjectDriver");

            Vector list = query.getChildren();
            int childCount = list.size();
            boolean isOldSCGroup = false;
            for (int i=0; i < childCount; i++) {
                JetObject childJO = (JetObject)list.elementAt(i);
                if (childJO instanceof JetPsqlTable) {
                    if (obj) {
                        ((JetPsqlTable)childJO).qlf.set("mirevo");
                        ((JetPsqlTable)childJO).owner.set("object");
                    }
                    PsqlTable table = ((JetPsqlTable)childJO).makePsqlTable(ver);
                    // Tables are appended in child order, and that order is what column tableIndex
                    // values refer to.
                    vTables.addElement(table);
                }
                else if (childJO instanceof JetPsqlSelColumn) {
                    if (obj) {
                        ((JetPsqlSelColumn)childJO).qlf.set("mirevo");
                        ((JetPsqlSelColumn)childJO).owner.set("object");
                    }
                    PsqlSelColumn selCol = ((JetPsqlSelColumn)childJO).makePsqlSelColumn(ver);
                    vSelCols.addElement(selCol);
                }
                else if (childJO instanceof JetStmtSelCol) {
                    if (obj) {
                        ((JetStmtSelCol)childJO).qlf.set("mirevo");
                        ((JetStmtSelCol)childJO).owner.set("object");
                    }
                    PsqlSelColumn selCol = ((JetStmtSelCol)childJO).makeCompCol();
                    vSelCols.addElement(selCol);
                }
                else if (childJO instanceof JetPsqlJoin){
                    PsqlJoin join = ((JetPsqlJoin)childJO).makePsqlJoin(ver);
                    vPsqlJoin.addElement(join);
                }
                else if (childJO instanceof JetPsqlAndCondition){
                    // Each AND condition adds four entries in this order: logic, left operand,
                    // operator, right operand.
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).logic.get());
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).left.get());
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).operator.get());
                    vAndExpression.addElement(((JetPsqlAndCondition)childJO).right.get());
                }
                else if (childJO instanceof UFilterExpression) {
                    Jet2IExpression toIExp = new Jet2IExpression();
                    IExpression toExp = null;
                    try {
                        // If the conversion fails, the search condition becomes null. When several
                        // filter expressions are present, the last one wins.
                        toExp = toIExp.convert((UFilterExpression)childJO, null, null, null);
                    } catch (ConditionException e) {
                    }
                    searchConditionExpression = toExp;
                }
                else if (childJO instanceof JetSCGroup) {
                    isOldSCGroup = true;
                    Vector vGroup = ((JetSCGroup)childJO).getGroup();
                    if (vGroup != null){
                        // The group list is created only once, so later groups are appended to
                        // those already held.
                        if (vScGroups == null) vScGroups = new Vector();
                        vScGroups.addElement(vGroup);
                    }
                }
                else if (childJO instanceof JetPsqlUnion) {
                    PsqlUnion union = new PsqlUnion(
                            ((JetPsqlUnion)childJO).unionQueryName.get(),
                            ((JetPsqlUnion)childJO).bUnionAll.get());
                    vUnion.addElement(union);
                }
            }
            // Any old search condition group replaces the search condition taken from a filter
            // expression.
            if (isOldSCGroup) {
                searchConditionExpression = scGroup2scExpression(vScGroups);
                convertFromOldSCGroup = true;
            }
            sAndExpression = DbTools.convertToAndExpressionString(vAndExpression);
            userDefinedQueryStmt = query.getUserDefinedQueryStmt();
            vecSelColMappingNames = query.getParsedMappingNames();
        }
    }

    public JetObject createJetObject() {
        // Resolution runs first, because the unresolved case returns the loaded object instead of
        // building a new one.
        resolveAll();
        // an unresolved query is written back as it was loaded
        if (!isResolved() && loadedJetQuery != null) {
            return loadedJetQuery;
        }
        JetRptPsqlQuery query = new JetRptPsqlQuery();
        query.mappingName.set(mappingName);
        if (uConnection != null) {
            // The connection name is written only when a connection was resolved.
            query.connection.set(uConnection.getResourceName());
        }
        query.initFromPsqlQuery(this);
        return query;
    }

    @Override
    public void reloadFromQueryTree(ASTQueryStatement tree) throws ReloadQueryException {
        // Fresh working state for this reload. It is cleared again only after a successful
        // completeReload.
        vReloadTables = new Vector();
        vReloadColumns = new Vector();
        vReloadConditions = new Vector();
        vScGroups = new Vector();
        htReloadAliases = new Hashtable();
        hvReloadColumns = new HashVector();
        htReloadNames = new Hashtable();
        // the FROM clauses are read first so the other clauses can refer to their tables
        int regChildCount = tree.jjtGetNumChildren();
        for (int i=0; i<regChildCount; i++){
            Node currentNode = (Node)tree.jjtGetChild(i);
            if (currentNode instanceof ASTFromClause){
                reloadFromClause((ASTFromClause)currentNode);
            }
        }
        int childCount = tree.jjtGetNumChildren();
        for (int i=0; i<childCount; i++){
            Node currentNode = (Node)tree.jjtGetChild(i);
            if (currentNode instanceof ASTSetQuantifier){
                reloadSetQuantifier((ASTSetQuantifier)currentNode);
            }
            else if (currentNode instanceof ASTSelectList){
                reloadSelectList((ASTSelectList)currentNode);
            }
            else if (currentNode instanceof ASTFromClause){
            }
            else if (currentNode instanceof ASTWhereClause) {
                reloadWhereClause((ASTWhereClause)currentNode);
                // For a WHERE node without children, the index and the bound both step back by
                // one, so the next pass reads index i again.
                if (currentNode.jjtGetNumChildren() == 0){childCount--; i--;}
            }
            else if (currentNode instanceof ASTGroupByClause){
                // GROUP BY, HAVING and ORDER BY cannot be reloaded. Neither can any node type not
                // listed here.
                throw new ReloadQueryException("Do not support GROUP specification!");
            }
            else if (currentNode instanceof ASTHavingClause){
                throw new ReloadQueryException("Do not support HAVING specification!");
            }
            else if (currentNode instanceof ASTOrderByClause){
                throw new ReloadQueryException("Do not support ORDER specification!");
            }
            else {
                throw new ReloadQueryException("Unexpected node: '"+currentNode.getClass().getName()+"' in query statement!");
            }
        }
        // Not reached when a clause was rejected, so an exception leaves the working state in
        // place.
        completeReload();
        vReloadTables.removeAllElements();
        vReloadTables = null;
        vReloadColumns.removeAllElements();
        vReloadColumns = null;
        vReloadConditions.removeAllElements();
        vReloadConditions = null;
        bReloadState = false;
        htReloadAliases.clear();
        htReloadAliases = null;
        hvReloadColumns.clear();
        hvReloadColumns = null;
        htReloadNames.clear();
        htReloadNames = null;
        reloadPosition = 0;
        reloadConnection = null;
    }

    private final int NODE = 0;
    private final int PO_PAIRS = 1;
    private final int V_POS = 2;
    /**
     * These transient fields are skipped by Java serialization and start from their defaults after
     * deserialization.
     */
    private transient boolean bResolved = false;
    private transient JetUUniverse uUniverse = null;
    private transient JetUConnection uConnection = null;
    private transient String connectionName = null;
    private transient String cachedText = "";
    private transient String cachedTableText = "";
    private transient boolean bCachedFlag = false;
    private transient JetRptPsqlQuery loadedJetQuery = null;
    String dataSourceName = "";

    // working state of reloadFromQueryTree; vScGroups also collects old search condition groups
    private transient Vector vReloadTables = null;
    private transient Vector vReloadColumns = null;
    private transient Vector vReloadConditions = null;
    private transient Vector vScGroups = null;
    private transient boolean bReloadState = false;
    private transient Hashtable htReloadAliases = null;
    private transient HashVector hvReloadColumns = null;
    private transient Hashtable htReloadNames = null;
    private static final String FIELD_TEXT = "Field";
    private transient int reloadPosition = 0;
    private transient JetUConnection reloadConnection = null;
}
