package jet.dataengine8.core.queryengine.transform;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.relational.datasource.AliasFieldMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import jet.JRException;
import jet.connect.Db;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.InstanceStreamInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.util.SFT;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUWSOperationConnection;
import jet.universe.JetUWebServiceConnection;
import jet.universe.JetUXMLConnection;
import jet.universe.psql.RptPsqlQuery;
import jet.universe.webservice.JetUWSElement;

import org.w3c.dom.Element;
import toolkit.db.PsqlTable;
import toolkit.db.api.QueryInfo;

public class QueryTransform {

    private DSLog GetQueryByResourceName = DSLog.getDSLog(this.getClass().getName());

    private JDSConnection SEDU;
    private ResourceContainer ZERO_RDBJOIN_ARRAY;

    private String ZERO_STRING_ARRAY;
    private String addAliasRelationModelFromParse;
    private AttributeContainer addAnd;
    private String[] addColumn;
    private IExpression addContentElement;
    private IExpression addElement;
    private JavaFormula addJoin;
    private JFunction[] addParameter;
    private JetUUniverse addPsqlJoin;
    private SecurityContext addPsqlTable;
    private QueryOption addQbeCriterion;
    private boolean addRelationModelFromParse;

    private SpecialFields addRelationModelFromQuery;
    private int addTable;

    private RelationModel[] addUsedRelationModel;
    private String append;
    private String appendColumn;
    private ParameterMapping[] appendFormulas;
    private String buildAndExpression;
    private DataDescription changeParam2Constant;
    private ParameterValueList charAt;
    private String[] checkRelationModels;
    private JetUConnection chkJoinPath;
    private String clear;
    private DbValue[] collectionFmlsInSecurityPolicy;
    private String computeConstantFormulas;
    private String containNullValueParameter;
    private JRawDataQuery contains;
    private FetchMessage containsAliasRelationModelInParse;


    /**
     * Returns the first PsqlTable in tables whose mapping name equals relationModelName ignoring
     * case, or null when none matches; entries of other types are skipped, so a mixed Vector is
     * accepted.
     */
    private PsqlTable addUsedRelationModel(String relationModelName, Vector tables) {
        PsqlTable psqlTable = null;
        for (int i = 0, tableSize = tables.size(); i < tableSize; i++) {
            Object obj = tables.get(i);
            if (obj instanceof PsqlTable
                    && ((PsqlTable) obj).getMappingName().equalsIgnoreCase(relationModelName)) {
                psqlTable = (PsqlTable) obj;
                break;
            }
        }
        return psqlTable;
    }

