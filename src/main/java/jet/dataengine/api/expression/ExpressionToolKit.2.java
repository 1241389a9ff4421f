package jet.dataengine.api.expression;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.util.DSLog;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;

public class ExpressionToolKit {

	private static final int SEDU = 2;

	private static final int add = 3;

	private static IExpressionFactory addAll;

	private static IOperatorFactory addConstant;

	private static IOperatorInforFactory addElement;

	private static final DSLog addFormula;

	/**
	 * Returns the names of relation-model leaves, left operand before right. A null input gives an
	 * empty array, never null. Any node that is neither a model nor a single relation is treated
	 * as binary and cast accordingly.
	 */
	public static String[] getDependentRelationModelExpressionNames(
			IRelationExpression expr) throws DSException {
		if (expr == null) {
			return new String[0];
		}
		if (isRelationModelExp(expr.expressionType())) {
			String measureUniqueName;
			try {
				measureUniqueName = expr.getName();
			} catch (ConditionException ex) {
				throw new DSException(8500, new String[] { ex.getMessage() }, ex);
			}
			return new String[] { measureUniqueName };
		}
		if (isSingleRelationExp(expr.expressionType())) {
			String[] strs = getDependentRelationModelExpressionNames(((ISingleRelationExpression) expr)
					.getExpression());
			return strs;
		}
		String[] strs1 = getDependentRelationModelExpressionNames(((IBinaryRelationExpression<IRelationExpression, IRelationExpression>) expr)
				.getExpression1());
		String[] strs2 = getDependentRelationModelExpressionNames(((IBinaryRelationExpression<IRelationExpression, IRelationExpression>) expr)
				.getExpression2());

		// Example: 2 names on the left and 1 on the right give an array of length 3, with the left
		// names first.
		String[] strs = new String[strs1.length + strs2.length];
		int index = 0;
		for (int i = 0; i < strs1.length; ++i) {
			strs[(index++)] = strs1[i];
		}
		for (int i = 0; i < strs2.length; ++i) {
			strs[(index++)] = strs2[i];
		}
		return strs;
	}

	/**
	 * Applies tz to every time-typed constant found anywhere in the expression. A tree with no
	 * constants is a no-op.
	 */
	public static void applyAllConstantTimeZone(IExpression expr, TimeZone tz)
			throws DSException {
		IConstant[] cstArray = getAllConstants(expr);
		if ((cstArray != null) && (cstArray.length > 0)) {
			for (int i = 0; i < cstArray.length; ++i) {
				if (Types.isTimeType(cstArray[i].getDataType())) {
					SEDU(tz, cstArray[i]);
				}
			}
		}
	}

