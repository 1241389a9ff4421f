package jet.dataengine8.core.queryengine.transform;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.relational.RDBJoin;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import jet.connect.DbColumnLink;
import jet.connect.DbTableLink;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.util.SFT;
import jet.formula.FormulaInfo;
import jet.formula.JavaFormula;
import jet.universe.JetUConnection;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUWebServiceConnection;
import jet.universe.JetUXMLConnection;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.api.QueryInfo;

public class QueryTransform {
    private JDSConnection dataSourceConnection;
    private String aliasName;
    private AttributeContainer container;
    private String[] columnNames;
    private JFunction[] formulas;
    private JetUUniverse universe;
    private String[] relationModelNames;
    private JetUConnection sourceConnection;
    private String whereName;
    private DbValue[] dbValues;
    private String constantFormulaName;
    private String nullValueParameter;
    private JRawDataQuery rawQuery;
    private FetchMessage fetchMessage;

    private void addAndConditions(QueryInfo queryInfo, RptPsqlQuery psqlQuery) {
        Vector andConditions = null;
        // A named where portion from the universe takes precedence over the search conditions
        // stored in the query. A null result from either source means no conditions are added.
        if (this.universe.getUWherePortion(this.aliasName, this.whereName) != null) {
            andConditions = this.universe.getUWherePortion(this.aliasName, this.whereName).getGroups();
        } else {
            andConditions = psqlQuery.getSearchConditionGroupsAsQuaternion();
        }
        if (null == andConditions) {
            return;
        }
        for (int i = 0; i < andConditions.size(); ++i) {
            Vector and = (Vector) andConditions.elementAt(i);
            for (int j = 0; j < and.size(); ++j) {
                String[] strings = (String[]) ((String[]) and.elementAt(j));
                // The last argument is true only for the final condition of each group, which
                // marks where each AND group ends.
                queryInfo.addAnd(strings[0], strings[1], strings[2], strings[3], j == and.size() - 1);
            }
        }
    }

    private void addQbeCriteria(QueryInfo queryInfo, Vector fields) {
        for (int i = 0; i < fields.size(); ++i) {
            PsqlSelColumn ps = (PsqlSelColumn) fields.elementAt(i);
            String name = ps.getMappingName();
            Vector qbes = ps.getConditionsVector();
            for (int j = 0; j < qbes.size(); ++j) {
                String qbe = (String) qbes.elementAt(j);
                // Null and blank criteria are skipped, but j is still the position in the
                // conditions vector, so the indexes of the criteria that are added can have gaps.
                if (qbe != null && !qbe.trim().equals("")) {
                    queryInfo.addQbeCriterion(name, j, qbe);
                }
            }

        }
    }

    private static void addJoins(QueryInfo queryInfo, Vector joins) {
        for (int i = 0; i < joins.size(); ++i) {
            PsqlJoin join = (PsqlJoin) joins.elementAt(i);
            queryInfo.addJoin(join.getColumnFrom().getMappingName(), join.getOperator(), join.getColumnTo().getMappingName(), join.getOuterJoin(), join.isSql92(), join.isSelfJoin());
        }
    }

    private void setConnectionInfo(QueryInfo queryInfo, JetUJDBCConnection conn) {
        queryInfo.setConnection(conn.drv.get(), conn.url.get(), conn.user.get(), conn.password.get(), conn.dateFormat.get(), conn.timeFormat.get(), conn.timestampFormat.get(), (Integer) conn.transactionIsolation.get(), (Integer) conn.readOnly.get(),
                (Integer) conn.qualifiedNamePattern.get(), (Integer) conn.extraNamePattern.get(), (Integer) conn.encodingPattern.get());
    }

    private void addTables(QueryInfo queryInfo, Vector tables) {
        PsqlTable table = null;
        for (int i = 0; i < tables.size(); ++i) {
            table = (PsqlTable) tables.elementAt(i);
            queryInfo.addTable(table.getMappingName(), table.getName(), table.getCorrelationName(), table.getOwner(), table.getQualifier());

            Vector vtColumns = table.getColumns();
            for (int j = 0; j < vtColumns.size(); ++j) {
                PsqlColumn column = (PsqlColumn) vtColumns.elementAt(j);
                // Table columns are added as plain, non-computed columns with Integer.MIN_VALUE as
                // their sort order, which is below the value addColumns uses for unsorted selected
                // columns.
                queryInfo.addColumn(column.getMappingName(), column.getName(), null, false, table.getMappingName(), Integer.MIN_VALUE);
            }
        }
    }

