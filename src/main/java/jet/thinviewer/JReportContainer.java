/*
 * Holds one AWT child for each visible object of a result container, placed by absolute bounds.
 * setProperty records the data, resolution and background. createChildren then rebuilds the
 * children recursively, and paint fills the background before the children paint.
 */
package jet.thinviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import guitools.toolkit.TContainer;
import guitools.toolkit.Unit;

import jet.datastream.DSContainer;
import jet.datastream.DSReference;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.util.CCUtil;
import jet.udo.JRObjectLinkRender;
import jet.udo.JRObjectRender;
import jet.util.PropertySetable;

/**
 * The viewer component of a container of a result page (section, body,
 * table ...): it holds the components of the container's objects.
 */
public class JReportContainer extends TContainer implements JRObjectLinkRender {

    protected PropertySetable data;

    protected int resolution = 96;

    public JReportContainer() {
        // With a null layout the bounds set in createChildren are kept as given.
        setLayout(null);
    }

    public void setProperty(PropertySetable ps) {
        data = ps;
        if (ps instanceof JRObjectResult) {
            resolution = ((JRObjectResult) ps).getResolution();
            Color bg = CCUtil.getColorPropertyByName((JRObjectResult) ps, "Background");
            setBackground(bg);
        }
    }

    protected Color getColorPropertyByName(JRObjectResult r, String name) {
        return CCUtil.getColorPropertyByName(r, name);
    }

    public PropertySetable getProperties() {
        return data;
    }

    /**
     * makes the components of the container's visible objects, placed at
     * their bounds.
     */
    public void createChildren(DSContainer container) {
        // Clears earlier children, so a second call rebuilds the list instead of appending to it.
        removeAll();
        Vector v = container.getChildren();
        for (int i = 0; i < v.size(); i++) {
            JRObjectResult r = (JRObjectResult) v.elementAt(i);
            // A reference is replaced by the data it refers to before it is checked and shown.
            if (r instanceof DSReference)
                r = ((DSReference) r).getRefData();
            // Objects that are not visible results, or whose Invisible property is set, get no
            // component.
            if (!(r instanceof JRVisiableResult) || CCUtil.getBooleanPropertyByName(r, "Invisible"))
                continue;
            JRObjectRender view = ViewerTools.createViewObject(r, false);
            if (view == null)
                continue;
            view.setProperty(r);
            // the objects of a container continued from an earlier page keep their running Y
            Rectangle b = ((JRVisiableResult) r).getBounds();
            // The start Y is converted to pixels at the container's resolution; for example, a
            // start Y that converts to 200 pixels moves an object at y 250 up to y 50.
            b.y -= Unit.convertUnitToPixel(container.getStartYPos(), container.getResolution());
            ((Component) view).setBounds(b);
            // Nested containers build their own children, so one call on the top container builds
            // the whole tree.
            if (view instanceof JReportContainer && r instanceof DSContainer)
                ((JReportContainer) view).createChildren((DSContainer) r);
            add((Component) view);
        }
    }

    /**
     * whether the container fills its background.
     */
    public boolean hasEraser() {
        Color bg = getBackground();
        // The alpha is read only once a background is set, and a fully transparent one counts as
        // no fill.
        return isBackgroundSet() && bg.getAlpha() != 0;
    }

    public void paint(Graphics g) {
        if (hasEraser()) {
            g.setColor(getBackground());
            java.awt.Dimension d = getSize();
            g.fillRect(0, 0, d.width, d.height);
        }
        super.paint(g);
    }
}
