package jet.universe.psql;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.UniverseUtil;
import jet.util.StringTools;
import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.QueryIntf;
import toolkit.db.sql.MappingName;
import toolkit.db.sql.SqlTools;

/**
 * The transient fields are not written by Java serialization, so after deserialization they hold
 * their type defaults, not these initial values.
 */
public class RptPsqlQuery extends PsqlQuery implements QueryIntf
{
	private static JRLogger LOG = JRLogger.getLogger(RptPsqlQuery.class.getName());
	private static final String GetQueryByResourceName = "ALLVALUE";
	private final int PO_PAIRS = 1;
	private transient boolean GetTableByResourceName = false;
	private transient JetUUniverse GetTableOrViewByRealName = null;
	private transient JetUConnection GetTableOrViewByResourceName = null;
	private transient String ResolvedQueryScopeMappingName = null;
	private transient boolean __sys__USERNAME = false;
	private transient boolean addElement = false;
	private transient Vector addPsqlColumn = new Vector(2);
	private transient Hashtable addPsqlJoin = new Hashtable(5);
	private transient Hashtable addUFieldEntity = new Hashtable(5);
	private transient Hashtable addUFldQueryFieldEntity = new Hashtable(5);
	private transient Hashtable addUFmlQueryFieldEntity = new Hashtable(5);
	private transient Hashtable addUFormulaEntity = null;
	private transient Vector charAt = null;
	private transient Vector clone = null;
	private transient Vector cloneExpression = null;
	private transient String convertExpression2Vector = null;
	private transient JetRptPsqlQuery createStatement = null;
	private String strExtraNameChar = DbTools.sExtraNameChar;
	private String strQuoteChar = DbTools.sQuoteChar;
	private String strExtraKeywords = DbTools.strExtraKeywords;
	String dataSourceName = "";
	private transient String deleteCharAt = "";
	private String rptUserName;
	private transient Vector elementAt = null;

	/**
	 * Adds a select column for the formula and returns it, or null for a null formula. Tables the
	 * formula refers to are added first, matched by qualifier, owner and name. Then come the
	 * fields, query fields and formulas it uses, recursing for formulas.
	 */
	public RptPsqlFormulaColumn addUFormulaEntity(JetUFormula formula)
	{
		if (formula == null)
			return null;
		JetUDatabase db = getDatabase();

		// make sure every table the formula refers to is part of the query
		Vector refTables = RptPsqlTools.getRefTablesOfFormula(GetTableOrViewByRealName, formula);
		int nTables = refTables.size();
		for (int ii = 0; ii < nTables; ++ii)
		{
			JetUTableView view = (JetUTableView) refTables.elementAt(ii);
			if (view == null)
				continue;
			String qualifier = view.getQualifier();
			String owner = view.getOwner();
			String tableName = view.getTableName();
			if (PsqlTable.getTableByName(vTables, qualifier, owner, tableName, false) == null)
			{
				PsqlTable table = RptPsqlTools.UTableToPsqlTable(view, isShowMappingName());
				if (table != null)
					vTables.addElement(table);
			}
		}

		RptPsqlFormulaColumn column = new RptPsqlFormulaColumn(formula);
		// The column is appended before its references, so columns added for referenced fields
		// follow it in vSelCols.
		vSelCols.addElement(column);

		// add the fields, query fields and formulas the formula refers to
		Vector refNames = DbTools.concatVectors(formula.getRefDbFld(), formula.getRefFormuFld());
		int nNames = refNames.size();
		for (int ii = 0; ii < nNames; ++ii)
		{
			String refName = (String) refNames.elementAt(ii);
			if (refName == null)
				continue;
			JetUResourceEntity entity = db.getResourceByName(refName);
			if (entity == null)
				continue;
			if (entity instanceof JetUField)
			{
				JetUField fld = (JetUField) entity;
				// Fields are matched on "table.field". A field already selected under that name is
				// not added twice.
				String colName = fld.getTable().getTableName() + "." + fld.getFldName();
				if (PsqlSelColumn.getSelColByDBColumnName(vSelCols, colName) == null)
					addUFieldEntity(fld, fld.getResourceName(), null);
			}
			else if (entity instanceof JetUQueryField)
			{
				// A query field brings in its whole query by merging.
				merge(((JetUQueryField) entity).getQuery().getPsqlQuery());
			}
			else if (entity instanceof JetUFormula)
			{
				JetUFormula refFormula = (JetUFormula) entity;
				if (RptPsqlTools.getPsqlFmlCol(vSelCols, refFormula) == null)
					addUFormulaEntity(refFormula);
			}
		}
		__sys__USERNAME = true;
		return column;
	}

