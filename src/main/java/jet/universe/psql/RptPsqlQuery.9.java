package jet.universe.psql;

import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.jdbc.model.ParameterDesc;
import com.mirevo.jdbc.obj.ObjectConnection;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbTableLink;
import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;
import jet.universe.exception.CannotFindEntity;
import jet.util.SQLTraveler;

import toolkit.db.ConnectionToolkit;
import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.sql.CritNode;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf {

	// static logger
	private static JRLogger LOG = JRLogger.getLogger(RptPsqlQuery.class.getName());
	// an associated universe
	private transient JetUUniverse universe = null;
	// query connection
	private transient JetUConnection jetConnection = null;
	private transient String scopeMappingName = null;
	// set once user support info is given
	private transient boolean userSupportSet = false;
	private transient boolean logicFlag = false;
	private transient boolean andLineFlag = false;
	private transient Vector psqlColumnCache = new Vector(2);
	// parameter defaults: JetUParameter => default value
	private transient Hashtable paramDefaults = new Hashtable(5);
	private transient Hashtable fieldEntities = new Hashtable(5);
	private transient Hashtable fldQueryFieldEntities = new Hashtable(5);
	private transient Hashtable fmlQueryFieldEntities = new Hashtable(5);
	private transient Vector exprList = null;
	private transient Vector columnList = null;
	private transient Vector joinList = null;
	private transient Vector tableRefList = null;
	
	// helper nodes for query
	private transient CritNode concatNode = null;
	private transient CritNode connectionNode = null;
	private transient CritNode containsNode = null;
	private transient CritNode containsKeyNode = null;
	private transient CritNode convertNode = null;
	private transient JetRptPsqlQuery statementQuery = null;
	// general character markers
	private String strExtraNameChar = DbTools.sExtraNameChar;
	private String strQuoteChar = DbTools.sQuoteChar;
	private String strExtraKeywords = DbTools.strExtraKeywords;
	
	// a hashtable cache of parameters on tables that the query includes
	// table name => an Object array of [JetUParameter, String]
	private transient Hashtable paramsByTable = new Hashtable();
	private transient Hashtable defaultValues = new Hashtable();
	
	// data source name
	String dataSourceName = "";
	// user defined support info
	protected JetUJdbcSupportInfo userSupportInfo = null;
	// report user name
	private String rptUserName;	
	
	/**
	 * Returns the error message of a failed type probe, or null. Null covers success, nothing to
	 * probe, and XML connections, which are never probed.
	 */
	public String setCompColsType() {
		jetConnection = getUConnection();
		if (jetConnection instanceof JetUJDBCConnection) {
			return buildCompColumnSql();
		} else if (jetConnection instanceof JetUXMLConnection) {
			return null;
		} else {
			assert false;
		}
		return null;
	}
	
	private String buildCompColumnSql() {
		JetUJDBCConnection objConn = (JetUJDBCConnection) getUConnection();
		if (objConn != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		
		String sRet = null;
		Vector vCompCol = new Vector();
		StringBuffer sbSelectCols = new StringBuffer();
		Connection con = null;
		PsqlSelColumn psqlCol;
		int column_count = 0;
		int i = 0;
		column_count = vSelCols.size();
		for (i = 0; i < column_count; i++) {
			psqlCol = (PsqlSelColumn) vSelCols.elementAt(i);
			PsqlTable table = psqlCol.getPsqlTable();
			if (table == null) {
				if (psqlCol.isCompCol() && !(psqlCol instanceof RptPsqlFormulaColumn)) {
					// Columns typed by an earlier call are skipped, so only new computed columns
					// are probed. If none remain, vCompCol stays empty and no connection is
					// opened.
					if(psqlCol.isTypeSet)
						continue;  //the matches are already found
					if (sbSelectCols.length() > 0) {
						sbSelectCols.append(",");
					}
					String sCompCol;
					sCompCol = FileQuery.getResolvedStatement(psqlCol.getExpressionOfCompCol(),
						null, universe, dataSourceName,objConn,	getSupportInfo(),sqlMapInfo, null);
					try {
						// A failure to resolve @ references is only logged, and the expression is
						// then used as it stands.
						sCompCol = ResolvedQueryScopeMappingName(sCompCol);
					} catch (Exception e) {
						if (LOG.isErrorEnabled()) LOG.error(e.getMessage());
					}
					sbSelectCols.append(sCompCol);
					if(psqlCol.getName() != null && psqlCol.getName().length() != 0) {
						sbSelectCols.append(" AS ");
						// The alias is quoted only when needed, using the markers just read from
						// the support info.
						sbSelectCols.append(DbTools.quotedWhenNeed(psqlCol.getName(),
							strExtraNameChar, strQuoteChar, strExtraKeywords));
					}
					vCompCol.addElement(psqlCol);
				}
			}
		}
		if (vCompCol.size() > 0) { //there are some comp columns
			JoinsImpl jo = new JoinsImpl(universe, dataSourceName, mappingName);
			jo.setDbQuery(this);
			jo.setSupportInfo(strExtraNameChar, strQuoteChar, strExtraKeywords);
			//adding psql joins
			Vector psqlJoins = getPsqlJoinsVector();
			int count = psqlJoins.size();
			for (i = 0; i < count; i++) {
				PsqlJoin psqlJoin = (PsqlJoin) psqlJoins.elementAt(i);
				jo.addPsqlJoin(psqlJoin);
			}
			String tableList = jo.getJoinedTables();			//J
			String non_tableList = jo.getNon_JoinedTables();	//NJ

			StringBuffer sbQuery = new StringBuffer("SELECT ");
			if (isDistinct())
				sbQuery.append("DISTINCT "); 

			String sWherePart = null; //string
			prepareWhereClauseString(false);
			prepareJoinConditions();
			resolveFormulaWhere(null);
			sWherePart = getServerSideCondition();
			// The two flags are reset after the server-side condition is built, so they do not
			// carry into later statement building.
			andLineFlag = false;
			logicFlag = false;

			sbQuery.append(sbSelectCols.toString());
			sbQuery.append(" FROM ");
			sbQuery.append(non_tableList);

			// Non-joined tables come first, and the comma is added only when both lists are
			// non-empty. For example, "A" and "B JOIN C ON ..." give "FROM A,B JOIN C ON ...".
			if (tableList.length() > 0) {
				if (non_tableList.length() > 0) {
					//there are some tables joined just quoted by the 'FROM' clause, others
					sbQuery.append(',');
				}
				sbQuery.append(tableList);
			}

			if (sWherePart != null && sWherePart.length() > 0) {
				sbQuery.append(" WHERE ");
				sbQuery.append(sWherePart);
			}

			try {
				con = ConnectionToolkit.getConnection(objConn);
				DatabaseMetaData dbmd = con.getMetaData();
				Statement stmt = null;
				ResultSet rs = null;
				stmt = con.createStatement();
				// The query runs only so its result metadata can be read. No rows are fetched.
				rs = stmt.executeQuery(sbQuery.toString());
				//now the sbQuery is executed successfully and the types of
				//the comp columns are got
				ResultSetMetaData metaData = rs.getMetaData();
				int totalCols = metaData.getColumnCount();
				new Vector();
				PsqlSelColumn psqlCol2;
				int type=0, precision=0, scale=0;
				String type_name = null;
				for (i = 0; i < totalCols; i++) {
					// The select list was built from vCompCol in the same order, so result column
					// i + 1 belongs to vCompCol element i.
					psqlCol2 = (PsqlSelColumn) vCompCol.elementAt(i);  
					//vCompCol contains all comp columns according to the sequence
					//i.e., elementAt(i) corresponds to the ith column in the
					//ResultSet
					if (psqlCol2 == null)
						continue;
					try {
						//sometimes this information is not availabe, in which
						//situation a null string is returned
						psqlCol2.qualifier = metaData.getCatalogName(i + 1);
						// If any of these three lookups throws, all three are reset to null
						// together, never left partly set.
						psqlCol2.owner = metaData.getSchemaName(i + 1);
						psqlCol2.sTableName = metaData.getTableName(i + 1);
					} catch (Exception e) {   //no such metadata information available
						psqlCol2.qualifier = null;
						psqlCol2.owner = null;
						psqlCol2.sTableName = null;
					}

					int dispLen = metaData.getColumnDisplaySize(i + 1);
					precision = metaData.getPrecision(i + 1);
					scale = metaData.getScale(i + 1);
					type = metaData.getColumnType(i + 1);
					type_name = metaData.getColumnTypeName(i + 1);
					
					//hsql patch
					if (objConn.getJdbcDriver().toLowerCase().equals(
						"org.hsqldb.jdbcdriver") &&
						precision == 0 && type == Types.VARCHAR) {
						precision = 255;
					}
					// Oracle NUMERIC mapping: scale -127 gives DOUBLE with scale 0; scale 0 with
					// precision 0 gives DOUBLE with precision 126; any other case gives DECIMAL
					// and keeps the reported precision and scale. For example, NUMBER(10,2)
					// becomes DECIMAL with precision 10, scale 2 and length 11.
					if ((dbmd.getDatabaseProductName().toUpperCase()).indexOf("ORACLE")!=-1) {
					    if (type == Types.NUMERIC) {
					         if (scale == -127) {//Oracle NUMBER without declared precision
						        type = Types.DOUBLE;
						        type_name = "DOUBLE";
						        scale = 0;
					         }
					        else if (scale == 0) {
						        if (precision == 0) { //Oracle does not provide the info regarding
							          type = Types.DOUBLE;//if the number is int or decimal
							          type_name = "DOUBLE";
							          precision = 126;//Oracle's DOUBLE precision is 126
						        } else {
							          type = Types.DECIMAL;
							          type_name = "DECIMAL";
						        }
					        } else { //scale != 0, the other default values for the original type numeric
						          type = Types.DECIMAL;
						          type_name = "DECIMAL";
					        }
				        }
					}
					// When the driver reports no precision, the display size is used instead. For
					// example, precision 0 with display size 20 gives precision 20 and length 21.
					// The hsqldb VARCHAR case is set to 255 before this point, so it never reaches
					// this fallback.
					if (precision <= 0 && dispLen > 0) {
						precision = dispLen;
					}
					// Negative scales from any driver are clamped to 0. This runs after the Oracle
					// block, which already maps -127 itself.
					if(scale < 0)
					    scale = 0;
					psqlCol2.precision = precision;
					psqlCol2.scale = scale;
		psqlCol2.name = metaData.getColumnName(i + 1);
		psqlCol2.type = type;
		psqlCol2.type_name = type_name;
		// The stored length is always one more than the final precision.
		psqlCol2.length = precision + 1;
		psqlCol2.nullable = metaData.isNullable(i + 1);
        psqlCol2.isTypeSet = true;
		if (type == Types.ARRAY) { 
			psqlCol2.array = true; 
		} 

	}   // for (i=0; i< totalCols; ++i)
				
				rs.close();
				stmt.close();
				ConnectionToolkit.freeConnection(con);
			} // try
			catch (Exception e) {
				// Any failure while probing ends the whole loop. Its message becomes the return
				// value, and columns not reached stay untyped.
				sRet = e.getMessage();
			}
		}
		return sRet;
	}

	public String ResolvedQueryScopeMappingName(String sql)
		throws CannotFindEntity {
		RdbConnection rdbConn = null;
		try {
			rdbConn = (RdbConnection) QueryTransform.parseConnection(jetConnection);
		} catch (DSException e) {
			return sql;
		}

		String result = sql, tmp = null;
		//start position
		int start = 0;
		//buffer to save the referenced mapping name
		StringBuffer sb = new StringBuffer();
		//mark the next "@" position
        int n = jet.dataengine.util.StringTools.getReferenceIndex(result, start, sb);
        tmp = sb.toString();
		while (!jet.dataengine.util.StringTools.isEmptyStringWithTrim(tmp)) {
			PsqlSelColumn psqlCol = findColumnByMappingName(tmp);
			if (psqlCol == null)
				throw new CannotFindEntity(tmp);

			String dsName = NamingTools.getDSName(rdbConn, psqlCol);
			//if no canonical name can be generated, leave the reference as is
			if (jet.dataengine.util.StringTools.isEmptyStringWithTrim(dsName)) {
				sb.setLength(0);
                // The search restarts after the reference just seen, so an unresolvable reference
                // stays in the text and is not revisited.
                n = jet.dataengine.util.StringTools.getReferenceIndex(result, n + tmp.length(), sb);
				tmp = sb.toString();
				continue;
			}

			// Replacement starts one character before n, at the "@". Both the bare and the
			// double-quoted forms are replaced.
			result = jet.dataengine.util.StringTools.replace(result, "@" + sb, dsName, n - 1);
            result = jet.dataengine.util.StringTools.replace(result, "@\"" + sb + "\"", dsName, n - 1);
			sb.setLength(0);
            n = jet.dataengine.util.StringTools.getReferenceIndex(result, n + tmp.length(), sb);
			tmp = sb.toString();
		}
		return result;
	}

	/**
	 * Mapping names match case-insensitively, and the first match in select order wins. Returns
	 * null when nothing matches.
	 */
	private PsqlSelColumn findColumnByMappingName(String mn) {
		int count = vSelCols.size();
		for (int i = 0; i < count; i++) {
			PsqlSelColumn psqlCol = (PsqlSelColumn) vSelCols.elementAt(i);
			if (psqlCol.getMappingName().equalsIgnoreCase(mn))
				return psqlCol;
		}
		return null;
	}


	/**
	 * Parses the expressions of the computed select columns, collecting the
	 * involved parameters into the parameter defaults cache.
	 */	
	private void parseCompColumns() {
		int column_count = vSelCols.size();
		PsqlSelColumn psqlCol;

		for (int i = 0; i < column_count; i++) {
			psqlCol = (PsqlSelColumn) vSelCols.elementAt(i);
			if (psqlCol.getPsqlTable() == null) {
				if (psqlCol.isCompCol() &&
					!(psqlCol instanceof RptPsqlFormulaColumn)) {
						FileQuery.parseStatement(psqlCol.getExpressionOfCompCol(), 
						paramDefaults, new Hashtable(3), 
						new Hashtable(3), new Vector(3), 
						universe,dataSourceName, jetConnection, 
						getSupportInfo(), sqlMapInfo, rptUserName);
				}
			}
		}

	}

	/**
	 * Builds the SELECT statement of this query from its select list, joined
	 * tables and server side condition.
	 */
	public String getResolvedStatement() {
		// Same statement shape as the type probe in buildCompColumnSql, but with the full select
		// list. The support-info markers are refreshed only when a connection exists; otherwise
		// the previous markers are kept.
		jetConnection = getUConnection();
		if (jetConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		String sWherePart = getServerSideCondition();
		int column_count = vSelCols.size();

		JoinsImpl jo = new JoinsImpl(universe, dataSourceName, mappingName);
		jo.setDbQuery(this);
		jo.setSupportInfo(strExtraNameChar, strQuoteChar, strExtraKeywords);
		//adding psql joins
		Vector psqlJoins = getPsqlJoinsVector();
		int count = psqlJoins.size();
		for (int i = 0; i < count; i++) {
			PsqlJoin psqlJoin = (PsqlJoin) psqlJoins.elementAt(i);
			jo.addPsqlJoin(psqlJoin);
		}

		String tableList = jo.getJoinedTables();			//J
		String non_tableList = jo.getNon_JoinedTables();	//NJ

		StringBuffer sbQuery = new StringBuffer("SELECT ");
		if (isDistinct()) {
			sbQuery.append("DISTINCT "); 
		}

		sbQuery.append(getSelectList(false));
		sbQuery.append(" FROM ");
		sbQuery.append(non_tableList);
		if (tableList.length() > 0) {
			if (non_tableList.length() > 0) {
				sbQuery.append(',');
			}
			sbQuery.append(tableList);
		}
		if (sWherePart != null && sWherePart.length() > 0) {
			sbQuery.append(" WHERE ");
			sbQuery.append(sWherePart);
		}

		return sbQuery.toString();
	}

	/**
	 * Each union whose query is found is appended as " UNION " or " UNION ALL ". A union naming a
	 * query that is not found is skipped without notice.
	 */
	public String getSQL() {
		String sqlStatement = getResolvedStatement();
		StringBuffer stringBuf = new StringBuffer(sqlStatement);
		int unionCount = vUnion.size();
		if (unionCount > 0) {
			PsqlUnion union = null;
			JetUQuery query = null;
			String unionStatement = null;
			for (int i = 0; i < unionCount; i++) {
				union = (PsqlUnion) vUnion.elementAt(i);
				query = universe.GetQueryByResourceName(dataSourceName, union.getUnionQuery());
				if (query != null) {
					unionStatement = query.getPsqlQuery().getResolvedStatement();
					stringBuf.append(" UNION ")
					         .append(union.isUnionAll() ? "ALL " : "")
					         .append(unionStatement);
				}
			}
		}
		return stringBuf.toString();
	}

	/**
	 * Resolves the mapping names in the given statement.
	 * @param statement a <B>String</B> the origin statement
	 * @param formula a <B>JavaFormula</B> associated formula (optional)
	 */
	public String resolveMappingNames(String statement, JavaFormula formula) {
		return FileQuery.getResolvedStatement(statement, paramDefaults, universe,
			dataSourceName, jetConnection, getSupportInfo(), sqlMapInfo, formula);
	}

	/**
	 * Drops the universe, connection, helper nodes and caches. The nulled collections are not
	 * recreated here.
	 */
	public void clearMem() {
		universe = null;
		jetConnection = null;
		statementQuery = null;
		concatNode =  null;
		connectionNode = null;
		containsNode = null;
		containsKeyNode = null;
		convertNode = null;
		
		if (psqlColumnCache != null) {
			psqlColumnCache.removeAllElements();
			psqlColumnCache = null;
		}
		if (paramDefaults != null) {
			paramDefaults.clear();
			paramDefaults = null;
		}		
		if (fieldEntities != null) {
			fieldEntities.clear();
			fieldEntities = null;
		}		
		if (fldQueryFieldEntities != null) {
			fldQueryFieldEntities.clear();
			fldQueryFieldEntities = null;
		}		
		if (fmlQueryFieldEntities != null) {
			fmlQueryFieldEntities.clear();
			fmlQueryFieldEntities = null;
		}		
		if (paramsByTable != null) {
			paramsByTable.clear();
			paramsByTable = null;
		}		
		if (defaultValues != null) {
			defaultValues.clear();
			defaultValues = null;
		}		
	}	
	
	/** 
	 * Checks the connection against MIREVO object protocol
	 */
	public boolean isMirevoObjProtocal() {
		// True only for a JDBC connection whose URL uses the object protocol.
		jetConnection = getUConnection();
		return (jetConnection != null && jetConnection instanceof JetUJDBCConnection)
			? DbTools.isMirevoObjProtocal(((JetUJDBCConnection) jetConnection).getURL())
			: false;
	}
	
	/**
	 * Collects the table parameters when the query runs on a JDBC connection.
	 */
	private void loadConnectionParams() {		
		jetConnection = getUConnection();
		if (jetConnection instanceof JetUJDBCConnection) {
			collectTableParameters();
		} else {
			assert false;
		}
	}	
	
	/**
	 * Fills up the parameter defaults cache and the parameters referenced by
	 * each table of the query, grouped by table names.
	 */
	private void collectTableParameters() {		
		// Parameters of the connection's database are keyed "objName.paramName", and entries with
		// an empty part are left out. A table without links looks its parameters up by
		// "tableName.paramName" in that map; a linked table uses its own bound parameter. The cast
		// of dbConn requires the connection to be an ObjectConnection. Any Throwable is logged,
		// and the connection is then not freed.
		JetUJDBCConnection conn = (JetUJDBCConnection) getUConnection();			
		if (conn != null) {
			try {
				Connection dbConn = null;
				Connection sysConn = null;
                dbConn = ConnectionToolkit.getConnection(conn);
				sysConn = dbConn;
				
				Vector systemParams = conn.getDatabase().getParameters();
				
				// system hash
				Hashtable systemHash = null;
				JetUParameter objParameter = null;
				int i = 0, j = 0, count = 0;
				String jetObjName = null;
				String jetParamName = null;
				systemHash = new Hashtable();
				count = systemParams.size();
				for (i = 0; i < count; i++) {
					objParameter = (JetUParameter) systemParams.elementAt(i);
					jetObjName = objParameter.objName.get();
					jetParamName = objParameter.objParamName.get();
					if (jetObjName != null && jetObjName.length() > 0) {
						if (jetParamName != null && jetParamName.length() > 0) {
							systemHash.put(jetObjName + "." + jetParamName, objParameter);
						}
					}
				}
				JetUTableView enhancedTable = null;
				Vector vecParams = null;

				count = vTables.size();
				// Cleared first so tables no longer in the query leave no entries behind.
				paramsByTable.clear(); 
				vecParams = new Vector();
				for (i = 0; i < count; i++) {
					PsqlTable psqlTable = (PsqlTable) vTables.elementAt(i);
					enhancedTable = conn.GetTableByResourceName(psqlTable.getMappingName());  
					Vector tableParams = ((ObjectConnection) dbConn).getTableParameters(psqlTable.getName());
					int paramCount = (tableParams == null) ? 0 : tableParams.size();
					JetUParameter objUParam;
					for (j = 0; j < paramCount; j++) {
						ParameterDesc param = (ParameterDesc) tableParams.elementAt(j);						
						//tables without links take the parameter from the
						//connection's parameter list
						if (enhancedTable.isEmptyLinks()) {
							objUParam = (JetUParameter) systemHash.get(psqlTable.getName() + "." + param.name);	
						} else {
							objUParam = enhancedTable.getBindParameter(param.name);
						}
						// The first default seen for a parameter wins, even when later tables
						// share it. A null driver default is stored as an empty string.
						if (objUParam != null && paramDefaults.get(objUParam) == null) {
							String value = (param.defaultValue == null) ? "" : param.defaultValue.toString();
							if (value == null) {
								value = "";
							}
							paramDefaults.put(objUParam, value);
						}
						if (objUParam != null) {
							vecParams.addElement(new Object[] {objUParam, param.name});
						}
					}
					// table embedded parameters
					paramsByTable.put(psqlTable.getName(), toObjectArray(vecParams)); 
					vecParams.removeAllElements();
				}
				
				if (sysConn != null) {
					ConnectionToolkit.freeConnection(sysConn);
				}				
			} catch (Throwable th) {
				if (LOG.isErrorEnabled()) {
					LOG.error("", th);
				}
			}
		}
	}
	
	/**
	 * Converts <B>Vector</B> to <B>Object</B> array.
	 * @param vector vector to convert.
	 * @return converted <B>Object</B> array.
	 */
	private static Object[] toObjectArray(Vector vector) {
		int count = vector.size();
		Object[] array = new Object[count];
		for (int i = 0; i < count; i++) {
			array[i] = vector.elementAt(i);
		}
		return array;
	}
	
	/**
	 * Creates <B>Hashtable</B> containing mapping from table names as
	 * keys to vectors of driver specific parameters. To do so it uses prepared vectors
	 * of parameters for involved tables.
	 */
	public Hashtable getObjDrvParams() {
		// Only parameters whose cached default is a ParamDesc are passed on. The string defaults
		// stored by collectTableParameters are ignored here. Tables left with no such parameter
		// get no entry, and every descriptor is built with type -1.
		Hashtable backend = new Hashtable();
		String tableName = null;
		Object[] params = null;
		JetUParameter objParam = null;
		Vector drvParamsVec = null;
		ParameterDesc drvPrmDesk = null;
		drvParamsVec = null;
		Object defaultVal = null;
				
		// iterates tables
		for (Enumeration tableIter = paramsByTable.keys(); tableIter.hasMoreElements();) {
			tableName = (String) tableIter.nextElement();
			params = (Object[]) paramsByTable.get(tableName);
			
			// creates driver specific parameters, only parameters with a
			// ParamDesc value get included in final list
			drvParamsVec = new Vector(3);

			for (int k = 0; k < params.length; k++) {
				objParam = (JetUParameter) ((Object[]) params[k])[0];
				defaultVal = paramDefaults.get(objParam);
				if (defaultVal instanceof ParamDesc) {
					drvPrmDesk = new ParameterDesc((String) ((Object[]) params[k])[1],
							-1,
							((ParamDesc) defaultVal).getValue());
					drvParamsVec.addElement(drvPrmDesk);
				}
			}
			
			// maps data objects set parameters to appropriate tables
			if (drvParamsVec.size() > 0) {
				backend.put(tableName, drvParamsVec);
			}
		}
		
		return backend;
	}
	
	/**
	 * Returns query qualified names settings of query processing.
	 * 
	 * @return <code>int</code> qualified names pattern
	 */
	@Override
	public int getQlfOpt() {
		// 0 when no connection has been set on this query.
		return (jetConnection == null)
			? 0
			: jetConnection.getQualifiedNamePattern();
	}	
	/**
	 * Returns a <b>DbTableLink</b> for each table of this query.
	 * 
	 * @return <b>Vector</b> containing <b>DbTableLink</b> nodes
	 */		
	@Override
	public Vector getTableLinksVector() {
		Vector vTables = getPsqlTablesVector();
		int count = vTables.size();
		Vector tableLinks = new Vector();
		PsqlTable objUTableView; 
		
		jetConnection = getUConnection();
		if (jetConnection != null) {
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}
		for ( int i = 0; i < count; i++ ) {
			objUTableView = (PsqlTable) vTables.elementAt( i );
			tableLinks.addElement(new DbTableLink(objUTableView.getQualifier(), 
				objUTableView.getOwner(), objUTableView.getName(), 
				objUTableView.getCorrelationName(), objUTableView.getMappingName(), 
				strExtraNameChar, strQuoteChar, strExtraKeywords));
		}
		return tableLinks;
	} 	

	public void setUserSupportInfo(JetUJdbcSupportInfo userSupport) {
		if (userSupport != null) {
			JRLogger logger=LOG;
		}
		userSupportInfo = userSupport;
		userSupportSet = true;
		logicFlag = false;
	}
	
	public JetUSupportInfo getSupportInfo() {
		// User support info overrides the connection's own info. Without it, jetConnection must
		// already be set.
		return userSupportInfo == null ? jetConnection.getSupportInfo() : userSupportInfo;
	}
		
	/**
	 * Each query name found by SQLTraveler is replaced, from its leader through the name and any
	 * closing double quote, by that query's SQL in parentheses. Names that resolve to anything
	 * other than a JetUQuery stay as they are.
	 */
	private String replaceQueriesWithSql(String statement, boolean keepSelect) {
		String queryName = null;
		JetUQuery query = null;
		Vector pos_infos = null;
		SQLTraveler.Position pos = null;
		int end = 0;
		int nn1 = 0;
		
		pos_infos = SQLTraveler.find(statement);
		for (Enumeration e = pos_infos.elements(); e.hasMoreElements();) {
			pos = (SQLTraveler.Position) e.nextElement();
			queryName = statement.substring(pos.start, pos.end);
			JetUQueriable objUQueriable = universe.getQueriableByResourceName(dataSourceName, queryName);
			if (objUQueriable != null && objUQueriable instanceof JetUQuery) {
				query = (JetUQuery) objUQueriable;
				String subQuery = query.getSQLString();
				nn1 = statement.lastIndexOf(pos.leader, pos.start);
				// pos.end must be a valid index, so a query name cannot end the statement.
				end = (statement.charAt(pos.end) == '"') ? pos.end + 1 : pos.end;
				statement = wrapSubquery(statement, nn1, end, subQuery);
			}
		}
		return statement;
	}
	
	/**
	 * For example, "SELECT * FROM Q1 x" with from 14, to 16 and subQuery "S" gives "SELECT * FROM
	 * ( S ) x".
	 */
	private String wrapSubquery(String statEment, int from, int to, String subQuery) {
		StringBuffer bufr = new StringBuffer();
		
		bufr.append(statEment.substring(0, from)); 
		bufr.append("( " + subQuery + " )");
		bufr.append(statEment.substring(to));
		return bufr.toString();
	} 	
}
