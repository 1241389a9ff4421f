package jet.dataengine8.core.pushdown;

import java.util.ArrayList;
import java.util.List;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IMulti;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.universe.JetUSupportInfo;

/**
 * Splits a filter or sort of a query on a relational source into what the database does (SQL
 * text) and what is left to do on the rows once read (a local expression).
 * <p>
 * A filter is split at its top-level ANDs. A part goes to SQL when everything in it can be written
 * in SQL: comparisons, like, in, between and null checks of fields of the data source and
 * constants, and AND, OR and NOT of such parts. Formulas (except constant formulas, whose values
 * are known) and anything else keep the part local. Fields are written as references (@"name"),
 * which the query resolves to their columns with the rest of its SQL; constants as '?' markers,
 * whose values the query binds in their order.
 * <p>
 * A sort goes to SQL whole, when it sorts only by fields ascending or descending; else it stays
 * local whole.
 */
public class ExpPushDownParser {

	private ResourceContainer resourceContainer;

	private DbValue[] constantFormulaValues;

	private String sqlCondition;

	private List values = new ArrayList();

	private IExpression localCondition;

	private String sqlSort;

	private IExpression localSet;

	private ExpPushDownParser(ResourceContainer resourceContainer, DbValue[] constantFormulaValues) {
		this.resourceContainer = resourceContainer;
		this.constantFormulaValues = constantFormulaValues;
	}

	public static ExpPushDownParser getInstance(IExpression exp, ResourceContainer resourceContainer,
			JDSConnection connection, JetUSupportInfo supportInfo) throws DSException {
		return getInstance(exp, resourceContainer, connection, supportInfo, null);
	}

	public static ExpPushDownParser getInstance(IExpression exp, ResourceContainer resourceContainer,
			JDSConnection connection, JetUSupportInfo supportInfo, DbValue[] constantFormulaValues)
			throws DSException {
		ExpPushDownParser parser = new ExpPushDownParser(resourceContainer, constantFormulaValues);
		if (exp != null) {
			// An expression that is neither a sort nor a tuple expression is kept local whole.
			if (ExpressionToolKit.isSortExp(exp.expressionType()))
				parser.parseSort((ISortExpression) exp);
			else if (ExpressionToolKit.isTupleExp(exp.expressionType()))
				parser.parseCondition(exp);
			else
				parser.localCondition = exp;
		}
		return parser;
	}

	/** The part of the filter the database does, as SQL; null when none. */
	public String getSQLConditionString() {
		return sqlCondition;
	}

	/** The values of the '?' markers of the SQL condition, in their order. */
	public List getSQLConditionValues() {
		return values;
	}

	/** The part of the filter done on the rows once read; null when none. */
	public IExpression getLocalConditionExpression() {
		return localCondition;
	}

	/** The sort as an SQL order by list; null when the sort stays local. */
	public String getSQLSortString() {
		return sqlSort;
	}

	/** The sort done on the rows once read; null when the database sorts. */
	public IExpression getLocalSetExpression() {
		return localSet;
	}

