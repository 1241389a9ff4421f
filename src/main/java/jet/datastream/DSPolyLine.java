/*
 * Holds a poly line's line color, a transparency flag for that color, line style, line width and a
 * set of int arrays in `polygon`, and copies them to and from the result stream. `writeProperties`
 * and `readProperties` handle these fields in the same order before the superclass properties, so
 * the two methods must change together. `propLength` must count exactly the bytes
 * `writeProperties` writes.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A poly line drawn on a map area.
 */
public class DSPolyLine extends JRVisiableResult {

    private int lineColor;
    private boolean lineColorTrans;
    private int lineStyle;
    private int lineWidth;
    /**
     * May be null, and so may any inner array; each null is written as a count of -1.
     */
    private int[][] polygon;

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColorTrans(boolean lineColorTrans) {
        this.lineColorTrans = lineColorTrans;
    }

    public boolean isLineColorTrans() {
        return lineColorTrans;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setPolygon(int[][] polygon) {
        this.polygon = polygon;
    }

    public int[][] getPolygon() {
        return polygon;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // This read order must match the write order exactly, or every later field is read from
        // the wrong bytes.
        lineColor = in.readInt();
        lineColorTrans = in.readBoolean();
        lineStyle = in.readInt();
        lineWidth = in.readInt();
        polygon = DSStreamTool.readIntArrays(in);
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(lineColor);
        out.writeBoolean(lineColorTrans);
        out.writeInt(lineStyle);
        out.writeInt(lineWidth);
        DSStreamTool.writeIntArrays(out, polygon);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        // The int, boolean, int and int fields take 4, 1, 4 and 4 bytes, 13 in all; for example, a
        // polygon of two 3-int arrays adds 4 + 2 × (4 + 12) = 36.
        len += 4;
        len += 1;
        len += 4;
        len += 4;
        len += DSStreamTool.intArraysLength(polygon);
        return len;
    }

    @Override
    public Object clone() {
        DSPolyLine c = new DSPolyLine();
        super.dup((JRVisiableResult) c);
        c.lineColor = lineColor;
        c.lineColorTrans = lineColorTrans;
        c.lineStyle = lineStyle;
        c.lineWidth = lineWidth;
        // The clone shares the same array reference, so changes to its inner arrays show in both
        // objects.
        c.polygon = polygon;
        return c;
    }
}
