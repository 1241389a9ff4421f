package jet.datastream;


/**
 * The table of contents of a result: the tree of its nodes.
 */
public class DSTOC extends JRVisiableResult {

    private TOCNode tocNode;

    public void setTOCNode(TOCNode node) {
        this.tocNode = node;
    }

    public TOCNode getTOCNode() {
        return tocNode;
    }

    @Override
    public Object clone() {
        DSTOC c = new DSTOC();
        super.dup((JRVisiableResult) c);
        // The clone shares the same TOC node tree, not a copy.
        c.tocNode = tocNode;
        return c;
    }
}
