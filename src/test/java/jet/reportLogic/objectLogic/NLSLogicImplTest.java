/*
 * Checks that applying a translation bundle rewrites report text in place. It covers a text
 * field's text, its anchor display value, and the display name of a column attribute in the data
 * set a tabular of the report uses. A helper builds the apply parameters with a chosen bundle and
 * model, and each assertion reads the changed property straight from the object.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import jet.report.JetRptColAttr;
import jet.report.JetRptColumns;
import jet.report.JetRptTextField;
import jet.report.tabular.JetRptTabular;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.util.nls.NLSApplyParam;
import jet.util.nls.NLSBundle;
import org.junit.Test;

public class NLSLogicImplTest {

	/**
	 * Only the bundle and the model vary between calls; the locale is always French, matching the
	 * locale of every bundle the tests create.
	 */
	private static NLSApplyParam param(NLSBundle bundle, int model) {
		NLSApplyParam param = new NLSApplyParam();
		param.setLocale(Locale.FRENCH);
		param.setNLSBundle(bundle);
		param.setNLSModel(model);
		return param;
	}

	@Test
	public void aTextFieldTakesTheBundlesTextAndAnAnchorAloneCountsAsAChange() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReport report = setLogic.addReport(setLogic.createReportSet(null), setLogic.createReport());
		JetRptTextField field = new JetRptTextField();
		field.text.set("Hello");
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), field);
		NLSLogic logic = ObjectLogicFactory.getNLSLogic();

		NLSBundle bundle = new NLSBundle(Locale.FRENCH);
		bundle.setText(0, "Hello", "Bonjour");
		// model 2 turns NLS off
		assertFalse(logic.doProcessNLS(report, param(bundle, 2)));
		assertEquals("Hello", field.text.get());
		// With model 1 the call reports a change and replaces the text in the report's own field.
		assertTrue(logic.doProcessNLS(report, param(bundle, 1)));
		assertEquals("Bonjour", field.text.get());

		// The second bundle holds only the anchor entry, so the text translated earlier is left as
		// it is.
		field.anchorDispValue.set("Top");
		bundle = new NLSBundle(Locale.FRENCH);
		bundle.setText(6, "Top", "Haut");
		assertTrue(logic.doProcessNLS(report, param(bundle, 1)));
		assertEquals("Haut", field.anchorDispValue.get());
		assertEquals("Bonjour", field.text.get());
	}

	@Test
	public void aColumnDisplayNameOfTheUsedDataSetTakesTheBundlesText() {
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(null);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		JetRptDataSet sales = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Sales", null));
		BasicComponentLogic bcLogic = ObjectLogicFactory.getBasicComponentLogic();
		// The column attribute sits under a columns object added to the data set, not to the
		// report, so it can be reached only through the tabular that uses the data set.
		JetRptColumns columns = new JetRptColumns();
		bcLogic.add(sales, columns);
		JetRptColAttr attr = new JetRptColAttr();
		attr.displayName.set("Amount");
		bcLogic.add(columns, attr);
		JetRptTabular tabular = ObjectLogicFactory.getTabularLogic().createTabular(1, 1);
		// The tabular must take its own data set, because a new report body has none to inherit.
		tabular.dataInherit.set(false);
		tabular.dataSet.setObject(sales);
		bcLogic.add(report.getRptBody(), tabular);

		NLSBundle bundle = new NLSBundle(Locale.FRENCH);
		bundle.setText(1, "Amount", "Montant");
		ObjectLogicFactory.getNLSLogic().doProcessNLS(report, param(bundle, 1));
		assertEquals("Montant", attr.displayName.get());
	}
}
