package jet.report.paragraph.build;

import jet.report.JRObjectTemplate;

public class JetRptParaReplaceElement extends JRObjectTemplate {
}