    /**
     * Builds the query info that matches the connection type of the query.
     */
    private AQueryInfo append(JetUQuery psqlQuery, ITupleExpression filterExpr, ISortExpression sortExpr) throws DSException {

        AQueryInfo queryInfo = null;

        // The connection type fetched here picks the branch below and is kept in the field so
        // later helpers and the query info constructors see the same connection.
        chkJoinPath = addPsqlJoin.getDatabase(addAliasRelationModelFromParse).getConnection();
        IExpression dbExpression = null;
        if (chkJoinPath instanceof JetUXMLConnection) {
            final JetUXMLConnection xmlConnection = (JetUXMLConnection) chkJoinPath;
            List errList = RawDataQueryTools.queryValidata(contains, xmlConnection.getXMLMetadata());
            // All validation errors are chained into one DSException, each new one wrapping the
            // previous chain under the first error's key, so the first error's key is the one
            // reported.
            if (errList.size() > 0) {
                int errSize = errList.size();
                DSException dse = null;
                for (int k = 0; k < errSize; k++) {
                    if (dse != null) {
                        dse = new DSException(dse.getErrorKey(), (DSException) errList.get(k));
                    } else {
                        dse = (DSException) errList.get(k);
                    }
                }
                throw dse;
            }

            JoinObject[] joinObjects = null;
            // A ConditionException here is only printed, leaving joinObjects null, so the
            // joinObjects.length read further down then throws a NullPointerException instead of a
            // DSException.
            try {
                joinObjects = RawDataQueryTools.parseJoins(psqlQuery, null);
            } catch (ConditionException e1) {
                e1.printStackTrace();
            }

            // Starts from the requested field names and appends every name a join expression
            // depends on, so fields used only in join conditions are resolved too.
            List list = new ArrayList();

            int len = checkRelationModels.length;

            for (int i = 0; i < len; i++) {
                list.add(checkRelationModels[i]);
            }

            String[] refNames = null;
            len = joinObjects.length;
            for (int i = 0; i < len; i++) {
                refNames = ExpressionToolKit.getDependentRefNames(joinObjects[i].getJoinExp());
                if (refNames != null) {
                    for (String name : refNames) {
                        boolean finded = false;
                        int listSize = list.size();
                        for (int j = 0; j < listSize; j++) {
                            // Names are compared ignoring case, so "Amount" and "AMOUNT" count as
                            // one entry and the first spelling seen is kept.
                            if (name.equalsIgnoreCase((String) list.get(j))) {
                                finded = true;
                                break;
                            }
                        }
                        if (!finded) {
                            list.add(name);
                        }
                    }
                }
            }

            // Passing the shared empty array lets toArray allocate a String array of the right
            // size.
            checkRelationModels = (String[]) list.toArray(SFT.ZERO_STRING_ARRAY);

            TransformRelationSchema relSchema = null;
            try {
                relSchema = xmlConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }
            // The container is rebuilt from the query first; the loop below only adds the names it
            // could not find by alias.
            addAnd = parseContainer(addPsqlJoin, relSchema, (JDataSourceQuery) contains);

            try {
                len = checkRelationModels.length;
                for (int i = 0; i < len; i++) {
                    // Only names not yet in the container are resolved, so a name already present
                    // is never added twice.
                    if (addAnd.getElementByAliasName(checkRelationModels[i]) == null) {
                        JAttribute jattribute = RawDataQueryTools.getDataField(relSchema,
                                addPsqlJoin, addAliasRelationModelFromParse, checkRelationModels[i], null);
                        RelationModel relationModel = null;
                        // A plain data field registers its own relation model, while an alias
                        // mapping registers under the alias name with the relation model of the
                        // field it maps, so two aliases of one model stay separate entries.
                        if (jattribute instanceof DSDataField) {
                            relationModel = ((DSDataField) jattribute).getRelationModel();
                            if (!addAnd.containsRelationModelInParse(relationModel)) {
                                addAnd.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if (jattribute instanceof AliasFieldMapping) {
                            AliasFieldMapping aliasFieldMapping = (AliasFieldMapping) jattribute;
                            // This cast assumes an alias mapping always wraps a DSDataField;
                            // anything else throws ClassCastException, which the catch below only
                            // prints.
                            relationModel = ((DSDataField) aliasFieldMapping.getDataField()).getRelationModel();
                            if (!addAnd.containsAliasRelationModelInParse(aliasFieldMapping.getRelationModelName())) {
                                addAnd.addAliasRelationModelFromParse(aliasFieldMapping.getRelationModelName(), relationModel);
                            }
                        }

                        // A name that resolves to nothing is skipped instead of failing the query.
                        if (jattribute != null) {
                            addAnd.add(jattribute);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TransformRelationSchema schema = null;
            try {
                schema = xmlConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }
            // Parameters and used relation models are read only after the container is complete,
            // since the loop above can add relation models.
            appendFormulas = addAnd.getAllParameters();
            containsIgnoreCase(psqlQuery.getPsqlQuery());
            addUsedRelationModel = addAnd.getAllRelationModelsFromQuery();
            IRelationExpression relationExpression = null;
            try {
                // The query's own filters are ANDed with the caller's filter; when the caller
                // passes none, the query's filters are used alone.
                if (contains.getFilters() != null) {
                    if (filterExpr != null) {
                        filterExpr = ExpressionToolKit.buildAndExpression(filterExpr, contains.getFilters());
                    } else {
                        filterExpr = (ITupleExpression) contains.getFilters();
                    }
                }
                // Parameters are replaced by their current values before the relation expression
                // is built, so the expression carries constants and not parameter references.
                filterExpr = (ITupleExpression) ExpressionToolKit.changeParam2Constant(filterExpr, charAt.getParameterDescriptions());

                relationExpression = RawDataQueryTools.getRelationExpression(schema, psqlQuery,
                        addAnd, ZERO_RDBJOIN_ARRAY, filterExpr,
                        sortExpr, charAt, buildAndExpression, addAliasRelationModelFromParse,
                        addPsqlJoin, ((JDataSourceQuery) contains).getPolicy(), false, dbExpression, addRelationModelFromQuery);
            } catch (ConditionException e3) {
                throw new DSException(11411, e3);
            }

            XMLInstanceSource instSource = xmlConnection.getXMLMetadata().getInstSource();

            // A failure to set parameter values is only logged at debug level and the query still
            // runs.
            try {
                instSource.setParamValueList(charAt);
            } catch (DSException e) {
                if (GetQueryByResourceName.isDebugEnabled()) {
                    GetQueryByResourceName.debug(e.getMessage(), e);
                }
            }

            // An input stream factory on the query, when present, is given to the instance source
            // as its stream info.
            if (((JDataSourceQuery) contains).hasInputStreamFactory()) {
                instSource.setStreamInfo(new InstanceStreamInfo(((JDataSourceQuery) contains).getInputStremFactory()));
            }
            // The type check runs before the query info is built, so a field whose type differs
            // from its resource fails the query here.
            appendColumn(addAnd);
            collectionFmlsInSecurityPolicy = computeConstantFormulas(addAnd, addRelationModelFromQuery, addJoin);
            queryInfo = new XMLDataSourceQueryInfo(addTable, schema, relationExpression, addJoin,
                    addRelationModelFromQuery, addAnd, addQbeCriterion, collectionFmlsInSecurityPolicy,
                    addRelationModelFromParse, instSource, getTimeZone(chkJoinPath), addPsqlJoin,
                    addAliasRelationModelFromParse, buildAndExpression, containsAliasRelationModelInParse);
        } else if (chkJoinPath instanceof JetUWebServiceConnection) {
            JetUWebServiceConnection jetUWebServiceConnection = (JetUWebServiceConnection) chkJoinPath;
            JoinObject[] joinObjects = null;
            try {
                joinObjects = RawDataQueryTools.parseJoins(psqlQuery, null);
            } catch (ConditionException e1) {
                e1.printStackTrace();
            }

            List list = new ArrayList();

            int len = checkRelationModels.length;

            for (int i = 0; i < len; i++) {
                list.add(checkRelationModels[i]);
            }

            String[] refNames = null;
            len = joinObjects.length;
            for (int i = 0; i < len; i++) {
                refNames = ExpressionToolKit.getDependentRefNames(joinObjects[i].getJoinExp());
                if (refNames != null) {
                    for (String name : refNames) {
                        boolean finded = false;
                        int listSize = list.size();
                        for (int j = 0; j < listSize; j++) {
                            if (name.equalsIgnoreCase((String) list.get(j))) {
                                finded = true;
                                break;
                            }
                        }
                        if (!finded) {
                            list.add(name);
                        }
                    }
                }
            }

            checkRelationModels = (String[]) list.toArray(SFT.ZERO_STRING_ARRAY);

            JetUWSOperationConnection[] opConnections = RawDataQueryTools.getCorrOperationConnection(psqlQuery.getPsqlQuery().getPsqlTables(),
                    jetUWebServiceConnection);
            len = opConnections.length;
            // These arrays are indexed in step with opConnections, so index i in each one belongs
            // to the same operation.
            JTransformRelationSchema[] schemas = new JTransformRelationSchema[len];
            XMLInstanceSource[] xmlInstanceSources = new XMLInstanceSource[len];
            JetUWSElement[][] jetUWSElements = new JetUWSElement[len][];
            Vector secPolicyFormulas = new Vector();
            for (int i = 0; i < len; i++) {
                try {
                    schemas[i] = opConnections[i].getTransformRelationSchema().getTransformRelationSchema();
                } catch (JRException e) {
                    throw new DSException(11410, e);
                }
                xmlInstanceSources[i] = opConnections[i].getXMLMetadata().getInstSource();

                jetUWSElements[i] = xmlInstanceSources[i].getWSElement();

                if (jetUWSElements[i] != null) {
                    for (int j = 0; j < jetUWSElements[i].length; j++) {
                        // Formula names referenced by the web service elements are collected first
                        // so the container below can include the security policy formulas they
                        // need.
                        WSElementToolkit.getDependentRefFormulaNames(jetUWSElements[i][j], secPolicyFormulas);
                    }
                }

                try {
                    xmlInstanceSources[i].setParamValueList(charAt);
                } catch (DSException e) {
                    if (GetQueryByResourceName.isDebugEnabled()) {
                        GetQueryByResourceName.debug(e.getMessage(), e);
                    }
                }

                if (((JDataSourceQuery) contains).hasInputStreamFactory()) {
                    xmlInstanceSources[i].setStreamInfo(new InstanceStreamInfo(((JDataSourceQuery) contains).getInputStremFactory()));
                }
            }

            PrepareInfoTools.collectionFmlsInSecurityPolicy(jetUWebServiceConnection, secPolicyFormulas);
            // Unlike the XML branch, this container is built after the instance sources are set
            // up, because it needs the collected security policy formulas.
            addAnd = parseContainer(addPsqlJoin, schemas, (JDataSourceQuery) contains, secPolicyFormulas);
            try {
                len = checkRelationModels.length;
                for (int i = 0; i < len; i++) {
                    if (addAnd.getElementByAliasName(checkRelationModels[i]) == null) {
                        JAttribute jattribute = RawDataQueryTools.getDataField(schemas, addPsqlJoin,
                                addAliasRelationModelFromParse, checkRelationModels[i], null);
                        RelationModel relationModel = null;
                        if (jattribute instanceof DSDataField) {
                            relationModel = ((DSDataField) jattribute).getRelationModel();
                            if (!addAnd.containsRelationModelInParse(relationModel)) {
                                addAnd.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if (jattribute instanceof AliasFieldMapping) {
                            AliasFieldMapping aliasFieldMapping = (AliasFieldMapping) jattribute;
                            relationModel = ((DSDataField) aliasFieldMapping.getDataField()).getRelationModel();
                            if (!addAnd.containsAliasRelationModelInParse(aliasFieldMapping.getRelationModelName())) {
                                addAnd.addAliasRelationModelFromParse(aliasFieldMapping.getRelationModelName(), relationModel);
                            }
                        }

                        if (jattribute != null) {
                            addAnd.add(jattribute);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            appendFormulas = addAnd.getAllParameters();
            containsIgnoreCase(psqlQuery.getPsqlQuery());
            addUsedRelationModel = addAnd.getAllRelationModelsFromQuery();
            IRelationExpression relationExpression = null;
            try {
                if (contains.getFilters() != null) {
                    if (filterExpr != null) {
                        filterExpr = ExpressionToolKit.buildAndExpression(filterExpr, contains.getFilters());
                    } else {
                        filterExpr = (ITupleExpression) contains.getFilters();
                    }
                }

                filterExpr = (ITupleExpression) ExpressionToolKit.changeParam2Constant(filterExpr, charAt.getParameterDescriptions());

                relationExpression = RawDataQueryTools.getRelationExpression(schemas, psqlQuery,
                        addAnd, ZERO_RDBJOIN_ARRAY, filterExpr,
                        sortExpr, charAt, buildAndExpression, addAliasRelationModelFromParse,
                        addPsqlJoin, ((JDataSourceQuery) contains).getPolicy(), false, dbExpression, addRelationModelFromQuery);
            } catch (ConditionException e3) {
                throw new DSException(11411, e3);
            }

            appendColumn(addAnd);
            collectionFmlsInSecurityPolicy = computeConstantFormulas(addAnd, addRelationModelFromQuery, addJoin);
            // Formulas are keyed by upper-cased column name, so names differing only in case map
            // to one entry and the later one wins.
            Hashtable securityPolicyTab = new Hashtable();
            for (int i = 0; i < collectionFmlsInSecurityPolicy.length; i++) {
                securityPolicyTab.put(collectionFmlsInSecurityPolicy[i].getColDesc().getColName().toUpperCase(), collectionFmlsInSecurityPolicy[i]);
            }
            Element[][] w3CElements = new Element[opConnections.length][];
            WSElementToolkit wsElementToolkit = new WSElementToolkit(securityPolicyTab, charAt, chkJoinPath);

            // An operation with no elements keeps a null row, and an element that fails to build
            // with a ParserConfigurationException leaves a null slot, so readers of w3CElements
            // must allow for nulls.
            for (int i = 0; i < w3CElements.length; i++) {
                Element[] w3CElements2 = null;
                if (jetUWSElements[i] != null && jetUWSElements[i].length > 0) {
                    w3CElements2 = new Element[jetUWSElements[i].length];
                    for (int j = 0; j < jetUWSElements[i].length; j++) {
                        try {

                            w3CElements2[j] = wsElementToolkit.createW3CElement(jetUWSElements[i][j]);
                        } catch (ParserConfigurationException e) {
                            if (GetQueryByResourceName.isDebugEnabled()) {
                                GetQueryByResourceName.debug(e.getMessage(), e);
                            }
                        }
                    }
                }
                w3CElements[i] = w3CElements2;
            }

            Hashtable securityPolicyMap = PrepareInfoTools.getSecurityPolicyMap(jetUWebServiceConnection, securityPolicyTab);

            queryInfo = new WebServiceDataSourceQueryInfo(addTable, schemas, relationExpression, addJoin,
                    addRelationModelFromQuery, addAnd, addQbeCriterion, collectionFmlsInSecurityPolicy,
                    addRelationModelFromParse, xmlInstanceSources, getTimeZone(chkJoinPath), addPsqlJoin,
                    addAliasRelationModelFromParse, buildAndExpression, containsAliasRelationModelInParse, w3CElements, securityPolicyMap);
        } else {
            // Every other connection type is treated as relational, and each sub-branch casts the
            // parsed connection to JRdbConnection.
            SEDU = parseConnection(chkJoinPath);
            RptPsqlQuery psqlQuery1 = psqlQuery.getPsqlQuery();
            // The result is thrown away; the call is kept only for whatever the query object does
            // while walking its condition groups.
            psqlQuery1.getStringOfSearchConditionGroups(new Vector());
            // The dynamic statement creator takes precedence over the object driver check, so a
            // query with it enabled never reaches the OOJDBC or normal branches.
            if (psqlQuery.enableSQLStmtCreator.get()) {
                queryInfo = new JreportDynamicQueryInfo(addTable,
                        addRelationModelFromQuery, addAliasRelationModelFromParse, buildAndExpression, addAnd,
                        addQbeCriterion, (JRdbConnection) SEDU,
                        addJoin, addColumn, (JFunction[]) null, addContentElement,
                        addElement, ZERO_RDBJOIN_ARRAY, addPsqlJoin, append,
                        collectionFmlsInSecurityPolicy, addRelationModelFromParse, getTimeZone(chkJoinPath), containsAliasRelationModelInParse);
                if (SEDU != null) {
                    queryInfo.setDataSourceTimeZone(SEDU
                            .getDataSourceTimeZone());
                }
            } else if (((JRdbConnection) SEDU).getDriver().equals(
                    "com.mirevo.jdbc.obj.ObjectDriver")) {
                Vector nameVector = contains(psqlQuery1);
                // The container is flagged before the OOJDBC query info is built from it.
                addAnd.setIsOOJDBC(true);
                queryInfo = new OOJDBCQueryInfo(addTable,
                        addRelationModelFromQuery, buildAndExpression,
                        (JRdbConnection) SEDU, addQbeCriterion,
                        addAnd, addJoin, (int[]) null, psqlQuery1
                        .getObjDrvParams(), psqlQuery1
                        .getSimpleTableWhere(), (JetRptFormula) null, (DbRecordModel) null, psqlQuery1
                        .getPsqlJoinsVector(), nameVector,
                        collectionFmlsInSecurityPolicy,
                        addRelationModelFromParse, getTimeZone(chkJoinPath), containsAliasRelationModelInParse);
                if (SEDU != null) {
                    queryInfo.setDataSourceTimeZone(SEDU
                            .getDataSourceTimeZone());
                }
            } else {
                // Only the normal branch reads parameters and used relation models again, after
                // checkRelationModels, so it sees the container's state after that check.
                appendFormulas = addAnd.getAllParameters();
                containsIgnoreCase(psqlQuery.getPsqlQuery());
                addAnd.checkRelationModels();
                addUsedRelationModel = addAnd.getAllRelationModelsFromQuery();
                queryInfo = new NormalQueryInfo(addTable, addRelationModelFromQuery,
                        addAnd, addPsqlTable, addContentElement,
                        addElement, addQbeCriterion, collectionFmlsInSecurityPolicy,
                        addRelationModelFromParse, (JRdbConnection) SEDU,
                        addAliasRelationModelFromParse,
                        (JFunction[]) addParameter,
                        addJoin, addColumn, buildAndExpression,
                        (RdbRelationModel[]) addUsedRelationModel, append,
                        addPsqlJoin, appendColumn,
                        ZERO_RDBJOIN_ARRAY, ZERO_STRING_ARRAY, getTimeZone(chkJoinPath),
                        containsAliasRelationModelInParse);

                if (SEDU != null) {
                    queryInfo.setDataSourceTimeZone(SEDU.getDataSourceTimeZone());
                }
            }
        }

        return queryInfo;
    }

    /**
     * Does the data type check.
     *
     * @param attributeContainer the given attributeContainer
     * @throws DSException
     */
    private void appendColumn(AttributeContainer attributeContainer) throws DSException {
        JDSDataField[] dbFields = attributeContainer.getAllDBFields();
        for (int i = 0; i < dbFields.length; i++) {

            String columnName = dbFields[i].getAliasName();
            JetUResourceEntity entity = addPsqlJoin.getResourceByName(
                    addAliasRelationModelFromParse, buildAndExpression, columnName);
            int dataType = dbFields[i].getDataType();
            // With no entity, sqlType falls back to the field's own type, so only the null entity
            // triggers the error in that case.
            int sqlType = entity != null ? entity.getColDesc().getSqlType() : dataType;
            if (entity == null || dataType != sqlType) {
                throw new DSException(2140,
                        new String[]{
                                columnName,
                                dbFields[i].getRelationModel().getName(),
                                Db.toTypeString(sqlType)
                                        + '[' + sqlType + ']',
                                Db.toTypeString(dataType)
                                        + '['
                                        + dataType + ']'});
            }
        }

    }

    /**
     * Fills a QueryInfo from the query in a fixed order: name, connection details, distinct flag,
     * null parameter handling, tables, selected columns, joins, then the rest.
     */
    private QueryInfo appendFormulas(JetUQuery psqlQuery) {
        final QueryInfo queryInfo = new QueryInfo();
        RptPsqlQuery rptPsqlQuery = psqlQuery.getPsqlQuery();

        queryInfo.setQueryName(buildAndExpression);

        // This cast assumes the connection found earlier is a JDBC connection; any other type
        // throws ClassCastException.
        collectionFmlsInSecurityPolicy(queryInfo, (JetUJDBCConnection) chkJoinPath);

        queryInfo.setDistinct(isDistinct(psqlQuery));

        queryInfo.setIgnorePredicateIfParamIsNull(rptPsqlQuery
                .isIgnorePredicateIfParamIsNull());

        computeConstantFormulas(queryInfo, rptPsqlQuery.getPsqlTablesVector());

        containNullValueParameter(queryInfo, rptPsqlQuery.getSelColsVector(), addColumn);

        clear(queryInfo, rptPsqlQuery.getPsqlJoinsVector());

        chkJoinPath(queryInfo, rptPsqlQuery.getSelColsVector());

        checkRelationModels(queryInfo, rptPsqlQuery);

        buildAndExpression(queryInfo, rptPsqlQuery);

        charAt(queryInfo);

        changeParam2Constant(queryInfo);


        return queryInfo;
    }

    private void buildAndExpression(QueryInfo queryInfo, RptPsqlQuery rptPsqlQuery) {
    }

    private void changeParam2Constant(QueryInfo queryInfo) {
    }

    /**
     * Adds each parameter as its alias, type name and value text; it throws NullPointerException
     * if appendFormulas has not been set yet or a parameter has no value.
     */
    private void charAt(QueryInfo queryInfo) {
        int l = appendFormulas.length;
        for (int i = 0; i < l; i++) {
            queryInfo.addParameter(
                    appendFormulas[i].getAliasName(),
                    Types.getDataTypeName(appendFormulas[i].getDataType()),
                    appendFormulas[i].getDbValue().toString()
            );
        }

    }
}