    private static void addColumns(QueryInfo queryInfo, Vector columns, String[] sortColumns) {
        for (int i = 0; i < columns.size(); ++i) {
            PsqlSelColumn column = (PsqlSelColumn) columns.elementAt(i);
            String longName = column.getMappingName();
            // Columns that are not in the sort list get the smallest int plus one as their order.
            // Because the loop does not break, a name listed twice in sortColumns takes its last
            // position.
            int sortOrder = -2147483647;
            for (int j = 0; j < sortColumns.length; ++j) {
                if (sortColumns[j].equalsIgnoreCase(longName)) {
                    sortOrder = j;
                }
            }
            queryInfo.addColumn(column.getMappingName(), column.getName(), column.getExpressionOfCompCol(), column.isCompCol(), column.getPsqlTable() == null ? null : column.getPsqlTable().getMappingName(), sortOrder);
        }
    }

    private Vector createTableLinks(RptPsqlQuery sdmc) throws DSException {
        sdmc.getTableLinksVector();
        RelationModel[] models = this.container.getAllRelationModelsFromParse();

        // create Hashtable<aliasName,RelationModel>
        Hashtable aliasNameMappedHashTable = new Hashtable();
        RelationModel model;

        for (int i = 0, count = models.length; i < count; i++) {
            model = models[i];
            aliasNameMappedHashTable.put(model.getAliasName(), model);
        }
        List outtedNames = new ArrayList();
        RdbRelationModel aModel = null;
        Vector vtJoins = sdmc.getPsqlJoinsVector();
        // for no duplication
        HashSet allUsedFieldsMappingNames = new HashSet();
        PsqlJoin joinModel;
        for (int joinIndex = 0, joinCount = vtJoins.size(); joinIndex < joinCount; joinIndex++) {
            joinModel = (PsqlJoin) vtJoins.get(joinIndex);
            // Every join endpoint is collected along with the requested columns, so a column used
            // only in a join still gets a column link and a field index even when the query does
            // not select it.
            allUsedFieldsMappingNames.add(((PsqlColumn) joinModel.getColumnFrom()).mappingName);
            allUsedFieldsMappingNames.add(((PsqlColumn) joinModel.getColumnTo()).mappingName);
        }
        for (int colIndex = 0, colCount = this.columnNames.length; colIndex < colCount; colIndex++) {
            allUsedFieldsMappingNames.add(columnNames[colIndex]);
        }
        for (String name : (HashSet<String>) allUsedFieldsMappingNames) {
            outtedNames.add(name);
        }
        List convertedFormulas = new ArrayList();
        for (String name : (HashSet<String>) allUsedFieldsMappingNames) {
            convertedFormulas.add(createRdbDataField(
                    universe.getResourceByName(aliasName, null, name),
                    aliasNameMappedHashTable));
        }
        Vector tableLinks = new Vector();
        DbTableLink link;
        String[] usedFields = (String[]) outtedNames.toArray(SFT.ZERO_STRING_ARRAY);
        int fieldCount = 0;
        // Every relation model found by the parse gets a table link, including one that ends up
        // with no used column; the links keep the order of the models array.
        for (int tableIndex = 0, tableCount = models.length; tableIndex < tableCount; tableIndex++) {
            if (models[tableIndex] instanceof RdbRelationModel) {
                aModel = (RdbRelationModel) models[tableIndex];
            } else {
                // With assertions disabled, a model that is not an RdbRelationModel is not
                // rejected: aModel keeps the model from the previous pass, or stays null on the
                // first pass.
                assert false : "This is not RDBRelationModel!";
            }
            String name = aModel.getName();
            link = new DbTableLink(
                    aModel.getCatalogName(),
                    aModel.getSchemaName(),
                    name,
                    aModel.getTableName(),
                    aModel.getAliasName(),
                    ((JRdbConnection) this.dataSourceConnection).getExtraNameChar(),
                    ((JRdbConnection) this.dataSourceConnection).getQuoteChar(),
                    ((JRdbConnection) this.dataSourceConnection).getExtraKeyWords());
            JAttribute[] attributes = aModel.getAttributes();
            for (int attrIndex = 0, attrCount = attributes.length; attrIndex < attrCount; attrIndex++) {
                // The alias is matched without regard to case against the used names, and only
                // attributes that are RdbDataField are linked; other attribute kinds are skipped
                // even when their name matches.
                if (StringTools.indexOfStringArrayIngoreCase(usedFields, attributes[attrIndex].getAliasName()) != -1 &&
                        attributes[attrIndex] instanceof RdbDataField) {
                    RdbDataField field = (RdbDataField) attributes[attrIndex];
                    link.appendColumn(createColumnLink(field));
                    // Field indexes are 1-based and run on across tables, not per table. For
                    // example, two used fields in the first table get 1 and 2, and the first used
                    // field of the second table gets 3.
                    fieldCount++;
                    field.setFieldIndex(fieldCount);
                }
            }
            tableLinks.add(link);
        }
        return tableLinks;
    }

