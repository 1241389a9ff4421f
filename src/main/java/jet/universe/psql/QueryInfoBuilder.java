/*
 * Turns a query engine's query model, or a single table view with a field list, into a QueryInfo
 * description. The engine-based builder fills one new QueryInfo in a fixed sequence: name,
 * connection, distinct flag, tables with their columns, select columns, formulas, joins,
 * per-column QBE criteria, AND groups of search conditions, sub-links, parameters, and last the
 * order-by entries. The order matters at the end, because an order-by entry is added only when
 * qi.getColumn already finds that name. updateSubLinks later replaces the sub-links of an existing
 * QueryInfo, and buildParameterInfo converts a single parameter descriptor.
 */
package jet.universe.psql;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.universe.JetUField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.engine.UPsqlQueryEngine;
import jet.util.DbValueComparer;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.api.ColumnInfo;
import toolkit.db.api.ParameterInfo;
import toolkit.db.api.QueryInfo;

public class QueryInfoBuilder {

	public static QueryInfo buildQueryInfo(UPsqlQueryEngine pqe) {
		QueryInfo qi = new QueryInfo();
		RptPsqlQuery query = pqe.getPsqlQuery();
		setQueryName(qi, pqe.getQueryName());
		setConnection(qi, pqe.getConnection());
		setDistinct(qi, query.isDistinct());
		setIgnorePredicateIfParamIsNull(qi, query.isIgnorePredicateIfParamIsNull());
		addTables(qi, query.getPsqlTablesVector());

		addSelectColumns(qi, query.getSelColsVector(),pqe.getSelectColNames());
		Hashtable canbeSqlFormulaWhere = pqe.getCanbeSqlFormulaWhere();
		JetRptFormula formula = null;
		String formulaWhere = null;
		String whereClause = null;
		JetUFormula ufml = null;
		Enumeration enu = canbeSqlFormulaWhere.keys();
		while (enu.hasMoreElements()) {
			ufml = (JetUFormula) enu.nextElement();
			formula = ufml.createNewJetRptFmlInstance();
			formulaWhere = (String) canbeSqlFormulaWhere.get(ufml);
			// Only a constant formula keeps its SQL where text, and only when that text is not
			// blank. A whitespace-only text, or any non-constant formula, leaves the formula with
			// a null where clause.
			if (ufml.isConstant()) {
				whereClause = formulaWhere.trim().length() > 0 ? formulaWhere : null;
			} else {
				whereClause = null;
			}
			qi.addFormula(formula.getName(), formula.getExpression(), whereClause, false);
		}
		addJoins(qi, query.getPsqlJoinsVector());
		Vector sels = query.getSelColsVector();
		PsqlSelColumn col = null;
		String colname = null;
		String criterion = null;
		Vector cons = null;
		for (int i = 0; i < sels.size(); i++) {
			col = (PsqlSelColumn) sels.elementAt(i);
			colname = col.getMappingName();
			cons = col.getConditionsVector();
			// The slot index t of each non-blank condition is passed along, so a criterion keeps
			// its slot even when earlier slots are blank; for example, conditions ["", "> 5"] add
			// only "> 5", at slot 1.
			for (int t = 0; t < cons.size(); t++) {
				criterion = (String) cons.elementAt(t);
				if (criterion != null && !criterion.trim().equals("")) {
					qi.addQbeCriterion(colname, t, (String) cons.elementAt(t));
				}
			}
		}

		Vector groups = null;
		// Groups come from the engine's where portion when it has one, otherwise from the query's
		// own search-condition groups; only in the second case is the raw where-portion string
		// copied below.
		if (pqe.getUWherePortion() != null) {
			groups = pqe.getUWherePortion().getGroups();
		} else {
			groups = query.getSearchConditionGroupsAsQuaternion();
		}
		if (groups != null) {
			Vector group = null;
			String[] unit = null;
			for (int i = 0; i < groups.size(); i++) {
				group = (Vector) groups.elementAt(i);
				for (int k = 0; k < group.size(); k++) {
					unit = (String[]) group.elementAt(k);
					// Each unit is read as four strings, and the last flag is true only for the
					// final unit of its group; in a group of three units only k=2 passes true.
					qi.addAnd(unit[0], unit[1], unit[2], unit[3] != null ? unit[3] : null, k == group.size() - 1);
				}
			}
		}
		if (pqe.getUWherePortion() == null) {
			qi.setWherePortionString(pqe.getWherePortionString());
		}

		Vector subLinks = pqe.getSubLinks();
		DbValueComparer comparer = null;
		if (subLinks != null) {
			for (int i = 0; i < subLinks.size(); i++) {
				comparer = (DbValueComparer) subLinks.elementAt(i);
				// A null comparer value is passed as null instead of its string form.
				qi.addSubLink(comparer.getColumnName(), comparer.getOperString(), comparer.value.isNull() ? null
						: comparer.getValueString());
			}
		}
		Hashtable parameters = pqe.getParamsBuff();
		ParamDesc param = null;
		if (parameters != null) {
			Enumeration enu1 = parameters.elements();
			while (enu1.hasMoreElements()) {
				param = (ParamDesc) enu1.nextElement();
				// Parameter values are passed as display strings formatted with the JVM default
				// locale.
				qi.addParameter(param.name, param.type, param.getDisplayValue(param.getValue(), Locale.getDefault()));
			}
		}
		
		Vector[] orderbys=pqe.getOrderBys();
		if (orderbys!=null){
		
			String value;
			ParamDesc pd;
			// orderbys[0] holds the names and orderbys[1] holds the value paired with each name at
			// the same index.
			for (int i=0; i<orderbys[0].size(); i++){
				value=(String)orderbys[0].elementAt(i);
				// An order-by name that matches a parameter, looked up upper-cased, is replaced by
				// that parameter's display value, so the parameter's value decides the column name
				// used.
				pd=parameters == null ? null : (ParamDesc)parameters.get(value.toUpperCase());
				if (pd!=null){
					value=pd.getDisplayValue(pd.getValue(), Locale.getDefault());
				}	
				if (qi.getColumn(value.toUpperCase())!=null){ //to check if this column is defined in fields
					qi.addOrderBy(value, (String)orderbys[1].elementAt(i));
				}
			}		
		}
		return qi;
	}
	
