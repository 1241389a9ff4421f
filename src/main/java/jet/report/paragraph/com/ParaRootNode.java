package jet.report.paragraph.com;

/**
 * The root of a paragraph's tree (node type 4098).
 */
public interface ParaRootNode extends ParaNode {

    /**
     * The value getNodeType gives for the root of a paragraph.
     */
    public static final int ROOT_NODE_TYPE = 4098;
}
