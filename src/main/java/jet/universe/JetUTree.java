package jet.universe;

/**
 * The root node of a catalog tree.
 */
public abstract class JetUTree extends JetUTreeNode {
}
