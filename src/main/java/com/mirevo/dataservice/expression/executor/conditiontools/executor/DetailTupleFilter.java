/*
 * Evaluates a condition tree for one tuple at a time, recursing through test. Logic nodes combine
 * the results of their children, and leaves become Java values through value, which reads a tuple
 * column by name or, failing that, a parameter. A constant is converted through convert to match
 * the kind of value on its other side. compare orders two values, and like turns an SQL pattern
 * into a regular expression. Any shape of node that test does not handle ends in error 2911 with
 * the condition's text.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor;

import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.tuple.BooleanExpressionImpl;
import com.mirevo.dataservice.relational.ITuple;

import java.math.BigDecimal;
import java.util.regex.Pattern;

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
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.ParameterValueList;

/**
 * Tells whether a row (tuple) meets a condition. References and formulas are the columns of the
 * tuple with their names; a parameter is its column when the tuple has one, otherwise its value
 * in the parameter list. A constant is read as the type of the value it is compared with.
 * As in SQL, a comparison with a null value is false; is null tests for it.
 */
public class DetailTupleFilter {

	private IExpression expression;

	/**
	 * Maps names to column indexes, and gives each column's type, which chooses the tuple getter.
	 */
	private JRelationMetaData metaData;

	/**
	 * May be null; then a parameter with no column of its own is an unknown column.
	 */
	private ParameterValueList parameters;

	public DetailTupleFilter(IExpression expression, JRelationMetaData metaData, ParameterValueList parameters) {
		this.expression = expression;
		this.metaData = metaData;
		this.parameters = parameters;
	}

	public IExpression getExpression() {
		return expression;
	}

	/** Whether the row meets the condition; a null condition lets every row pass. */
	public boolean filterTuple(ITuple tuple) throws DSException {
		if (expression == null)
			return true;
		return test(expression, tuple);
	}

	private boolean test(IExpression exp, ITuple tuple) throws DSException {
		// Literal true/false nodes are answered without looking at the tuple.
		if (exp instanceof BooleanExpressionImpl)
			return ((BooleanExpressionImpl) exp).getValue();
		int type = exp.expressionType();
		// A bare variable used as a condition is read through truth: a true Boolean, a nonzero
		// number or the text true.
		if (ExpressionToolKit.isVariableExp(type))
			return truth(value(exp, tuple, null));
		int op = operatorOf(exp);
		if (ExpressionToolKit.isLogicExp(type)) {
			if (op == OperatorTypes.NOT)
				return !test(((ISingle) exp).getExpression(), tuple);
			// AND and OR come either as a multi node with any number of operands or as a binary
			// node with two.
			IExpression[] exps = exp instanceof IMulti ? ((IMulti) exp).getExpressions()
					: new IExpression[] { ((IBinary) exp).getExpression1(), ((IBinary) exp).getExpression2() };
			boolean and = op == OperatorTypes.AND;
			// Short-circuits: AND stops at the first false and OR at the first true. If the loop
			// ends, AND gives true and OR gives false, which also covers an empty operand list.
			for (int i = 0; i < exps.length; i++) {
				boolean b = test(exps[i], tuple);
				if (and && !b)
					return false;
				if (!and && b)
					return true;
			}
			return and;
		}
		if (ExpressionToolKit.isSingleExp(type)) {
			Object v = value(((ISingle) exp).getExpression(), tuple, null);
			// Only IS_NULL is tested by name; any other single operator is taken as is not null.
			return op == OperatorTypes.IS_NULL ? v == null : v != null;
		}
		if (ExpressionToolKit.isTripleExp(type)) {
			ITriple t = (ITriple) exp;
			Object v = value(t.getExpression1(), tuple, null);
			// Bounds take the tested value's kind. With v = 5 (a number), the constants 1 and 10
			// become numbers, 5 >= 1 and 5 <= 10, so BETWEEN is true.
			Object low = value(t.getExpression2(), tuple, v);
			Object high = value(t.getExpression3(), tuple, v);
			// A null anywhere makes both BETWEEN and NOT BETWEEN false.
			if (v == null || low == null || high == null)
				return false;
			boolean in = compare(v, low) >= 0 && compare(v, high) <= 0;
			return op == OperatorTypes.NOT_BETWEEN ? !in : in;
		}
		if (ExpressionToolKit.isBinaryExp(type)) {
			IBinary b = (IBinary) exp;
			if (op == OperatorTypes.IN || op == OperatorTypes.NOT_IN) {
				Object v = value(b.getExpression1(), tuple, null);
				// A null tested value fails both IN and NOT IN.
				if (v == null)
					return false;
				boolean found = false;
				IExpression list = b.getExpression2();
				if (list instanceof IVariableList) {
					IVariableList l = (IVariableList) list;
					// Stops at the first match. Each item is converted to v's kind, and null items
					// never match.
					for (int i = 0; i < l.size() && !found; i++) {
						Object item;
						try {
							item = value(l.getVariableExp(i), tuple, v);
						} catch (ConditionException e) {
							throw new DSException(2911, e);
						}
						found = item != null && compare(v, item) == 0;
					}
				} else {
					// A right side that is not a list is treated as a one-item list.
					Object item = value(list, tuple, v);
					found = item != null && compare(v, item) == 0;
				}
				return op == OperatorTypes.IN ? found : !found;
			}
			Object left = value(b.getExpression1(), tuple, null);
			// The right side is converted to the left's kind. A left constant was first read with
			// no kind, so it is read again with the right side's kind: in 10 < price, the text 10
			// becomes the number 10 once price is read.
			Object right = value(b.getExpression2(), tuple, left);
			if (isConstant(b.getExpression1()))
				left = value(b.getExpression1(), tuple, right);
			// With either side null every operator is false, NOT_EQUALS and NOT_LIKE included.
			if (left == null || right == null)
				return false;
			switch (op) {
			case OperatorTypes.EQUALS:
				return compare(left, right) == 0;
			case OperatorTypes.NOT_EQUALS:
				return compare(left, right) != 0;
			case OperatorTypes.MORE_THAN:
				return compare(left, right) > 0;
			case OperatorTypes.MORE_THAN_EQUALS:
				return compare(left, right) >= 0;
			case OperatorTypes.LESS_THAN:
				return compare(left, right) < 0;
			case OperatorTypes.LESS_THAN_EQUALS:
				return compare(left, right) <= 0;
			// Both sides are matched as text, so a number is matched by its toString form, for
			// example 12.50 for a scale-2 decimal.
			case OperatorTypes.LIKE:
				return like(left.toString(), right.toString());
			case OperatorTypes.NOT_LIKE:
				return !like(left.toString(), right.toString());
			}
		}
		// Reached by a binary node with an operator not in the switch, or by a node of any other
		// kind.
		String text;
		try {
			text = exp.toExpString();
		} catch (ConditionException e) {
			throw new DSException(2911, e);
		}
		throw new DSException(2911, new Object[] { "not supported condition : " + text });
	}

