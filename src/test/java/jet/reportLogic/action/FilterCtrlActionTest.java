/*
 * Checks that FilterCtrlAction, after removing a filter control from a report body, puts it back
 * on undo under the same body at the same index. A proxy answers every call on the report view
 * center with null.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import jet.report.JetRptFilterControl;
import jet.report.JetRptTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptReport;
import jet.rptservice.api.infocenter.IReportViewCenter;
import org.junit.Test;

public class FilterCtrlActionTest {

	@Test
	public void aRemovedFilterControlGoesBackToItsPlaceOnUndo() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		// Adding the text field first puts the control at index 1 of the body.
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), new JetRptTextField());
		JetRptFilterControl control = new JetRptFilterControl();
		control.setEditable();
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), control);
		// The body is kept so that the parent after undo can be compared by identity.
		Object body = report.getRptBody();
		// a view center of a report with no navigation shown
		IReportViewCenter center = (IReportViewCenter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IReportViewCenter.class }, (p, m, a) -> null);

		FilterCtrlAction remove = new FilterCtrlAction();
		// Preparing records the report, the control and the view center; the control is detached
		// only when doAtomicAction runs.
		remove.prepareToRemoveFilterCtrl(report, control, center);
		remove.doAtomicAction();
		assertNull(control.getParent());

		// Undo must reattach the control to the same body object at index 1, the index it had
		// before removal.
		remove.undo();
		assertSame(body, control.getParent());
		assertEquals(1, control.getIndexInChildren());
	}
}
