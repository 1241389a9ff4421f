package jet.report.tabular;

import jet.report.JetRptDataContainer;

public class JetRptTabularCell extends JetRptDataContainer {
}
