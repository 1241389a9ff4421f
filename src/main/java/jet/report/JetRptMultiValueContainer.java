package jet.report;

import jet.controls.JetBoolean;

/**
 * A container that shows the several values of a field.
 */
public class JetRptMultiValueContainer extends JetRptDataContainer {

	public JetBoolean exportToPDF;

	public JetRptMultiValueContainer() {
		// True by default, so the container goes into PDF exports unless this is turned off.
		exportToPDF = new JetBoolean(this, "ExportToPDF", true);
	}
}
