package jet.report;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JetRptReportPanelKeyTest {

	/** A report whose key is not the one this installation builds counts as changed. */
	@Test
	public void alteredKeyIsRefused() {
		JetRptReportPanel panel = new JetRptReportPanel();
		// beforeSave sets the key this installation builds.
		panel.beforeSave();
		// Flipping the lowest bit is enough to make the saved key differ from the built one.
		panel.key.set(panel.key.get() ^ 1);
		assertTrue(panel.isKeyChanged());
	}
}
