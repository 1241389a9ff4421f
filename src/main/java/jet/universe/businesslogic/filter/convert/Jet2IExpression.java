/*
 * Turns a filter's WHERE-style text into an unchecked expression tree. The parsed search
 * condition's terms are lists of boolean factors. The factors of each term are joined by AND, and
 * the terms are joined by OR. A factor becomes a nested condition, a binary comparison or a
 * variable holding its text, and is wrapped in NOT when it has a prefix.
 */
package jet.universe.businesslogic.filter.convert;

import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.filter.UFilterExpression;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.ParseException;
import toolkit.db.query.parser.QueryParser;

/**
 * Converts a saved filter into an expression: its condition is parsed and kept as unchecked
 * expressions, ORs and ANDs as multi expressions, NOT as a single one, a comparison as a binary
 * expression of its two sides and any other predicate as its text. With a universe the factory
 * checks names against the data source (and the query) given.
 */
public class Jet2IExpression {

	public IExpression convert(UFilterExpression filter, JetUUniverse universe, String dataSourceName, String queryName)
			throws ConditionException {
		String text = filter.getExpression();
		// A null or blank text gives no expression. A parse error is rethrown as a
		// ConditionException with the parser's message.
		if (text == null || text.trim().length() == 0)
			return null;
		ASTSearchCondition condition;
		try {
			condition = QueryParser.parseSearchCondition(text);
		} catch (ParseException e) {
			throw new ConditionException(e.getMessage());
		}
		// Without a universe a plain factory is made. With one, the factory is made for the
		// universe and the data source and query names.
		IExpressionFactory factory = universe == null ? ExpressionFactoryCreator.getIExpressionFactory()
			: ExpressionFactoryCreator.getIExpressionFactory(universe, dataSourceName, queryName, -1);
		return convert(condition, factory, ExpressionFactoryCreator.getIOperatorFactory());
	}

	private IUnCheckedExpression convert(ASTSearchCondition condition, IExpressionFactory factory,
			IOperatorFactory operators) throws ConditionException {
		// Example: "a = 1 AND b = 2 OR c" gives two terms. The first becomes an AND of two binary
		// expressions, the second stays one expression, and the two are joined by OR.
		Vector terms = new Vector();
		for (int i = 0; i < condition.jjtGetNumChildren(); i++) {
			Node term = condition.jjtGetChild(i);
			Vector factors = new Vector();
			for (int j = 0; j < term.jjtGetNumChildren(); j++)
				factors.addElement(convert((ASTBooleanFactor)term.jjtGetChild(j), factory, operators));
			terms.addElement(join("AND", factors, factory, operators));
		}
		return join("OR", terms, factory, operators);
	}

	private IUnCheckedExpression convert(ASTBooleanFactor factor, IExpressionFactory factory,
			IOperatorFactory operators) throws ConditionException {
		Node child = factor.jjtGetChild(0);
		IUnCheckedExpression exp;
		// A parenthesized condition without a postfix is converted recursively, keeping its
		// structure.
		if (child instanceof ASTSearchCondition && factor.getPostfix() == null) {
			exp = convert((ASTSearchCondition)child, factory, operators);
		} else if (child instanceof ASTPredicate && factor.getPostfix() == null
				&& ((ASTPredicate)child).getType() == ASTPredicate.COMPARISON) {
			ASTPredicate predicate = (ASTPredicate)child;
			exp = factory.createUnCheckedBinaryExpression(operators.createUnCheckedOperator(predicate.getOperator()),
				factory.createUnCheckedVariableExpression(predicate.getLeftExpression(), false),
				factory.createUnCheckedVariableExpression(predicate.getRightExpression(), false));
		} else {
			// Any other factor, such as a condition with a postfix or a predicate that is not a
			// comparison, is kept as text. A nested condition gets its parentheses back, and the
			// postfix follows after a space.
			String body = child instanceof ASTSearchCondition ? "(" + factor.getBody() + ")" : factor.getBody();
			exp = factory.createUnCheckedVariableExpression(
				factor.getPostfix() == null ? body : body + " " + factor.getPostfix(), false);
		}
		if (factor.getPrefix() != null)
			exp = factory.createUnCheckedSingleExpression(operators.createUnCheckedOperator("NOT"), exp);
		return exp;
	}

	private static IUnCheckedExpression join(String logic, Vector exps, IExpressionFactory factory,
			IOperatorFactory operators) throws ConditionException {
		// A single expression is returned as it is, so no multi expression is built for one
		// operand.
		if (exps.size() == 1)
			return (IUnCheckedExpression)exps.elementAt(0);
		IUnCheckedExpression[] array = new IUnCheckedExpression[exps.size()];
		exps.copyInto(array);
		return factory.createUnCheckedMultiExpression(operators.createUnCheckedOperator(logic), array);
	}
}
