package jet.report;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * The attributes of one column (resource) of a data set or data component: its display
 * name and whether it is offered for sorting, filtering, drilling and searching.
 */
public class JetRptColAttr extends JetRptObject {

    public JetString resourceName;
    public JetBoolean sort;
    public JetBoolean filter;
    public JetBoolean drill;
    public JetBoolean search;

    /**
     * A new column is offered for sorting, filtering, drilling and searching until one of these is
     * switched off.
     */
    public JetRptColAttr() {
        resourceName = new JetString(this, "ResourceName");
        sort = new JetBoolean(this, "Sort", true);
        filter = new JetBoolean(this, "Filter", true);
        drill = new JetBoolean(this, "Drill", true);
        search = new JetBoolean(this, "Search", true);
    }

    public String getInstancePrefix() {
        return "ColAttr";
    }
}