	/**
	 * Clears all sub-links and then rebuilds them from v. A comparer whose column name resolves to
	 * a ColumnInfo becomes a sub-link again; any other result, including no match, is treated as a
	 * parameter whose value is updated with the comparer value's toString.
	 */
	public static void updateSubLinks(QueryInfo qi, Vector v) {
		qi.removeAllSubLinks();
		DbValueComparer comparer = null;
		for (int i = 0; i < v.size(); i++) {
			comparer = (DbValueComparer) v.elementAt(i);
			String comCol = comparer.getColumnName();
			Object findObj = qi.getEntityByName(comCol);
			if (findObj instanceof ColumnInfo) {
				qi.addSubLink(comparer.getColumnName(), comparer.getOperString(), comparer.value.isNull() ? null
						: comparer.getValueString());
			} else {
				qi.updateParameterValue(comCol, comparer.getValue().toString());
			}
		}
	}

	/**
	 * Used for a single table and an explicit field list with no query name; the fields get select
	 * indexes 0 to n-1 in array order.
	 */
	public static QueryInfo buildQueryInfo(JetUUniverse uni, JetUTableView table, JetUField[] flds, boolean distinct) {
		QueryInfo qi = new QueryInfo();
		setQueryName(qi, null);
		setConnection(qi, (JetUJDBCConnection) table.getConnection());
		setDistinct(qi, distinct);
		addTable(qi, table);
		addFields(qi, flds);
		return qi;
	}

	
	private static void setQueryName(QueryInfo qi,String queryname) {		
		qi.setQueryName(queryname);
	}


	private static void setConnection(QueryInfo qi, JetUJDBCConnection conn) {
		// The integer settings are cast to Integer, so each of those holders must hold an Integer
		// or null, or a ClassCastException is thrown.
		qi.setConnection(conn.drv.get(), conn.url.get(), conn.user.get(), conn.password.get(), conn.dateFormat.get(),
				conn.timeFormat.get(), conn.timestampFormat.get(), (Integer) conn.transactionIsolation.get(),
				(Integer) conn.readOnly.get(), (Integer) conn.qualifiedNamePattern.get(),
				(Integer) conn.extraNamePattern.get(), (Integer) conn.encodingPattern.get());
	}

