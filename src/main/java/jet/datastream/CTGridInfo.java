/*
 * Holds one cell of a crosstab grid (position, kind, spans, background rectangle, fill color and
 * its field results) and turns it into bytes and back. write and read use the same field order,
 * and length returns the byte count that write produces, so the three must change together. read
 * builds each child through DSPage.createJRObjectResult and links each child to the parent
 * crosstab only when setParentCrosstab was called before it.
 */
package jet.datastream;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;

/**
 * One cell of the grid of a crosstab result: its place (xCoord, yCoord),
 * its kind (1: header of a database column, 2: data, 3: total header), its
 * spans, background and the crosstab fields it shows.
 */
public class CTGridInfo {

    public int xCoord;
    public int yCoord;
    public int type;

    public Rectangle bgRect;
    public Color fillColor;

    /**
     * Spans start at 1, so a cell that is never given a span covers one row and one column.
     */
    private int rowSpan = 1;
    private int colSpan = 1;

    private Vector children = new Vector(1);

    private boolean emptyAggGrid;
    private boolean forDhtml;

    /**
     * write does not store this; read uses it only to set the parent of the children it creates.
     */
    private transient DSCrossTab parentCrosstab;

    public void setParentCrosstab(DSCrossTab ct) {
        parentCrosstab = ct;
    }

    public void setForDhtml(boolean b) {
        forDhtml = b;
    }

    public void add(DSCTField field) {
        children.addElement(field);
    }

    public Vector getChildren() {
        return children;
    }

    /**
     * Keeps the given vector itself, so later changes made through either reference are seen by
     * both.
     */
    public void setChildList(Vector v) {
        children = v;
    }

    public void setChild(int i, DSCTField field) {
        children.setElementAt(field, i);
    }

    /**
     * makes the given field the only one of the cell.
     */
    public void resetChild(DSCTField field) {
        // A new vector rather than clearing the old one, so a vector passed to setChildList or
        // returned by getChildren earlier keeps its contents.
        children = new Vector(1);
        children.addElement(field);
    }

    public void setRowSpan(int n) {
        rowSpan = n;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setColSpan(int n) {
        colSpan = n;
    }

    public int getColSpan() {
        return colSpan;
    }

    /**
     * whether the cell is the header of a database column.
     */
    public boolean isDbHeader() {
        return type == 1;
    }

    /**
     * a data cell whose aggregates are all null.
     */
    public void setEmptyAggGrid(boolean b) {
        emptyAggGrid = b;
    }

    public boolean isEmptyAggGrid() {
        return emptyAggGrid;
    }

    /**
     * a copy of the cell holding the same fields.
     */
    public CTGridInfo duplicate() {
        CTGridInfo g = new CTGridInfo();
        g.xCoord = xCoord;
        g.yCoord = yCoord;
        g.type = type;
        // The rectangle is copied because Rectangle is mutable; the Color can be shared because
        // Color is immutable.
        g.bgRect = bgRect == null ? null : new Rectangle(bgRect);
        g.fillColor = fillColor;
        g.rowSpan = rowSpan;
        g.colSpan = colSpan;
        // Vector.clone copies only the list, so the copy and this cell hold the same field
        // objects.
        g.children = (Vector) children.clone();
        g.emptyAggGrid = emptyAggGrid;
        g.forDhtml = forDhtml;
        g.parentCrosstab = parentCrosstab;
        return g;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(xCoord);
        out.writeInt(yCoord);
        // Only the low 8 bits are written and readByte sign-extends them, so type round-trips only
        // for values from -128 to 127.
        out.writeByte(type);
        out.writeInt(rowSpan);
        out.writeInt(colSpan);
        out.writeBoolean(emptyAggGrid);
        out.writeBoolean(bgRect != null);
        if (bgRect != null) {
            out.writeInt(bgRect.x);
            out.writeInt(bgRect.y);
            out.writeInt(bgRect.width);
            out.writeInt(bgRect.height);
        }
        out.writeBoolean(fillColor != null);
        if (fillColor != null)
            out.writeInt(fillColor.getRGB());
        out.writeInt(children.size());
        for (int i = 0; i < children.size(); i++)
            ((JRObjectResult) children.elementAt(i)).write(out);
    }

    public void read(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        xCoord = in.readInt();
        yCoord = in.readInt();
        type = in.readByte();
        rowSpan = in.readInt();
        colSpan = in.readInt();
        emptyAggGrid = in.readBoolean();
        if (in.readBoolean())
            bgRect = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        // getRGB includes alpha and the true flag keeps it, so a translucent fill reads back
        // unchanged.
        if (in.readBoolean())
            fillColor = new Color(in.readInt(), true);
        int n = in.readInt();
        children = new Vector(n);
        for (int i = 0; i < n; i++) {
            // Each child's bytes are expected to start with an int object type, which selects the
            // result class created next.
            int objType = in.readInt();
            JRObjectResult o = DSPage.createJRObjectResult(objType, null, null);
            o.read(in, dss);
            if (parentCrosstab != null)
                o.setParent(parentCrosstab);
            children.addElement(o);
        }
    }

    /**
     * number of bytes write writes.
     */
    public int length() {
        // The fixed part is x 4, y 4, type 1, rowSpan 4, colSpan 4, emptyAggGrid flag 1, rectangle
        // flag 1, color flag 1 and child count 4, for 24 bytes in all; the rectangle adds four
        // ints (16) and the color one int (4).
        int len = 4 + 4 + 1 + 4 + 4 + 1 + 1 + 1 + 4;
        if (bgRect != null)
            len += 16;
        if (fillColor != null)
            len += 4;
        for (int i = 0; i < children.size(); i++)
            len += ((JRObjectResult) children.elementAt(i)).length();
        return len;
    }
}
