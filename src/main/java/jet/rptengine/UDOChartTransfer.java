package jet.rptengine;

import jet.dataengine.api.Group;
import jet.udo.ChartInterface;

/**
 * Hands a user defined chart the data it draws: the group the engine is laying out when the chart
 * is created.
 */
public class UDOChartTransfer
{
    public void transportData(JReportEngine engine, ChartInterface chart)
    {
        Group group = engine.getCurrentGroup();
        // With no current group, the chart is left without data.
        if (group != null)
            chart.setChartData(group);
    }
}
