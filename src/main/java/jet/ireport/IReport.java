package jet.ireport;

import jet.report.conditionalFormatting.ConditionalFormattingManager;
import jet.report.conditionalFormatting.JetRptConditionalFormatSet;
import jet.report.conditionalFormatting.JetRptReportFormulaClassSet;
import jet.report.conditionalFormatting.JetRptReportUFormulaSet;
import jet.report.mode.JetRptModeContainer;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.onTheFlyFormula.JetRptFlyFormulaMeasureSet;

/**
 * A report of a report set, as the logic and the engine see it: its body, its modes and
 * actions, its conditional formats and its on-the-fly formulas.
 */
public interface IReport {

    public IRptBody getIRptBody();

    public JetRptModeContainer getModeContainer();

    public JetRptActionContainer getActionContainer();

    public ConditionalFormattingManager getConditionalFormattingManager();

    public JetRptConditionalFormatSet getConditionalFormatSet();

    public JetRptReportFormulaClassSet getConditionalFormatClassSet();

    public JetRptReportUFormulaSet getUFormulaSet(String dataSourceName);

    public void removeAllJetUFormulaAndClass();

    public JetRptFlyFormulaMeasureSet getFlyFormulaMeasureSet(String className, String datasourceName,
            String rcName, String queryName, int dataSourceType);

    public void addFlyFormulaMeasureSet(JetRptFlyFormulaMeasureSet set);

    public void removeFlyFormulaMeasureSet(JetRptFlyFormulaMeasureSet set);
}
