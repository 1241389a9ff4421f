/*
 * Adds one int, the group tree index, to a container's streamed properties, writing and reading it
 * ahead of the container's own; it stays -1 until it is set.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A web map of a result page, holding its markers.
 */
public class DSGMap extends DSContainer {

    /**
     * Stays -1 until an index is set or read.
     */
    private int groupTreeIDX = -1;

    public void setGroupTreeIDX(int groupTreeIDX) {
        this.groupTreeIDX = groupTreeIDX;
    }

    public int getGroupTreeIDX() {
        return groupTreeIDX;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        groupTreeIDX = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(groupTreeIDX);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        // The four bytes that writeInt uses for groupTreeIDX.
        len += 4;
        return len;
    }

    @Override
    public Object clone() {
        DSGMap c = new DSGMap();
        super.dup((DSContainer) c);
        c.groupTreeIDX = groupTreeIDX;
        return c;
    }
}
