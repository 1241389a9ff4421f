package jet.reportset;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.report.JetRptObject;
import jet.universe.JetUUniverse;

/**
 * The root of a report file: the reports (a JetRptReports child) and the data sets they
 * run on (a JetRptDataSets child), bound to one catalog (universe), which may be bundled
 * into the file as a child.
 */
public class JetRptReportSet extends JetRptObject implements JetContainable, JetRootable {

    /** Inner type of a file marked as a demo sample in its header. */
    public static final int DEMO_SAMPLE = 1;

    /**
     * Holds the reports container, the data sets container and a bundled catalog.
     */
    Vector children = new Vector(3);

    private Hashtable namingTable = new Hashtable();
    private Hashtable namingCount = new Hashtable();

    private int version = 65600;
    private int innerType = 0;
    private int refCount = 0;

    /**
     * Set by setUniverse or setBoundUniverse. When null, getUniverse falls back to the bundled
     * catalog.
     */
    private JetUUniverse universe = null;
    private String path = null;
    private String fullFileName = null;

    public JetString universeName;
    public JetString curReportId;
    public JetNumber major;
    public JetNumber minor;
    public JetNumber dot3;
    public JetNumber BuildNumber;
    public JetVector sortParameter;
    public JetBoolean paraListAuto;
    public JetString importParamValues;

    public JetRptReportSet() {
        universeName = new JetString(this, "UniverseName");
        curReportId = new JetString(this, "CurrentReportId");
        major = new JetNumber(this, "Major", 0);
        minor = new JetNumber(this, "Minor", 0);
        dot3 = new JetNumber(this, "Dot3", 0);
        BuildNumber = new JetNumber(this, "BuildNumber", 0);
        sortParameter = new JetVector(this, "SortParameter");
        paraListAuto = new JetBoolean(this, "ParaListAuto", true);
        importParamValues = new JetString(this, "ImportParamValues");
    }

    public String getInstancePrefix() {
        return "ReportSet";
    }

    // ---------------- JetContainable ----------------

