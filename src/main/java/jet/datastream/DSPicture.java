package jet.datastream;

import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jet.JRStopEngineException;

/**
 * A picture of a result page (an image of the report or a picture placed
 * in a text object), drawn scaled into its bounds.
 */
public class DSPicture extends JRVisiableResult {

    /**
     * -1 means no paragraph format of a text object is set. A picture read back keeps this value,
     * because it is the only field of this class that is stored.
     */
    int textObjParaFmtNO = -1;
    /**
     * This is not written or read, so a picture read back from a stream keeps -1. Only clone
     * copies it.
     */
    int stretchHeight = -1;

    public void setTextObjParaFmtNO(int no) {
        textObjParaFmtNO = no;
    }

    public int getTextObjParaFmtNO() {
        return textObjParaFmtNO;
    }

    public void setStretchHeight(int h) {
        stretchHeight = h;
    }

    public int getStretchHeight() {
        return stretchHeight;
    }

    /**
     * the image of the "PictureName" property: the embedded image, or the image file it names;
     * null when there is neither.
     */
    public Image getImage() {
        // An embedded Image takes precedence over a file name. Any other kind of value yields
        // null.
        jet.util.Propertiable p = getPropertyByName("PictureName");
        Object o = p == null ? null : p.getObject();
        if (o instanceof Image)
            return (Image) o;
        try {
            // Only an existing regular file is read. ImageIO.read returns null for a format it
            // cannot decode, so null also covers that case.
            return o instanceof String && new File((String) o).isFile() ? ImageIO.read(new File((String) o)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void paint(Graphics g) {
        Image img = getImage();
        if (img != null) {
            java.awt.Rectangle r = getBounds();
            // The image is stretched to the full bounds without keeping its aspect ratio. It is
            // drawn at 0,0, so g must already be translated to the object's origin.
            g.drawImage(img, 0, 0, r.width, r.height, null);
        }
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        super.readProperties(in, dss);
        // This must mirror writeProperties: the base properties first, then this int.
        textObjParaFmtNO = in.readInt();
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        super.writeProperties(out);
        out.writeInt(textObjParaFmtNO);
    }

    @Override
    protected int propLength() {
        // The 4 bytes are the textObjParaFmtNO int written after the base properties.
        return super.propLength() + 4;
    }

    @Override
    public Object clone() {
        DSPicture p = new DSPicture();
        super.dup(p);
        p.textObjParaFmtNO = textObjParaFmtNO;
        p.stretchHeight = stretchHeight;
        return p;
    }
}
