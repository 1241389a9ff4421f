package jet.thinviewer;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import jet.JRStopEngineException;
import jet.datastream.DSPicture;
import jet.datastream.JRObjectResult;
import jet.util.PropertySetable;

/**
 * The viewer component of a picture of a result page: its box, and the picture's image drawn
 * scaled into it. A click on a linked picture follows its link (a URL or a linked report) as a
 * click on a field does.
 */
public class JReportPicture extends JReportBox {

    private Image image;

    public JReportPicture() {
        // Enabled here so processMouseEvent gets mouse events even when no listener is added.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setProperty(PropertySetable ps) {
        super.setProperty(ps);
        // Anything but a DSPicture clears the image, so a reused component does not show an old
        // picture.
        image = ps instanceof DSPicture ? ((DSPicture) ps).getImage() : null;
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (image != null)
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }

    protected void processMouseEvent(MouseEvent e) {
        JReportViewer viewer = (JReportViewer) SwingUtilities.getAncestorOfClass(JReportViewer.class, this);
        // drill-down viewers never follow links
        boolean linked = viewer != null && !(viewer instanceof JReportDrillDownViewer) && data instanceof JRObjectResult
                && viewer.hasLink((JRObjectResult) data);
        // The cursor is chosen on entry: a hand only when a click would follow a link.
        if (e.getID() == MouseEvent.MOUSE_ENTERED)
            setCursor(Cursor.getPredefinedCursor(linked ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
        else if (linked && e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 1 && !e.isMetaDown()) {
            try {
                viewer.followLink((JRObjectResult) data);
            } catch (JRStopEngineException jse) {
                // A failed link is logged as message 131600, and the event still goes on.
                ViewerTools.handleException(131600, jse);
            }
        }
        // Always passed on, so registered listeners still receive every event.
        super.processMouseEvent(e);
    }
}
