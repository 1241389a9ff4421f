/*
 * Keeps a map's name, value, width and height zoom, image choice, group tree index, dataset
 * binding and image type, and streams these ahead of the container's properties. The image itself,
 * either the database binary or the default image bytes, is held in memory only: neither is
 * written or read, though clone passes both references on. readProperties, writeProperties and
 * propLength must list the same fields in the same order, or the objects that follow in the stream
 * are read from the wrong offset.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A map of a result page: its image (or the default one), its zoom and
 * the areas drawn on it.
 */
public class DSMap extends DSContainer {

    private String name;
    private String value;
    private float wZoom = 1f;
    private float hZoom = 1f;
    private boolean defaultImage;
    /**
     * Stays -1 until an index is set or read.
     */
    private int groupTreeIDX = -1;
    /**
     * Only setHasDataset and readProperties change this, and no method here sets it back to false.
     */
    private boolean hasDataset;
    private int imageType;
    /**
     * Held in memory only, like defaultImageData, and not part of the stream.
     */
    private jet.connect.DbBinary imageValue;
    // the image drawn when the map has no image of its own
    private byte[] defaultImageData;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setWZoom(float wZoom) {
        this.wZoom = wZoom;
    }

    public float getWZoom() {
        return wZoom;
    }

    public void setHZoom(float hZoom) {
        this.hZoom = hZoom;
    }

    public float getHZoom() {
        return hZoom;
    }

    public void setDefaultImage(boolean defaultImage) {
        this.defaultImage = defaultImage;
    }

    public boolean isDefaultImage() {
        return defaultImage;
    }

    public void setGroupTreeIDX(int groupTreeIDX) {
        this.groupTreeIDX = groupTreeIDX;
    }

    public int getGroupTreeIDX() {
        return groupTreeIDX;
    }

    public boolean isHasDataset() {
        return hasDataset;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageValue(jet.connect.DbBinary imageValue) {
        this.imageValue = imageValue;
    }

    public jet.connect.DbBinary getImageValue() {
        return imageValue;
    }

    public void setDefaultImageData(byte[] defaultImageData) {
        this.defaultImageData = defaultImageData;
    }

    public byte[] getDefaultImageData() {
        return defaultImageData;
    }

    /**
     * the map is bound to a data set.
     */
    public void setHasDataset() {
        hasDataset = true;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // Each string is preceded by a boolean that tells whether it is present, so a null comes
        // back as null.
        name = in.readBoolean() ? in.readUTF() : null;
        value = in.readBoolean() ? in.readUTF() : null;
        wZoom = in.readFloat();
        hZoom = in.readFloat();
        defaultImage = in.readBoolean();
        groupTreeIDX = in.readInt();
        hasDataset = in.readBoolean();
        imageType = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(name != null);
        if (name != null)
            out.writeUTF(name);
        out.writeBoolean(value != null);
        if (value != null)
            out.writeUTF(value);
        out.writeFloat(wZoom);
        out.writeFloat(hZoom);
        out.writeBoolean(defaultImage);
        out.writeInt(groupTreeIDX);
        out.writeBoolean(hasDataset);
        out.writeInt(imageType);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // The fixed part is 20 bytes: two presence booleans, two floats, a boolean, an int, a
        // boolean and an int. A name that encodes to 3 bytes, with a null value, adds 2 + 3, which
        // gives 25 plus the container's length.
        int len = super.propLength();
        len += 1 + (name == null ? 0 : 2 + UTFLength(name));
        len += 1 + (value == null ? 0 : 2 + UTFLength(value));
        len += 4;
        len += 4;
        len += 1;
        len += 4;
        len += 1;
        len += 4;
        return len;
    }

    @Override
    public Object clone() {
        // Copies every field, including the two in-memory image references, which the new map
        // shares with this one.
        DSMap c = new DSMap();
        super.dup((DSContainer) c);
        c.name = name;
        c.value = value;
        c.wZoom = wZoom;
        c.hZoom = hZoom;
        c.defaultImage = defaultImage;
        c.groupTreeIDX = groupTreeIDX;
        c.hasDataset = hasDataset;
        c.imageType = imageType;
        c.imageValue = imageValue;
        c.defaultImageData = defaultImageData;
        return c;
    }
}
