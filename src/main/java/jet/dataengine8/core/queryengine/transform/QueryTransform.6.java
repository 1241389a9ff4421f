package jet.dataengine8.core.queryengine.transform;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.relational.datasource.relational.RDBJoin;
import com.mirevo.dataservice.relational.datasource.relational.SqlBuilder;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.pushdown.ExpPushDownParser;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.querybuilder.info.SQLBuilderInfo;
import jet.dataengine8.core.queryengine.sqltoolkit.DataEngineV8NameFinder;
import jet.dataengine8.core.queryengine.sqltoolkit.IExpressionBuilder4WhereString;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.dataengine8.query.DataSourceQuery;
import jet.formula.ParamDesc;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.psql.FileQuery;
import jet.universe.psql.JoinsImpl;
import jet.universe.psql.PointEx;
import jet.universe.psql.RptPsqlNameFinder;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.api.QueryInfo;
import toolkit.db.api.SQLStmtCreator;


public class QueryTransform {

  private DSLog               GetQueryByResourceName = DSLog.getDSLog(getClass().getName());

  private JDSConnection        SEDU;
  private ResourceContainer    ZERO_RDBJOIN_ARRAY;
  private String               addAliasRelationModelFromParse;
  private AttributeContainer   addAnd;
  private IExpression          addContentElement;
  private IExpression          addElement;
  private JetUUniverse         addPsqlJoin;

  private String               append;

  private ParameterMapping[]   appendFormulas;

  private String               buildAndExpression;

  private ParameterValueList   charAt;

  private JetUConnection       chkJoinPath;

  private DbValue[]            collectionFmlsInSecurityPolicy;

  private String               computeConstantFormulas;

  private String               containNullValueParameter;

  private JRawDataQuery        contains;

