package jet.universe;

import jet.controls.JetString;

/**
 * A named join path of the catalog's prejoins; its children are the JetUPrejoin joins of the
 * path.
 */
public class JetUPath extends JetUTreeNode {
    /**
     * JetUPrejoins.update() finds a path by this name.
     */
    public JetString pathName = new JetString(this, "PathName");

    public JetUPath() {
    }

    public String getInstancePrefix() {
        return "Path";
    }
}
