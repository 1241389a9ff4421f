package jet.dataengine8.core.queryengine.transform;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.controls.JetContainable;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.dataengine8.util.SFT;
import jet.formula.ParamDesc;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFileQueryField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcField;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.UMapTable;
import jet.universe.psql.RptPsqlQuery;

public class QueryTransform {

	private JDSConnection dsConnection;

	private String catalogName;

	private JetUUniverse universe;

	private String queryName;

	private ParameterValueList parameterValues;

	private String conditionText;

	/**
	 * Returns the SQL literal of the value stored under the given name (case-insensitive).
	 */
	private static String getParameterSqlValue(RdbConnection connection, JetUConnection jetUConnection, String name,
			Hashtable valueTable) throws DSException {
		Set keys = valueTable.keySet();
		String sqlValue = null;
		String quoteChar = connection.getQuoteChar();
		// Keys are compared case-insensitively against every entry, without stopping at the first
		// match. If two keys differ only in case, the value of the last one visited wins, and
		// Hashtable iteration order is not fixed.
		for (Object keyObject : keys) {
			String key = (String) keyObject;
			if (key.equalsIgnoreCase(name)) {
				DbValue value = (DbValue) valueTable.get(key);
				// Array values have no single SQL literal and are rejected with error 2134.
				if (value.getColDesc().isArray()) {
					throw new DSException(2134);
				}
				int type = Types.sqlTypeToType(value.getSqlType());
				switch (type) {
					case -7:
					case -6:
						sqlValue = String.valueOf(((DbBit) value).value);
						break;
					case -5:
						sqlValue = String.valueOf(((DbBigInt) value).longValue());
						break;
					case -2:
					case 2003:
					case 2004:
					case 2005:
						assert false : "data type : " + Types.getDataTypeName(type);
						break;
					// This case leaves sqlValue null, as do the cases that only assert. Callers
					// must handle a null result, which is also returned when no key matches.
					case 3:
						break;
					case 4:
						sqlValue = String.valueOf(((DbInteger) value).intValue());
						break;
					case 5:
						sqlValue = String.valueOf(((DbSmallInt) value).shortValue());
						break;
					case 6:
						sqlValue = String.valueOf(((DbReal) value).floatValue());
						break;
					case 8:
						sqlValue = String.valueOf(((DbDouble) value).doubleValue());
						break;
					// The text is wrapped in the connection's quote character. If that character
					// is null, the concatenation yields the text "null" around the value.
					case 12: {
						DbChar dbChar = (DbChar) value;
						String text = dbChar.value;
						if (text != null && quoteChar != null && quoteChar.length() > 0) {
							// double embedded quote characters so the value stays one literal
							text = text.replace(quoteChar, quoteChar + quoteChar);
						}
						// Because of the doubling above, with quote ' the text O'Brien becomes
						// 'O''Brien'.
						sqlValue = quoteChar + text + quoteChar;
						break;
					}
					// Date, time and timestamp values are formatted with the connection's own
					// format string and then adapted using the support info. The cast assumes the
					// universe connection is a JDBC connection.
					case 91:
						sqlValue = convertDateString(((DbDate) value).toFormatString(connection.getDateFormatString()),
								((JetUJDBCConnection) jetUConnection).getSupportInfo(), type);
						break;
					case 92:
						sqlValue = convertDateString(((DbTime) value).toFormatString(connection.getTimeFormatString()),
								((JetUJDBCConnection) jetUConnection).getSupportInfo(), type);
						break;
					case 93:
						sqlValue = convertDateString(((DbTimestamp) value)
								.toFormatString(connection.getTimeStampFormatString()),
								((JetUJDBCConnection) jetUConnection).getSupportInfo(), type);
						break;
					default:
						assert false : "Unknow data type : " + type;
						break;
				}
			}
		}
		return sqlValue;
	}

	private boolean isDistinct(JetUQuery query) {
		return query.getPsqlQuery().isDistinct();
	}