	private static int operatorOf(IExpression exp) {
		if (exp instanceof ISingle)
			return ((ISingle) exp).getOperator().operatorType();
		if (exp instanceof IBinary)
			return ((IBinary) exp).getOperator().operatorType();
		if (exp instanceof ITriple)
			return ((ITriple) exp).getOperator().operatorType();
		if (exp instanceof IMulti)
			return ((IMulti) exp).getOperator().operatorType();
		// -1 for a node that is none of the four operator shapes.
		return -1;
	}

	private static boolean isConstant(IExpression exp) {
		return ExpressionToolKit.isConstant(exp.expressionType());
	}

	private static boolean truth(Object v) {
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).signum() != 0;
		// Other values are true only when their trimmed text is true in any letter case; null is
		// false.
		return v != null && Boolean.valueOf(v.toString().trim()).booleanValue();
	}

	/**
	 * The value of a variable: a BigDecimal, Boolean, String or java.util.Date (for dates, times
	 * and timestamps), or null. A constant takes the kind of like, when given.
	 */
	private Object value(IExpression exp, ITuple tuple, Object like) throws DSException {
		int type = exp.expressionType();
		if (ExpressionToolKit.isConstant(type)) {
			IConstant c = (IConstant) exp;
			// A null constant gives null, which makes the comparison around it false.
			if (c.isNull() || c.getValue() == null)
				return null;
			return convert(c.getValue(), like);
		}
		String name;
		try {
			name = exp instanceof IReference ? ((IReference) exp).getName() : exp.getName();
		} catch (ConditionException e) {
			throw new DSException(2911, e);
		}
		// The tuple's columns take priority over parameters of the same name.
		int column = metaData.findColumn(name);
		if (column == -1 && exp instanceof IReference)
			column = metaData.findColumn(((IReference) exp).getAttributeName());
		if (column == -1) {
			if (ExpressionToolKit.isParameter(type) && parameters != null) {
				DbValue v = parameters.getValue(name);
				// A parameter with no value gives null, so comparisons with it are false.
				if (v == null || v.isNull())
					return null;
				Object o = v.getObject();
				// Text parameters are converted like constants; other objects are normalized to
				// the kinds that compare understands.
				return o instanceof String ? convert((String) o, like) : normalize(o);
			}
			throw new DSException(2911, new Object[] { "unknown column : " + name });
		}
		return columnValue(tuple, column);
	}

	private Object columnValue(ITuple tuple, int column) throws DSException {
		Object v;
		// Integer types go through getLong and floats through Float.toString, so 0.1f reads as 0.1
		// and not as its binary expansion. The three time types all become java.util.Date so they
		// compare with one another. Any type not listed is read as a String.
		switch (metaData.getColumnType(column)) {
		case -7:
		case 16:
			v = Boolean.valueOf(tuple.getBoolean(column));
			break;
		case -6:
		case 5:
		case 4:
		case -5:
			v = BigDecimal.valueOf(tuple.getLong(column));
			break;
		case 6:
		case 7:
			v = new BigDecimal(Float.toString(tuple.getFloat(column)));
			break;
		case 8:
			v = BigDecimal.valueOf(tuple.getDouble(column));
			break;
		case 2:
		case 3:
			v = tuple.getBigDecimal(column);
			break;
		case 91:
			Date d = tuple.getDate(column);
			v = d == null ? null : new java.util.Date(d.getTime());
			break;
		case 92:
			Time t = tuple.getTime(column);
			v = t == null ? null : new java.util.Date(t.getTime());
			break;
		case 93:
			Timestamp ts = tuple.getTimeStamp(column);
			v = ts == null ? null : new java.util.Date(ts.getTime());
			break;
		default:
			v = tuple.getString(column);
		}
		// Asked after the getter; when the tuple reports the last read as null, the getter's value
		// for that column is not used.
		return tuple.wasNull() ? null : v;
	}

	private static Object normalize(Object o) {
		if (o instanceof java.util.Date)
			return new java.util.Date(((java.util.Date) o).getTime());
		if (o instanceof BigDecimal)
			return o;
		// Other numbers become BigDecimal through their text, for example an Integer 7 becomes 7.
		if (o instanceof Number)
			return new BigDecimal(o.toString());
		return o;
	}

	/** The text of a constant as the kind of like: a number, a boolean, a date or text. */
	private static Object convert(String text, Object like) throws DSException {
		// Text is converted only when like is a number, a boolean or a date. With no like, or like
		// a String, the text stays as it is.
		try {
			if (like instanceof BigDecimal)
				return new BigDecimal(text.trim());
			if (like instanceof Boolean)
				return Boolean.valueOf(text.trim());
			if (like instanceof java.util.Date)
				return parseDate(text.trim());
		} catch (IllegalArgumentException e) {
			// Bad numbers and bad date texts throw IllegalArgumentException, and both are reported
			// as error 2911. Boolean.valueOf never throws: any text other than true becomes false.
			throw new DSException(2911, new Object[] { "wrong constant : " + text }, e);
		}
		return text;
	}

	/** yyyy-mm-dd hh:mm:ss[.f], yyyy-mm-dd or hh:mm:ss. */
	private static java.util.Date parseDate(String text) {
		// The form is chosen by the first space, then by a colon. A space gives a timestamp, a
		// colon alone gives a time, and anything else is parsed as a date.
		if (text.indexOf(' ') > 0)
			return new java.util.Date(java.sql.Timestamp.valueOf(text).getTime());
		if (text.indexOf(':') > 0)
			return new java.util.Date(java.sql.Time.valueOf(text).getTime());
		return new java.util.Date(java.sql.Date.valueOf(text).getTime());
	}

	private static int compare(Object a, Object b) {
		if (a instanceof BigDecimal && b instanceof BigDecimal)
			return ((BigDecimal) a).compareTo((BigDecimal) b);
		if (a instanceof java.util.Date && b instanceof java.util.Date)
			return ((java.util.Date) a).compareTo((java.util.Date) b);
		if (a instanceof Boolean && b instanceof Boolean)
			return ((Boolean) a).compareTo((Boolean) b);
		// Mixed kinds are compared as text: the number 5 against the text 10 compares 5 with 10 by
		// characters, so 5 is greater.
		return a.toString().compareTo(b.toString());
	}

	/** SQL like: % any text, _ any one character. */
	private static boolean like(String value, String pattern) {
		// a_c% becomes the quoted a, then ., then the quoted c, then .*, which matches abcde.
		// Every other character is quoted, so regex signs in the pattern are literal. DOTALL lets
		// % and _ match line breaks, and matches() needs the whole value.
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
	}
}
