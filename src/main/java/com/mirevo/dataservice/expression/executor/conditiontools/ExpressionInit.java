/*
 * Checks a condition against the container's attributes before it is run, walking the expression
 * tree depth first. Each reference or formula is looked up by its alias name; if the lookup fails,
 * the walk stops with a DSException. At each operator node, the first operand that names an
 * attribute gives its data type to the constants beside it, but only when the node is a condition.
 * After check, the expression's constants carry attribute types, and the same expression object is
 * returned.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.api.schema.relational.JAttribute;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IMulti;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

/**
 * Readies a condition for the rows of a query: every column or formula it names must be one of
 * the container's attributes (error 2911 otherwise), and a constant compared with an attribute
 * takes the attribute's type.
 */
public class ExpressionInit {

	/**
	 * Source of the attributes that names are matched against; it is read on every lookup and
	 * never replaced.
	 */
	private AttributeContainer container;

	public ExpressionInit(AttributeContainer container) {
		this.container = container;
	}

	/** Checks the expression and returns it, its constants typed. */
	public IExpression check(IExpression exp) throws DSException {
		// A null condition is returned as null without any check.
		if (exp != null)
			walk(exp);
		return exp;
	}

	private void walk(IExpression exp) throws DSException {
		int type = exp.expressionType();
		// A leaf reference or formula is only checked to exist here; its typing is done by the
		// parent node.
		if (ExpressionToolKit.isVariableExp(type)) {
			attribute(exp);
			return;
		}
		// Only single, binary, triple and multi nodes have operands; any other kind of node is
		// left as it is.
		IExpression[] operands;
		if (exp instanceof ISingle)
			operands = new IExpression[] { ((ISingle) exp).getExpression() };
		else if (exp instanceof IBinary)
			operands = new IExpression[] { ((IBinary) exp).getExpression1(), ((IBinary) exp).getExpression2() };
		else if (exp instanceof ITriple)
			operands = new IExpression[] { ((ITriple) exp).getExpression1(), ((ITriple) exp).getExpression2(),
					((ITriple) exp).getExpression3() };
		else if (exp instanceof IMulti)
			operands = ((IMulti) exp).getExpressions();
		else
			return;
		// The first operand that names an attribute wins. For a = b, a's type is used for every
		// constant of that node.
		JAttribute typed = null;
		for (int i = 0; i < operands.length; i++) {
			if (operands[i] == null)
				continue;
			// Children are walked first, so a nested node is typed by its own operands before this
			// node types its direct constants.
			walk(operands[i]);
			JAttribute a = attribute(operands[i]);
			if (a != null && typed == null)
				typed = a;
		}
		// a comparison of an attribute with constants: the constants are read as the attribute's
		// type
		if (typed != null && ExpressionToolKit.isConditionExp(type)) {
			try {
				for (int i = 0; i < operands.length; i++)
					typeConstants(operands[i], typed.getDataType());
			} catch (ConditionException e) {
				// A constant that cannot take the attribute's type, for example text given for a
				// number column, is reported as error 2911.
				throw new DSException(2911, e);
			}
		}
	}

	/**
	 * Recurses into value lists, so in price in (1, 2, 3) all three constants get price's type;
	 * special-field constants keep their own type.
	 */
	private static void typeConstants(IExpression exp, int dataType) throws ConditionException {
		if (exp instanceof IConstant && !((IConstant) exp).isSpecialField()) {
			((IConstant) exp).setDataType(dataType);
		} else if (exp instanceof IVariableList) {
			IVariableList list = (IVariableList) exp;
			for (int i = 0; i < list.size(); i++)
				typeConstants(list.getVariableExp(i), dataType);
		}
	}

	/** The attribute a reference or formula names, null for other operands. */
	private JAttribute attribute(IExpression exp) throws DSException {
		int type = exp.expressionType();
		// Constants, parameters and other operands return null, so they never give a type.
		if (!ExpressionToolKit.isReference(type) && !ExpressionToolKit.isFormula(type))
			return null;
		String name;
		try {
			name = exp.getName();
		} catch (ConditionException e) {
			throw new DSException(2911, e);
		}
		JAttribute a = find(name);
		// A reference not found by its full name gets a second try with its bare attribute name.
		if (a == null && exp instanceof IReference)
			a = find(((IReference) exp).getAttributeName());
		if (a == null)
			throw new DSException(2911, new Object[] { "unknown column : " + name });
		return a;
	}

	private JAttribute find(String name) {
		// The match ignores case and takes the first attribute in container order; attributes with
		// no alias are skipped.
		JAttribute[] all = container.getAllElements();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getAliasName() != null && all[i].getAliasName().equalsIgnoreCase(name))
				return all[i];
		}
		return null;
	}
}