    public JetObject add(JetObject child) {
        if (!children.contains(child)) {
            JetContainable parent = child.getParent();
            if (parent != null)
                parent.remove(child);
            children.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    public JetObject remove(JetObject child) {
        if (children.contains(child)) {
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        return children;
    }

    // ---------------- JetRootable ----------------

    public Hashtable getNamingTable() {
        return namingTable;
    }

    public void setNamingTable(Hashtable nt) {
        namingTable = nt;
    }

    public Hashtable getNamingCount() {
        // setNamingCount may store null, so the table is created again on demand. The naming table
        // gets no such guard.
        if (namingCount == null)
            namingCount = new Hashtable();
        return namingCount;
    }

    public void setNamingCount(Hashtable nc) {
        namingCount = nc;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Synchronized together with refer and free so the count stays exact across threads.
     */
    public synchronized int getRefCount() {
        return refCount;
    }

    public synchronized void refer() {
        refCount++;
    }

    /** Frees once; the memory of the reports is released when nothing refers to the set any more. */
    public synchronized void free() {
        // The count never goes below zero. A free at zero clears the memory again each time it is
        // called.
        if (refCount > 0)
            refCount--;
        if (refCount == 0)
            clearMem();
    }

    /**
     * Does nothing without a reports container. Every child of it is cast to JetRptReport.
     */
    public void clearMem() {
        JetRptReports reports = getReports();
        if (reports == null)
            return;
        Vector v = reports.getChildren();
        for (int i = 0; i < v.size(); i++)
            ((JetRptReport) v.elementAt(i)).clearReport();
    }

    // ---------------- file ----------------

    public void setInnerType(int type) {
        innerType = type;
    }

    public boolean isDemoSample() {
        return innerType == DEMO_SAMPLE;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFullFileName() {
        return fullFileName;
    }

    public void setFullFileName(String name) {
        fullFileName = name;
    }

    // ---------------- catalog ----------------

    /** The catalog the set runs on: the one set, else the one bundled into the file. */
    public JetUUniverse getUniverse() {
        // A catalog set explicitly wins over the bundled one.
        if (universe == null)
            return getBindUniverse();
        return universe;
    }

    public void setUniverse(JetUUniverse universe) {
        this.universe = universe;
    }

    public String getUniversePath() {
        JetUUniverse u = getUniverse();
        return u == null ? null : u.getFilePath();
    }

    /** Bundles the catalog into the set, replacing one bundled before. */
    public void setBoundUniverse(JetUUniverse u) {
        // Works on children directly, not through add and remove, so neither beforeRemoved nor
        // setParent is called. A null u also clears the explicit catalog.
        JetUUniverse old = getBindUniverse();
        if (old != null)
            children.removeElement(old);
        if (u != null)
            children.addElement(u);
        universe = u;
    }

    public JetUUniverse getBindUniverse() {
        // Searches from the end, so the last bundled catalog wins.
        for (int i = children.size(); --i >= 0;) {
            if (children.elementAt(i) instanceof JetUUniverse)
                return (JetUUniverse) children.elementAt(i);
        }
        return null;
    }

    public boolean isBoundled() {
        return getBindUniverse() != null;
    }

    // ---------------- reports ----------------

    public JetRptReports getReports() {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptReports)
                return (JetRptReports) children.elementAt(i);
        }
        return null;
    }

    public JetRptReport addReport(JetRptReport report) {
        JetRptReports reports = getReports();
        // The reports container is created on the first report.
        if (reports == null) {
            reports = new JetRptReports();
            add(reports);
        }
        reports.add(report);
        report.setReportset(this);
        // The first report added becomes the current one when none is set (null or empty).
        if (getCurReportId() == null || getCurReportId().length() == 0)
            setCurReportId(report.getInstName());
        return report;
    }

    /** The instance names of all reports, in their order. */
    public String[] getAllReportsName() {
        JetRptReports reports = getReports();
        if (reports == null)
            return new String[0];
        Vector v = reports.getChildren();
        String[] names = new String[v.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((JetObject) v.elementAt(i)).getInstName();
        return names;
    }

    /** The instance names of the reports whose status is open. */
    public String[] getOpenedRptNames() {
        JetRptReports reports = getReports();
        if (reports == null)
            return new String[0];
        Vector v = reports.getChildren();
        Vector names = new Vector();
        for (int i = 0; i < v.size(); i++) {
            JetRptReport report = (JetRptReport) v.elementAt(i);
            // Only reports whose status is STATUS_OPEN are listed.
            if (report.getStatus() == JetRptReport.STATUS_OPEN)
                names.addElement(report.getInstName());
        }
        String[] ret = new String[names.size()];
        names.copyInto(ret);
        return ret;
    }

    /** The report of the given instance name, or null. */
    public JetRptReport getReport(String id) {
        JetRptReports reports = getReports();
        // A null id finds nothing.
        if (reports == null || id == null)
            return null;
        Vector v = reports.getChildren();
        for (int i = 0; i < v.size(); i++) {
            JetRptReport report = (JetRptReport) v.elementAt(i);
            if (id.equals(report.getInstName()))
                return report;
        }
        return null;
    }

    public String getCurReportId() {
        return curReportId.get();
    }

    public void setCurReportId(String id) {
        curReportId.set(id);
    }

    public JetRptReport getCurReport() {
        return getReport(getCurReportId());
    }

    /**
     * A copy of the report with the properties of one of its views applied; a null view name
     * takes the current view of the report. Null when the report or the view is missing or the
     * view is closed.
     */
    public JetRptReport getReportView(String rptName, String viewName) {
        JetRptReport report = getReport(rptName);
        if (report == null)
            return null;
        // The view is applied to the copy, and the stored report is left as it is.
        JetRptReport view = report.deepDup(false, true);
        // the copy is a tree of its own: its objects are found by name in its own naming table
        view.createNamingSystem();
        view.setReportset(this);
        // With no view name, the copy's current view is used.
        if (viewName == null)
            viewName = view.getCurViewName();
        return view.getView(viewName);
    }

    /**
     * As getReportView(rptName, viewName), the copy taking the templates of the report's objects
     * along when withTemplate is true.
     */
    public JetRptReport getReportView(String rptName, String viewName, boolean withTemplate) {
        JetRptReport report = getReport(rptName);
        if (report == null)
            return null;
        // The view is applied to the copy, and the stored report is left as it is.
        JetRptReport view = report.deepDup(withTemplate, true);
        // the copy is a tree of its own: its objects are found by name in its own naming table
        view.createNamingSystem();
        view.setReportset(this);
        if (viewName == null)
            viewName = view.getCurViewName();
        return view.getView(viewName);
    }

    public Vector getSortParameter() {
        return sortParameter.get();
    }

    // ---------------- data sets ----------------

    public JetRptDataSets getDataSets() {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptDataSets)
                return (JetRptDataSets) children.elementAt(i);
        }
        return null;
    }

    /**
     * The data sets container is created on the first data set.
     */
    public JetRptDataSet addDataSet(JetRptDataSet ds) {
        JetRptDataSets dataSets = getDataSets();
        if (dataSets == null) {
            dataSets = new JetRptDataSets();
            add(dataSets);
        }
        return dataSets.addDataSet(ds);
    }

    public DataSet[] getAllDataSet() {
        JetRptDataSets dataSets = getDataSets();
        if (dataSets == null)
            return new DataSet[0];
        Vector v = dataSets.getChildren();
        DataSet[] ret = new DataSet[v.size()];
        // copyInto throws ArrayStoreException if a child of the container is not a DataSet.
        v.copyInto(ret);
        return ret;
    }

    /** The instance names of all data sets. */
    public String[] getDataSetIds() {
        DataSet[] all = getAllDataSet();
        String[] ids = new String[all.length];
        for (int i = 0; i < all.length; i++)
            ids[i] = all[i].getInstName();
        return ids;
    }

    public JetRptDataSet getDataSet(String id) {
        DataSet[] all = getAllDataSet();
        for (int i = 0; i < all.length; i++) {
            // Compares with equals, so a null id never matches.
            if (all[i].getInstName().equals(id))
                return (JetRptDataSet) all[i];
        }
        return null;
    }

    /** The data sets some data container of a report is bound to. */
    public DataSet[] getUsedDataSet() {
        DataSet[] all = getAllDataSet();
        Vector used = new Vector();
        for (int i = 0; i < all.length; i++) {
            // Used means referenced by at least one object.
            if (((JetObject) all[i]).getRefObjects().size() > 0)
                used.addElement(all[i]);
        }
        DataSet[] ret = new DataSet[used.size()];
        used.copyInto(ret);
        return ret;
    }
}