    private DbColumnLink createColumnLink(RdbDataField convertedFormula) {
        return new DbColumnLink(convertedFormula.getAliasName(), convertedFormula.getName());
    }

    private void addRelationModels(RptPsqlQuery sdmc) throws DSException {
        List tables = sdmc.getPsqlTables();
        PsqlTable table = null;
        RdbRelationModel model = null;
        for (int tableIndex = 0, tableCount = tables.size(); tableIndex < tableCount; tableIndex++) {
            table = (PsqlTable) tables.get(tableIndex);
            model = createRelationModel(table);
            container.addRelationModelFromQuery(model.getAliasName(), model);
        }
    }

    public static AttributeContainer parseContainer(JetUUniverse universe, JRawDataQuery query, JTransformRelationSchema userModifiedRelationModel) throws DSException {

        AttributeContainer container = null;
        String[] mappingNames = query.getMappingNames();
        // The display names are taken from the mapping names, so both arrays hold the same names.
        String[] displayNames = query.getMappingNames();

        String dsName = null;

        // support dynamic query
        if (query instanceof JDynamicQuery) {
            // A dynamic query returns its container straight from the parser. The display names,
            // the relation expansion and the time zone set below are not applied to it.
            DynamicQueryAttContainerParser qtc = new DynamicQueryAttContainerParser();
            return qtc.parseDynamicContainer((JDynamicQuery) query);
        }
        if (query instanceof JDataSourceQuery) {
            JDataSourceQuery dataSrcQuery = (JDataSourceQuery) query;
            dsName = dataSrcQuery.getDataSourceName();
            container = buildContainer(universe, dataSrcQuery, mappingNames, null);
        } else if (query instanceof JDemandQuery) {
            JDemandQuery demandQuery = (JDemandQuery) query;
            dsName = demandQuery.getDataSourceName();
            container = buildContainer(universe, demandQuery, mappingNames, null);
        } else {
            // Only data source and demand queries can reach this point; any other query type is
            // rejected.
            throw new IllegalArgumentException("Query type error in JRawDataQuery " + query.getClass().getName());
        }
        container.setDisplayMappingNames(displayNames);
        // The container built from the requested names only serves to find the fields and formulas
        // those formulas depend on. The container that is returned is built again with those
        // dependencies added.
        AttributeContainer container2 = createContainerWithRelations(universe, dsName, query, container, mappingNames, userModifiedRelationModel);
        container2.setTimeZone(TimeZone.getDefault());
        return container2;
    }


    public static AttributeContainer parseContainer(JetUUniverse universe, JTransformRelationSchema userModifiedRelationModel, JRawDataQuery query) throws DSException {

        AttributeContainer container = null;
        String[] mappingNames = query.getMappingNames();
        String[] displayNames = query.getMappingNames();
        String dsName = RawDataQueryTools.getDataSourceName(query);

        container = buildTransformedContainer(universe, userModifiedRelationModel, query, mappingNames);

        container.setDisplayMappingNames(displayNames);
        AttributeContainer container2 = createContainerWithRelations(universe, dsName, query, container, mappingNames, userModifiedRelationModel);
        container2.setTimeZone(TimeZone.getDefault());
        return container2;
    }

