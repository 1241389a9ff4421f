package jet.report.chart;

import jet.report.JetRptDataContainer;

/**
 * Common parent of the parts of a chart (its platform, paper, labels and legend). A part takes
 * its data from its own data set or, by default, inherits that of the chart.
 */
public class JetRptChartComponent extends JetRptDataContainer {
}
