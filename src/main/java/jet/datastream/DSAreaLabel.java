/*
 * Paints a map area's label as a text field at the map's zoom and then paints its child shapes,
 * which it keeps in a vector and which point back to it as their parent. clone copies the field
 * part with dup and adds a clone of each child, so that each copied child points to the new label.
 */
package jet.datastream;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.datastream.render.Render;

/**
 * A label of a map area: a text field that holds the shapes (poly lines)
 * drawn with it, painted at the zoom of the map.
 */
public class DSAreaLabel extends DSField implements DSContainable {

    Locale locale;
    TimeZone timeZone;
    private double zoomX = 1.0;
    private double zoomY = 1.0;
    Vector children = new Vector(2);

    @Override
    public void add(JRObjectResult result) {
        // Null results are skipped, so add never stores null.
        if (result == null)
            return;
        children.addElement(result);
        result.setParent(this);
    }

    public void remove(JRObjectResult result) {
        int idx = children.indexOf(result);
        if (idx >= 0) {
            children.removeElementAt(idx);
            // The parent is cleared only when the result was found, and only its first occurrence
            // is removed.
            result.setParent(null);
        }
    }

    @Override
    public Vector getChildren() {
        return children;
    }

    public void setText(String text) {
        setStringValue(text);
    }

    public void setZoom(double zoomx, double zoomy) {
        zoomX = zoomx;
        zoomY = zoomy;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
        super.setLocale(locale);
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        super.setTimeZone(timeZone);
    }

    @Override
    public void paint(Graphics g) {
        Render render = getRender();
        render.setPaintCalledByField(true);
        render.paintFieldBackground(g);
        render.paintFieldBorder(g);
        // The scale changes g itself and is not undone, so the children painted below are also
        // drawn at the zoom; a Graphics that is not a Graphics2D gets the background and border,
        // but render.paint is skipped.
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).scale(zoomX, zoomY);
            render.paint((Graphics2D) g);
        }
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            if (o instanceof JRVisiableResult)
                ((JRVisiableResult) o).paint(g);
        }
    }

    @Override
    public Object clone() {
        DSAreaLabel label = new DSAreaLabel();
        super.dup(label);
        for (int i = 0; i < children.size(); i++)
            label.add((JRObjectResult) ((JRObjectResult) children.elementAt(i)).clone());
        label.locale = locale;
        label.timeZone = timeZone;
        label.zoomX = zoomX;
        label.zoomY = zoomY;
        return label;
    }
}