	private void parseCondition(IExpression exp) throws DSException {
		List parts = new ArrayList();
		splitAnd(exp, parts);
		StringBuffer sql = new StringBuffer();
		List local = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			IExpression part = (IExpression) parts.get(i);
			// Marks the values before this part. If the part cannot go to SQL, the markers it
			// added are dropped, so the values stay in step with the '?' markers of the SQL text.
			int bound = values.size();
			String s = toSQL(part);
			if (s == null) {
				values.subList(bound, values.size()).clear();
				local.add(part);
			} else {
				// The parts came from top-level ANDs, so AND joins them back together.
				if (sql.length() > 0)
					sql.append(" AND ");
				sql.append(s);
			}
		}
		sqlCondition = sql.length() == 0 ? null : sql.toString();
		try {
			// A single local part is kept as it is; several are ANDed again.
			if (local.size() == 1)
				localCondition = (IExpression) local.get(0);
			else if (local.size() > 1)
				localCondition = ExpressionToolKit.buildAndExpression((IExpression[]) local.toArray(new IExpression[0]));
		} catch (ConditionException e) {
			throw new DSException(2058, e);
		}
	}

	private static void splitAnd(IExpression exp, List parts) {
		// Nested ANDs are flattened: A AND (B AND C) gives three parts, each pushed down or kept
		// local on its own.
		if (ExpressionToolKit.isMultiExp(exp.expressionType())
				&& ((IMulti) exp).getOperator().operatorType() == OperatorTypes.AND) {
			IExpression[] exps = ((IMulti) exp).getExpressions();
			for (int i = 0; i < exps.length; i++)
				splitAnd(exps[i], parts);
		} else {
			parts.add(exp);
		}
	}

	/** The expression as SQL, or null when a piece of it can not be written in SQL. */
	private String toSQL(IExpression exp) throws DSException {
		int type = exp.expressionType();
		if (ExpressionToolKit.isSingleExp(type)) {
			int op = ((ISingle) exp).getOperator().operatorType();
			if (op == OperatorTypes.NOT) {
				// The markers of the inner expression stay in their order; NOT only wraps the
				// text.
				String s = toSQL(((ISingle) exp).getExpression());
				return s == null ? null : "NOT (" + s + ")";
			}
			String operand = toSQLValue(((ISingle) exp).getExpression());
			if (operand == null)
				return null;
			if (op == OperatorTypes.IS_NULL)
				return operand + " IS NULL";
			if (op == OperatorTypes.IS_NOT_NULL)
				return operand + " IS NOT NULL";
			// No other single operator has an SQL form here.
			return null;
		}
		if (ExpressionToolKit.isBinaryExp(type)) {
			int op = ((IBinary) exp).getOperator().operatorType();
			// The left operand is written before the right, so its markers come first, as they do
			// in the text.
			String left = toSQLValue(((IBinary) exp).getExpression1());
			if (left == null)
				return null;
			IExpression right = ((IBinary) exp).getExpression2();
			if (op == OperatorTypes.IN || op == OperatorTypes.NOT_IN) {
				String list = toSQLList(right);
				if (list == null)
					return null;
				return left + (op == OperatorTypes.IN ? " IN (" : " NOT IN (") + list + ")";
			}
			String r = toSQLValue(right);
			if (r == null)
				return null;
			String sqlOp = comparison(op);
			return sqlOp == null ? null : left + " " + sqlOp + " " + r;
		}
		if (ExpressionToolKit.isTripleExp(type)) {
			int op = ((ITriple) exp).getOperator().operatorType();
			if (op != OperatorTypes.BETWEEN && op != OperatorTypes.NOT_BETWEEN)
				return null;
			String v = toSQLValue(((ITriple) exp).getExpression1());
			String from = toSQLValue(((ITriple) exp).getExpression2());
			String to = toSQLValue(((ITriple) exp).getExpression3());
			if (v == null || from == null || to == null)
				return null;
			// The markers are added as value, from, to, the order they take in the text.
			return v + (op == OperatorTypes.BETWEEN ? " BETWEEN " : " NOT BETWEEN ") + from + " AND " + to;
		}
		if (ExpressionToolKit.isMultiExp(type)) {
			int op = ((IMulti) exp).getOperator().operatorType();
			if (op != OperatorTypes.AND && op != OperatorTypes.OR)
				return null;
			IExpression[] exps = ((IMulti) exp).getExpressions();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < exps.length; i++) {
				String s = toSQL(exps[i]);
				if (s == null)
					return null;
				if (i > 0)
					sb.append(op == OperatorTypes.AND ? " AND " : " OR ");
				// Each operand is put in parentheses, so an OR inside an AND keeps its grouping.
				sb.append('(').append(s).append(')');
			}
			return sb.toString();
		}
		return null;
	}

	private static String comparison(int op) {
		switch (op) {
		case OperatorTypes.EQUALS:
			return "=";
		case OperatorTypes.NOT_EQUALS:
			return "<>";
		case OperatorTypes.MORE_THAN:
			return ">";
		case OperatorTypes.MORE_THAN_EQUALS:
			return ">=";
		case OperatorTypes.LESS_THAN:
			return "<";
		case OperatorTypes.LESS_THAN_EQUALS:
			return "<=";
		case OperatorTypes.LIKE:
			return "LIKE";
		case OperatorTypes.NOT_LIKE:
			return "NOT LIKE";
		default:
			return null;
		}
	}

	private String toSQLList(IExpression exp) throws DSException {
		if (!(exp instanceof IVariableList))
			return toSQLValue(exp);
		IVariableList list = (IVariableList) exp;
		// An empty list stays local, since IN () is not valid SQL.
		if (list.size() == 0)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String s;
			try {
				s = toSQLValue(list.getVariableExp(i));
			} catch (ConditionException e) {
				throw new DSException(2057, e);
			}
			if (s == null)
				return null;
			if (i > 0)
				sb.append(", ");
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * An operand as SQL: a field of the data source as its reference, a constant (or a constant
	 * formula) as a marker of its value; null for anything else.
	 */
	private String toSQLValue(IExpression exp) throws DSException {
		int type = exp.expressionType();
		if (exp instanceof IConstant) {
			IConstant c = (IConstant) exp;
			// An "all" constant has no SQL form here, so the part stays local.
			if (c.isAll())
				return null;
			// A null is written as the literal NULL, with no marker and no value.
			if (c.isNull() || c.getValue() == null)
				return "NULL";
			return marker(c.getValue(), c.getDataType());
		}
		if (!ExpressionToolKit.isReference(type) && !ExpressionToolKit.isFormula(type))
			return null;
		String name;
		try {
			name = exp.getName();
		} catch (ConditionException e) {
			throw new DSException(2911, e);
		}
		// Constant formulas are checked before fields, so a name that matches both goes to SQL as
		// its value.
		DbValue constant = findConstantFormula(name);
		if (constant != null) {
			if (constant.isNull())
				return "NULL";
			return marker(constant.toString(), constant.getColDesc().getSqlType());
		}
		// getCurrentMappingName and wasField read the match containsIgnoreCase just made, so these
		// calls must stay in this order.
		if (ExpressionToolKit.isReference(type) && resourceContainer != null
				&& resourceContainer.containsIgnoreCase(name) && resourceContainer.wasField())
			return "@\"" + resourceContainer.getCurrentMappingName() + "\"";
		return null;
	}

	private DbValue findConstantFormula(String name) {
		if (constantFormulaValues == null || name == null)
			return null;
		for (int i = 0; i < constantFormulaValues.length; i++) {
			DbValue v = constantFormulaValues[i];
			// Names are matched ignoring case; the first match wins.
			if (v != null && v.getColDesc() != null && name.equalsIgnoreCase(v.getColDesc().getColName()))
				return v;
		}
		return null;
	}

	/**
	 * A '?' marker of the value, kept as an object of its type: numbers as decimals, dates and
	 * times as read in their JDBC escape forms; else, and when not of that form, as the text.
	 */
	private String marker(String value, int dataType) {
		Object v = value;
		try {
			switch (dataType) {
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				v = new java.math.BigDecimal(value.trim());
				break;
			case Types.DATE:
				v = java.sql.Date.valueOf(value.trim());
				break;
			case Types.TIME:
				// A time is given a fixed date so it can be read in the timestamp form: "10:30:00"
				// is read as "1970-01-01 10:30:00".
				v = new java.sql.Time(java.sql.Timestamp.valueOf("1970-01-01 " + value.trim()).getTime());
				break;
			case Types.TIMESTAMP:
				v = java.sql.Timestamp.valueOf(value.trim());
				break;
			}
		} catch (IllegalArgumentException e) {
			// not of the type's form: the text, as the database reads it
		}
		// Values are added in the order their markers appear in the SQL text.
		values.add(v);
		return "?";
	}

	private void parseSort(ISortExpression exp) {
		IOperatorInformation info = ((ISortOperator) exp.getOperator()).getOperatorInformation();
		// A sort that gives no per-key information stays local whole.
		if (!(info instanceof ISortInformationCollector)) {
			localSet = exp;
			return;
		}
		ISortInformationCollector collector = (ISortInformationCollector) info;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < collector.size(); i++) {
			ISortInformation sort = collector.getSortInformation(i);
			String name = null;
			try {
				name = sort.getReference() == null ? null : sort.getReference().getName();
			} catch (ConditionException e) {
				name = null;
			}
			// only fields sorted ascending (1) or descending (2) can be sorted by the database
			if (name == null || (sort.getSortType() != 1 && sort.getSortType() != 2) || resourceContainer == null
					|| !resourceContainer.containsIgnoreCase(name) || !resourceContainer.wasField()) {
				localSet = exp;
				return;
			}
			if (sb.length() > 0)
				sb.append(", ");
			sb.append("@\"").append(resourceContainer.getCurrentMappingName()).append("\"")
					.append(sort.getSortType() == 1 ? " ASC" : " DESC");
		}
		// A sort with no keys gives no order by; the sort expression is kept local.
		sqlSort = sb.length() == 0 ? null : sb.toString();
		if (sqlSort == null)
			localSet = exp;
	}
}
