package jet.universe;

import jet.controls.JetObject;

/**
 * A node below a database of the catalog.
 */
public abstract class JetUDBTreeNode extends JetUTreeNode {

    /**
     * Returns the database this node belongs to, or null.
     */
    public JetUDatabase getDatabase() {
        JetObject node = (JetObject) getParent();
        // Only the ancestors are tested, never this node itself; null when no ancestor is a
        // database.
        while (node != null && !(node instanceof JetUDatabase))
            node = (JetObject) node.getParent();
        return (JetUDatabase) node;
    }

    public abstract String getResourceName();
}
