package jet.report.paragraph.com;

/**
 * A run of text of a paragraph (node type 257), between its start and end index.
 */
public interface ParaTextNode extends ParaNode {

    /**
     * The value getNodeType gives for a node holding a run of text.
     */
    public static final int TEXT_NODE_TYPE = 257;

    public int getStartIndex();

    public int getEndIndex();

    public String getNodeText();
}
