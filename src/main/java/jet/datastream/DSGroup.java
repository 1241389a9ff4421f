/*
 * Acts in the result as a zero-sized container that marks a group boundary, carrying the group
 * name, a begin/end flag and the index of the group's record. readProperties keeps the stream it
 * was read from. Each record getter then asks that stream, if it is a DSSubStream, to build a
 * record for recordIndex, and returns null for any other stream. The flag, the index and two
 * optional strings are written before the container's properties.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * Marks where a group begins (flag -1) or ends (flag 1) in the result, for
 * the table of contents and the exports that nest groups.
 */
public class DSGroup extends DSContainer {

    private String name;

    private int groupFlag;

    private String beginSpecialFInfo;

    protected int recordIndex;

    /**
     * Not serialized; readProperties sets it to the stream being read.
     */
    protected transient DSDataStreamable dataStream;

    /** A mark takes no room: its group panel has no place or size of its own. */
    public DSGroup() {
        setX(0);
        setY(0);
        setWidth(0);
        setHeight(0);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * -1: the group begins, 1: it ends, 0: a copy that marks neither.
     */
    public void setFlag(int f) {
        groupFlag = f;
    }

    public int getFlag() {
        return groupFlag;
    }

    public void setBeginSpecialFInfo(String s) {
        beginSpecialFInfo = s;
    }

    public String getBeginSpecialFInfo() {
        return beginSpecialFInfo;
    }

    public void setDataStream(DSDataStreamable ds) {
        dataStream = ds;
    }

    public DSDataStreamable getDataStream() {
        return dataStream;
    }

    public void setRecordIndex(int index) {
        recordIndex = index;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    private JRecord newRecord() {
        // A new record is asked for on every call, and nothing is cached here.
        if (dataStream instanceof DSSubStream)
            return ((DSSubStream) dataStream).createRecord(recordIndex);
        return null;
    }

    @Override
    public JRecord getRecord() {
        return newRecord();
    }

    @Override
    public Record getSynRecord() {
        return newRecord();
    }

    @Override
    public Record getSynRecord2() {
        return newRecord();
    }

    @Override
    public JRecord getCalculateRecord() {
        return newRecord();
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // Set before any field is read, so record lookups work as soon as the object is read back.
        dataStream = dss;
        groupFlag = in.readInt();
        recordIndex = in.readInt();
        name = in.readBoolean() ? in.readUTF() : null;
        beginSpecialFInfo = in.readBoolean() ? in.readUTF() : null;
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(groupFlag);
        out.writeInt(recordIndex);
        out.writeBoolean(name != null);
        if (name != null)
            out.writeUTF(name);
        out.writeBoolean(beginSpecialFInfo != null);
        if (beginSpecialFInfo != null)
            out.writeUTF(beginSpecialFInfo);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Ten bytes hold groupFlag and recordIndex (four each) and the two presence booleans. A
        // name that encodes to 2 bytes, with no special info, adds 2 + 2, which gives 14 plus the
        // container's length.
        int len = super.propLength() + 10;
        if (name != null)
            len += 2 + UTFLength(name);
        if (beginSpecialFInfo != null)
            len += 2 + UTFLength(beginSpecialFInfo);
        return len;
    }

    @Override
    public Object clone() {
        return dup(new DSGroup());
    }

    /**
     * Copies this group's fields into the given instance after the container copy, so a caller can
     * fill an object it made itself; the data stream reference is shared.
     */
    public DSGroup dup(DSGroup g) {
        super.dup((DSContainer) g);
        g.name = name;
        g.groupFlag = groupFlag;
        g.beginSpecialFInfo = beginSpecialFInfo;
        g.recordIndex = recordIndex;
        g.dataStream = dataStream;
        return g;
    }
}