  private String createJoinPathFinder(JetUUniverse metaData, AttributeContainer attributeContainer, String model, String table, String strWhere, IExpression contentExpression, IExpression elementExpression, String fromList, boolean isJoinTable, boolean isCorrelated, RDBJoin[] joinPaths, SpecialFields fmlValues) throws DSException
  {
    JetUQueriable dbEntity = metaData.getQueriableByResourceName(model, table);
    IExpression tmpContentExpression = null;
    IExpression tmpElementExpression = null;
    JoinsImpl joinsImpl;
    RptPsqlNameFinder psqlNameFinder = null;
    DataEngineV8NameFinder nameFinder = null;
    IExpressionBuilder4WhereString strWhereParser = null;
    boolean distinct = false;
    boolean isUnionQuery = false;
    if (dbEntity instanceof JetUQuery) {
      JetUQuery query = (JetUQuery) dbEntity;
      RptPsqlQuery rptPsqlquery = query.getPsqlQuery();

      String userSQL = rptPsqlquery.getUserDefinedQueryStmt();

      if (!StringTools.isEmptyStringWithTrim(userSQL)) {
        userSQL = FileQuery.removeString(userSQL);
        Hashtable RDBResources = new Hashtable(5);
        Hashtable reqs = new Hashtable(5);
        Hashtable fregs = new Hashtable(5);
        Hashtable eregs = new Hashtable();
        Vector addSpecialVec = new Vector(2);

        JetUJDBCConnection database = (JetUJDBCConnection) metaData.getDatabase()
            .getConnections().elementAt(0);
        JetUJdbcSupportInfo jdbcSupportInfo = (JetUJdbcSupportInfo)
            database.getSupportInfo();
        boolean retVal = FileQuery.parseStatement(userSQL, RDBResources, reqs, fregs, eregs,
            addSpecialVec, metaData, addAliasRelationModelFromParse, database, jdbcSupportInfo, null,
            table);

        if (retVal) {
          int specialCount = addSpecialVec.size();
          for (int i = 0; i < specialCount; i++) {

            PointEx addSpecial = (PointEx) addSpecialVec.elementAt(i);
            Object o = reqs.get(addSpecial);
            if (o instanceof JetUParameter) {

              ParamDesc param = charAt.getParameterDescription( ( (JetUParameter) o).
                  getResourceName());

              String strValue = RptPsqlQuery.getValueOfRptParameter(param.type, param.
                  getValue(), metaData, database, addSpecial.isRawReplce(), jdbcSupportInfo);
              RDBResources.put(o, strValue);
            }
          }

          userSQL = FileQuery.getResolvedStatement(userSQL, RDBResources, reqs, fregs, eregs,
              addSpecialVec, metaData, addAliasRelationModelFromParse, database, jdbcSupportInfo, null);
        }

        append = userSQL;

        addAnd.setUserDefineSQLStatement(true);

        if (!isJoinTable) {
          this.addContentElement = contentExpression;
          this.addElement = elementExpression;
        }
      }
      else if (query.enableSQLStmtCreator.get()) {
        appendFormulas = addAnd.getAllParameters();
        SQLStmtCreator sqlStmtCreator = metaData.createSQLStmtCreator(addAliasRelationModelFromParse);
        QueryInfo queryInfo = appendFormulas(query);
        if (sqlStmtCreator == null) {
          throw new RuntimeException("Can not found the sqlStmtCreator class for Query -- " + addAliasRelationModelFromParse + "!");
        }
        if (!isJoinTable) {
          this.addContentElement = contentExpression;
          this.addElement = elementExpression;
        }
        append = sqlStmtCreator.getSQLStmt(queryInfo);
      }
      else {
        Vector unions = rptPsqlquery.getUnionVector();
        int unionCount = unions.size();
        if (unionCount > 0 && !isJoinTable) {
          isUnionQuery = true;
        }

        StringBuffer fromPart = new StringBuffer();
        if (!StringTools.isEmptyStringWithTrim(fromList)) {
          fromPart.append(fromList);
        }
        else {

          joinsImpl = new JoinsImpl(addPsqlJoin, addAliasRelationModelFromParse, table);
          joinsImpl.setDbQuery(rptPsqlquery);
          joinsImpl.setSupportInfo(((RdbConnection) SEDU).getExtraNameChar(),
                                   ((RdbConnection) SEDU).getQuoteChar(),
                                   ((RdbConnection) SEDU).getExtraKeyWords());

          Vector joinsVec = rptPsqlquery.getPsqlJoinsVector();
          int jlen = joinsVec.size();
          for (int i = 0; i < jlen; i++) {
            PsqlJoin psqlJoin = (PsqlJoin) joinsVec.elementAt(i);
            joinsImpl.addPsqlJoin(psqlJoin);
          }
          String joined = joinsImpl.getJoinedTables();
          String non_joined = joinsImpl.getNon_JoinedTables();

          fromPart.append(non_joined);
          if (joined.length() > 0) {
            if (non_joined.length() > 0) {
              fromPart.append(",");
            }
            fromPart.append(joined);
          }

        }

        List psqlTables = rptPsqlquery.getPsqlTables();
        String tableNames[] = new String[psqlTables.size()];
        int fieldCount = psqlTables.size();
        for (int i = 0; i < fieldCount; i++) {
          Object o = psqlTables.get(i);
          if (o instanceof PsqlTable) {
            tableNames[i] = ( (PsqlTable) o).getName();
          }
        }

        psqlNameFinder = new RptPsqlNameFinder(rptPsqlquery);
        nameFinder = new DataEngineV8NameFinder(psqlNameFinder);
        strWhereParser = new IExpressionBuilder4WhereString(ZERO_RDBJOIN_ARRAY);

        RDBJoin[] correlatedJoins = correlationName(query);

        distinct = isDistinct(query);

        IExpression rawWhereExpression = null;

        // Without a given where string, the query's own condition is parsed into a pushed-down part and a local part
        if (StringTools.isEmptyStringWithTrim(strWhere)) {
          String psqlWhere = createW3CElement(dbEntity);

          try {
            strWhereParser.parser(nameFinder, psqlWhere);
            psqlWhere = strWhereParser.getPushDownExpString();
            rawWhereExpression = strWhereParser.getLocalExpression();
            if (tmpContentExpression != null && rawWhereExpression != null) {
              try {
              	tmpContentExpression = ExpressionToolKit.buildAndExpression(tmpContentExpression, rawWhereExpression);
              }
              catch (ConditionException e) {
                throw new DSException(2056, e);
              }
            }
            else if (rawWhereExpression != null) {
              this.addContentElement = rawWhereExpression;
            }

            if (!StringTools.isEmptyStringWithTrim(psqlWhere)) {
              strWhere = psqlWhere;
            }
            else {
              strWhere = "";
            }
          }
          catch (Throwable e) {
            if (GetQueryByResourceName.isDebugEnabled()) {
              GetQueryByResourceName.debug("Parser condition string error! : " + psqlWhere);
            }
            computeConstantFormulas = e.getMessage();
            strWhere = psqlWhere;
          }
        }

        if (this.addContentElement != null) {

        PrepareInfoTools.setSpecialFieldsValue(this.addContentElement, fmlValues);

        ExpPushDownParser parser = ExpPushDownParser.getInstance(this.addContentElement,
            ZERO_RDBJOIN_ARRAY, SEDU, chkJoinPath.getSupportInfo(),
            this.collectionFmlsInSecurityPolicy);

          IExpression localCondition = parser.getLocalConditionExpression();


          if (localCondition != null) {
            if (tmpContentExpression != null) {
              try {
            	  tmpContentExpression = ExpressionToolKit.buildAndExpression(tmpContentExpression, localCondition);
              }
              catch (ConditionException e) {
                throw new DSException(2057, e);
              }
            }
            else {
              tmpContentExpression = localCondition;
            }
          }

          String whereStr = parser.getSQLConditionString();
          if (!StringTools.isEmptyStringWithTrim(whereStr)) {
            if (!StringTools.isEmptyStringWithTrim(strWhere)) {
              strWhere = "(" + strWhere + ") AND (" + whereStr + ")";
            }
            else {
              strWhere = "(" + whereStr + ")";
            }
          }

          this.containNullValueParameter = parser.getSQLSortString();
          tmpElementExpression = parser.getLocalSetExpression();

        }

        IExpression filerExp;
        if (contentExpression != null) {

          filerExp = contentExpression;

        PrepareInfoTools.setSpecialFieldsValue(filerExp, fmlValues);
          if (isUnionQuery) {
            this.addContentElement = contentExpression;
          }
          else {

            ExpPushDownParser parser = ExpPushDownParser.getInstance(filerExp, ZERO_RDBJOIN_ARRAY,
                SEDU, chkJoinPath.getSupportInfo(),
                this.collectionFmlsInSecurityPolicy);

            filerExp = parser.getLocalConditionExpression();

            if (filerExp != null) {
              if (tmpContentExpression != null) {
                try {
              	  tmpContentExpression = ExpressionToolKit.buildAndExpression(tmpContentExpression, filerExp);
                }
                catch (ConditionException e) {
                  throw new DSException(2057, e);
                }
              }
              else {
                tmpContentExpression = filerExp;
              }
            }

            String whereStr = parser.getSQLConditionString();

            if (!StringTools.isEmptyStringWithTrim(whereStr)) {
              if (!StringTools.isEmptyStringWithTrim(strWhere)) {
                strWhere = "(" + strWhere + ") AND (" + whereStr + ")";
              }
              else {
                strWhere = "(" + whereStr + ")";
              }
            }

          }

        }

        if (elementExpression != null) {

          if (isUnionQuery) {
            this.addElement = elementExpression;
          }
          else {

            ExpPushDownParser parser = ExpPushDownParser.getInstance(elementExpression,
                ZERO_RDBJOIN_ARRAY, SEDU, chkJoinPath.getSupportInfo());

            this.addElement = parser.getLocalSetExpression();

            if (this.addElement != null) {
              if (tmpElementExpression != null) {
                try {
                    ((ISetExpression) tmpElementExpression).setExpression(this.addElement);
                }
                catch (ConditionException e) {
                  throw new DSException(2057, e);
                }
              }
              else {
                tmpElementExpression = this.addElement;
              }
            }
            String sqlSortStr = parser.getSQLSortString();

            if (!StringTools.isEmptyStringWithTrim(sqlSortStr)) {
              containNullValueParameter = sqlSortStr;
            }

            this.addContentElement = tmpContentExpression;
            this.addElement = tmpElementExpression;

          }
        }


        if (this.contains instanceof DataSourceQuery) {
          DataSourceQuery dataSourceQuery = (DataSourceQuery) this.contains;
          String policy = dataSourceQuery.getPolicy();
          if (!StringTools.isEmptyStringWithTrim(policy)) {
            try {
              strWhereParser.parser(nameFinder, policy);
            }
            catch (Exception e) {
              if (GetQueryByResourceName.isDebugEnabled()) {
                GetQueryByResourceName.debug("Parser where portion string error! : " + strWhere);
              }
              computeConstantFormulas = e.getMessage();
            }
            IExpression policyExpression = strWhereParser.getLocalExpression();
            IExpression pushDownExp = strWhereParser.getPushDownExpression();
            PrepareInfoTools.setSpecialFieldsValue(pushDownExp,
                dataSourceQuery.getSpecialFields());
            ExpPushDownParser parser = ExpPushDownParser.getInstance(pushDownExp,
                ZERO_RDBJOIN_ARRAY, SEDU, chkJoinPath.getSupportInfo());
            String s = parser.getSQLConditionString();

            if (!StringTools.isEmptyStringWithTrim(s)) {
              if (!StringTools.isEmptyStringWithTrim(strWhere)) {
                strWhere = "( " + strWhere + " ) AND (" + s + " )";
              }
              else {
                strWhere = s;
              }
            }
            if (policyExpression != null) {
            	if (this.addContentElement != null)
            		try {
            			this.addContentElement = ExpressionToolKit.buildAndExpression(this.addContentElement, policyExpression);
            		} catch (ConditionException e) {
            			throw new DSException(2058, e);
            		}
            	else
            		this.addContentElement = policyExpression;
            }
          }
        }

        if (tmpContentExpression != null) {
          this.addContentElement = tmpContentExpression;
        }

        String[] unionStmt = new String[unionCount];
        for (int t = 0; t < unionCount; t++) {
          PsqlUnion psqlUnion = (PsqlUnion) unions.elementAt(t);
          unionStmt[t] = metaData.GetQueryByResourceName(addAliasRelationModelFromParse,
              psqlUnion.getUnionQuery()).getSQLString();
        }

        String fromSQL = fromPart.toString();

        SQLBuilderInfo builderInfo;
        if (isCorrelated) {
          builderInfo = new SQLBuilderInfo(
              (RdbConnection) SEDU, ZERO_RDBJOIN_ARRAY,
              addAnd.getAllDBFields(),
              addAnd.getAllRelationModelsFromParse(),
              strWhere,
              rawWhereExpression, correlatedJoins, (RdbDataField[]) null,
              containNullValueParameter, unionStmt, distinct,
              addAnd.useAsName(),
              fromSQL, addPsqlJoin, addAliasRelationModelFromParse, buildAndExpression);
        }

        else {
          builderInfo = new SQLBuilderInfo( (RdbConnection) SEDU, ZERO_RDBJOIN_ARRAY,
                                           addAnd.getAllDBFields(),
                                           addAnd.getAllRelationModelsFromParse(),
                                           strWhere,
                                           rawWhereExpression, joinPaths,
                                           (RdbDataField[]) null,
                                           containNullValueParameter, unionStmt,
                                           distinct, addAnd.useAsName(),
                                           fromSQL,
                                           addPsqlJoin, addAliasRelationModelFromParse, buildAndExpression);
        }

        SqlBuilder builder = new SqlBuilder(builderInfo);
        append = builder.getSqlStatement();
      }
    }
    append = solveSQL(this.contains, addAnd, append);

    return append;
  }

