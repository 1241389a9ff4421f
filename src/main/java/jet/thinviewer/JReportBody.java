package jet.thinviewer;

/**
 * The viewer component of a page body.
 */
public class JReportBody extends JReportContainer {

    /*
     * whether the body's size follows the contents (the viewer resizes)
     */
    private boolean lcView;

    /**
     * Defaults to false.
     */
    public void setLCView(boolean b) {
        lcView = b;
    }

    public boolean isLCView() {
        return lcView;
    }
}
