package jet.datastream;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * The stream of pages of the main report of a communicator. How the pages
 * are kept (memory, cache file) is up to the subclass the engine makes.
 */
public abstract class DataStream extends DSSubStream {

    protected Rectangle pageArea;
    protected Rectangle printableArea;

    public DataStream(Communicator communicator, int subIndex) {
        super(communicator, subIndex);
    }

    /**
     * returns the page of the given number (0 based).
     */
    public abstract DSPage getPage(int pageNum) throws IOException;

    /**
     * 1 when the result was made by an evaluation copy (the PDF export then marks
     * its pages), as ie() tells.
     */
    public int getMode() {
        // Gives the same value as ie().
        return ie();
    }

    /**
     * the paper of the report, from its header info unless set.
     */
    public Rectangle getPageArea() {
        // An area set here wins. Only when none is set is the header info of this stream's sub
        // index asked, and null comes back when neither has one.
        if (pageArea == null && communicator != null && communicator.getHeaderInfo(subIndex) != null)
            return communicator.getHeaderInfo(subIndex).getPaperArea();
        return pageArea;
    }

    public void setPageArea(Rectangle r) {
        pageArea = r;
    }

    public Rectangle getPrintableArea() {
        // Same rule as getPageArea: the printable area set here first, then the header info of
        // this sub index.
        if (printableArea == null && communicator != null && communicator.getHeaderInfo(subIndex) != null)
            return communicator.getHeaderInfo(subIndex).getPrintableArea();
        return printableArea;
    }

    public void setPrintableArea(Rectangle r) {
        printableArea = r;
    }

    /**
     * 1 when the result was made by an evaluation copy (the viewer and the
     * exporters then mark the pages), 0 otherwise.
     */
    public int ie() {
        if (communicator == null)
            return 0;
        // The flag is always read from the header of sub index 0, whatever this stream's own index
        // is.
        ReportHeaderInfo rhi = communicator.getHeaderInfo(0);
        return rhi == null ? 0 : rhi.getEvaluationFlag();
    }

    /**
     * frees the pages kept by the stream.
     */
    public void clearMem() {
    }
}