	private String buildCondition(JetUQueriable queriable) throws DSException {
		if (queriable == null) {
			return null;
		}
		// File queries and plain queries both build their condition from the query. Hierarchical
		// sources and procedures return an empty string. A null queriable returns null.
		String condition = "";
		if (queriable instanceof JetUFileQuery) {
			condition = condition + buildQueryCondition((JetUQuery) queriable);
		} else if (!(queriable instanceof JetUHDSTable) && !(queriable instanceof JetUHierDataSource)
				&& !(queriable instanceof JetUProcedure)) {
			if (queriable instanceof JetUQuery) {
				condition = buildQueryCondition((JetUQuery) queriable);
			} else if (queriable instanceof JetUUserDataSource) {
				// nothing to add for user data sources
			}
		}
		return condition;
	}

	/**
	 * Builds the WHERE condition of a query from its column conditions and search condition groups.
	 */
	private String buildQueryCondition(JetUQuery query) throws DSException {
		RptPsqlQuery psqlQuery = query.getPsqlQuery();
		boolean ignorePredicateIfParamIsNull = psqlQuery.isIgnorePredicateIfParamIsNull();
		Vector<String> nullParameterNames = new Vector<>();
		ParamDesc[] paramDescs = parameterValues.getParameterDescriptions();
		int paramCount = paramDescs.length;
		for (int i = 0; i < paramCount; i++) {
			DbValue value = paramDescs[i].getValue();
			// A parameter counts as null when its value is null or it is a character value of
			// length zero. Names are upper-cased, so later lookups must use upper-case reference
			// names.
			if (value.isNull() || value instanceof DbChar && ((DbChar) value).get().length() == 0) {
				nullParameterNames.addElement(paramDescs[i].getName().toUpperCase());
			}
		}
		// Null-parameter predicates are skipped only when the query asks for it and at least one
		// parameter is actually null or empty.
		boolean skipNullConditions = ignorePredicateIfParamIsNull && nullParameterNames.size() != 0;
		UMapTable mapTable = query.getMapTable();
		List<String[][]> columnConditions = new ArrayList<>();
		String columnName = null;
		Enumeration enumeration = mapTable.elements();
		while (enumeration.hasMoreElements()) {
			Object element = enumeration.nextElement();
			if (element instanceof JetUFldQueryField) {
				JetUFldQueryField fldQueryField = (JetUFldQueryField) element;
				if (dsConnection instanceof JRdbConnection) {
					columnName = NamingTools.getDSName((RdbConnection) dsConnection, fldQueryField.getTable().getOwner(),
							fldQueryField.getTable().getQualifier(), fldQueryField.getTable().getTableName(),
							fldQueryField.getFldName());
				}
				List conditionsVector = fldQueryField.getPsqlSelColumn().getConditionsVector();
				List<String> conditions = new ArrayList<>();
				int conditionCount = conditionsVector.size();
				for (int i = 0; i < conditionCount; i++) {
					String condition = (String) conditionsVector.get(i);
					if (!StringTools.isEmptyStringWithTrim(condition)) {
						conditions.add(condition);
					}
				}
				if (!conditions.isEmpty()) {
					String[] conditionArray = conditions.toArray(SFT.ZERO_STRING_ARRAY);
					columnConditions.add(new String[][]{{columnName}, conditionArray});
				}
			}
		}
		StringBuffer buffer = new StringBuffer();
		int columnCount = columnConditions.size();
		for (int i = 0; i < columnCount; i++) {
			String[][] entry = columnConditions.get(i);
			String name = entry[0][0];
			// Only a column with more than one condition gets the outer parentheses, so conditions
			// a and b become " ( ( col a ) OR ( col b ) )".
			boolean grouped = entry[1].length > 1;
			if (grouped) {
				buffer.append(" ( ");
			}
			int conditionCount = entry[1].length;
			for (int j = 0; j < conditionCount; j++) {
				// A condition is dropped only when skipping is on and it references one of the
				// parameters that are null or empty. Otherwise every condition of the column is
				// kept and joined with OR.
				if (!skipNullConditions || !containNullValueParameter(entry[1][j], nullParameterNames)) {
					buffer.append("( ");
					buffer.append(name);
					buffer.append(" ");
					buffer.append(entry[1][j]);
					buffer.append(" ) OR ");
				}
			}
			if (buffer.length() > 0) {
				// drop the trailing " OR "
				buffer = buffer.delete(buffer.length() - 4, buffer.length());
				if (grouped) {
					buffer.append(" )");
				}
				buffer.append(" AND ");
			}
		}
		// The trailing " AND " is five characters. For example, "( A = 1 ) AND " becomes "( A = 1
		// )". A buffer of five characters or fewer is left untouched.
		if (buffer.length() > 5) {
			// drop the trailing " AND "
			buffer = buffer.delete(buffer.length() - 5, buffer.length());
		}
		String columnCondition = buffer.toString();
		ParseParametersForQuery parser = new ParseParametersForQuery(universe, catalogName, queryName);
		// The column conditions are expanded through the parser before the search condition groups
		// are appended. The group text goes through getFullStringExceptFormula instead, and it
		// receives the null-parameter names itself.
		String fullString = parser.getFullString(columnCondition);
		buffer.setLength(0);
		buffer.append(fullString);
		String fullStringExceptFormula = parser
				.getFullStringExceptFormula(psqlQuery.getStringOfSearchConditionGroups(nullParameterNames));
		if (!StringTools.isEmptyStringWithTrim(fullStringExceptFormula)) {
			// The group text is always wrapped in parentheses and joined with AND to any column
			// condition. This keeps an OR inside the groups from binding to the column conditions.
			if (buffer.length() > 0) {
				buffer.append(" AND (");
			} else {
				buffer.append("(");
			}
			buffer.append(fullStringExceptFormula);
			buffer.append(" )");
		}
		return buffer.toString();
	}

