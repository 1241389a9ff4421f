package jet.datastream;

import java.util.Vector;

import jet.util.Containable;

/**
 * A communicator as a node of the tree of linked reports: its children are
 * the communicators of the reports linked to it.
 */
public class CommNode implements Containable {

    private Communicator comm;

    private Vector children;

    public CommNode(Communicator comm) {
        this.comm = comm;
    }

    public Communicator getComm() {
        return comm;
    }

    @Override
    public Vector getChildren() {
        // Built once on first call and cached. Links added to the communicator afterwards are not
        // seen.
        if (children == null) {
            children = new Vector();
            Vector links = comm.getLinkComms();
            if (links != null) {
                for (int i = 0; i < links.size(); i++) {
                    Object o = links.elementAt(i);
                    // Skips entries that are not communicators and a link of the communicator to
                    // itself. Such a self-link would otherwise make the tree endless.
                    if (o instanceof Communicator && o != comm)
                        children.addElement(new CommNode((Communicator) o));
                }
            }
        }
        return children;
    }
}
