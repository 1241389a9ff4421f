/*
 * Carries one area of a map result: its name, alternate text, boundary color, style and width,
 * fill color, shape type, coordinate parts, polygon and group path index. It streams these ahead
 * of the container properties it inherits. readProperties, writeProperties and propLength follow
 * the same field order and must change together, and clone copies the container part through
 * DSContainer.dup and then copies the area fields.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * An area of a map result: its shape (polygon), boundary and fill.
 */
public class DSArea extends DSContainer {

    private String name;
    private String alt;
    private int boundaryColor;
    private boolean boundaryColorTrans;
    private int boundaryStyle;
    private int boundaryWidth;
    private int[] coordParts;
    private int fillColor;
    private boolean fillColorTrans;
    private String grouppathindex;
    private int[][] polygon;
    private int shapeType;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getAlt() {
        return alt;
    }

    public void setBoundaryColor(int boundaryColor) {
        this.boundaryColor = boundaryColor;
    }

    public int getBoundaryColor() {
        return boundaryColor;
    }

    public void setBoundaryColorTrans(boolean boundaryColorTrans) {
        this.boundaryColorTrans = boundaryColorTrans;
    }

    public boolean isBoundaryColorTrans() {
        return boundaryColorTrans;
    }

    public void setBoundaryStyle(int boundaryStyle) {
        this.boundaryStyle = boundaryStyle;
    }

    public int getBoundaryStyle() {
        return boundaryStyle;
    }

    public void setBoundaryWidth(int boundaryWidth) {
        this.boundaryWidth = boundaryWidth;
    }

    public int getBoundaryWidth() {
        return boundaryWidth;
    }

    public void setCoordParts(int[] coordParts) {
        this.coordParts = coordParts;
    }

    public int[] getCoordParts() {
        return coordParts;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColorTrans(boolean fillColorTrans) {
        this.fillColorTrans = fillColorTrans;
    }

    public boolean isFillColorTrans() {
        return fillColorTrans;
    }

    public void setGrouppathindex(String grouppathindex) {
        this.grouppathindex = grouppathindex;
    }

    public String getGrouppathindex() {
        return grouppathindex;
    }

    public void setPolygon(int[][] polygon) {
        this.polygon = polygon;
    }

    public int[][] getPolygon() {
        return polygon;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getShapeType() {
        return shapeType;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // A null string is stored as a single false flag byte, with no length or text after it.
        name = in.readBoolean() ? in.readUTF() : null;
        alt = in.readBoolean() ? in.readUTF() : null;
        boundaryColor = in.readInt();
        boundaryColorTrans = in.readBoolean();
        boundaryStyle = in.readInt();
        boundaryWidth = in.readInt();
        // The int arrays go through DSStreamTool, whose readInts and readIntArrays must mirror the
        // writeInts and writeIntArrays calls below.
        coordParts = DSStreamTool.readInts(in);
        fillColor = in.readInt();
        fillColorTrans = in.readBoolean();
        grouppathindex = in.readBoolean() ? in.readUTF() : null;
        polygon = DSStreamTool.readIntArrays(in);
        shapeType = in.readInt();
        // The inherited properties come after the area's own, matching writeProperties, which also
        // calls super last.
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(name != null);
        if (name != null)
            out.writeUTF(name);
        out.writeBoolean(alt != null);
        if (alt != null)
            out.writeUTF(alt);
        out.writeInt(boundaryColor);
        out.writeBoolean(boundaryColorTrans);
        out.writeInt(boundaryStyle);
        out.writeInt(boundaryWidth);
        DSStreamTool.writeInts(out, coordParts);
        out.writeInt(fillColor);
        out.writeBoolean(fillColorTrans);
        out.writeBoolean(grouppathindex != null);
        if (grouppathindex != null)
            out.writeUTF(grouppathindex);
        DSStreamTool.writeIntArrays(out, polygon);
        out.writeInt(shapeType);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        // A string costs its flag byte plus, when present, the 2-byte length that writeUTF puts
        // first and the encoded bytes that UTFLength counts; a null name costs 1 byte.
        len += 1 + (name == null ? 0 : 2 + UTFLength(name));
        len += 1 + (alt == null ? 0 : 2 + UTFLength(alt));
        // From here on there is one entry per field in write order: boundaryColor 4, its
        // transparency flag 1, style 4, width 4, coordParts as DSStreamTool counts it, fillColor
        // 4, its flag 1, the group path string, polygon, and shapeType 4.
        len += 4;
        len += 1;
        len += 4;
        len += 4;
        len += DSStreamTool.intsLength(coordParts);
        len += 4;
        len += 1;
        len += 1 + (grouppathindex == null ? 0 : 2 + UTFLength(grouppathindex));
        len += DSStreamTool.intArraysLength(polygon);
        len += 4;
        return len;
    }

    @Override
    public Object clone() {
        DSArea c = new DSArea();
        super.dup((DSContainer) c);
        c.name = name;
        c.alt = alt;
        c.boundaryColor = boundaryColor;
        c.boundaryColorTrans = boundaryColorTrans;
        c.boundaryStyle = boundaryStyle;
        c.boundaryWidth = boundaryWidth;
        // coordParts and polygon are assigned, not copied, so the clone and this area share those
        // arrays, and a change to an element shows in both.
        c.coordParts = coordParts;
        c.fillColor = fillColor;
        c.fillColorTrans = fillColorTrans;
        c.grouppathindex = grouppathindex;
        c.polygon = polygon;
        c.shapeType = shapeType;
        return c;
    }
}
