/*
 * Tests two view-level operations on a report. Applying a translation bundle with model 1 through
 * applyNLSNeedCheck must return a translated copy and leave the given report unchanged. Applying a
 * style sheet read from text must reach the report's fields. Each test builds a report set with
 * one report whose body holds a single text field.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.Color;
import java.io.StringReader;
import java.util.Locale;

import jet.naming.PropertyNameConstant;
import jet.report.JetRptTextField;
import jet.reportset.JetRptReport;
import jet.util.nls.NLSApplyParam;
import jet.util.nls.NLSBundle;
import org.junit.Test;

public class ViewLogicImplTest {

	@Test
	public void nlsOfModelOneGoesIntoACopyAndLeavesTheReportAsItWas() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		JetRptTextField field = new JetRptTextField();
		field.text.set("Hello");
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), field);

		NLSBundle bundle = new NLSBundle(Locale.FRENCH);
		bundle.setText(0, "Hello", "Bonjour");
		NLSApplyParam param = new NLSApplyParam();
		param.setLocale(Locale.FRENCH);
		param.setNLSBundle(bundle);
		param.setNLSModel(1);

		// Unlike doProcessNLS, this call must leave the report passed in untouched; the translated
		// text is found only in the returned report.
		JetRptReport result = ObjectLogicFactory.getViewLogic().applyNLSNeedCheck(report, param);
		assertNotSame(report, result);
		assertEquals("Hello", field.text.get());
		// The copy's body keeps the field as its first child, so it can be read back by index.
		JetRptTextField copy = (JetRptTextField) result.getRptBody().getChildren().get(0);
		assertEquals("Bonjour", copy.text.get());
	}

	/**
	 * A style sheet applied to a whole report reaches its fields (a colour in the sheet's hex form)
	 * and leaves each field its class, its list now the classes the sheet uses.
	 */
	@Test
	public void styleSheetIsAppliedToAWholeReport() throws Exception {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		JetRptTextField field = new JetRptTextField();
		field.Class.set("Money");
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), field);

		// The property name comes from PropertyNameConstant by its ID; the rule selects text
		// fields of class Money, and the value #0000FF is expected to read back as Color.blue.
		String css = "TextField.Money { " + PropertyNameConstant.getNameByID(1523) + ": #0000FF }";
		// The sheet is given as a reader over the string, so no file is needed.
		ObjectLogicFactory.getViewLogic().applyStyle(new StringReader(css), report, true);
		assertEquals(Color.blue, field.shadowColor.get());
		assertEquals("Money", field.Class.get());
		assertEquals("[Money]", String.valueOf(field.Class.getList()));
	}
}
