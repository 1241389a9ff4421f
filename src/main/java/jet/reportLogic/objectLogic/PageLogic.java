/*
 * Maps a report's page panels to the data containers laid out on them and back, through the page
 * starts in the report body.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.report.JetRptDataContainer;
import jet.report.JetRptPagePanel;
import jet.reportset.JetRptReport;

/**
 * Logic of the pages of a report.
 */
public interface PageLogic {

	JetRptDataContainer getDataContainer(JetRptPagePanel page, boolean requireSection);

	JetRptPagePanel getPage(JetRptDataContainer container);

	Vector getPagePanels(JetRptReport report);
}