	private static void setDistinct(QueryInfo qi, boolean distinct) {
		qi.setDistinct(distinct);
	}

	private static void setIgnorePredicateIfParamIsNull(QueryInfo qi, boolean ignorePred) {
		qi.setIgnorePredicateIfParamIsNull(ignorePred);
	}

	/**
	 * Registers every table under its mapping name, then each of its columns as a non-computed
	 * column owned by that mapping name, with Integer.MIN_VALUE as its select index.
	 */
	private static void addTables(QueryInfo qi, Vector psqlTables) {
		PsqlTable t = null;
		PsqlColumn partCol = null;
		String tableMapping = null;
		String colName = null, colMapping = null;
		Vector cols = null;
		for (int i = 0; i < psqlTables.size(); i++) {
			t = (PsqlTable) psqlTables.elementAt(i);
			tableMapping = t.getMappingName();
			qi.addTable(tableMapping, t.getName(), t.getCorrelationName(), t.getOwner(), t.getQualifier());
			cols = t.getColumns();
			for (int p = 0; p < cols.size(); p++) {
				partCol = (PsqlColumn) cols.elementAt(p);
				colMapping = partCol.getMappingName();
				colName = partCol.getName();
				qi.addColumn(colMapping, colName, null, false, tableMapping, Integer.MIN_VALUE);
			}
		}
	}

	private static void addTable(QueryInfo qi, JetUTableView table) {
		qi.addTable(table.getResourceName(), table.getTableName(), null, table.getOwner(), table.getQualifier());
	}

	private static void addSelectColumns(QueryInfo qi, Vector sels,String[] colnames) {
		PsqlSelColumn col = null;
		String colname = null;
		// index used when the column is not in the select list
		int selectIndex = - 2147483647;
		for (int i = 0; i < sels.size(); i++) {
			col = (PsqlSelColumn) sels.elementAt(i);
			colname=col.getMappingName();		
			// Matching ignores case and does not stop at the first hit, so with repeated names the
			// last position wins; colnames ["A", "b", "a"] gives column "a" index 2.
			for (int j=0; j<colnames.length; j++){
				if (colnames[j].equalsIgnoreCase(colname)){
					selectIndex=j;
				}
			}
			qi.addColumn(col.getMappingName(), col.getName(), col.getExpressionOfCompCol(), col.isCompCol(),
					col.getPsqlTable() == null ? null : col.getPsqlTable().getMappingName(), selectIndex);
			// The reset makes a column missing from colnames fall back to the sentinel instead of
			// inheriting the previous column's index.
			selectIndex = - 2147483647;
		}
	}

	private static void addFields(QueryInfo qi, JetUField[] flds) {
		for (int i = 0; i < flds.length; i++) {
			// Each field's table supplies the owning resource name, so getTable() must be non-null
			// for every field.
			qi.addColumn(flds[i].getResourceName(), flds[i].getFldName(), null, false, flds[i].getTable()
					.getResourceName(), i);
		}
	}

	private static void addJoins(QueryInfo qi, Vector psqlJoins) {
		PsqlJoin join = null;
		for (int i = 0; i < psqlJoins.size(); i++) {
			join = (PsqlJoin) psqlJoins.elementAt(i);
			// Joins name their columns by mapping name, so these must match the names registered
			// by addTables and addSelectColumns.
			qi.addJoin(join.getColumnFrom().getMappingName(), join.getOperator(), join.getColumnTo().getMappingName(),
					join.getOuterJoin(), join.isSql92(), join.isSelfJoin());
		}
	}	
	
	public static ParameterInfo buildParameterInfo(ParamDesc desc){
		// Uses the same default-locale display conversion as the parameter step in buildQueryInfo.
		return new ParameterInfo(desc.name, desc.type, desc.getDisplayValue(desc.getValue(), Locale.getDefault()));
	}
}
