/*
 * Checks how FormCreator numbers the forms of one page. Objects added under a form report that
 * form's index, and init starts the numbering over.
 */
package jet.rptengine.creator;

import static org.junit.Assert.*;

import jet.report.JetRptForm;
import jet.report.JetRptTextField;

import org.junit.Test;

public class FormCreatorTest {

	@Test
	public void objectsTakeTheIndexOfTheirFormInThePage() {
		FormCreator fc = new FormCreator();
		JetRptForm f1 = new JetRptForm();
		JetRptForm f2 = new JetRptForm();
		JetRptTextField a = new JetRptTextField();
		JetRptTextField b = new JetRptTextField();
		// Asking for a form's index gives it one in the order forms are first seen: f1 takes 0, so
		// f2 takes 1 when it arrives through addRpt.
		assertEquals(0, fc.getDSFormIndex(f1));
		fc.addRpt(a, f2);
		fc.addRpt(b, f1);
		assertTrue(fc.isContainRpt(a));
		assertEquals(1, fc.getDSFormIndex(a));
		assertEquals(0, fc.getDSFormIndex(b));
		// An object neither added nor asked for as a form gets -1.
		assertEquals(-1, fc.getDSFormIndex(new JetRptTextField()));
		// a new page numbers its forms again
		fc.init();
		assertFalse(fc.isContainRpt(a));
		assertEquals(0, fc.getDSFormIndex(f2));
	}
}
