/*
 * Exercises conversions and queries on saved filter trees. A shared helper builds an AND of two
 * conditions: a comparison against a constant, and a BETWEEN with two constants. The tests convert
 * that tree to the data engine's expression form and back, list the field names it refers to, and
 * reduce logic nodes that have one child or none.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.OperatorTypes;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.tuple.JetLogicExpression;

import org.junit.Test;

public class JetFilterExpressionToolKitTest {

	/**
	 * Builds a new tree on each call, so the second test can remove a child without affecting the
	 * first.
	 */
	static JetLogicExpression filter() {
		JetFilterExpression c1 = JetFilterExpressionFactory.createBinaryConditionExpression(OperatorTypes.MORE_THAN_EQUALS,
				JetFilterExpressionFactory.createReferenceExpression("AMOUNT", "AMOUNT"),
				JetFilterExpressionFactory.createConstantExpression("5", "5"));
		JetFilterExpression c2 = JetFilterExpressionFactory.createTripleConditionExpression(OperatorTypes.BETWEEN,
				JetFilterExpressionFactory.createReferenceExpression("YEAR", "YEAR"),
				JetFilterExpressionFactory.createConstantExpression("2020", "2020"),
				JetFilterExpressionFactory.createConstantExpression("2021", "2021"));
		return JetFilterExpressionFactory.createBinaryLogicExpression(OperatorTypes.AND, c1, c2);
	}

	@Test
	public void savedFilterConvertsToAnExpressionAndBack() throws Exception {
		// The printed expression must still contain both the first field name and the BETWEEN
		// upper bound, so neither condition is lost in conversion.
		IExpression ie = JetFilterExpressionToolKit.convertToIExpression(filter());
		String text = ie.toExpString();
		assertTrue(text, text.indexOf("AMOUNT") >= 0 && text.indexOf("2021") >= 0);

		// Rebuilding from the expression must give a logic node with AND on top again, and
		// converting that back must print the same text, so the round trip loses nothing visible
		// in the expression string.
		JetLogicExpression saved = (JetLogicExpression) JetFilterExpressionFactory.createFromIExression(ie);
		assertTrue(JetFilterExpressionToolKit.isLogicFilter(saved));
		assertEquals(OperatorTypes.AND, saved.getOperatorType());
		assertEquals(text, JetFilterExpressionToolKit.convertToIExpression(saved).toExpString());
	}

	@Test
	public void listsNamesAndSimplifiesLogicNodes() {
		JetLogicExpression f = filter();
		List[] groups = JetFilterExpressionToolKit.getFilterGroupedResourceListDetail(f);
		// The grouped detail is an array of lists indexed by reference kind; the database field
		// group holds both field names in the order they appear in the tree.
		assertEquals("[AMOUNT, YEAR]", groups[JetFilterExpressionToolKit.REF_DBFIELD].toString());
		// Five matches the leaf operands of the tree: two field references and three constants.
		assertEquals(5, JetFilterExpressionToolKit.getAllVariableExpressions(f).size());
		// A null first argument is accepted, and the names come back in the same order as above.
		assertEquals("[AMOUNT, YEAR]", JetFilterExpressionToolKit.getFilterResourceList(null, f).toString());

		// an and of one condition stands for the condition; an empty one for nothing
		JetFilterExpression only = (JetFilterExpression) f.getChildren().elementAt(0);
		// Removing the second child, the BETWEEN condition, leaves the AND with one child.
		f.remove((JetFilterExpression) f.getChildren().elementAt(1));
		assertSame(only, JetFilterExpressionToolKit.simplifyLogicExpression(f));
		assertNull(JetFilterExpressionToolKit.simplifyLogicExpression(
				JetFilterExpressionFactory.createTuple(JetFilterExpressionFactory.BINARY_LOGIC, OperatorTypes.OR,
						new JetFilterExpression[0])));
	}
}
