package jet.datastream;


/**
 * A text field of a map, painted at the zoom of the map.
 */
public class DSMapTextField extends DSField {

    private double zoomX = 1.0;
    private double zoomY = 1.0;

    public void setZoom(double zoomx, double zoomy) {
        // The zoom is not written to the stream; only clone carries it over.
        zoomX = zoomx;
        zoomY = zoomy;
    }

    @Override
    public void paint(java.awt.Graphics g) {
        // Only a Graphics2D is scaled. The scale stays on g after paint returns.
        if (g instanceof java.awt.Graphics2D)
            ((java.awt.Graphics2D) g).scale(zoomX, zoomY);
        super.paint(g);
    }

    @Override
    public Object clone() {
        DSMapTextField c = new DSMapTextField();
        super.dup((DSField) c);
        c.zoomX = zoomX;
        c.zoomY = zoomY;
        return c;
    }
}
