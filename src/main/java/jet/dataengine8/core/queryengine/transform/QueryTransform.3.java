package jet.dataengine8.core.queryengine.transform;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.relational.datasource.AliasFieldMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.relational.datasource.relational.RDBJoin;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import jet.JRException;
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
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.util.SFT;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.universe.JetUConnection;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUWSOperationConnection;
import jet.universe.JetUWebServiceConnection;
import jet.universe.JetUXMLConnection;
import jet.universe.psql.JoinsImpl;
import jet.universe.psql.RptPsqlQuery;
import jet.universe.webservice.JetUWSElement;

import org.w3c.dom.Element;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlTable;

public class QueryTransform {
    private DSLog GetQueryByResourceName = DSLog.getDSLog(getClass().getName());
    private JDSConnection SEDU;
    private ResourceContainer ZERO_RDBJOIN_ARRAY;
    private String addAliasRelationModelFromParse;
    private AttributeContainer addAnd;
    private String[] addColumn;
    private IExpression addContentElement;
    private IExpression addElement;
    private JavaFormula addJoin;
    private JetUUniverse addPsqlJoin;
    private QueryOption addQbeCriterion;
    private boolean addRelationModelFromParse;
    private SpecialFields addRelationModelFromQuery;
    private int addTable;
    private RelationModel[] addUsedRelationModel;
    private String append;
    private ParameterMapping[] appendFormulas;
    private String buildAndExpression;
    private ParameterValueList charAt;
    private String[] checkRelationModels;
    private JetUConnection chkJoinPath;
    private DbValue[] collectionFmlsInSecurityPolicy;
    private String computeConstantFormulas;
    private JRawDataQuery contains;
    private FetchMessage containsAliasRelationModelInParse;

