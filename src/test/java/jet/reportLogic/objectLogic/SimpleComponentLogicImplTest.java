/*
 * Checks that a field description taken from an existing field rebuilds a field of the same kind:
 * a database field keeps its column name and a text field its text.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptTextField;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import org.junit.Test;

public class SimpleComponentLogicImplTest {

	private final SimpleComponentLogic logic = ObjectLogicFactory.getSimpleComponentLogic();

	@Test
	public void aFieldMadeFromTheInfoOfAnotherIsOfItsKindAndColumn() {
		JetRptDBField amount = logic.createDBField("Amount");
		assertEquals("Amount", amount.columnName.get());
		// A null second argument is accepted when taking the info.
		DisplayFieldInfo info = logic.createFieldInfo(amount, null);
		JetRptField copy = logic.createField(info);
		assertTrue(copy instanceof JetRptDBField);
		assertEquals("Amount", ((JetRptDBField) copy).columnName.get());

		JetRptTextField label = logic.createTextField("Total");
		assertEquals("Total", label.text.get());
		// The text field goes through the same info round trip, all in one expression.
		assertEquals("Total", ((JetRptTextField) logic.createField(logic.createFieldInfo(label, null))).text.get());
	}
}
