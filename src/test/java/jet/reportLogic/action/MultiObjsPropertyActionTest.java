/*
 * Checks that one property edit applied to several text fields by a single action sets the same
 * value on all of them. Undoing it must give each field back its own earlier value, not one shared
 * value.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import jet.report.JetRptTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import org.junit.Test;

public class MultiObjsPropertyActionTest {

	@Test
	public void aPropertyIsSetOnEachObjectAndUndoGivesEachItsOwnValueBack() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		JetRptTextField a = new JetRptTextField();
		a.text.set("A");
		JetRptTextField b = new JetRptTextField();
		b.text.set("B");
		// Both fields sit in the body of a report inside a report set before the action is
		// prepared.
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), a);
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), b);

		MultiObjsPropertyAction action = new MultiObjsPropertyAction();
		// The property is named through the text property of field a, and the same name is used
		// for b, so one name covers every object in the list.
		action.prepareEditProperty(report, Arrays.asList(a, b), a.text.getName(), "Same",
				MultiObjsPropertyAction.VALUE_NORMAL);
		action.doAtomicAction();
		assertEquals("Same", a.text.get());
		assertEquals("Same", b.text.get());

		action.undo();
		assertEquals("A", a.text.get());
		assertEquals("B", b.text.get());
	}
}