    /**
     * Builds a new container holding the given mapping names together with all db fields and
     * formulas that the container's formulas need.
     */
    private static AttributeContainer createContainerWithRelations(JetUUniverse universe, String dsName,
                                                                   JRawDataQuery query,
                                                                   AttributeContainer container,
                                                                   String[] mappingNames,
                                                                   JTransformRelationSchema jTransformRelationSchema) throws DSException {
        //1. collect all formula mapping names need fields
        String[] allFormulaMappingNames = container.getAllFormulaMappingNames();
        FormulaEnvTools fft = new FormulaEnvTools(allFormulaMappingNames,
                new FormulaFetcher4Universe(universe,
                        dsName,
                        RawDataQueryTools.getReportDefineJetRptFormulas(query)));
        //2. all db field mapping names

        String[] allNeedDbFieldMappingNames = fft.getAllNeedDbFieldMappingNames();

        String[] allNeedFormulaMappingNames = fft.getAllNeedFormulaMappingNames();

        List outtedMappingNames = new ArrayList();

        // The requested names come first and keep their order, so they are never reordered or
        // dropped by the dependency names added after them.
        for (String mappingName : mappingNames) {
            outtedMappingNames.add(mappingName);
        }
        boolean flag = false;
        // Dependency names are added only when no name already in the list matches them without
        // regard to case. Fields are added before formulas, and each check is a linear scan of the
        // list.
        for (int i = 0, length = allNeedDbFieldMappingNames.length; i < length; i++) {
            flag = false;
            String name = allNeedDbFieldMappingNames[i];
            for (int j = 0; j < outtedMappingNames.size(); j++) {
                if (name.equalsIgnoreCase((String) outtedMappingNames.get(j))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                outtedMappingNames.add(allNeedDbFieldMappingNames[i]);
            }

        }
        for (int i = 0, length = allNeedFormulaMappingNames.length; i < length; i++) {
            flag = false;
            String name = allNeedFormulaMappingNames[i];
            for (int j = 0; j < outtedMappingNames.size(); j++) {
                if (name.equalsIgnoreCase((String) outtedMappingNames.get(j))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                outtedMappingNames.add(allNeedFormulaMappingNames[i]);
            }
        }
        JTransformRelationSchema[] joinRelationships = null;
        // A null schema is passed on as a null join array rather than as an empty one.
        if (jTransformRelationSchema != null) {
            joinRelationships = new JTransformRelationSchema[1];
            joinRelationships[0] = jTransformRelationSchema;
        }

        AttributeContainer container2 = buildContainer(universe,
                query,
                (String[]) outtedMappingNames.toArray(SFT.ZERO_STRING_ARRAY), joinRelationships);
        // The display names stay the names the query asked for, not the extended list.
        container2.setDisplayMappingNames(query.getMappingNames());
        return container2;

    }

    public static DbValue[] computeConstantFormulas(AttributeContainer container, SpecialFields sf, JavaFormula jetrptFormula)
            throws DSException {
        FormulaMapping[] constantFormula = container.getConstantFormula();
        DbValue[] recordsCache = new DbValue[constantFormula.length];
        // With no constant formula the array that is returned is empty, and no executor is
        // created.
        if (constantFormula.length > 0)// has constant formula
        {
            Record cfRr = createConstantFormulaRecord(container);
            FormulaExecutorFactory.getConstantFormulaExecutor(jetrptFormula, container, cfRr, sf).exec();
            // Cell i of the constant-formula record is assumed to match constantFormula[i]; the
            // loop runs to the record size, so the record must not hold more cells than the array.
            for (int i = 0; i < cfRr.size(); i++) {
                recordsCache[i] = cfRr.getCell(i);
            }
        }
        return recordsCache;
    }

    /**
     * parse the JetUConnection definition and return a JRdbConnection instance.
     *
     * @param jetUConnection JetUConnection
     * @return JRdbConnection
     */
    public static JRdbConnection parseConnection(JetUConnection jetUConnection) throws DSException {
        if (jetUConnection instanceof JetUJDBCConnection) {
            JetUJDBCConnection jetUJDBCConnection = (JetUJDBCConnection) jetUConnection;
            RdbConnection connection = new RdbConnection(jetUConnection.name.get());
            connection.setUser(jetUJDBCConnection.getUID());
            connection.setUrl(jetUJDBCConnection.getURL());
            connection.setPassword(jetUJDBCConnection.getPSWD());
            connection.setDriver(jetUJDBCConnection.getJdbcDriver());
            connection.setQuoteChar(jetUJDBCConnection.getSupportInfo().getQuoteChar());
            connection.setExtraKeyWords(jetUJDBCConnection.getSupportInfo().getExtraKeywords());
            connection.setExtraNameChar(jetUJDBCConnection.getSupportInfo().getExtraNameChar());
            connection.setDatabaseName(jetUJDBCConnection.getSupportInfo().getDatabaseName());
            // format information
            connection.setTimeFormatString(jetUJDBCConnection.getTimeFormat());
            connection.setDateFormatString(jetUJDBCConnection.getDateFormat());
            connection.setTimeStampFormatString(jetUJDBCConnection.getTimestampFormat());
            int qualifiedNamePattern = jetUJDBCConnection.getConnectionInfo().getQualifiedNamePattern();
            // map the qualified name pattern to the qualify name type
            switch (qualifiedNamePattern) {

                case 0:
                    connection.setDBQualifyNameType(1);
                    break;
                case 1:
                    connection.setDBQualifyNameType(2);
                    break;
                case 2:
                    connection.setDBQualifyNameType(3);
                    break;
                default:
                    throw new RuntimeException("Unknow table qualified pattern! :" + qualifiedNamePattern);
            }
            connection.initConnection();
            connection.dump();
            return connection;


        } else if (jetUConnection instanceof JetUXMLConnection) {
            JetUXMLConnection jetUXMLConnection = (JetUXMLConnection) jetUConnection;
            RdbConnection connection = new RdbConnection(jetUConnection.name.get());

            connection.setQuoteChar(jetUXMLConnection.getSupportInfo().getQuoteChar());
            connection.setExtraKeyWords(jetUXMLConnection.getSupportInfo().getExtraKeywords());
            connection.setExtraNameChar(jetUXMLConnection.getSupportInfo().getExtraNameChar());
            connection.setDatabaseName(jetUXMLConnection.getSupportInfo().getDatabaseName());
            // format information
            connection.setTimeFormatString(jetUXMLConnection.getTimeFormat());
            connection.setDateFormatString(jetUXMLConnection.getDateFormat());
            connection.setTimeStampFormatString(jetUXMLConnection.getTimestampFormat());
            int qualifiedNamePattern = jetUXMLConnection.getQualifiedNamePattern();
            // map the qualified name pattern to the qualify name type
            switch (qualifiedNamePattern) {

                case 0:
                    connection.setDBQualifyNameType(1);
                    break;
                case 1:
                    connection.setDBQualifyNameType(2);
                    break;
                case 2:
                    connection.setDBQualifyNameType(3);
                    break;
                default:
                    throw new RuntimeException("Unknow table qualified pattern! :" + qualifiedNamePattern);

            }
            connection.initConnection();
            connection.dump();
            return connection;
        } else if (jetUConnection instanceof JetUWebServiceConnection) {
            JetUWebServiceConnection webservice = (JetUWebServiceConnection) jetUConnection;
            RdbConnection connection = new RdbConnection(jetUConnection.name.get());

            connection.setQuoteChar(webservice.getSupportInfo().getQuoteChar());
            connection.setExtraKeyWords(webservice.getSupportInfo().getExtraKeywords());
            connection.setExtraNameChar(webservice.getSupportInfo().getExtraNameChar());
            connection.setDatabaseName(webservice.getSupportInfo().getDatabaseName());
            // format information
            connection.setTimeFormatString(webservice.getTimeFormat());
            connection.setDateFormatString(webservice.getDateFormat());
            connection.setTimeStampFormatString(webservice.getTimestampFormat());
            int qualifiedNamePattern = webservice.getQualifiedNamePattern();
            // map the qualified name pattern to the qualify name type
            switch (qualifiedNamePattern) {

                case 0:
                    connection.setDBQualifyNameType(1);
                    break;
                case 1:
                    connection.setDBQualifyNameType(2);
                    break;
                case 2:
                    connection.setDBQualifyNameType(3);
                    break;
                default:
                    throw new RuntimeException("Unknow table qualified pattern! :" + qualifiedNamePattern);

            }
            connection.initConnection();
            connection.dump();
            return connection;
        }
        else {
            // A null connection also ends up here, because instanceof is false for null.
            throw new RuntimeException("Unknow jetUConnection type or jetUConnection is null :" + (jetUConnection == null ? "" : jetUConnection.getClass().getName()));
        }
    }


    private JFunction[] collectFormulas(JDataSourceQuery jQuery) throws DSException {
        List formulaList = new ArrayList();
        Formula function = null;

        //collect pass1 formula
        for (int i = 0, len = jQuery.getPass1Formulas().length; i < len; i++) {

            // A pass-1 formula that the universe cannot resolve is silently left out.
            JetUFormula jetUFormula = (JetUFormula) universe.getMaterialByName(aliasName, jQuery.getPass1Formulas()[i].getName());
            if (null != jetUFormula) {

                function = new Formula(jQuery.getPass1Formulas()[i].getName(), jetUFormula);
                formulaList.add(function);
            }
        }
        //collect report formulas that are constant or pass1
        for (JetUFormula jf : (Collection<JetUFormula>) jQuery.getReportFormulas().values()) {
            if ((isConstantFormula(jf) || isPass1Formula(jf))) {
                function = new Formula(jf.getResourceName(), jf);
                formulaList.add(function);
            }
        }
        return (JFunction[]) formulaList.toArray(new JFunction[0]);
    }

    /**
     * returns whether the formula neither groups, nor uses page variables, nor refers to
     * next/previous records, nor is called when there is no record
     */
    public static boolean isPass1Formula(JetUFormula formula) {
        FormulaInfo info = formula.getFormulaInfo();

        // A size is never negative, so the first test always holds. Only the four flags decide the
        // result.
        return info.refDBfield.size() >= 0 &&
                !info.isGroupby &&
                !info.isUsePageVar() &&
                !info.isNextPrev() &&
                !info.isNoRecordCalled();
    }

    /**
     * returns whether the formula is constant
     */
    public static boolean isConstantFormula(JetUFormula formula) {
        return formula.isConstant();

    }

    /**
     * creates an array of RDBJoin objects used for linking tables of query
     */
    private RDBJoin[] createJoins(JetUQuery query) throws DSException {
        List sqJoins = query.getPsqlQuery().getPsqlJoinsVector();
        PsqlJoin sqJoin = null;
        RDBJoin[] joins = new RDBJoin[sqJoins.size()];
        for (int i = 0, size = sqJoins.size(); i < size; i++) {
            sqJoin = (PsqlJoin) sqJoins.get(i);
            joins[i] = createJoin(sqJoin);
        }
        return joins;
    }

    /**
     * this method create RDBJoin from PsqlJoin
     */
    private RDBJoin createJoin(PsqlJoin sq1) throws DSException {
        RDBJoin join;
        if (sq1 != null) {
            RdbRelationModel fmFrom = createRelationModel(sq1.getTableFrom());
            // Both join ends are registered with the container as used relation models, keyed by
            // alias name, before their data fields are created.
            container.addUsedRelationModel(fmFrom.getAliasName(), fmFrom);
            RdbDataField from = (RdbDataField) createRdbDataField(
                    universe.getResourceByName(aliasName, null, ((PsqlColumn) sq1.getColumnFrom()).mappingName), fmFrom);
            RdbRelationModel fmTo = createRelationModel(sq1.getTableTo());
            container.addUsedRelationModel(fmTo.getAliasName(), fmTo);
            RdbDataField to = (RdbDataField) createRdbDataField(
                    universe.getResourceByName(aliasName, null, ((PsqlColumn) sq1.getColumnTo()).mappingName), fmTo);
            // The three leading arguments are passed as empty strings.
            join = new RDBJoin("", "", "", sq1.getOperator(), from, to, sq1.getOuterJoin(), sq1.isSelfJoin(), sq1.isSql92(), sq1.getJoinCondition());
        } else {
            throw new RuntimeException("PSqlJion is null in QueryTransfrom::createRDBJoin() ");
        }
        return join;
    }

    /**
     * creates the relation model of a query table
     */
    private RdbRelationModel createRelationModel(PsqlTable st) throws DSException {
        RdbRelationModel model = null;
        assert st != null;
        String catName = st.name;
        String schName = st.getOwner();
        String dbName = st.getQualifier();
        // The model is named from the table's name field when it is not blank, and from getName()
        // otherwise.
        if (!StringTools.isEmptyStringWithTrim(catName)) {
            model = new RdbRelationModel(catName);
        } else {
            model = new RdbRelationModel(st.getName());
        }
        String tableName = st.correlationName;

        // A non-blank correlation name becomes the alias and marks the model as aliased. Otherwise
        // the table's mapping name is used as the alias, and the model is not marked as aliased.
        if (!StringTools.isEmptyStringWithTrim(tableName)) {
            model.setAliasName(tableName);
            model.setAlias(true);
        } else {
            model.setAliasName(st.getMappingName());
        }

        // A blank schema or qualifier is left unset instead of being stored as an empty value.
        if (!StringTools.isEmptyStringWithTrim(schName)) {
            model.setSchemaName(schName);
        }
        if (!StringTools.isEmptyStringWithTrim(dbName)) {
            model.setCatalogName(dbName);
        }

        return model;
    }


}
