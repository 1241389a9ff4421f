package jet.universe;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A folder of the document tree of a catalog; its children are its reports and folders.
 */
public class JetUDocFolder extends JetUDocNode {

    public JetUDocFolder() {
    }

    public JetUDocFolder(String name, String desc) {
        super(name, desc);
    }

    /** The node right below this folder with the name, or null. */
    public JetUDocNode getChild(String childName) {
        // Names match ignoring case, so "Q1.cls" finds "q1.cls"; the first match wins, and a null
        // name matches nothing.
        for (int i = 0; i < children.size(); i++) {
            JetUDocNode node = (JetUDocNode) children.elementAt(i);
            if (node.getName() != null && node.getName().equalsIgnoreCase(childName))
                return node;
        }
        return null;
    }

    /**
     * The node at the path below this folder ("/sales/2026/q1.cls"), or null; an empty path is
     * this folder.
     */
    public JetUDocNode getChildByLocator(String locator) {
        JetUDocNode node = this;
        // Both "/" and "\" separate the names, and empty names are skipped, so "//sales\" is the
        // same as "sales"; a null path is this folder.
        StringTokenizer st = new StringTokenizer(locator == null ? "" : locator, "/\\");
        while (st.hasMoreTokens() && node != null)
            node = node instanceof JetUDocFolder ? ((JetUDocFolder) node).getChild(st.nextToken()) : null;
        return node;
    }

    /** Adds the folders of the path that are missing, and returns the folder at its end. */
    public JetUDocFolder addFolder(String locator) throws jet.universe.exception.DocException {
        JetUDocFolder folder = this;
        StringTokenizer st = new StringTokenizer(locator == null ? "" : locator, "/\\");
        while (st.hasMoreTokens()) {
            String part = st.nextToken();
            // The lookup ignores case, so an existing folder is reused whatever the case of the
            // path.
            JetUDocNode node = folder.getChild(part);
            if (node == null) {
                node = new JetUDocFolder(part, "");
                // Once a folder is made, the rest of the path is new too, so the throw below can
                // only come before anything is added.
                folder.add(node);
            } else if (!(node instanceof JetUDocFolder))
                throw new jet.universe.exception.DocException("\"" + part + "\" is a report, not a folder");
            folder = (JetUDocFolder) node;
        }
        return folder;
    }

    /** Adds a report to the folder, or updates the report of that name. */
    public JetUDocNode addReport(String reportName, String isCache, String reportProvider, String reportCreator,
            String reportCreation, String reportModification, String reportDescription, long reportSize,
            long fileCount, long attachments) {
        // The lookup ignores case, so an existing report keeps the case of its own name.
        JetUDocNode report = getChild(reportName);
        if (report == null) {
            report = new JetUDocNode(reportName, reportDescription);
            add(report);
        } else
            report.desc.set(reportDescription);
        report.isCacheText.set(isCache);
        report.provider.set(reportProvider);
        report.creator.set(reportCreator);
        report.creation.set(reportCreation);
        report.modification.set(reportModification);
        report.size.set(reportSize);
        report.reportFileCount.set(fileCount);
        report.attachCount.set(attachments);
        return report;
    }

    /** The paths of all the reports below this folder. */
    public Vector getAllDocFiles() {
        Vector files = new Vector();
        for (int i = 0; i < children.size(); i++) {
            Object node = children.elementAt(i);
            // Only reports are listed: an empty folder adds nothing, and folders are never listed
            // themselves.
            if (node instanceof JetUDocFolder)
                files.addAll(((JetUDocFolder) node).getAllDocFiles());
            else
                files.addElement(((JetUDocNode) node).getPath());
        }
        return files;
    }

    public String getInstancePrefix() {
        return "DocFolder";
    }
}
