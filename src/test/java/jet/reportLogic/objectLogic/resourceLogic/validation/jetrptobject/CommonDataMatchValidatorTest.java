/*
 * Checks CommonDataMatchValidator against a data set over a query whose only field is Amount. A
 * mapped name matches that field despite case and surrounding spaces and yields NoError. A name
 * the query lacks makes validate throw MappingNameNotFoundException instead of returning an error
 * object.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import com.mirevo.validation.NoError;
import jet.report.JetRptTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import org.junit.Test;

public class CommonDataMatchValidatorTest {

	@Test
	public void mappedNamesAreFoundInTheQueryWhateverTheirCaseAndAMissingOneStops() throws Exception {
		JetUUniverse universe = new JetUUniverse();
		JetUDatabase db = universe.addDatabase("DS");
		JetUQuery q = new JetUQuery("Orders", null);
		q.add(new JetUFldQueryField("Amount", "", null));
		db.addQuery(q);
		ReportSetLogic setLogic = ObjectLogicFactory.getReportSetLogic();
		JetRptReportSet set = setLogic.createReportSet(universe);
		JetRptDataSet ds = setLogic.addDataSet(set, setLogic.createQueryDataSet("u", "DS", "Orders", null));

		Vector names = new Vector();
		// Lower case with spaces on both sides still matches the field "Amount".
		names.add(" amount ");
		CommonDataMatchValidator validator = new CommonDataMatchValidator();
		assertTrue(validator.validate(new JetRptObjectDataMatchValidationContext(new JetRptTextField(), ds, names, null)) instanceof NoError);

		// The same vector is reused, so the second call checks both names, and Price is not in the
		// query.
		names.add("Price");
		try {
			validator.validate(new JetRptObjectDataMatchValidationContext(new JetRptTextField(), ds, names, null));
			// Reached only if validate returns without throwing.
			fail();
		} catch (CommonDataMatchValidator.MappingNameNotFoundException e) {
		}
	}
}
