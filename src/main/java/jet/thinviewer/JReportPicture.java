package jet.thinviewer;

import java.awt.Graphics;
import java.awt.Image;

import jet.datastream.DSPicture;
import jet.util.PropertySetable;

/**
 * The viewer component of a picture of a result page: its box, and the picture's image drawn
 * scaled into it.
 */
public class JReportPicture extends JReportBox {

    private Image image;

    public void setProperty(PropertySetable ps) {
        super.setProperty(ps);
        image = ps instanceof DSPicture ? ((DSPicture) ps).getImage() : null;
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (image != null)
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }
}
