package jet.dataengine8.core.queryengine.transform;
import com.mirevo.dataservice.api.schema.relational.JFunction;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.relational.datasource.relational.SqlBuilder;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.RecordImpl;
import jet.dataengine8.dbbuffer.RecordModel;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUConnection;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUProcedure;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;

import toolkit.db.DbTools;

public class QueryTransform {
    private DSLog debugLog = DSLog.getDSLog(getClass().getName());
    private JDSConnection connection;
    private ResourceContainer resourceContainer;
    private String aliasRelationModels;
    private AttributeContainer attributeContainer;
    private String[] columns;
    private IExpression contentElement;
    private IExpression element;
    private JavaFormula javaFormula;
    private JFunction[] functions;
    private JetUUniverse universe;
    private SecurityContext securityContext;
    private QueryOption queryOption;
    private boolean relationModelFromParse;
    private SpecialFields specialFields;
    private int tableIndex;
    private RelationModel[] usedRelationModels;
    private String sqlStatement;
    private String column;
    private ParameterMapping[] parameterMappings;
    private String andExpression;
    private JetUConnection joinPathConnection;
    private DbValue[] securityPolicyValues;
    private JRawDataQuery rawQuery;
    private FetchMessage fetchMessage;

    private static FormulaMapping[] buildConstantFormulaMappings(JetUUniverse universe, String resultTableName, String sqlParam) throws DSException {
        List aliasNames = new ArrayList();

        int pos = 0;
        StringBuffer ref = new StringBuffer();
        pos = StringTools.getReferenceIndex(sqlParam, pos, ref);
        String s = ref.toString();
        while (!StringTools.isEmptyStringWithTrim(s)) {
            aliasNames.add(StringTools.getAliasName(s));
            ref.setLength(0);
            pos = StringTools.getReferenceIndex(sqlParam, pos + s.length(), ref);
            s = ref.toString();
        }
        JetUResourceEntity jetUResourceEntity;
        HashSet list = new HashSet();
        for (int i = 0, size = aliasNames.size(); i < size; i++) {
            jetUResourceEntity = null;
            String aliasName = (String) aliasNames.get(i);
            if ((jetUResourceEntity = universe.getResourceByName(resultTableName, null, aliasName.toUpperCase())) instanceof JetUFormula) {
                JetUFormula formula = (JetUFormula) jetUResourceEntity;
                if (formula.isConstant()) {
                    list.add(formula);
                }
            }
        }

        FormulaMapping[] formulaMappings = new FormulaMapping[list.size()];
        int i = 0;
        for (Iterator iter = list.iterator(); iter.hasNext(); i++) {
            JetUFormula formula = (JetUFormula) iter.next();
            formulaMappings[i] = createFormulaMapping(formula);
        }
        return formulaMappings;
    }


    private static Record createConstantRecord(AttributeContainer attributeContainer) throws DSException {
        FormulaMapping[] formulaMappings = attributeContainer.getConstantFormula();
        return new RecordImpl(new RecordModel(MetaDataTool.getCols(new RelationMetaData(formulaMappings))));
    }

    private AQueryInfo createUserDefineDataSourceQueryInfo(JetUUserDataSource dataSource) throws DSException {
    	String parameter = dataSource.getParameter();
    	parameterMappings = attributeContainer.getAllParameters();
    	String desolveSQL = resolveParameters(parameter);
    	String udsImplementedClass = dataSource.getUDSClassName();
        AQueryInfo queryInfo = new UserDefineDataSourceQueryInfo(tableIndex, specialFields,
            attributeContainer, securityContext, contentElement, element, queryOption,
            securityPolicyValues, relationModelFromParse,
            (JRdbConnection) connection, aliasRelationModels, functions, javaFormula,
            columns, andExpression, (RdbRelationModel[]) usedRelationModels,
            sqlStatement, universe, column, resourceContainer,udsImplementedClass,desolveSQL,getTimeZone(joinPathConnection),fetchMessage);
        if (connection != null) {
            queryInfo.setDataSourceTimeZone(connection.getDataSourceTimeZone());
        }

        return queryInfo;
    }

    /**
     * Replaces parameter references in the statement with their values and
     * special fields with the current user name.
     */
	private String resolveParameters(String statement) throws DSException {
        StringBuffer statement1 = new StringBuffer(statement);
        StringBuffer perfix = new StringBuffer();
        String s;
        StringBuffer sb = new StringBuffer("");
        while ((s = DbTools.getFirstParameterNameInString(statement1, perfix)) != null) {
            if (resourceContainer.containsIgnoreCase(s)) {
                resourceContainer.getStringValue();
                if (resourceContainer.wasParameter()) {
                    sb.append(perfix);
                    String paramValue = findParameterValue(s);
                    sb.append(paramValue);
                }
            } else {
                if (DbTools.isSpecialField(s) == 0) {
                    sb.append(perfix);
                    String currentUserName = specialFields.getUserName().get();
                    sb.append(currentUserName==null?"":currentUserName);
                }
            }
        }
        sb.append(perfix);
        return sb.toString();
	}

    private AQueryInfo createProcedureQueryInfo(JetUProcedure procedure) throws DSException {
        connection = parseConnection4Procedure(procedure);
        if (debugLog.isDebugEnabled()) {
            connection.dump();
        }
        String procedureSql = procedure.getProcedureName();
        parameterMappings = attributeContainer.getAllParameters();
        SqlBuilder sb = new SqlBuilder((RdbConnection)connection, procedureSql, procedure.getOwner(), procedure.getQualifier(), attributeContainer.getAllParameters());
        sqlStatement = sb.getSqlStatement();
        AQueryInfo queryInfo = new ProcedureQueryInfo(tableIndex, specialFields,
                attributeContainer, securityContext, contentElement, element, queryOption,
                securityPolicyValues, relationModelFromParse,
                connection, aliasRelationModels, functions, javaFormula,
                columns, andExpression, (RdbRelationModel[]) usedRelationModels,
                sqlStatement, universe, column, resourceContainer,parameterMappings ,getTimeZone(joinPathConnection),fetchMessage);
        if (connection != null) {
            queryInfo.setDataSourceTimeZone(connection.getDataSourceTimeZone());
        }
        return queryInfo;
        

    }
    
    private String findParameterValue(String aliasName) {
        int length = parameterMappings.length;
        for (int i = 0; i < length; i++) {
            if (parameterMappings[i].getAliasName().equalsIgnoreCase(aliasName)) {
                return parameterMappings[i].getDbValue().toString();
            }
        }
        
        return "";
    }

    private AQueryInfo createImportSqlQueryInfo(JetUFileQuery fileQuery) throws DSException {
        connection = parseConnection(fileQuery.getConnection());
        joinPathConnection = fileQuery.getConnection();
        if (debugLog.isDebugEnabled()) {
            connection.dump();
        }
        String sql = fileQuery.getFileQuery().getStatement();
        parameterMappings = attributeContainer.getAllParameters();
        sqlStatement = solveSQL(rawQuery,attributeContainer, sql);
        AQueryInfo queryInfo = new ImportSqlQueryInfo(
            tableIndex, specialFields, attributeContainer, securityContext, contentElement, element, queryOption,
            securityPolicyValues, relationModelFromParse, (JRdbConnection) connection, aliasRelationModels, functions,
            javaFormula, columns, andExpression, (RdbRelationModel[]) usedRelationModels,
            sqlStatement, universe, column, resourceContainer,getTimeZone(joinPathConnection),fetchMessage);
            
        if (connection != null) {
            queryInfo.setDataSourceTimeZone(connection.getDataSourceTimeZone());
        }
        return queryInfo;
        
    }

}