	public PsqlSelColumn addUFldQueryFieldEntity(JetUFldQueryField field, String name)
	{
		if (field == null)
			return null;
		merge(field.getQuery().getPsqlQuery());
		return null;
	}

	public PsqlSelColumn addUFmlQueryFieldEntity(JetUFmlQueryField field, String name)
	{
		if (field == null)
			return null;
		merge(field.getQuery().getPsqlQuery());
		return null;
	}

	/**
	 * Renames every table, and every select column's table name, that matches strName ignoring
	 * case, not just the first. Returns true if anything changed. A null table vector counts as
	 * empty, but the entries and their names must be non-null.
	 */
	public boolean replaceTabName(String strName, String strNewName) {
		boolean bFound = false;
		Vector vecTables = getPsqlTables();
		int numberOfTables = vecTables == null ? 0 : vecTables.size();
		for (int iLoop = 0; iLoop < numberOfTables; iLoop++) {
			PsqlTable tab = (PsqlTable) vecTables.elementAt(iLoop);
			if (tab.getMappingName().equalsIgnoreCase(strName)) {
				tab.setMappingName(strNewName);
				bFound = true;
			}
		}

		int numberOfCols = vSelCols == null ? 0 : vSelCols.size();
		for (int iLoop = 0; iLoop < numberOfCols; iLoop++) {
			PsqlSelColumn col = (PsqlSelColumn) vSelCols.elementAt(iLoop);
			if (col.sTableName.equalsIgnoreCase(strName)) {
				col.sTableName = strNewName;
				bFound = true;
			}
		}
		return bFound;
	}

