package jet.report;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The children of a cross tab sorted by their place: the x and y header fields and header text
 * fields by depth, the aggregate infos by index, and the aggregate fields of each cell, keyed
 * "xdepth,ydepth", by index.
 */
public class CrosstabArchitecture {
    public Vector xHeaders;
    public Vector xTexts;
    public Vector yHeaders;
    public Vector yTexts;
    public Vector aggInfos;
    public Hashtable cellAggFields;

    /**
     * Keeps references to the given collections, not copies, so later changes made by the caller
     * show here. The cell key for x depth 1 and y depth 0 is "1,0".
     */
    public CrosstabArchitecture(Vector xHeaders, Vector xTexts, Vector yHeaders, Vector yTexts,
            Vector aggInfos, Hashtable cellAggFields) {
        this.xHeaders = xHeaders;
        this.xTexts = xTexts;
        this.yHeaders = yHeaders;
        this.yTexts = yTexts;
        this.aggInfos = aggInfos;
        this.cellAggFields = cellAggFields;
    }
}