	private static String getSpecialFieldValue(RdbConnection connection, JetUConnection jetUConnection, String name,
			SpecialFields fields) throws DSException {
		String value = null;
		// Names are matched case-insensitively. Any name other than these three returns null.
		if (name.equalsIgnoreCase("USERNAME")) {
			value = StringTools.getSQLString(fields.getUserName().value);
		} else if (name.equalsIgnoreCase("MODIFIEDDATE")) {
			value = convertDateString(fields.getModifiedDate().toFormatString(connection.getDateFormatString()),
					jetUConnection.getSupportInfo(), 91);
		} else if (name.equalsIgnoreCase("MODIFIEDTIME")) {
			value = convertDateString(fields.getModifiedTime().toFormatString(connection.getTimeFormatString()),
					jetUConnection.getSupportInfo(), 92);
		}
		return value;
	}

	/**
	 * Replaces the special field references (@name) in the text by their SQL values.
	 */
	private static String replaceSpecialFields(RdbConnection connection, JetUConnection jetUConnection, String text,
			SpecialFields fields) throws DSException {
		String result = text;
		int startIndex = 0;
		StringBuffer buffer = new StringBuffer();
		// getReferenceIndex writes the next reference name into the buffer and returns its
		// position. An empty or blank name ends the loop.
		int referenceIndex = StringTools.getReferenceIndex(result, startIndex, buffer);
		String referenceName = buffer.toString();
		while (!StringTools.isEmptyStringWithTrim(referenceName)) {
			String value = getSpecialFieldValue(connection, jetUConnection, referenceName, fields);
			// Names that are not one of the three special fields yield null and are left unchanged
			// in the text.
			if (!StringTools.isEmptyStringWithTrim(value)) {
				// The "@" sits one character before the reference index, so replacement starts at
				// referenceIndex - 1. The name is quoted the same way the parser would have
				// written it.
				result = StringTools.replace(result, "@" + ParseParametersForQuery.quatoWhenNeeded(referenceName),
						StringTools.getSQLString(value), referenceIndex - 1);
			}
			buffer.setLength(0);
			// Searching resumes after the current name. The buffer must be cleared first, since
			// getReferenceIndex appends to it.
			referenceIndex = StringTools.getReferenceIndex(result, referenceIndex + referenceName.length(), buffer);
			referenceName = buffer.toString();
		}
		return result;
	}