	/**
	 * Renames strName to strNewName everywhere it can appear: the where texts, column mapping
	 * names, AND and HAVING expressions, select columns and their conditions, and the
	 * select-column mapping names. Each string gets replaceName and then replaceParamName, the
	 * second applied to the result of the first. A non-null result means a replacement was made.
	 */
	public boolean replaceFldName(String strName, String strNewName) {

		// The query must be resolved before names in it can be matched.
		if(!GetTableByResourceName)
			resolveAll();
		boolean bFound = false;

		String replaced;
		if (sExtWhere != null)
		{
			if ((replaced = UniverseUtil.replaceName(sExtWhere, strName,
					strNewName)) != null)
			{
				sExtWhere = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sExtWhere, strName,
					strNewName)) != null)
			{
				sExtWhere = replaced;
				bFound = true;
			}
		}

		if (sReplWhere != null)
		{
			if ((replaced = UniverseUtil.replaceName(sReplWhere, strName,
					strNewName)) != null)
			{
				sReplWhere = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sReplWhere, strName,
					strNewName)) != null)
			{
				sReplWhere = replaced;
				bFound = true;
			}
		}

		int intQSize = vTables == null ? 0 : vTables.size();
		for (int intIndex = 0; intIndex < intQSize; intIndex++)
		{
			PsqlTable qtb = (PsqlTable) vTables.elementAt(intIndex);
			Vector vecCols = qtb.getColumns();
			int tmpIndex = vecCols == null ? 0 : vecCols.size();
			for (int jj = 0; jj < tmpIndex; jj++)
			{
				PsqlColumn aColumn = (PsqlColumn) vecCols.elementAt(jj);
				if (aColumn.getMappingName().equalsIgnoreCase(strName))
				{
					aColumn.setMappingName(strNewName);
					bFound = true;
				}
			}
		}

		if (sAndExpression != null)
		{
			if ((replaced = UniverseUtil.replaceName(sAndExpression, strName,
					strNewName)) != null)
			{
				sAndExpression = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sAndExpression,
					strName, strNewName)) != null)
			{
				sAndExpression = replaced;
				bFound = true;
			}
		}

		String temp;
		String replacedParam;
		int iLoop, lenth = vAndExpression == null ? 0 : vAndExpression.size();
		// Each changed entry is put back at the same index, so the expression order is kept.
		for (iLoop = lenth - 1; iLoop >= 0; iLoop--)
		{
			temp = (String) vAndExpression.elementAt(iLoop);
			replaced = UniverseUtil.replaceName(temp, strName, strNewName);
			if (replaced != null)
			{
				vAndExpression.removeElement(temp);
				replacedParam = UniverseUtil.replaceParamName(replaced, strName, strNewName);
				if (replacedParam != null)
					vAndExpression.insertElementAt(replacedParam, iLoop);
				else
					vAndExpression.insertElementAt(replaced, iLoop);

				bFound = true;
			}
			else
			{
				replacedParam = UniverseUtil.replaceParamName(temp, strName, strNewName);
				if (replacedParam != null)
				{
					vAndExpression.removeElement(temp);
					vAndExpression.insertElementAt(replacedParam, iLoop);

					bFound = true;
				}
			}
		}

		if (sHavingExpression != null)
		{
			if ((replaced = UniverseUtil.replaceName(sHavingExpression,
					strName, strNewName)) != null)
			{
				sHavingExpression = replaced;
				bFound = true;
			}
			if ((replaced = UniverseUtil.replaceParamName(sHavingExpression,
					strName, strNewName)) != null)
			{
				sHavingExpression = replaced;
				bFound = true;
			}
		}

		lenth = vHavingExpression == null ? 0 : vHavingExpression.size();
		for (iLoop = 0; iLoop < lenth; iLoop++)
		{
			temp = (String) vHavingExpression.elementAt(iLoop);
			replaced = UniverseUtil.replaceName(temp, strName, strNewName);
			if (replaced != null)
			{
				vHavingExpression.removeElement(temp);
				replacedParam = UniverseUtil.replaceParamName(replaced, strName, strNewName);
				if (replacedParam != null)
					vHavingExpression.insertElementAt(replacedParam, iLoop);
				else
					vHavingExpression.insertElementAt(replaced, iLoop);

				bFound = true;
			}
			else
			{
				replacedParam = UniverseUtil.replaceParamName(temp, strName, strNewName);
				if (replacedParam != null)
				{
					vHavingExpression.removeElement(temp);
					vHavingExpression.insertElementAt(replacedParam, iLoop);

					bFound = true;
				}
			}
		}

		int intPSqlSize = vSelCols == null ? 0 : vSelCols.size();
		for (int intIndex = 0; intIndex < intPSqlSize; intIndex++)
		{
			PsqlSelColumn c = (PsqlSelColumn) vSelCols
					.elementAt(intIndex);
			if (c.getSuperMappingName() == null)
			{
				if (c instanceof RptPsqlFormulaColumn)
				{
					((RptPsqlFormulaColumn) c)
							.setUFormulaEntity((JetUFormula) GetTableOrViewByResourceName
									.getDatabase().getResourceByName(strNewName));
					c.setSuperMappingName(strNewName);
					c.setName(strNewName);
				}
				else if (c.isCompCol() && c.getMappingName().equalsIgnoreCase(strName))
				{
					c.mappingName = strNewName;
				}
			}
			else if (c.getSuperMappingName().equalsIgnoreCase(strName))
			{
				c.setSuperMappingName(strNewName);
				bFound = true;
			}

			String strTemp;
			Vector vecConditions = c.getConditionsVector();
			int intConSize = vecConditions == null ? 0 : vecConditions.size();

			// Changed conditions are replaced at the same index.
			for (int jj = intConSize - 1; jj >= 0; jj--)
			{
				boolean returnHitFlag = false;

				strTemp = (String) vecConditions.elementAt(jj);

				if (strTemp != null)
				{
					replaced = UniverseUtil.replaceName(strTemp, strName,
							strNewName);
					if (replaced != null)
					{
						strTemp = replaced;
						bFound = true;
						returnHitFlag = true;
					}

					replaced = UniverseUtil.replaceParamName(strTemp, strName,
							strNewName);
					if (replaced != null)
					{
						strTemp = replaced;
						bFound = true;
						returnHitFlag = true;
					}
				}

				if (returnHitFlag)
				{
					vecConditions.removeElementAt(jj);
					vecConditions.insertElementAt(strTemp, jj);
				}
			}
		}

		lenth = vecSelColMappingNames == null ? 0 : vecSelColMappingNames
				.size();
		for (iLoop = 0; iLoop < lenth; iLoop++)
		{
			temp = (String) vecSelColMappingNames.elementAt(iLoop);

			// Entries here must be non-null.
			if (temp.equalsIgnoreCase(strName))
			{
				vecSelColMappingNames.set(iLoop, strNewName);
			}
		}
		return bFound;
	}

	/**
	 * Resolves this query first, then builds a copy. Tables, select columns, resolved joins and
	 * unions get their own copies. The expression vectors are new vectors holding the same
	 * strings. The universe, connection, createStatement and objConnectInfo are shared with the
	 * original.
	 */
	public RptPsqlQuery getCopy()
	{

		RptPsqlQuery copy = new RptPsqlQuery();

		if(!GetTableByResourceName)
			resolveAll();

		copy.ver = this.ver;

		copy.createStatement = this.createStatement;

		copy.GetTableOrViewByRealName = this.GetTableOrViewByRealName;

		copy.dataSourceName = this.dataSourceName;

		copy.mappingName = this.mappingName;

		copy.sExtWhere = this.sExtWhere;

		copy.sReplWhere = this.sReplWhere;

		copy.altWhereClause = this.altWhereClause;

		copy.bDistinct = this.bDistinct;

		copy.bIgnorePredicateIfParamIsNull = this.bIgnorePredicateIfParamIsNull;

		copy.rptUserName = this.rptUserName;

		copy.username = this.username;

		copy.password = this.password;

		copy.share = this.share;

		// Tables
		int nTables = this.vTables.size();
		copy.vTables = new Vector(nTables);
		for (int ii = 0; ii < nTables; ++ii)
		{
			PsqlTable tab = (PsqlTable) this.vTables.elementAt(ii);
			copy.vTables.addElement(tab.getCopy());
		}

		try {
			copy.searchConditionExpression = ExpressionToolKit.cloneExpression(this.searchConditionExpression);
		} catch (ConditionException e) {
		}

		copy.sAndExpression = this.sAndExpression;

		copy.vAndExpression = this.vAndExpression == null ? null
				: (Vector)this.vAndExpression.clone();

		copy.sHavingExpression = this.sHavingExpression;

		copy.vHavingExpression = this.vHavingExpression == null ? null
				: (Vector)this.vHavingExpression.clone();

		copy.userDefinedQueryStmt = this.userDefinedQueryStmt;


		// Null mapping names are not carried over.
		int nColNames = this.vecSelColMappingNames.size();
		for (int ii = 0; ii < nColNames; ++ii)
		{
			String colName = (String)this.vecSelColMappingNames.elementAt(ii);
			if (colName != null)
				copy.vecSelColMappingNames.addElement(colName);
		}

		copy.bStateOfUnqualifiedName = this.bStateOfUnqualifiedName;

		copy.bStateOfJoinOnForeignKeys = this.bStateOfJoinOnForeignKeys;
		copy.bStateOfJoinOnPrimaryKey = this.bStateOfJoinOnPrimaryKey;
		copy.bStateOfJoinOnLikeName = this.bStateOfJoinOnLikeName;
		copy.bStateOfProhibitCartesianProducts = this.bStateOfProhibitCartesianProducts;
		copy.bStateOfShowTableNames = this.bStateOfShowTableNames;

		copy.bShowMappingName = this.bShowMappingName;

		copy.objConnectInfo = this.objConnectInfo;
		copy.GetTableOrViewByResourceName = this.GetTableOrViewByResourceName;

		copy.ResolvedQueryScopeMappingName = this.ResolvedQueryScopeMappingName;

		// The copy inherits this query's list and gets this query appended to it.
		copy.addPsqlColumn = (Vector)this.addPsqlColumn.clone();
		copy.addPsqlColumn.addElement(this);

		int nSCols = this.vSelCols.size();
		for (int ii = 0; ii < nSCols; ++ii)
		{
			PsqlSelColumn col = (PsqlSelColumn) this.vSelCols.elementAt(ii);

			if (col != null) {
				// Select columns are copied against copy.vTables, so the tables must be copied
				// before this loop.
				PsqlSelColumn copyColumn = col.getCopy(copy.vTables);
				copy.vSelCols.addElement(copyColumn);
			}
		}

		int nJoins = this.vPsqlJoin.size();
		for (int ii = 0; ii < nJoins; ++ii)
		{
			PsqlJoin join = (PsqlJoin) this.vPsqlJoin.elementAt(ii);
			// Unresolved joins are left out of the copy.
			if (join != null && !join.isNotResolved())
				copy.vPsqlJoin.addElement(join.getCopy());
		}

		copy.GetTableOrViewByResourceName();

		copy.PO_PAIRS();

		int nUnion = this.vUnion.size();
		copy.vUnion = new Vector(nUnion);
		for (int ii = 0; ii < nUnion; ++ii)
		copy.vUnion.addElement(((PsqlUnion) this.vUnion.elementAt(ii)).getCopy());

		copy.deleteCharAt = this.deleteCharAt;

		return copy;
	}

	/**
	 * Returns the cached connection if there is one. Otherwise it returns the connection of the
	 * last table that resolves to one. Without that it falls back to the database connection when
	 * GetTableOrViewByRealName is set, and returns null when nothing is found.
	 */
	public JetUConnection getUConnection()
	{
		if (GetTableOrViewByResourceName != null)
			return GetTableOrViewByResourceName;

		JetUConnection conn = null;
		int size = vTables.size();
		for (int ii = size - 1; ii >= 0; --ii)
		{
			PsqlTable table = (PsqlTable) vTables.elementAt(ii);
			if (table == null)
				continue;

			JetUTableView jTable = getDatabase().GetTableOrViewByRealName(table
					.getConnection(), table.getName());
			if (jTable != null)
			{
				conn = jTable.getConnection();
				if (conn != null)
					return conn;
			}
		}

		if (GetTableOrViewByRealName != null)
			conn = getDatabase().getConnection();
		return conn;
	}

    public String getConnectionName() {
		return ResolvedQueryScopeMappingName;
	}

	/**
	 * Replaces every @name reference in the given text by its quoted table.column form.
	 */
	private String bStateOfJoinOnForeignKeys(String paramValue)
	{
		if (StringTools.nullOrAllSpaces(paramValue) || this.isMirevoObjProtocal())
			return paramValue;
		StringBuffer strBuf = new StringBuffer();
		StringBuffer strBuf1 = new StringBuffer();
		int state = 0;
		int i = 0;
		int len = paramValue.length();
		char ch = 0;
		while (i < len)
		{
			ch = paramValue.charAt(i);
			// State 0 copies text, state 1 reads a bare name of letters, digits and '_', and state
			// 2 reads up to the closing quote. A quote met in state 1 switches to state 2.
			switch (state)
			{
			case 0:
				if (ch == '@')
				{
					state = 1;
					strBuf1.setLength(0);
					i++;
				}
				else
				{
					strBuf.append(ch);
					i++;
				}
				break;
			case 1:
				if (ch == '"')
				{
					state = 2;
					strBuf1.append(ch);
					i++;
				}
				else if (Character.isLetterOrDigit(ch) || ch == '_')
				{
					strBuf1.append(ch);
					i++;
				}
				else
				{
					// end of the name; the current character is handled again in state 0
					state = 0;
					strBuf.append(bStateOfJoinOnLikeName(strBuf1.toString()));
				}
				break;
			case 2:
				strBuf1.append(ch);
				i++;
				if (ch == '"')
				{
					state = 0;
					strBuf.append(bStateOfJoinOnLikeName(strBuf1.toString()));
				}
				break;
			}
		}
		// A name that runs to the end of the text, or an unclosed quote, is still resolved here.
		if (state != 0)
		{
			strBuf.append(bStateOfJoinOnLikeName(strBuf1.toString()));
		}
		return strBuf.toString();
	}

	/**
	 * Gives the quoted table.column form for a field or query-field key. Any other key, and every
	 * key when GetTableOrViewByRealName is null, comes back as "@" + key, so the reference stays
	 * as written. Quoting characters are refreshed from the connection on each call.
	 */
	private String bStateOfJoinOnLikeName(String key)
	{

		GetTableOrViewByResourceName = getUConnection();
		if (GetTableOrViewByResourceName != null)
		{
			strExtraNameChar = getSupportInfo().getExtraNameChar();
			strQuoteChar = getSupportInfo().getQuoteChar();
			strExtraKeywords = getSupportInfo().getExtraKeywords();
		}

		if (GetTableOrViewByRealName == null)
			return "@" + key;

		// Keys from state 2 include their quotes, which must be removed before the lookup.
		JetUResourceEntity obj = getDatabase().getResourceByName(SqlTools.removeQuotes(
				key));
		if (obj != null)
		{
			if (obj instanceof JetUField)
			{
				JetUField fld = (JetUField) obj;
				// When sqlMapInfo is set, the table name comes from its map keyed by the
				// upper-cased table resource name.
				return DbTools.quotedWhenNeed(sqlMapInfo == null ? fld.getTable()
						.getTableName() : (String) sqlMapInfo.getTabMap().get(
						fld.getTable().getResourceName().toUpperCase()),
						strExtraNameChar, strQuoteChar, strExtraKeywords)
						+ "."
						+ DbTools.quotedWhenNeed(fld.getFldName(), strExtraNameChar,
								strQuoteChar, strExtraKeywords);
			}
			else if (obj instanceof JetUFldQueryField)
			{
				JetUFldQueryField nqf = (JetUFldQueryField) obj;
				return DbTools.quotedWhenNeed(nqf.getTable().getTableName(),
						strExtraNameChar, strQuoteChar, strExtraKeywords)
						+ "."
						+ DbTools.quotedWhenNeed(nqf.getFldName(), strExtraNameChar,
								strQuoteChar, strExtraKeywords);
			}
		}
		return "@" + key;
	}

	/**
	 * @return Returns the parameter value pairs.
	 */
	public Hashtable getParameterValuePairs()
	{
		return addPsqlJoin;
	}

	/**
	 * @return Returns the parameter object pairs.
	 */
	public Hashtable getParameterObjectPairs()
	{
		return addUFieldEntity;
	}

	/**
	 * @return Returns the formula value pairs.
	 */
	public Hashtable getFormulaValuePairs()
	{
		return addUFldQueryFieldEntity;
	}

	/**
	 * @return Returns the mapping name formula pairs.
	 */
	public Hashtable getMappingNameFormulaPairs()
	{
		return addUFmlQueryFieldEntity;
	}

	/**
	 * Applies each parameter entry to the first mapping name of its MappingName[] key, then does
	 * the same for every union query. Keys of addUFieldEntity must be MappingName[] arrays or the
	 * cast fails. Union queries that cannot be found by dataSourceName and name are skipped.
	 */
	private void bStateOfJoinOnPrimaryKey()
	{
		Object objKey = null;
		Object objValue = null;

		for (Enumeration enum1 = addUFieldEntity.keys(); enum1
				.hasMoreElements();)
		{
			objKey = enum1.nextElement();
			objValue = addUFieldEntity.get(objKey);
			if (objValue != null && objValue instanceof JetUParameter)
			{
				bStateOfShowTableNames(((MappingName[]) objKey)[0], addPsqlJoin.get(objValue),
						(JetUParameter) objValue);
			}
		}

		int count = vUnion.size();
		if (count > 0)
		{
			PsqlUnion union = null;

			for (int i = 0; i < count; i++)
			{
				union = (PsqlUnion) vUnion.elementAt(i);
				JetUQuery unionUQuery = GetTableOrViewByRealName.GetQueryByResourceName(dataSourceName, union.getUnionQuery());

				if (unionUQuery != null)
				{
					RptPsqlQuery unionQuery = unionUQuery.getPsqlQuery();

					// pass this query's parameters and their values on to the union query
					Enumeration enuKey = unionQuery.addUFieldEntity.keys();
					while(enuKey.hasMoreElements())
					{
						Object oldPO = enuKey.nextElement();
						unionQuery.addUFieldEntity.put((MappingName[]) oldPO,
								(JetUParameter) convertExpression2Vector(addUFieldEntity, (MappingName[]) oldPO));
					}

					enuKey = unionQuery.addPsqlJoin.keys();
					while(enuKey.hasMoreElements())
					{
						Object oldPValue = enuKey.nextElement();
						unionQuery.addPsqlJoin.put(oldPValue, addPsqlJoin.get(oldPValue));
					}
					// Recursion carries the values down through nested unions.
					unionQuery.bStateOfJoinOnPrimaryKey();
				}
			}
		}
	}

	private void bStateOfProhibitCartesianProducts(Hashtable params,
			Hashtable pairs)
	{
		Object objKey = null;
		Object objValue = null;
		for (Enumeration enu = params.keys(); enu.hasMoreElements();)
		{
			objKey = enu.nextElement();
			objValue = params.get(objKey);
			if (objValue != null && objValue instanceof JetUParameter)
			{
				bStateOfShowTableNames(objKey, addPsqlJoin.get(objValue), (JetUParameter) objValue);
			}
		}
	}

}
