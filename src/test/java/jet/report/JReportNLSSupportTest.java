/*
 * Checks that doProcessNLS replaces a text field's text and anchor display value with the entry
 * keyed Text. plus the current string. It records the originals in the given table for
 * undoProcessNLS to restore, and it skips text bound to another object.
 */
package jet.report;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;

public class JReportNLSSupportTest {

	private static Properties german() {
		Properties p = new Properties();
		p.setProperty("Text.Total", "Summe");
		p.setProperty("Text.Sales", "Umsatz");
		return p;
	}

	/** Translations are applied and undone, the anchor display value apart from the text. */
	@Test
	public void applyAndUndoATextField() {
		JetRptTextField field = new JetRptTextField();
		field.text.set("Total");
		field.anchorDispValue.set("Sales");
		Hashtable out = new Hashtable();

		JReportNLSSupport.doProcessNLS(field, german(), null, out);
		assertEquals("Summe", field.text.get());
		assertEquals("Umsatz", field.anchorDispValue.get());

		JReportNLSSupport.undoProcessNLS(out);
		assertEquals("Total", field.text.get());
		assertEquals("Sales", field.anchorDispValue.get());
	}

	/** A text bound to something else is not translated. */
	@Test
	public void boundTextIsLeftAlone() {
		JetRptTextField field = new JetRptTextField();
		field.text.set("Total");
		// Binding the text to an object is what keeps it from being translated, even though
		// Text.Total exists.
		field.text.setChangeByObject("SomeFormula");
		JReportNLSSupport.doProcessNLS(field, german(), null, new Hashtable());
		assertEquals("Total", field.text.get());
	}
}
