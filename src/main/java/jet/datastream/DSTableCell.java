package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * A cell of a table row: its place in the table grid and its spans. Its
 * objects take their values from the record of its row.
 */
public class DSTableCell extends DSContainer {

    private int gridX;
    private int rowSpan = 1;

    public void setGridX(int x) {
        gridX = x;
    }

    public int getGridX() {
        return gridX;
    }

    public void setRowSpan(int span) {
        rowSpan = span;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * The anchor of the table of contents for the index-th node of a table.
     */
    public static String getTocAnchor(int index) {
        // The anchor is "TC" followed by the index, so index 3 gives "TC3".
        return "TC" + index;
    }

    /**
     * A cell only has a row when its parent is a DSTableRow. Under any other parent, the three
     * record getters return null.
     */
    private DSTableRow row() {
        return getParent() instanceof DSTableRow ? (DSTableRow) getParent() : null;
    }

    @Override
    public JRecord getRecord() {
        DSTableRow r = row();
        return r == null ? null : r.getRecord();
    }

    @Override
    public Record getSynRecord() {
        DSTableRow r = row();
        return r == null ? null : r.getSynRecord();
    }

    @Override
    public Record getSynRecord2() {
        DSTableRow r = row();
        return r == null ? null : r.getSynRecord2();
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // Read in the same order writeProperties writes: gridX, rowSpan, then the container's own
        // properties.
        gridX = in.readInt();
        rowSpan = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(gridX);
        out.writeInt(rowSpan);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Adds the two ints written before the container's properties, 4 bytes each.
        return super.propLength() + 8;
    }

    @Override
    public Object clone() {
        DSTableCell c = new DSTableCell();
        // dup copies the container part, and the cell's own fields are set after it.
        super.dup((DSContainer) c);
        c.gridX = gridX;
        c.rowSpan = rowSpan;
        return c;
    }
}
