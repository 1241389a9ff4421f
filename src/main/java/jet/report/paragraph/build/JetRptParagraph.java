package jet.report.paragraph.build;

import jet.report.JetRptDataContainer;

public class JetRptParagraph extends JetRptDataContainer {
}
