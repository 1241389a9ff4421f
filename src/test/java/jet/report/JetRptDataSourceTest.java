/*
 * Checks JetRptDataSource's count of mapped fields, one per use of a column or bound property, and
 * its storage of formula bytes spread over several slots.
 */
package jet.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import jet.universe.JetUUniverse;

import org.junit.Test;

public class JetRptDataSourceTest {

	private static JetRptDBField field(String column) {
		JetRptDBField f = new JetRptDBField();
		f.columnName.set(column);
		return f;
	}

	/** The data source maps the columns and bound properties of the report's objects, counting each use. */
	@Test
	public void mappedFieldsAreCountedByUse() throws Exception {
		JetRptReportPanel rpt = new JetRptReportPanel();
		JetRptDataSource ds = new JetRptDataSource(new JetUUniverse());
		rpt.setDataSource(ds);
		rpt.add(field("NAME"));
		rpt.add(field("NAME"));
		JetRptTextField total = new JetRptTextField();
		// A bound property is mapped by the name it is bound to, which shows up in upper case as
		// TOTAL.
		total.text.setChangeByObject("Total");
		rpt.add(total);

		ds.addMappngFldsToDS();
		Vector mapped = ds.getMappingFlds();
		assertEquals(2, mapped.size());
		assertEquals(true, mapped.contains("NAME") && mapped.contains("TOTAL"));
		// Names match regardless of case, and each call drops one use: after removing name, the
		// second NAME use remains, and only the next call removes it.
		ds.removeMappingFld("name");
		assertEquals("one use of NAME is left", true, mapped.contains("NAME"));
		ds.removeMappingFld("NAME");
		assertEquals(false, mapped.contains("NAME"));
	}

	/** Formula bytes are split over the slots and joined again; shorter bytes replace longer ones whole. */
	@Test
	public void formulaBytesSpanSlots() {
		JetRptDataSource ds = new JetRptDataSource(new JetUUniverse());
		assertNull("no formulas yet", ds.getFormulae());
		byte[] big = new byte[12000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		ds.setFormulae(big);
		assertArrayEquals(big, ds.getFormulae());
		byte[] small = {1, 2, 3};
		// The three bytes must come back alone, with nothing of the longer array left in later
		// slots.
		ds.setFormulae(small);
		assertArrayEquals(small, ds.getFormulae());
	}
}
