package jet.report.chart;

import jet.report.JRObjectTemplate;

public class JetRptChartComponent extends JRObjectTemplate {
}
