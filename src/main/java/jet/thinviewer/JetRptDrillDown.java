package jet.thinviewer;

import jet.datastream.DSPage;
import jet.datastream.DataStream;

/**
 * Shows the drill down pages the viewer makes (one card for each).
 */
public interface JetRptDrillDown {

    /**
     * Called once for each drill-down page, which gets its own card under the name and label.
     */
    public void addDrillDownCard(DSPage page, String name, String label, DataStream dataStream);
}
