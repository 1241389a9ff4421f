package jet.datastream;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.util.TreeIterater;

/**
 * Enumerates the pages of a communicator and then those of the reports
 * linked to it (in the order of the tree of links), for the exporters.
 */
public class CommEnumeration implements Enumeration {

    private Vector comms = new Vector();

    private int commIndex;

    /*
     * pages are numbered from 1
     */
    private int pageIndex = 1;

    public CommEnumeration(Communicator comm) {
        TreeIterater itr = new TreeIterater(new CommNode(comm), false);
        for (Object nd = itr.next(); nd != null; nd = itr.next())
            comms.addElement(((CommNode) nd).getComm());
    }

    /**
     * the communicator the enumeration stands at: after hasMoreElements, that of the page
     * nextElement returns; after nextElement, that of the page it returned.
     */
    public Communicator getCurrentCommunicator() {
        return commIndex < comms.size() ? (Communicator) comms.elementAt(commIndex) : null;
    }

    @Override
    public boolean hasMoreElements() {
        // Communicators with no pages are passed over, so the loop advances until it finds a page
        // or runs out.
        while (commIndex < comms.size()) {
            Communicator comm = (Communicator) comms.elementAt(commIndex);
            // Waits so that getPageNum is final. Otherwise a communicator still being laid out
            // could be left after only part of its pages.
            comm.waitFinished();
            if (pageIndex <= comm.getPageNum())
                return true;
            commIndex++;
            pageIndex = 1;
        }
        return false;
    }

    @Override
    public Object nextElement() {
        // Goes through hasMoreElements so that it also moves past finished communicators when a
        // caller never calls hasMoreElements.
        if (!hasMoreElements())
            throw new NoSuchElementException();
        Communicator comm = (Communicator) comms.elementAt(commIndex);
        try {
            return comm.getPage(pageIndex++);
        } catch (JRStopEngineException e) {
            // Enumeration cannot throw checked exceptions, so the engine stop is wrapped and kept
            // as the cause.
            NoSuchElementException ex = new NoSuchElementException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }
}
