/*
 * Places a cell in a tabular grid by a record ID plus column and row index and span, all written
 * ahead of the container's properties. The read, write, length and clone methods must keep the
 * same fields in the same order: ID, column index, column span, row index, row span. A change to
 * one of them must be made to all four, or a read falls out of step with what was written.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A cell of a tabular: its place and spans in the tabular grid.
 */
public class DSTabularCell extends DSContainer {

    private String recID = "";
    private int columnIndex;
    /**
     * Spans start at 1, so a new cell covers one column and one row.
     */
    private int columnSpan = 1;
    private int rowIndex;
    private int rowSpan = 1;

    public void setRecID(String recID) {
        this.recID = recID;
    }

    public String getRecID() {
        return recID;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // A false flag reads back as null, not as the empty default.
        recID = in.readBoolean() ? in.readUTF() : null;
        columnIndex = in.readInt();
        columnSpan = in.readInt();
        rowIndex = in.readInt();
        rowSpan = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(recID != null);
        if (recID != null)
            out.writeUTF(recID);
        out.writeInt(columnIndex);
        out.writeInt(columnSpan);
        out.writeInt(rowIndex);
        out.writeInt(rowSpan);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        len += 1 + (recID == null ? 0 : 2 + UTFLength(recID));
        // The four ints take 4 bytes each, so with a null ID this adds 1 + 16 = 17 bytes to the
        // container's length.
        len += 4;
        len += 4;
        len += 4;
        len += 4;
        return len;
    }

    @Override
    public Object clone() {
        DSTabularCell c = new DSTabularCell();
        super.dup((DSContainer) c);
        c.recID = recID;
        c.columnIndex = columnIndex;
        c.columnSpan = columnSpan;
        c.rowIndex = rowIndex;
        c.rowSpan = rowSpan;
        return c;
    }
}
