package jet.report.paragraph.com;

/**
 * A node of the tree a paragraph is made of: the paragraph itself at the root (node type
 * 4098), the style elements, and the text segments (node type 257) at the leaves.
 */
public interface ParaNode {

    /**
     * The node type: 4098 for the root and 257 for a text segment, as the sub-interfaces declare.
     */
    public int getNodeType();

    /** The node above, null at the root. */
    public ParaNode parent();

    /** Whether the node stands for the same content as this one. */
    public boolean equal(ParaNode node);
}
