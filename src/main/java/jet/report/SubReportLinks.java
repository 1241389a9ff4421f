package jet.report;

import java.util.Vector;

/**
 * The value of a link property (JetLink): either a report to drill to, with the sub links
 * passing values to it, or a URL (or mail address) built from a prefix, a column and a
 * postfix.
 */
public class SubReportLinks {
    /** The property holding this value. */
    public JetLink owner;
    /** The report linked to, null for a URL link. */
    public String rptName;
    /** The JetRptSubLink objects of a report link. */
    public Vector links = new Vector();
    /** Whether the linked report is filtered by the links rather than fed parameters. */
    public boolean isFiltered = false;
    public String urlValue;
    public String urlPrefix;
    /**
     * The column whose value goes between urlPrefix and urlPostfix. For a URL link these are used
     * instead of rptName and links.
     */
    public String urlColumnName;
    public String urlBLColumnName;
    public String urlPostfix;
}
