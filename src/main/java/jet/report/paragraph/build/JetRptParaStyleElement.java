package jet.report.paragraph.build;

import jet.report.JRObjectTemplate;

public class JetRptParaStyleElement extends JRObjectTemplate {
}