	public static boolean containNullValueParameter(String s, List list) {
		int index = 0;
		String referenceName;
		while ((referenceName = ParseParametersForQuery.getReferenceName(s, index)) != null) {
			if (list.contains(referenceName)) {
				return true;
			}
			index = StringTools.indexOf4IngnoreCase(s, referenceName, 0);
			char nextChar = s.charAt(index + 1);
			while (nextChar != ' ' || nextChar != '"' || nextChar != '\'') {
				index = StringTools.indexOf4IngnoreCase(s, referenceName, index);
				nextChar = s.charAt(index + 1);
				index++;
			}
		}
		return false;
	}

	/**
	 * Builds the connection from the procedure's own connection, switching the current catalog
	 * only when the procedure has a non-blank qualifier.
	 */
	public static JRdbConnection parseConnection4Procedure(JetUProcedure procedure) throws DSException {
		JRdbConnection connection = parseConnection(procedure.getConnection());
		if (!StringTools.isEmptyStringWithTrim(procedure.getQualifier())) {
			connection.setCurrentCatalog(procedure.getQualifier());
		}
		return connection;
	}

	/**
	 * Returns null for formulas and parameters. For other entities it fills relationModelInfo with
	 * table name, table alias, qualifier and owner, in slots 0 to 3. Callers must pass an array of
	 * at least four elements. Only some branches set slots 2 and 3, and the others leave them as
	 * passed in.
	 */
	public static RdbDataField createRdbDataFiledWithoutRebRelationModel(JetUResourceEntity jetUDsResource, String[] relationModelInfo) throws DSException {
		String colName = null;
		String aliasName = null;
		int colIndex = -1;
		int sqlType = -1;
		int isNullable = -1;
		int precision = -1;
		int scale = -1;
		int length = -1;
		int fromEncoding = -1;
		int baseType = -1;
		DbColDesc colDesc = null;
		boolean isNotAutoEncode = false;
		boolean isEncode = false;
		boolean useExpression = false;
		String expression = null;
		if (jetUDsResource instanceof JetUFormula || jetUDsResource instanceof JetUParameter) {
			return null;
		} else if (jetUDsResource instanceof JetUField) {
			JetUField jetUField = (JetUField) jetUDsResource;
			colDesc = jetUField.getColDesc();
			colName = jetUField.getFldName();
			// For array columns the data type is set to the array code and the element type goes
			// into baseType. Otherwise baseType stays -1.
			if (colDesc.isArray()) {
				// array column
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUField.getSqlType());
			}
			colIndex = colDesc.getColIndex();
			isNullable = jetUField.getNullable();
			precision = jetUField.getPrecision();
			// Length is taken from the precision; no separate length is read.
			length = jetUField.getPrecision();
			scale = jetUField.getScale();
			aliasName = jetUField.getResourceName();

			relationModelInfo[0] = jetUField.getTable().getTableName();
			relationModelInfo[1] = jetUField.getTable().getResourceName();

			relationModelInfo[2] = jetUField.getTable().getQualifier();
			relationModelInfo[3] = jetUField.getTable().getOwner();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUFileQueryField) {
			JetUFileQueryField fileQueryField = (JetUFileQueryField) jetUDsResource;
			colDesc = fileQueryField.getColDesc();
			colName = fileQueryField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(fileQueryField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(fileQueryField.getSqlType());
			}
			colIndex = fileQueryField.getColIndex();
			isNullable = fileQueryField.getNullable();
			precision = fileQueryField.getPrecision();
			length = fileQueryField.getPrecision();
			scale = fileQueryField.getScale();
			aliasName = fileQueryField.getResourceName();

			relationModelInfo[0] = fileQueryField.getTableName();
			relationModelInfo[1] = fileQueryField.getResourceName();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUProcField) {
			JetUProcField jetUProcField = (JetUProcField) jetUDsResource;
			colDesc = jetUProcField.getColDesc();
			colName = jetUProcField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUProcField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUProcField.getSqlType());
			}
			colIndex = jetUProcField.getColIndex();
			isNullable = jetUProcField.getNullable();
			precision = jetUProcField.getPrecision();
			length = jetUProcField.getPrecision();
			scale = jetUProcField.getScale();
			aliasName = jetUProcField.getResourceName();

			relationModelInfo[0] = jetUProcField.getTableName();
			relationModelInfo[1] = jetUProcField.getResourceName();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUUDSField) {
			JetUUDSField udsField = (JetUUDSField) jetUDsResource;
			colDesc = udsField.getColDesc();
			colName = udsField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(udsField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(udsField.getSqlType());
			}
			colIndex = udsField.getColIndex();
			isNullable = udsField.getNullable();
			precision = udsField.getPrecision();
			length = udsField.getPrecision();
			scale = udsField.getScale();
			aliasName = udsField.getResourceName();

			relationModelInfo[0] = udsField.getTableName();
			relationModelInfo[1] = udsField.getResourceName();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUFldQueryField) {
			JetUFldQueryField fldQueryField = (JetUFldQueryField) jetUDsResource;
			colDesc = fldQueryField.getColDesc();
			colName = fldQueryField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(fldQueryField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(fldQueryField.getSqlType());
			}
			isNullable = fldQueryField.getNullable();
			precision = fldQueryField.getPrecision();
			length = fldQueryField.getPrecision();
			scale = fldQueryField.getScale();
			aliasName = fldQueryField.getResourceName();

		    // For query fields, the relation model is named after the underlying table, while slot
		    // 1 holds the table alias used as the lookup key.
		    relationModelInfo[0] = fldQueryField.getPsqlSelColumn().getPsqlTable().name;
			relationModelInfo[1] = fldQueryField.getTableAlias();

			relationModelInfo[2] = fldQueryField.getTable().getQualifier();
			relationModelInfo[3] = fldQueryField.getTable().getOwner();

			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();
		} else if (jetUDsResource instanceof JetUCompColQueryField) {
			JetUCompColQueryField jetUCompCol = (JetUCompColQueryField) jetUDsResource;
			colDesc = jetUCompCol.getColDesc();
			colName = jetUCompCol.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUCompCol.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUCompCol.getSqlType());
			}
			isNullable = jetUCompCol.getNullable();
			precision = jetUCompCol.getPrecision();
			length = jetUCompCol.getPrecision();
			scale = jetUCompCol.getScale();
			aliasName = jetUCompCol.getResourceName();

			expression = jetUCompCol.getExpression();
			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();

			// Computed and formula columns are only meaningful with an expression, so a blank one
			// is refused before the field is built.
			if (StringTools.isEmptyStringWithTrim(expression)) {
				throw new  RuntimeException("jetUCompColQueryField.expression is null or \"\"!");
			}

			useExpression = true;
		} else if (jetUDsResource instanceof JetUFmlQueryField) {
			JetUFmlQueryField jetUFmlQueryField = (JetUFmlQueryField) jetUDsResource;
			colDesc = jetUFmlQueryField.getColDesc();
			colName = jetUFmlQueryField.getFldName();
			if (colDesc.isArray()) {
				sqlType = 2003;
				baseType = Types.sqlTypeToType(jetUFmlQueryField.getSqlType());
			}
			else {
				sqlType = Types.sqlTypeToType(jetUFmlQueryField.getSqlType());
			}
			isNullable = jetUFmlQueryField.getNullable();
			precision = jetUFmlQueryField.getPrecision();
			length = jetUFmlQueryField.getPrecision();
			scale = jetUFmlQueryField.getScale();
			aliasName = jetUFmlQueryField.getResourceName();

			expression = jetUFmlQueryField.getExpression();
			fromEncoding = colDesc.getFromEncoding();
			colDesc.getToEncoding();
			isNotAutoEncode = colDesc.isNotAutoEncode();
			isEncode = colDesc.isEncode();

			if (StringTools.isEmptyStringWithTrim(expression)) {
				throw new  RuntimeException("JetUFmlQueryField.expression is null or \"\"!");
			}

			useExpression = true;

		}

		// If the entity matches none of the branches, a field is still built from the defaults,
		// with a null name and -1 for every number.
		RdbDataField rdbDataField = new RdbDataField(colName);

		rdbDataField.setFieldIndex(colIndex);
		rdbDataField.setDataType(sqlType);
		rdbDataField.setIsNullable(isNullable);
		rdbDataField.setLength(length);
		rdbDataField.setPrecision(precision);
		rdbDataField.setScale(scale);
		rdbDataField.setAliasName(aliasName);


		rdbDataField.setFromEncoding(fromEncoding);
		rdbDataField.setBaseType(baseType);

		// Encoding mode: 0 means automatic, 1 means forced encoding, 2 means encoding disabled.
		if (isNotAutoEncode) {
			if (isEncode) {
				rdbDataField.setUseEncodingType(1);
			} else {
				rdbDataField.setUseEncodingType(2);
			}
		} else {
			rdbDataField.setUseEncodingType(0);
		}

		if (colDesc != null) {
			rdbDataField.setCaseSensitive(!colDesc.isIgnoreCase());
		}
		if (useExpression) {
			rdbDataField.setUseExpression(true);
			rdbDataField.setExpression(expression);
		}

		return rdbDataField;
	}


	/**
	 * Creates a <code>RdbDataField</code> and adds it to the given relation model.
	 * @param jetUDsResource
	 * @param rdbRelationModel
	 * @return the created field
	 * @throws DSException
	 */
	public static DSDataField createRdbDataField(JetUResourceEntity jetUDsResource, RdbRelationModel rdbRelationModel) throws DSException {
		String[] strs = new String[4];
		RdbDataField rdbDataField = createRdbDataFiledWithoutRebRelationModel(jetUDsResource, strs);
		// A field whose name is already present is not added again, but it still points at the
		// model.
		if (!rdbRelationModel.contains(rdbDataField.getName())) {
			rdbRelationModel.addContentElement(rdbDataField);
		}
		rdbDataField.setRelationModel(rdbRelationModel);

		DSLog.getDSLog("");
		return rdbDataField;

	}

	/**
	 * Relation models are cached in the table by alias (slot 1), so fields of the same table alias
	 * share one model. Returns null for a null entity and for formulas and parameters.
	 */
	public static DSDataField createRdbDataField(JetUResourceEntity jetUDsResource, Hashtable rdbRelationModelTable) throws DSException {
		if (jetUDsResource == null) {
			return null;
		}

		String[] strs = new String[4];
		RdbDataField rdbDataField = createRdbDataFiledWithoutRebRelationModel(jetUDsResource, strs);
		if (rdbDataField == null) {
			return null;
		}
		RdbRelationModel rdbRelationModel = null;

		// An existing model is reused only when the alias is non-blank and already cached.
		// Otherwise a new model is created from the table name, and it is cached even when the
		// alias is blank.
		if (!StringTools.isEmptyStringWithTrim(strs[1]) && rdbRelationModelTable.get(strs[1]) != null) {
			rdbRelationModel = (RdbRelationModel)rdbRelationModelTable.get(strs[1]);
		} else if (!StringTools.isEmptyStringWithTrim(strs[0])) {
			rdbRelationModel = new RdbRelationModel(strs[0]);

			rdbRelationModel.setAliasName(strs[1]);

            boolean isalias = false;
            JetContainable parent = jetUDsResource.getParent();
            if( parent != null && parent instanceof JetUTableView ) {
                isalias = ((JetUTableView)parent).isAlias();
            }
            // Query fields always refer to their table by alias. Other fields are marked as
            // aliased only when their parent table view says so.
            if ((jetUDsResource instanceof JetUFldQueryField) || isalias) {
                rdbRelationModel.setAlias(true);
            } else {
                rdbRelationModel.setAlias(false);
            }
            
			rdbRelationModelTable.put(strs[1], rdbRelationModel);
		}

		// When the table name is blank and no cached model exists, the field is returned without
		// any relation model. Catalog and schema are only overwritten with non-blank values.
		if (rdbRelationModel != null) {
			if (!StringTools.isEmptyStringWithTrim(strs[2])) {
				rdbRelationModel.setCatalogName(strs[2]);
			}
			if (!StringTools.isEmptyStringWithTrim(strs[3])) {
				rdbRelationModel.setSchemaName(strs[3]);
			}
			if (!rdbRelationModel.contains(rdbDataField.getName())) {
				rdbRelationModel.addContentElement(rdbDataField);
				rdbDataField.setRelationModel(rdbRelationModel);
			} else if (rdbRelationModel.contains(rdbDataField.getName())){
				rdbDataField.setRelationModel(rdbRelationModel);
			}
		}

		return rdbDataField;
	}

}
