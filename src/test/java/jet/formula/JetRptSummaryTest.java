package jet.formula;

import static org.junit.Assert.assertEquals;

import java.sql.Types;

import jet.rptengine.RptFormulaContainer;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.impl.Measure;

import org.junit.Test;

public class JetRptSummaryTest {

	/**
	 * A measure is made a summary as the engine does when it asks a measure's column: the column
	 * has the type of the aggregate, an integer for Count, the number of the field for Sum.
	 */
	@Test
	public void aMeasureHasTheColumnOfItsAggregate() throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Data");
		db.setDefaultDB(true);
		// The field of the measures is a constant formula, 2.5, parsed and handled before the
		// container is made.
		JetUFormula price = new JetUFormula("Price", "", "2.5");
		db.addFormula(price);
		price.createRptFormula().parseFormula(null);
		price.HandleRptFormula();
		RptFormulaContainer c = new RptFormulaContainer(catalog, "Data");

		// Count is BIGINT whatever it counts; the column name is the measure name upper-cased.
		JetRptSummary count = ReportTools.buildRptFormula("Orders", new Measure("Orders", "Orders", "Price", "Count"), c);
		assertEquals(Types.BIGINT, count.getColDesc().sqlType);
		assertEquals("ORDERS", count.getColDesc().colName);
		// Sum takes the type of Price, a double.
		assertEquals(Types.DOUBLE, ReportTools.buildRptFormula("Total", new Measure("Total", "Total", "Price", "Sum"), c)
				.getColDesc().sqlType);
	}
}