    /*
     * Builds the query info for a demand query, depending on the kind of connection:
     * XML, web service, object JDBC driver or plain relational database.
     */
    private AQueryInfo addTable(JDemandQuery query, JetUDemandQuery demandQuery, String[] srcNameList,
            ITupleExpression expression, ISortExpression sortExpression) throws DSException {
        // Resolves the connection for the current database name; it is stored in a field because
        // every branch below reads it, and its runtime class picks the branch: XML, web service,
        // object driver or relational.
        this.chkJoinPath = this.addPsqlJoin.getDatabase(this.addAliasRelationModelFromParse).getConnection();
        this.SEDU = parseConnection(this.chkJoinPath);
        DataDescription dataDescription = query.getDataDescription();
        // Connection overrides from the data description apply only to relational connections; for
        // XML and web service connections the description is ignored even when it is present.
        if (dataDescription != null && this.SEDU instanceof RdbConnection) {
            RdbConnection dsConnection = (RdbConnection) this.SEDU;
            int type = dataDescription.getType();
            switch (type) {
                // Each case code selects which fields of the description are copied; any other
                // code throws, so a new description type has to be added here before it can reach
                // a relational query.
                case 4106:
                    dsConnection.setUserConnection(dataDescription.getConnection());
                    break;
                case 122889:
                    dsConnection.setUrl(dataDescription.getURL());
                    dsConnection.setDriver(dataDescription.getDriver());
                    dsConnection.setUser(dataDescription.getUsername());
                    dsConnection.setPassword(dataDescription.getPassword());
                    break;
                case 2097165:
                    Properties jndiP = dataDescription.getJNDI();
                    // The catalog connection type is compared ignoring case; a JNDI property set
                    // without this key makes getProperty return null and the call throws a
                    // NullPointerException, and a value other than JDBC or JNDI leaves the
                    // connection unchanged.
                    if (jndiP.getProperty("jrs.catalog_connection_type").equalsIgnoreCase("JDBC")) {
                        dsConnection.setUrl((String) jndiP.get("jrs.jdbc_url"));
                        dsConnection.setDriver((String) jndiP.get("jrs.jdbc_driver"));
                        dsConnection.setUser((String) jndiP.get("jrs.ds_user"));
                        dsConnection.setPassword((String) jndiP.get("jrs.ds_pswd"));
                    } else if (jndiP.getProperty("jrs.catalog_connection_type").equalsIgnoreCase("JNDI")) {
                        dsConnection.setJNDIName((String) jndiP.get("jrs.jndi_datasource"));
                        dsConnection.setUser((String) jndiP.get("jrs.ds_user"));
                        dsConnection.setPassword((String) jndiP.get("jrs.ds_pswd"));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("DataDescription type error for JDemandQuery[" + type + "]");
            }
        }

        RptPsqlQuery rptPsqlQuery = demandQuery.getPsqlQuery();

        JoinsImpl baseJoins = new JoinsImpl(this.addPsqlJoin, this.addAliasRelationModelFromParse, this.buildAndExpression);

        // The joins and tables are built on a copy, so the demand query's own psql query keeps its
        // joins and tables; the copy starts empty and is refilled only in the relational branch.
        RptPsqlQuery newRptPsqlQuery = rptPsqlQuery.getCopy();
        newRptPsqlQuery.removeJoins();
        newRptPsqlQuery.vTables.clear();


        if (this.chkJoinPath instanceof JetUXMLConnection) {
            JetUXMLConnection tmpConnection = (JetUXMLConnection) this.chkJoinPath;
            List tmpList = RawDataQueryTools.queryValidata(this.contains, tmpConnection.getXMLMetadata());
            // Every validation error is chained into one exception, each new one wrapping the
            // previous; for three errors A, B and C the thrown exception is C wrapping B, which
            // wraps A.
            if (tmpList.size() > 0) {
                DSException ex = null;
                int count = tmpList.size();
                for (int i = 0; i < count; i++) {
                    if (ex != null) {
                        ex = new DSException(ex.getErrorKey(), (DSException) tmpList.get(i));
                    } else {
                        ex = (DSException) tmpList.get(i);
                    }
                }
                throw ex;
            }
            JoinObject[] joins = null;
            try {
                // A join parse failure is only printed, which leaves joins null, so joins.length
                // below then throws a NullPointerException instead of the condition error.
                joins = RawDataQueryTools.parseJoins(demandQuery, srcNameList);
            } catch (ConditionException cex) {
                cex.printStackTrace();
            }

            // The field names already requested are merged with the names that the join
            // expressions reference, so that fields used only in joins are resolved too.
            List nameList = new ArrayList();
            int oldSize = this.checkRelationModels.length;
            for (int i = 0; i < oldSize; i++) {
                nameList.add(this.checkRelationModels[i]);
            }

            boolean _exist = false;
            int length = joins.length;
            for (int i = 0; i < length; i++) {
                String[] names = ExpressionToolKit.getDependentRefNames(joins[i].getJoinExp());
                if (names != null) {
                    for (String name : names) {
                        _exist = false;
                        int nameSize = nameList.size();
                        for (int j = 0; j < nameSize; j++) {
                            // Names are matched ignoring case, so "ID" and "id" count as one
                            // field; the first spelling that is met is the one kept.
                            if (name.equalsIgnoreCase((String) nameList.get(j))) {
                                _exist = true;
                                break;
                            }
                        }
                        if (!_exist) {
                            nameList.add(name);
                        }
                    }
                }
            }

            this.checkRelationModels = (String[]) (String[]) nameList.toArray(SFT.ZERO_STRING_ARRAY);

            TransformRelationSchema relationSchema = null;

            try {
                relationSchema = tmpConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }

            this.addAnd = parseContainer(this.addPsqlJoin, relationSchema, this.contains);

            try {
                oldSize = this.checkRelationModels.length;
                for (int i = 0; i < oldSize; i++) {
                    // Only names that the container does not already hold are looked up; each new
                    // field's relation model, or its alias, is registered once before the field
                    // itself is added.
                    if (this.addAnd.getElementByAliasName(this.checkRelationModels[i]) == null) {
                        JAttribute jAttribute = RawDataQueryTools.getDataField(relationSchema, this.addPsqlJoin, this.addAliasRelationModelFromParse, this.checkRelationModels[i], null);
                        if ((jAttribute instanceof DSDataField)) {
                            RelationModel relationModel = ((DSDataField) jAttribute).getRelationModel();
                            if (!this.addAnd.containsRelationModelInParse(relationModel)) {
                                this.addAnd.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if ((jAttribute instanceof AliasFieldMapping)) {
                            AliasFieldMapping ali = (AliasFieldMapping) jAttribute;
                            RelationModel relationModel = ((DSDataField) ali.getDataField()).getRelationModel();
                            if (!this.addAnd.containsAliasRelationModelInParse(ali.getRelationModelName())) {
                                this.addAnd.addAliasRelationModelFromParse(ali.getRelationModelName(), relationModel);
                            }
                        }
                        this.addAnd.add(jAttribute);
                    }
                }
            } catch (Exception exx) {
                exx.printStackTrace();
            }

            TransformRelationSchema destRelationSchema = null;

            try {
                // The schema is fetched a second time so that the relation expression is built
                // against a separate schema instance from the one the container was parsed from.
                destRelationSchema = tmpConnection.getTransformRelationSchema().getTransformRelationSchema();
            } catch (JRException e) {
                throw new DSException(11410, e);
            }


            this.appendFormulas = this.addAnd.getAllParameters();

            this.containsIgnoreCase(demandQuery.getPsqlQuery());

            this.addUsedRelationModel = this.addAnd.getAllRelationModelsFromQuery();


            IRelationExpression contentExpression = null;
            try {
                if (this.contains.getFilters() != null) {
                    if (expression != null) {
                        // Query filters are ANDed onto the caller's expression; when there is no
                        // expression the filters are used on their own.
                        expression = ExpressionToolKit.buildAndExpression(expression, this.contains.getFilters());
                    } else {
                        expression = (ITupleExpression) this.contains.getFilters();
                    }
                }
                // Parameters are replaced by their constant values before the relation expression
                // is built, so the expression no longer depends on parameter lookup.
                ITupleExpression changeConstExp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(expression, this.charAt.getParameterDescriptions());

                contentExpression = RawDataQueryTools.getRelationExpression(destRelationSchema, demandQuery, this.addAnd, this.ZERO_RDBJOIN_ARRAY, changeConstExp, sortExpression, this.charAt, this.buildAndExpression, this.addAliasRelationModelFromParse, this.addPsqlJoin, "", true, srcNameList, this.addRelationModelFromQuery);
            } catch (ConditionException e) {
                throw new DSException(11411, e);
            }


            XMLInstanceSource xmlSource = tmpConnection.getXMLMetadata().getInstSource();

            xmlSource.setParamValueList(this.charAt);
            // The same cast to JDemandQuery is repeated for the stream factory call; that call is
            // reached only when the query has an input stream factory.
            if (((JDemandQuery) this.contains).hasInputStreamFactory()) {
                xmlSource.setStreamInfo(new InstanceStreamInfo(((JDemandQuery) this.contains).getInputStremFactory()));
            }

            this.collectionFmlsInSecurityPolicy =

                    computeConstantFormulas(this.addAnd, this.addRelationModelFromQuery, this.addJoin);


            return new XMLDataSourceQueryInfo(this.addTable, destRelationSchema, contentExpression, this.addJoin, this.addRelationModelFromQuery, this.addAnd, this.addQbeCriterion, this.collectionFmlsInSecurityPolicy, this.addRelationModelFromParse, xmlSource, getTimeZone(this.chkJoinPath), this.addPsqlJoin, this.addAliasRelationModelFromParse, this.buildAndExpression, this.containsAliasRelationModelInParse);


        }

        if (this.chkJoinPath instanceof JetUWebServiceConnection) {
            JetUWebServiceConnection wsConn = (JetUWebServiceConnection) this.chkJoinPath;

            JoinObject[] joins = null;
            try {
                joins = RawDataQueryTools.parseJoins(demandQuery, srcNameList);
            } catch (ConditionException cex) {
                cex.printStackTrace();
            }

            List nameList = new ArrayList();
            int oldSize = this.checkRelationModels.length;
            for (int i = 0; i < oldSize; i++) {
                nameList.add(this.checkRelationModels[i]);
            }

            boolean _exist = false;
            int length = joins.length;
            for (int i = 0; i < length; i++) {
                String[] names = ExpressionToolKit.getDependentRefNames(joins[i].getJoinExp());
                if (names != null) {
                    for (String name : names) {
                        _exist = false;
                        int nameSize = nameList.size();
                        for (int j = 0; j < nameSize; j++) {
                            if (name.equalsIgnoreCase((String) nameList.get(j))) {
                                _exist = true;
                                break;
                            }
                        }
                        if (!_exist) {
                            nameList.add(name);
                        }
                    }
                }
            }

            this.checkRelationModels = (String[]) (String[]) nameList.toArray(SFT.ZERO_STRING_ARRAY);


            // One operation connection is found for each psql table; the schema, instance source
            // and element arrays below are all indexed in step with it.
            JetUWSOperationConnection[] operConn = RawDataQueryTools.getCorrOperationConnection(rptPsqlQuery.getPsqlTables(), wsConn);


            JTransformRelationSchema[] tranSchemas = new JTransformRelationSchema[operConn.length];

            XMLInstanceSource[] instanceSources = new XMLInstanceSource[operConn.length];
            JetUWSElement[][] wsElements = new JetUWSElement[operConn.length][
                    ];
            Vector inFormulas = new Vector();
            for (int i = 0; i < operConn.length; i++) {
                try {
                    tranSchemas[i] = operConn[i].getTransformRelationSchema().getTransformRelationSchema();
                } catch (JRException e) {
                    throw new DSException(11410, e);
                }

                instanceSources[i] = operConn[i].getXMLMetadata().getInstSource();
                wsElements[i] = instanceSources[i].getWSElement();
                if (wsElements[i] != null) {
                    for (int j = 0; j < wsElements[i].length; j++) {
                        // Formula names referenced by the web service elements are collected
                        // before the container is parsed, so those formulas are included in it.
                        WSElementToolkit.getDependentRefFormulaNames(wsElements[i][j], inFormulas);
                    }
                }

                try {
                    // A failure to set parameter values on one operation is only logged at debug
                    // level, and processing moves on to the next operation.
                    instanceSources[i].setParamValueList(this.charAt);
                } catch (DSException em) {
                    if (this.GetQueryByResourceName.isDebugEnabled()) {
                        this.GetQueryByResourceName.debug(em.getMessage(), em);
                    }
                }

                if (((JDataSourceQuery) this.contains).hasInputStreamFactory()) {
                    instanceSources[i].setStreamInfo(new InstanceStreamInfo(((JDataSourceQuery) this.contains).getInputStremFactory()));
                }
            }

            PrepareInfoTools.collectionFmlsInSecurityPolicy(wsConn, inFormulas);
            this.addAnd = parseContainer(this.addPsqlJoin, tranSchemas, (JDataSourceQuery) this.contains, inFormulas);

            try {
                oldSize = this.checkRelationModels.length;
                for (int i = 0; i < oldSize; i++) {
                    if (this.addAnd.getElementByAliasName(this.checkRelationModels[i]) == null) {
                        JAttribute jAttribute = RawDataQueryTools.getDataField(tranSchemas, this.addPsqlJoin, this.addAliasRelationModelFromParse, this.checkRelationModels[i], null);
                        if ((jAttribute instanceof DSDataField)) {
                            RelationModel relationModel = ((DSDataField) jAttribute).getRelationModel();
                            if (!this.addAnd.containsRelationModelInParse(relationModel)) {
                                this.addAnd.addRelationModelFromParse(relationModel.getName(), relationModel);
                            }
                        } else if ((jAttribute instanceof AliasFieldMapping)) {
                            AliasFieldMapping ali = (AliasFieldMapping) jAttribute;
                            RelationModel relationModel = ((DSDataField) ali.getDataField()).getRelationModel();
                            if (!this.addAnd.containsAliasRelationModelInParse(ali.getRelationModelName())) {
                                this.addAnd.addAliasRelationModelFromParse(ali.getRelationModelName(), relationModel);
                            }
                        }
                        this.addAnd.add(jAttribute);
                    }
                }
            } catch (Exception exx) {
                exx.printStackTrace();
            }

            this.appendFormulas = this.addAnd.getAllParameters();

            this.containsIgnoreCase(demandQuery.getPsqlQuery());

            this.addUsedRelationModel = this.addAnd.getAllRelationModelsFromQuery();


            IRelationExpression contentExpression = null;
            try {
                if (this.contains.getFilters() != null) {
                    if (expression != null) {
                        expression = ExpressionToolKit.buildAndExpression(expression, this.contains.getFilters());
                    } else {
                        expression = (ITupleExpression) this.contains.getFilters();
                    }
                }
                ITupleExpression changeConstExp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(expression, this.charAt.getParameterDescriptions());

                contentExpression = RawDataQueryTools.getRelationExpression(tranSchemas, demandQuery, this.addAnd, this.ZERO_RDBJOIN_ARRAY, changeConstExp, sortExpression, this.charAt, this.buildAndExpression, this.addAliasRelationModelFromParse, this.addPsqlJoin, "", true, srcNameList, this.addRelationModelFromQuery);
            } catch (ConditionException e) {
                throw new DSException(11411, e);
            }


            this.collectionFmlsInSecurityPolicy =

                    computeConstantFormulas(this.addAnd, this.addRelationModelFromQuery, this.addJoin);

            // Constant formulas are keyed by upper-cased column name, so the lookups done by the
            // element toolkit ignore the case of the name.
            Hashtable fmls = new Hashtable();
            for (int i = 0; i < collectionFmlsInSecurityPolicy.length; i++) {
                fmls.put(collectionFmlsInSecurityPolicy[i].getColDesc().getColName().toUpperCase(), collectionFmlsInSecurityPolicy[i]);
            }

            Element[][] e = new Element[operConn.length][
                    ];
            WSElementToolkit wsToolkit = new WSElementToolkit(fmls, this.charAt, this.chkJoinPath);
            for (int i = 0; i < e.length; i++) {
                Element[] es = null;
                // An operation with no elements gets a null entry, not an empty array; an element
                // that fails to build is left null inside its array.
                if ((wsElements[i] != null) && (wsElements[i].length > 0)) {
                    es = new Element[wsElements[i].length];
                    for (int j = 0; j < wsElements[i].length; j++) {
                        try {
                            es[j] = wsToolkit.createW3CElement(wsElements[i][j]);
                        } catch (ParserConfigurationException exv) {
                            if (this.GetQueryByResourceName.isDebugEnabled()) {
                                this.GetQueryByResourceName.debug(exv.getMessage(), exv);
                            }
                        }
                    }
                }
                e[i] = es;
            }

            Hashtable uniMaps = PrepareInfoTools.getSecurityPolicyMap(wsConn, fmls);

            return new WebServiceDataSourceQueryInfo(this.addTable, tranSchemas, contentExpression, this.addJoin, this.addRelationModelFromQuery, this.addAnd, this.addQbeCriterion, this.collectionFmlsInSecurityPolicy, this.addRelationModelFromParse, instanceSources, getTimeZone(this.chkJoinPath), this.addPsqlJoin, this.addAliasRelationModelFromParse, this.buildAndExpression, this.containsAliasRelationModelInParse, e, uniMaps);
        }

        RDBJoin[] rDBJoins;
        // The object JDBC driver, selected by its exact driver class name, builds its own query
        // info from the psql query's where clauses and does not go through SQL table building.
        if (((JRdbConnection) this.SEDU).getDriver().equals("com.mirevo.jdbc.obj.ObjectDriver")) {
            rDBJoins = this.addAliasRelationModelFromParse(srcNameList);
            this.addColumn = this.addAnd.getDisplayMappingNames();

            Vector simpleWhereClauseVector = this.contains(rptPsqlQuery);

            this.addAnd.setIsOOJDBC(true);

            AQueryInfo queryInfo = new OOJDBCQueryInfo(this.addTable, this.addRelationModelFromQuery, this.buildAndExpression, (JRdbConnection) this.SEDU, this.addQbeCriterion, this.addAnd, this.addJoin, (int[]) null, rptPsqlQuery.getObjDrvParams(), rptPsqlQuery.getSimpleTableWhere(), (JetRptFormula) null, (DbRecordModel) null, rptPsqlQuery.getPsqlJoinsVector(), simpleWhereClauseVector, this.collectionFmlsInSecurityPolicy, this.addRelationModelFromParse, getTimeZone(this.chkJoinPath), this.containsAliasRelationModelInParse);
            if (this.SEDU != null) {
                queryInfo.setDataSourceTimeZone(this.SEDU.getDataSourceTimeZone());
            }
            return queryInfo;
        }
        // Join fields are added here, before the parsed relation models are read below, so that
        // models used only by joins are included in the table list.
        rDBJoins = this.addAliasRelationModelFromParse(srcNameList);
        RelationModel[] copyUsedRelationModels = this.addAnd.getAllRelationModelsFromParse();
        int i = 0;

        Vector demandQueryTables = demandQuery.getTables();
        // Only parsed models that have a matching table in the demand query are copied into the
        // new psql query.
        for (i = 0; i < copyUsedRelationModels.length; i++) {
            PsqlTable copyTable = addUsedRelationModel(copyUsedRelationModels[i].getAliasName(), demandQueryTables);
            if (copyTable != null) {
                newRptPsqlQuery.addPsqlTable(copyTable);
            }
        }

        PsqlJoin join = null;
        // Each source name's join is added both to the join builder and to the copied query, so
        // the two keep the same join list.
        for (i = 0; i < srcNameList.length; i++) {
            join = demandQuery.getJoin(srcNameList[i]);
            baseJoins.addPsqlJoin(join);
            newRptPsqlQuery.vPsqlJoin.add(join);
        }
        baseJoins.setDbQuery(newRptPsqlQuery);
        baseJoins.setSupportInfo(((RdbConnection) this.SEDU).getExtraNameChar(), ((RdbConnection) this.SEDU).getQuoteChar(), ((RdbConnection) this.SEDU).getExtraKeyWords());
        String joinedTables = baseJoins.getJoinedTables();
        String non_JoinedTables = baseJoins.getNon_JoinedTables();
        StringBuffer tmpBuffer = new StringBuffer();
        // Tables outside any join come first and joined tables second, separated by a comma only
        // when both parts are non-empty.
        tmpBuffer.append(non_JoinedTables);
        if (!StringTools.isEmptyStringWithTrim(joinedTables)) {
            if (non_JoinedTables.length() > 0) {
                tmpBuffer.append(",");
            }
            tmpBuffer.append(joinedTables);
        }
        String tmpTables = tmpBuffer.toString();

        // add the tables of parsed relation models that are not yet in the table list
        int csLength = copyUsedRelationModels.length;
        for (int m = 0; m < csLength; m++) {
            // The check is a case-insensitive substring search, so a model whose name appears
            // inside another table name is taken as present and is not appended.
            if (StringTools.indexOf4IngnoreCase(tmpTables, copyUsedRelationModels[m].getName()) == -1) {
                if (!StringTools.isEmptyStringWithTrim(tmpTables)) {
                    tmpTables = tmpTables + "," + NamingTools.getDSName((RdbConnection) this.SEDU, copyUsedRelationModels[m]);
                } else {
                    tmpTables = NamingTools.getDSName((RdbConnection) this.SEDU, copyUsedRelationModels[m]);
                }
            }
        }

        ITupleExpression changeConstExp = (ITupleExpression) ExpressionToolKit.changeParam2Constant(expression, this.charAt.getParameterDescriptions());

        String solvedTableName = createJoinPathFinder(this.addPsqlJoin, this.addAnd, this.addAliasRelationModelFromParse, this.buildAndExpression, null, changeConstExp, sortExpression, tmpTables, false, false, rDBJoins, this.contains.getSpecialFields());

        this.append = solveSQL(this.contains, this.addAnd, solvedTableName);

        // The content expression's parameters are replaced by constants before the special field
        // values are set on it.
        this.addContentElement =

                (ITupleExpression) ExpressionToolKit.changeParam2Constant(this.addContentElement, this.charAt.getParameterDescriptions());

        PrepareInfoTools.setSpecialFieldsValue(this.addContentElement, this.contains.getSpecialFields());

        AQueryInfo info = new DemandQueryInfo(this.addTable, (JRdbConnection) this.SEDU, this.addJoin, this.addRelationModelFromQuery, this.addAnd, this.addContentElement, this.addElement, this.addQbeCriterion, this.collectionFmlsInSecurityPolicy, this.addRelationModelFromParse, this.append, getTimeZone(this.chkJoinPath), this.containsAliasRelationModelInParse);

        if (this.SEDU != null) {
            info.setDataSourceTimeZone(this.SEDU.getDataSourceTimeZone());
        }
        return info;
    }

}