  private static String createNewJetRptFmlInstance(JetUUniverse metaData,String model, RdbConnection dsConnection, String str) throws DSException {

    StringBuffer strbu = new StringBuffer();

    int start = 0;

    String retValue = str;

      strbu.setLength(0);
      start = StringTools.getReferenceIndex(retValue, start, strbu);
      String refInfo = strbu.toString();

      while (!StringTools.isEmptyStringWithTrim(refInfo)) {
        JetUResourceEntity rptResource = metaData.getResourceByName(model, "", refInfo);
        String tablename = "";
        String modelname = "";
        String databaseName = "";
        RdbDataField rdbField;
        String dataField;
        if (rptResource instanceof JetUField) {

          String[] fldModelInfo = new String[4];
          rdbField = createRdbDataFiledWithoutRebRelationModel(rptResource, fldModelInfo);

          modelname = fldModelInfo[0];
          databaseName = fldModelInfo[2];
          tablename = fldModelInfo[3];
          dataField = rdbField.getName();
          dataField = NamingTools.getDSName(dsConnection, databaseName, tablename,  modelname, dataField);

          if (StringTools.isEmptyStringWithTrim(dataField)) {
            strbu.setLength(0);
            start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
            refInfo = strbu.toString();
            continue;
          }
        }
        else {
          strbu.setLength(0);
          start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
          refInfo = strbu.toString();
          continue;
        }

        retValue = StringTools.replace(retValue, "@" + refInfo, dataField, start - 1);
        retValue = StringTools.replace(retValue, "@\"" + refInfo + "\"", dataField, start - 1);

        strbu.setLength(0);
        start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
        refInfo = strbu.toString();
      }

    return retValue;
  }

