package jet.thinviewer;

import jet.JRStopEngineException;
import jet.datastream.DSSection;

/**
 * Drills down from a chart of a section: to an URL, or to the page of the
 * records of the value clicked.
 */
public interface ChartDrillDownImplementor {

    public void drilldownInChart(String url, DSSection sectionMark);

    /**
     * Called with the command and the value clicked. It may stop the engine.
     */
    public void drilldownInChart(String command, String value, DSSection sectionMark) throws JRStopEngineException;
}
