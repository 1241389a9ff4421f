package jet.dataengine8.core.queryengine.transform;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbValue;
import jet.controls.JetString;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IMulti;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.SpecialFields;
import jet.universe.JetUWebServiceConnection;

/**
 * Helps the query transform prepare what a query info carries: the values of the special fields
 * an expression refers to, and the user and password of a web service's security policy, which
 * may be given by formulas.
 */
public class PrepareInfoTools {

	/** The key of the security user in the map of getSecurityPolicyMap. */
	public static final String SECURITY_USER = "SecurityUser";

	/** The key of the security password in the map of getSecurityPolicyMap. */
	public static final String SECURITY_PASSWORD = "SecurityPassword";

	/**
	 * Sets the value of each special field constant of the expression (user name, modified, print
	 * and fetch date and time) from the special fields of the query. A null expression, or no
	 * special fields, leaves it as it is.
	 */
	public static void setSpecialFieldsValue(IExpression exp, SpecialFields fields) {
		// Leaves the expression as it is when either is null.
		if (exp == null || fields == null)
			return;
		try {
			setSpecialFields(exp, fields);
		} catch (ConditionException e) {
			// The checked exception is rethrown unchecked with its cause, so callers need not
			// declare it.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static void setSpecialFields(IExpression exp, SpecialFields fields) throws ConditionException {
		if (exp == null)
			return;
		// A constant is a leaf. Its value is set in place, changing the expression the caller
		// holds.
		if (exp instanceof IConstant) {
			IConstant constant = (IConstant) exp;
			if (constant.isSpecialField()) {
				DbValue value = getSpecialFieldValue(constant, fields);
				// A null from the special fields leaves the constant as it was; a null database
				// value sets it to null.
				if (value != null)
					constant.setObjectValue(value.isNull() ? null : value.getObject());
			}
			return;
		}
		if (exp instanceof IVariableList) {
			IVariableList list = (IVariableList) exp;
			for (int i = 0; i < list.size(); i++)
				setSpecialFields(list.getVariableExp(i), fields);
			return;
		}
		// Expressions that are not single, binary, triple or multi are not searched further.
		int type = exp.expressionType();
		if (ExpressionToolKit.isSingleExp(type)) {
			setSpecialFields(((ISingle) exp).getExpression(), fields);
		} else if (ExpressionToolKit.isBinaryExp(type)) {
			setSpecialFields(((IBinary) exp).getExpression1(), fields);
			setSpecialFields(((IBinary) exp).getExpression2(), fields);
		} else if (ExpressionToolKit.isTripleExp(type)) {
			setSpecialFields(((ITriple) exp).getExpression1(), fields);
			setSpecialFields(((ITriple) exp).getExpression2(), fields);
			setSpecialFields(((ITriple) exp).getExpression3(), fields);
		} else if (ExpressionToolKit.isMultiExp(type)) {
			IExpression[] exps = ((IMulti) exp).getExpressions();
			for (int i = 0; i < exps.length; i++)
				setSpecialFields(exps[i], fields);
		}
	}

	/**
	 * The special field a constant names; the name is matched ignoring case, blanks, underscores
	 * and a leading '@'. Null for a name that is no special field.
	 */
	private static DbValue getSpecialFieldValue(IConstant constant, SpecialFields fields) {
		String name = null;
		try {
			name = constant.getName();
		} catch (ConditionException e) {
			// A constant whose name cannot be read counts as no special field.
			return null;
		}
		if (name == null)
			return null;
		StringBuffer key = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Example: "@Fetch_Time" and "fetch time" both become FETCHTIME.
			if (c != ' ' && c != '_' && c != '@')
				key.append(Character.toUpperCase(c));
		}
		String s = key.toString();
		// Matched by the end of the key, so any prefix is allowed: REPORTUSERNAME gives the user
		// name.
		if (s.endsWith("USERNAME"))
			return fields.getUserName();
		if (s.endsWith("MODIFIEDDATE"))
			return fields.getModifiedDate();
		if (s.endsWith("MODIFIEDTIME"))
			return fields.getModifiedTime();
		if (s.endsWith("PRINTDATE"))
			return fields.getPrintDate();
		if (s.endsWith("PRINTTIME"))
			return fields.getPrintTime();
		if (s.endsWith("FETCHDATE"))
			return fields.getFetchDate();
		if (s.endsWith("FETCHTIME"))
			return fields.getFetchTime();
		return null;
	}

	/**
	 * Adds to the formulas the names of the formulas that give the security user and password of
	 * the web service, each name once, ignoring case.
	 */
	public static void collectionFmlsInSecurityPolicy(JetUWebServiceConnection connection, Vector formulas) {
		// The connection must not be null. The vector is changed in place.
		addFormula(connection.getSecurityUser(), formulas);
		addFormula(connection.getSecurityPassword(), formulas);
	}

	private static void addFormula(JetString property, Vector formulas) {
		// Only a property whose change-by object is a String adds a name; that String is taken as
		// the formula's name.
		if (property == null || !(property.getChangeByObject() instanceof String))
			return;
		String name = (String) property.getChangeByObject();
		for (int i = 0; i < formulas.size(); i++) {
			// Entries are compared by their text, ignoring case, so an entry of any type with the
			// same name stops a duplicate.
			if (name.equalsIgnoreCase(String.valueOf(formulas.elementAt(i))))
				return;
		}
		formulas.addElement(name);
	}

	/**
	 * The security user and password of the web service (keys SECURITY_USER and
	 * SECURITY_PASSWORD): the value of the formula that gives one, found in formulaValues by its
	 * upper case name, or else the value set on the connection. A value that is not set is left
	 * out.
	 */
	public static Hashtable getSecurityPolicyMap(JetUWebServiceConnection connection, Hashtable formulaValues) {
		// Always a new map, holding at most the two keys.
		Hashtable map = new Hashtable();
		putValue(map, SECURITY_USER, connection.getSecurityUser(), formulaValues);
		putValue(map, SECURITY_PASSWORD, connection.getSecurityPassword(), formulaValues);
		return map;
	}

	private static void putValue(Hashtable map, String key, JetString property, Hashtable formulaValues) {
		if (property == null)
			return;
		// The connection's own value is used when there are no formula values or none is a DbValue
		// under the upper case name.
		String value = property.get();
		if (property.getChangeByObject() instanceof String && formulaValues != null) {
			Object v = formulaValues.get(((String) property.getChangeByObject()).toUpperCase());
			// A null database value drops the key even when the connection sets a value.
			if (v instanceof DbValue)
				value = ((DbValue) v).isNull() ? null : ((DbValue) v).toString();
		}
		// Hashtable takes no null values, so an unset value leaves the key out.
		if (value != null)
			map.put(key, value);
	}
}