	// Re-parses the textual value of a date/time constant and stores it as a Date object.
	private static void SEDU(TimeZone tz, IConstant cst)
			throws DSException {
		Date timeVal = null;
		if (cst.isNull()) {
			return;
		}
		try {
			if (cst.getDataType() == 93) {
				SimpleDateFormat fmt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS");
				fmt.setTimeZone(tz);
				try {
					timeVal = fmt.parse(cst.getValue());
				} catch (ParseException ex) {
					fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					fmt.setTimeZone(tz);
					try {
						timeVal = fmt.parse(cst.getValue());
					} catch (ParseException ex1) {
						new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ cst.getValue());
					}
				}
			} else if (cst.getDataType() == 92) {
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS");

				try {
					timeVal = fmt.parse(cst.getValue());
				} catch (ParseException ex) {
					fmt = new SimpleDateFormat("HH:mm:ss");
					try {
						timeVal = fmt.parse(cst.getValue());
					} catch (ParseException ex1) {
						new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ cst.getValue());
					}
				}
			} else {
				// Any other time type returns here, before setObjectValue, so its value is left as
				// it was.
				if (cst.getDataType() != 91) {
					return;
				}
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd z");
				try {
					timeVal = fmt.parse(cst.getValue());
				} catch (ParseException ex) {
					// The same formatter is reused with a pattern that has no zone part, for date
					// text without a zone suffix.
					fmt.applyPattern("yyyy-MM-dd");
					try {
						timeVal = fmt.parse(cst.getValue());
					} catch (ParseException ex1) {
						new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ cst.getValue());
					}
				}
			}
			cst.setObjectValue(timeVal);
			return;
		} catch (ConditionException ex) {
			throw new DSException(8501, new String[] { ex.getMessage() }, ex);
		}
	}

	/**
	 * Collects constants in depth-first, left-to-right order. Returns null, not an empty array,
	 * for a leaf that is not a constant, and for a variable list with no constants. Multi nodes
	 * always yield an array, which may be empty.
	 */
	public static IConstant[] getAllConstants(IExpression oriExp)
			throws DSException {
		if (isConstant(oriExp.expressionType())) {
			IConstant[] cstArray = { (IConstant) oriExp };
			return cstArray;
		}
		if (isVariableList(oriExp.expressionType())) {
			return add((IVariableList) oriExp);
		}
		if (isSingleExp(oriExp.expressionType())) {
			return getAllConstants(((ISingle) oriExp).getExpression());
		}
		if (isBinaryExp(oriExp.expressionType())) {
			return addAll(
					getAllConstants(((IBinary) oriExp).getExpression1()),
					getAllConstants(((IBinary) oriExp).getExpression2()), null);
		}
		if (isTripleExp(oriExp.expressionType())) {
			return addAll(
					getAllConstants(((ITriple) oriExp).getExpression1()),
					getAllConstants(((ITriple) oriExp).getExpression2()),
					getAllConstants(((ITriple) oriExp).getExpression3()));
		}
		if (isMultiExp(oriExp.expressionType())) {
			IExpression[] array = ((IMulti) oriExp).getExpressions();
			IConstant[] cstArray;
			List list = new ArrayList();
			for (int i = 0; (array != null) && (i < array.length); ++i) {
				cstArray = getAllConstants(array[i]);
				for (int j = 0; (cstArray != null) && (j < cstArray.length); ++j) {
					list.add(cstArray[j]);
				}
			}
			return (IConstant[]) (IConstant[]) list.toArray(new IConstant[0]);
		}
		return null;
	}

	/**
	 * Only direct constant members are collected. Nested lists are not descended into.
	 */
	private static IConstant[] add(IVariableList varList)
			throws DSException {
		List list = new ArrayList();
		try {
			for (int i = 0; i < varList.size(); ++i) {
				if (isConstant(varList.getVariableExp(i).expressionType()))
					list.add(varList.getVariableExp(i));
			}
		} catch (ConditionException ex) {
			throw new DSException(8502, new String[] { ex.getMessage() }, ex);
		}
		IConstant[] cstArray = (IConstant[]) null;
		if (!list.isEmpty()) {
			cstArray = new IConstant[list.size()];
			for (int i = 0; i < cstArray.length; ++i) {
				cstArray[i] = ((IConstant) list.get(i));
			}
		}
		return cstArray;
	}

	/**
	 * Concatenates in argument order, skipping null or empty inputs. It returns null when all
	 * three are empty, so callers must check for null.
	 */
	private static IConstant[] addAll(IConstant[] array1,
			IConstant[] array2, IConstant[] array3) {
		List list = new ArrayList();
		if ((array1 != null) && (array1.length > 0)) {
			for (int i = 0; i < array1.length; ++i) {
				list.add(array1[i]);
			}
		}
		if ((array2 != null) && (array2.length > 0)) {
			for (int i = 0; i < array2.length; ++i) {
				list.add(array2[i]);
			}
		}
		if ((array3 != null) && (array3.length > 0)) {
			for (int i = 0; i < array3.length; ++i) {
				list.add(array3[i]);
			}
		}
		if (!list.isEmpty()) {
			IConstant[] cstArray = new IConstant[list.size()];
			for (int i = 0; i < list.size(); ++i) {
				cstArray[i] = ((IConstant) list.get(i));
			}
			return cstArray;
		}
		return (IConstant[]) null;
	}

	public static IExpression replaceAllName(JetUDatabase database,
			IExpression exp) throws DSException {
		try {
			// The root is passed as its own parent with slot -1. A bare variable at the root
			// matches no parent branch, so it is left unchanged.
			addConstant(database, exp, exp, -1);
			return exp;
		} catch (ConditionException ex) {
			throw new DSException(8478, new String[] { ex.getMessage() }, ex);
		}
	}

	/**
	 * Recursive walk for replaceAllName. incidentChild tells the renaming helpers which slot of
	 * parent to overwrite. Multi nodes are not descended into here.
	 */
	private static void addConstant(JetUDatabase database, IExpression parent,
			IExpression exp, int incidentChild) throws ConditionException,
			DSException {
		if (exp == null) {
			return;
		}
		if (isSetExp(exp.expressionType())) {
			addConstant(database, exp, ((ISetExpression) exp).getExpression(),
					1);
		} else if (isVariableExp(exp.expressionType())) {
			addElement(database, parent, (IVariableExpression) exp,
					incidentChild);
		} else if (isSingleExp(exp.expressionType())) {
			addConstant(database, exp, ((ISingle) exp).getExpression(), 1);
		} else if (isBinaryExp(exp.expressionType())) {
			addConstant(database, exp, ((IBinary) exp).getExpression1(), 1);
			addConstant(database, exp, ((IBinary) exp).getExpression2(), 2);
		} else if (isTripleExp(exp.expressionType())) {
			addConstant(database, exp, ((ITriple) exp).getExpression1(), 1);
			addConstant(database, exp, ((ITriple) exp).getExpression2(), 2);
			addConstant(database, exp, ((ITriple) exp).getExpression3(), 3);
		}
	}

	private static void addElement(JetUDatabase database,
			IExpression parent, IVariableExpression ve, int incidentChild)
			throws ConditionException, DSException {
		if (isParameter(ve.expressionType())) {
			addFormula(database, parent, (IParameter) ve, incidentChild);
		} else if (isReference(ve.expressionType())) {
			addSortInformation(database, parent, (IReference) ve, incidentChild);
		} else if (isFormula(ve.expressionType())) {
			addParameter(database, parent, (IFormula) ve, incidentChild);
		} else if (isVariableList(ve.expressionType())) {
			IVariableList vl = (IVariableList) ve;
			// List members are passed with their 0-based index as the slot.
			for (int i = 0; i < vl.size(); ++i)
				addElement(database, vl, vl.getVariableExp(i), i);
		}
	}

	/**
	 * Renames a parameter to the name from its resource description. If no parameter is found, or
	 * the name is already current, the tree is not touched. A new name beginning with "@" is
	 * created with the flag set to true.
	 */
	private static void addFormula(JetUDatabase database,
			IExpression parent, IParameter ve, int incidentChild)
			throws ConditionException, DSException {
		IExpressionFactory expFactory = ExpressionFactoryCreator
				.getIExpressionFactory();

		String oldName = ve.getName();
		JetUParameter parameter = database.getParameterByResourceName(oldName);
		if (parameter == null) {
			return;
		}
		String newName = parameter.getParamDesc().getName();
		if (newName.equals(oldName)) {
			return;
		}
		IParameter np = expFactory.createParameter(newName, newName
				.startsWith("@"));

		// A single node has only slot 1; binary nodes accept 1–2 and triple nodes 1–3. Any other
		// slot raises a DSException whose code identifies the parent kind.
		if (isSingleExp(parent.expressionType())) {
			if (incidentChild != 1) {
				throw new DSException(8479,
						new Object[] { String.valueOf(incidentChild) });
			}
			((ISingle) parent).setExpression(np);
		} else if (isBinaryExp(parent.expressionType())) {
			if (incidentChild == 1)
				((IBinary) parent).setExpression1(np);
			else if (incidentChild == 2)
				((IBinary) parent).setExpression2(np);
			else
				throw new DSException(8480,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isTripleExp(parent.expressionType())) {
			if (incidentChild == 1)
				((ITriple) parent).setExpression1(np);
			else if (incidentChild == 2)
				((ITriple) parent).setExpression2(np);
			else if (incidentChild == 3)
				((ITriple) parent).setExpression3(np);
			else
				throw new DSException(8481,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isVariableList(parent.expressionType())) {
			((IVariableList) parent).setParameter(np, incidentChild);
		}
	}

	/**
	 * Resolves the formula name through the universe owning the database. That lookup result is
	 * dereferenced directly, so an unresolvable name fails with an exception instead of being
	 * skipped.
	 */
	private static void addParameter(JetUDatabase database,
			IExpression parent, IFormula ve, int incidentChild)
			throws ConditionException, DSException {
		IExpressionFactory expFactory = ExpressionFactoryCreator
				.getIExpressionFactory();

		String oldName = ve.getName();
		String newName = ((JetUUniverse) database.getParent())
				.getResourceByName(database.getResourceName(), null, oldName)
				.getResourceName();
		if (newName.equals(oldName)) {
			return;
		}
		IFormula nf = expFactory.createFormula(newName);

		if (isSingleExp(parent.expressionType())) {
			if (incidentChild != 1) {
				throw new DSException(8479,
						new Object[] { String.valueOf(incidentChild) });
			}
			((ISingle) parent).setExpression(nf);
		} else if (isBinaryExp(parent.expressionType())) {
			if (incidentChild == 1)
				((IBinary) parent).setExpression1(nf);
			else if (incidentChild == 2)
				((IBinary) parent).setExpression2(nf);
			else
				throw new DSException(8480,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isTripleExp(parent.expressionType())) {
			if (incidentChild == 1)
				((ITriple) parent).setExpression1(nf);
			else if (incidentChild == 2)
				((ITriple) parent).setExpression2(nf);
			else if (incidentChild == 3)
				((ITriple) parent).setExpression3(nf);
			else
				throw new DSException(8481,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isVariableList(parent.expressionType())) {
			((IVariableList) parent).setFormula(nf, incidentChild);
		}
	}

	/**
	 * Same renaming as for formulas, but a reference held inside a variable list cannot be
	 * replaced in place and raises DSException 8496.
	 */
	private static void addSortInformation(JetUDatabase database,
			IExpression parent, IReference ve, int incidentChild)
			throws ConditionException, DSException {
		IExpressionFactory expFactory = ExpressionFactoryCreator
				.getIExpressionFactory();

		String oldName = ve.getName();
		String newName = ((JetUUniverse) database.getParent())
				.getResourceByName(database.getResourceName(), null, oldName)
				.getResourceName();
		if (newName.equals(oldName)) {
			return;
		}

		IReference nr = expFactory.createReference(newName);

		if (isSingleExp(parent.expressionType())) {
			if (incidentChild != 1) {
				throw new DSException(8479,
						new Object[] { String.valueOf(incidentChild) });
			}
			((ISingle) parent).setExpression(nr);
		} else if (isBinaryExp(parent.expressionType())) {
			if (incidentChild == 1)
				((IBinary) parent).setExpression1(nr);
			else if (incidentChild == 2)
				((IBinary) parent).setExpression2(nr);
			else
				throw new DSException(8480,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isTripleExp(parent.expressionType())) {
			if (incidentChild == 1)
				((ITriple) parent).setExpression1(nr);
			else if (incidentChild == 2)
				((ITriple) parent).setExpression2(nr);
			else if (incidentChild == 3)
				((ITriple) parent).setExpression3(nr);
			else
				throw new DSException(8481,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isVariableList(parent.expressionType()))
			throw new DSException(8496);
	}

	public static IExpression changeParam2Constant(IExpression exp,
			ParamDesc[] paramDescs) throws DSException {
		return changeParam2Constant(exp, paramDescs, null, null);
	}

	/**
	 * The input is cloned first, so the caller's expression is never modified; the result is
	 * either a replacement root or the modified clone.
	 */
	public static IExpression changeParam2Constant(IExpression exp,
			ParamDesc[] paramDescs, String randomNameSuffix,
			String randomNameRoot) throws DSException {
		IExpression resultExp = null;
		try {
			IExpression clonedExp = cloneExpression(exp);
			resultExp = append(paramDescs, clonedExp, clonedExp, -1,
					randomNameSuffix, randomNameRoot);
			if (resultExp != null)
				return resultExp;
			return clonedExp;
		} catch (ConditionException ex) {
			throw new DSException(1, new String[] { ex.getMessage() });
		}
	}

	/**
	 * Walks the tree and substitutes parameters using paramDescs, tracking the parent and the
	 * child slot (1-based for single, binary and triple nodes; 0-based index for multi nodes and
	 * variable lists; -1 for the root). It returns a non-null expression only when the root itself
	 * must be replaced; every other change is made in place.
	 */
	private static IExpression append(ParamDesc[] paramDescs,
			IExpression parent, IExpression exp, int incidentChild,
			String randomNameSuffix, String randomNameRoot)
			throws ConditionException, DSException {
		// With no parameter descriptions there is nothing to substitute, so the tree is left as it
		// is.
		if ((exp == null) || (paramDescs == null) || (paramDescs.length == 0)) {
			return null;
		}
		if (isSetExp(exp.expressionType())) {
			append(paramDescs, exp, ((ISetExpression) exp)
					.getExpression(), 1, randomNameSuffix, randomNameRoot);
		} else if (isVariableExp(exp.expressionType())) {
			applyPattern(paramDescs, parent, (IVariableExpression) exp,
					incidentChild, randomNameSuffix, randomNameRoot);
		} else if (isSingleExp(exp.expressionType())) {
			append(paramDescs, exp, ((ISingle) exp).getExpression(), 1,
					randomNameSuffix, randomNameRoot);
		} else if (isBinaryExp(exp.expressionType())) {
			// For these two operator types the right operand is cast to a variable list, so such a
			// condition must carry its values as an IVariableList.
			if ((isBinaryConditionExp(exp.expressionType()))
					&& ((((IBinaryConditionExpression) exp).getOperator()
							.operatorType() == 556793857) || (((IBinaryConditionExpression) exp)
							.getOperator().operatorType() == 556793858))) {
				IVariableList varList = (IVariableList) ((IBinaryConditionExpression) exp)
						.getExpression2();
				if (buildAndExpression(varList, paramDescs)) {
					switch (((IBinaryConditionExpression) exp).getOperator()
							.operatorType()) {
					case 556793857:
						// A root-level condition has no parent slot to write into, so its
						// replacement is handed back to the caller instead.
						if (incidentChild == -1) {
							return addAll.getBooleanTrue();
						}
						addAll.getBooleanTrue();
						break;
					case 556793858:
						if (incidentChild == -1) {
							return addAll.getBooleanFalse();
						}
						addAll.getBooleanFalse();
						break;
					default:
						break;
					}
				} else {
					append(paramDescs, exp,
							((IBinary) exp).getExpression1(), 1,
							randomNameSuffix, randomNameRoot);
					append(paramDescs, exp,
							((IBinary) exp).getExpression2(), 2,
							randomNameSuffix, randomNameRoot);
				}
			} else {
				append(paramDescs, exp, ((IBinary) exp).getExpression1(),
						1, randomNameSuffix, randomNameRoot);
				append(paramDescs, exp, ((IBinary) exp).getExpression2(),
						2, randomNameSuffix, randomNameRoot);
			}
		} else if (isTripleExp(exp.expressionType())) {
			append(paramDescs, exp, ((ITriple) exp).getExpression1(), 1,
					randomNameSuffix, randomNameRoot);
			append(paramDescs, exp, ((ITriple) exp).getExpression2(), 2,
					randomNameSuffix, randomNameRoot);
			append(paramDescs, exp, ((ITriple) exp).getExpression3(), 3,
					randomNameSuffix, randomNameRoot);
		} else if (isMultiExp(exp.expressionType())) {
			IMulti valueExp = (IMulti) exp;
			IExpression[] expressions = valueExp.getExpressions();
			// Replacements are written into the array and stored back with setExpressions
			// afterwards, so the node sees every slot change at once.
			for (int i = 0; i < expressions.length; ++i) {
				if ((isBinaryConditionExp(expressions[i].expressionType()))
						&& ((((IBinaryConditionExpression) expressions[i])
								.getOperator().operatorType() == 556793857) || (((IBinaryConditionExpression) expressions[i])
								.getOperator().operatorType() == 556793858))
						&& buildAndExpression(
								(IVariableList) ((IBinaryConditionExpression) expressions[i])
										.getExpression2(), paramDescs)) {
					switch (((IBinaryConditionExpression) expressions[i])
							.getOperator().operatorType()) {
					case 556793857:
						expressions[i] = addAll.getBooleanTrue();
						break;
					case 556793858:
						expressions[i] = addAll.getBooleanFalse();
						break;
					}
				} else {
					// The multi node is passed as parent with index i; the child slot here is
					// 0-based.
					append(paramDescs, exp, expressions[i], i,
							randomNameSuffix, randomNameRoot);
				}
			}
			valueExp.setExpressions(expressions);
		}
		return null;
	}

	/**
	 * A parameter is handed off for substitution. A list whose parameters are fully selected
	 * requires its parent to be a binary condition with one of the two recognised operators; any
	 * other operator throws a RuntimeException.
	 */
	private static void applyPattern(ParamDesc[] paramDescs,
			IExpression parent, IVariableExpression ve, int incidentChild,
			String randomNameSuffix, String randomNameRoot)
			throws ConditionException, DSException {
		if (isParameter(ve.expressionType())) {
			buildOrExpression(paramDescs, parent, (IParameter) ve,
					incidentChild, randomNameSuffix, randomNameRoot);
		} else if (isVariableList(ve.expressionType())) {
			IVariableList vl = (IVariableList) ve;
			if (buildAndExpression(vl, paramDescs)) {
				IBinaryConditionExpression binExp = (IBinaryConditionExpression) parent;

				if (binExp.getOperator().operatorType() == 556793857)
					addAll.getBooleanTrue();
				else if (binExp.getOperator().operatorType() == 556793858)
					addAll.getBooleanFalse();
				else
					throw new RuntimeException();
			} else {
				// Otherwise each member is visited with the list as parent and its 0-based index
				// as the slot.
				for (int i = 0; i < vl.size(); ++i)
					applyPattern(paramDescs, vl, vl.getVariableExp(i), i,
							randomNameSuffix, randomNameRoot);
			}
		}
	}

	/**
	 * Returns true as soon as any parameter in the list resolves to a description marked
	 * all-selected. Non-parameter entries, and parameters without a matching description, are
	 * skipped; an empty list gives false.
	 */
	private static boolean buildAndExpression(IVariableList varList,
			ParamDesc[] paramDescs) throws ConditionException {
		ParamDesc pd = null;
		for (int i = 0; i < varList.size(); ++i) {
			if (isParameter(varList.getVariableExp(i).expressionType())) {
				pd = changeParam2Constant(paramDescs, varList.getVariableExp(i)
						.getName());
				if ((pd != null) && (pd.isAllSelected()))
					return true;
			}
		}
		return false;
	}

}
