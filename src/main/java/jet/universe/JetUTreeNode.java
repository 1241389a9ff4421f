package jet.universe;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;

/**
 * A node of the catalog tree. It holds its children in order and knows the
 * universe at the root of its tree.
 */
public abstract class JetUTreeNode extends JetObject implements JetContainable {
    protected Vector children = new Vector(1);

    public JetObject add(JetObject child) {
        // Adding a child already present changes nothing: it keeps its place and its parent, and
        // the same child is returned either way.
        if (!children.contains(child)) {
            children.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    /**
     * Adds the child at the index, or at the end when the index is out of
     * range.
     */
    public JetObject add(JetObject child, int index) {
        if (!children.contains(child)) {
            if (index < 0 || index > children.size())
                index = children.size();
            children.insertElementAt(child, index);
            child.setParent(this);
        }
        return child;
    }

    public JetObject remove(JetObject child) {
        // The parent is cleared only when the child was in this node, so removing another node's
        // child leaves its parent as it is.
        JetObject removed = children.removeElement(child) ? child : null;
        if (removed != null)
            child.setParent(null);
        return removed;
    }

    public void removeAll() {
        // Goes from the end so that each removal shrinks the vector behind the index still to be
        // visited.
        for (int index = children.size() - 1; index > -1; --index)
            remove((JetObject) children.elementAt(index));
    }

    public void broadcast(JetObject object, int type) {
    }

    public Vector getChildren() {
        // Gives the vector itself, not a copy; adding to it directly skips setParent.
        return children;
    }

    /**
     * Returns the universe this node belongs to, or null when it is not in a
     * universe yet.
     */
    public JetUUniverse getUniverse() {
        JetObject node = this;
        while (node != null && !(node instanceof JetUUniverse))
            node = (JetObject) node.getParent();
        return (JetUUniverse) node;
    }

    /**
     * Marks the universe of the node as modified, so it is saved again; nothing happens for a node
     * not in a universe yet.
     */
    public void objectModified() {
        JetUUniverse u = getUniverse();
        if (u != null)
            u.setModified(true);
    }

    /**
     * Called once after the node is read from a catalog file.
     */
    public void InitAfterLoad() {
    }

    /**
     * Called once after the node is created in the editor.
     */
    public void InitAfterCreate() {
    }
}
