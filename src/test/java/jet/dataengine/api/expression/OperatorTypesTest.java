/*
 * Pins the numeric codes and names that OperatorTypes gives for operator text, checking each value
 * as it stands.
 */
package jet.dataengine.api.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OperatorTypesTest {

	@Test
	public void operatorTextMapsToTheCodesTheToolkitTests() {
		// the codes ExpressionToolKit.Expression2String switches on
		assertEquals(556793872, OperatorTypes.getOpType("=="));
		// = and == give the same code.
		assertEquals(556793872, OperatorTypes.getOpType("="));
		assertEquals(556793888, OperatorTypes.getOpType("<>"));
		assertEquals(556794368, OperatorTypes.getOpType("<="));
		assertEquals(556793858, OperatorTypes.getOpType("NOT IN"));
		assertEquals(-2125463550, OperatorTypes.getOpType("and"));
		assertEquals(-2125463548, OperatorTypes.getOpType("||"));
		assertEquals(290455553, OperatorTypes.getOpType("not"));
		assertEquals(1093664769, OperatorTypes.getOpType("between"));
		// Text that is no operator gives -1.
		assertEquals(-1, OperatorTypes.getOpType("??"));
	}

	@Test
	public void namesAreWhatFormulaConversionExpects() {
		// The name lookup goes the other way, and a code that is no operator gives null.
		assertEquals("MORE THAN EQUALS", OperatorTypes.getOpTypeName(556793984));
		assertEquals("AND", OperatorTypes.getOpTypeName(-2125463550));
		assertEquals("NOT", OperatorTypes.getOpTypeName(290455553));
		assertNull(OperatorTypes.getOpTypeName(12345));
	}
}