  private static String createParameterMapping(RdbConnection dsConnection,JetUConnection connection,
		                                       String frm, ParameterMapping[] parameterMappings) throws DSException {

    StringBuffer strbu = new StringBuffer();

    int start = 0;

    String retValue = frm;

    int len = Integer.MAX_VALUE;

     strbu.setLength(0);
     start = StringTools.getReferenceIndex(retValue, start, strbu);
     String refInfo = strbu.toString();

     while (!StringTools.isEmptyStringWithTrim(refInfo)) {
       String dataField = createRdbDataField(dsConnection,connection,refInfo,
           parameterMappings);
       if (dataField == null) {
         strbu.setLength(0);
         start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
         refInfo = strbu.toString();
         continue;
       }
       int paramNum = parameterMappings.length;

       for(int i =0;i<paramNum;i++) {
           ParameterMapping parameterMapping = parameterMappings[i];
           if(refInfo.equalsIgnoreCase(parameterMapping.getAliasName())) {
               len = parameterMapping.getDataType();
               break;
           }
       }
       // string values are quoted for @ references; : references always get the bare value
       if(len!=Types.VARCHAR) {

         retValue = StringTools.replace(retValue,"@"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),dataField,start - 1);
         retValue = StringTools.replace(retValue,"@\"" + refInfo + "\"",dataField,start - 1);
         retValue = StringTools.replace(retValue,":"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
         retValue = StringTools.replace(retValue,":\"" + refInfo + "\"",StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
       } else {
         retValue = StringTools.replace(retValue,"@"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),StringTools.getSQLString(dataField),start - 1);
         retValue = StringTools.replace(retValue,"@\"" + refInfo + "\"",StringTools.getSQLString(dataField),start - 1);
         retValue = StringTools.replace(retValue,":"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
         retValue = StringTools.replace(retValue,":\"" + refInfo + "\"",StringTools.removeChar4BeginAndEnd(dataField,'\''),start - 1);
       }
       strbu.setLength(0);
       start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
       refInfo = strbu.toString();
     }

   return retValue;
 }
  private static String createRdbDataField(RdbConnection dsConnection,
      JetUConnection connection
      ,String refInfo,ParameterMapping[] parameterMappings) throws DSException {
      ParameterMapping parameterMapping = null;
      int paramNum = parameterMappings.length;
      int rightParam = -1;
      for(int i =0;i<paramNum;i++) {
          parameterMapping = parameterMappings[i];
          if(refInfo.equalsIgnoreCase(parameterMapping.getAliasName())) {
              rightParam = i;
          }
      }
      if(rightParam == -1)
          return null;
      parameterMapping = parameterMappings[rightParam];

      int type = parameterMapping.getParameter().getParamDesc().type;
      DbValue value = parameterMapping.getDbValue();
      String strValue = RptPsqlQuery.getValueOfRptParameter( type, value, connection.getUniverse(), connection,
                                                           false, connection.getSupportInfo());
      return strValue;
  }
  private static String createRdbDataFiledWithoutRebRelationModel(RdbConnection dsConnection,
      JetUConnection connection
      ,String str,Hashtable fields) throws DSException {

    StringBuffer strbu = new StringBuffer();

    int start = 0;

    String retValue = str;

     strbu.setLength(0);
     start = StringTools.getReferenceIndex(retValue, start, strbu);
     String refInfo = strbu.toString();

     while (!StringTools.isEmptyStringWithTrim(refInfo)) {
       String dataField = createSQLStmtCreator(dsConnection,connection,refInfo,
           fields);
       if (dataField == null) {
         strbu.setLength(0);
         start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
         refInfo = strbu.toString();
         continue;
       }

         retValue = StringTools.replace(retValue,"@"+ ParseParametersForQuery.quatoWhenNeeded(refInfo),dataField,start - 1);
         retValue = StringTools.replace(retValue,"@\"" + refInfo + "\"",dataField,start - 1);
       strbu.setLength(0);
       start = StringTools.getReferenceIndex(retValue, start + refInfo.length(), strbu);
       refInfo = strbu.toString();
     }

   return retValue;
 }
}
