/*
 * Checks that a parameter field placed in a tabular cell makes the data source parameter it names
 * appear among the parameters of its report and of its report set. The catalog holds one database
 * with one query and one parameter, and the tabular is bound to a data set over that query so the
 * cell sits on that data source.
 */
package jet.reportLogic.objectLogic;

import static org.junit.Assert.assertTrue;

import java.util.List;

import jet.report.JetRptParameterField;
import jet.report.tabular.JetRptTabular;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import org.junit.Test;

public class ReportParametersTest {

	@Test
	public void aParameterFieldOfAReportMakesItsParameterOneOfTheReportSets() {
		JetUUniverse universe = new JetUUniverse();
		JetUDatabase db = universe.addDatabase("DS");
		JetUQuery q = new JetUQuery("Orders", null);
		q.add(new JetUFldQueryField("Amount", "", null));
		db.addQuery(q);
		db.addParameter(new JetUParameter("MinAmount", "", "MinAmount", "Integer", "10"));

		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(universe);
		JetRptReport report = setLogic.addReport(set, setLogic.createReport());
		JetRptDataSet ds = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Orders", null));
		JetRptTabular tabular = ObjectLogicFactory.getTabularLogic().createTabular(1, 1);
		// The tabular is bound to the data set directly, since a new report body has no data set
		// for it to inherit.
		tabular.dataInherit.set(false);
		tabular.dataSet.setObject(ds);
		ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), tabular);
		JetRptParameterField field = new JetRptParameterField();
		// The name must match the parameter defined on the database, in its original case.
		field.param.set("MinAmount");
		ObjectLogicFactory.getBasicComponentLogic().add(tabular.getTabularCells()[0], field);

		// the report maps the parameter by its upper-cased name; the report set lists it by its own
		assertTrue(ObjectLogicFactory.getReportLogic().getParameters(report, true).containsKey("MINAMOUNT"));
		// A null second argument is accepted, and the list is printed as the failure message if
		// the check fails.
		List names = setLogic.getParameters(set, null);
		assertTrue(String.valueOf(names), names.contains("MinAmount"));
	}
}
