package jet.universe;

import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A node of the document tree of a catalog: a report, or (JetUDocFolder) a folder. Its path is
 * the names from the top folder down, each after a "/".
 */
public class JetUDocNode extends JetUTreeNode {
    public JetString name = new JetString(this, "Name");
    public JetString desc = new JetString(this, "Description");
    public JetString isCacheText = new JetString(this, "IsCache");
    public JetString provider = new JetString(this, "Provider");
    public JetString creator = new JetString(this, "Creator");
    public JetString creation = new JetString(this, "Creation");
    public JetString modification = new JetString(this, "Modification");
    public JetNumber size = new JetNumber(this, "Size");
    public JetNumber reportFileCount = new JetNumber(this, "ReportFileCount");
    public JetNumber attachCount = new JetNumber(this, "AttachCount");

    public JetUDocNode() {
    }

    public JetUDocNode(String name, String desc) {
        this.name.set(name);
        this.desc.set(desc);
    }

    public String getName() {
        return name.get();
    }

    public void setName(String newName) {
        name.set(newName);
    }

    /** The path of the node; the top folder's path is "". */
    public String getPath() {
        Object parent = getParent();
        // The top folder has no folder above it, so it gives "", and a report q1.cls in 2026 in
        // sales under it gives "/sales/2026/q1.cls".
        if (!(parent instanceof JetUDocFolder))
            return "";
        return ((JetUDocFolder) parent).getPath() + "/" + getName();
    }

    /**
     * Removes the node from its folder; a folder that holds nodes is removed only when the
     * removal is recursive. Returns whether the node was removed.
     */
    public boolean delete(boolean recursive) {
        Object parent = getParent();
        // A node with no folder above it, such as the top folder, is never removed.
        if (!(parent instanceof JetUDocFolder))
            return false;
        // On a recursive removal the nodes below go with the node.
        if (!recursive && getChildren().size() > 0)
            return false;
        return ((JetUDocFolder) parent).remove(this) != null;
    }

    public String getInstancePrefix() {
        return "DocNode";
    }
}
