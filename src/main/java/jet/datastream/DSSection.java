package jet.datastream;

import com.mirevo.util.JRLog;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.group.GroupInfo;

/**
 * A section of a result page (report or group header/footer, detail,
 * page header/footer): it is made for one record of its data stream, the
 * record its fields take their values from.
 */
public class DSSection extends DSContainer {

    /*
     * index of the record in the data buffer of the stream
     */
    protected int recordIndex;

    /*
     * value and level of the group the section belongs to (no group: null, 0)
     */
    public DbValue groupValue;
    /**
     * Neither groupLevel's companions fullGroupValue nor splitFinishStatus are serialized. After a
     * read they have their default values.
     */
    public int groupLevel;
    /*
     * the names of the groups above a group footer section joined by "_", outermost first
     */
    public DbValue fullGroupValue;

    /**
     * This is transient because it is not stored. readProperties sets it to the stream of the page
     * being read.
     */
    protected transient DSDataStreamable dataStream;

    /*
     * a section read back: the index of the stream it was made in (the page it is read with
     * gives the stream of the page); -1 for a section made here
     */
    private int streamIndex = -1;

    /**
     * This caches getRecord's result. Setting the stream or the record index clears it, so the
     * next getRecord builds a record for the new values.
     */
    private transient JRecord record;

    private boolean splitFinishStatus = true;

    public void setDataStream(DSDataStreamable ds) {
        dataStream = ds;
        record = null;
    }

    public DSDataStreamable getDataStream() {
        return dataStream;
    }

    public void setRecordIndex(int index) {
        recordIndex = index;
        record = null;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public void setSplitFinishStatus(boolean b) {
        splitFinishStatus = b;
    }

    /**
     * false while the section is a piece of a split section that goes on
     * on the next page.
     */
    public boolean getSplitFinishStatus() {
        return splitFinishStatus;
    }

    /**
     * resolution of the communicator the section was made by.
     */
    @Override
    public int getResolution() {
        if (dataStream != null && dataStream.getCommunicator() != null)
            return dataStream.getCommunicator().getResolution();
        // Without a stream or communicator, the default unit resolution is used.
        return guitools.toolkit.Unit.getResolution();
    }

    /**
     * the communicator of the section's stream; a section without one asks
     * its parent.
     */
    @Override
    public Communicator getCommunicator() {
        if (dataStream != null)
            return dataStream.getCommunicator();
        return super.getCommunicator();
    }

    private JRecord newRecord() {
        DSDataStreamable ds = dataStream;
        // A section read back from another stream takes its records from that stream, looked up by
        // streamIndex. If the lookup stops the engine, there is no record.
        if (ds != null && streamIndex >= 0 && ds.getSubIndex() != streamIndex && ds.getCommunicator() != null) {
            try {
                ds = ds.getCommunicator().getDataStream(streamIndex);
            } catch (JRStopEngineException e) {
                return null;
            }
        }
        // Only a DSSubStream can create records. Any other stream yields null.
        if (ds instanceof DSSubStream)
            return ((DSSubStream) ds).createRecord(recordIndex);
        return null;
    }

    /**
     * the record of the section (made once).
     */
    @Override
    public JRecord getRecord() {
        if (record == null)
            record = newRecord();
        return record;
    }

    /**
     * a record of its own for the paging thread, so that it does not move
     * the record the viewer reads.
     */
    @Override
    public Record getSynRecord() {
        // A new record is made on every call and is never cached, so the paging thread and the
        // viewer do not share a cursor position.
        return newRecord();
    }

    @Override
    public Record getSynRecord2() {
        return newRecord();
    }

    /**
     * a record of its own for the page-level formulas, so that the record the viewer reads
     * is made after they wrote their values to the buffer.
     */
    @Override
    public JRecord getCalculateRecord() {
        return newRecord();
    }

    /**
     * the group values the section is made for, its own first.
     */
    public List getAvailableValues() {
        // The list is empty when the section has no group. Otherwise it holds only the section's
        // own group value.
        List list = new ArrayList();
        if (groupValue != null)
            list.add(groupValue);
        return list;
    }

    /**
     * the groups the section is made for.
     */
    public GroupInfo[] getGroupInfoChain() {
        if (groupValue == null)
            return new GroupInfo[0];
        GroupInfo gi = new GroupInfo();
        gi.setGroupValue(groupValue);
        // The mapping name is set only when the group value has a column description.
        if (groupValue.getColDesc() != null)
            gi.setMappingName(groupValue.getColDesc().getColName());
        return new GroupInfo[] {gi};
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // The field order here must mirror writeProperties.
        dataStream = dss;
        streamIndex = in.readInt();
        recordIndex = in.readInt();
        groupLevel = in.readInt();
        // The flag tells whether a group value follows. When it is false, groupValue keeps its
        // prior value (null for a new section).
        if (in.readBoolean())
            groupValue = DSOtherField.readDbValue(in);
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        // A read-back section writes the index it was read with. Otherwise it writes its stream's
        // sub index, or 0 when it has no stream. Example: streamIndex -1 with no stream writes
        // max(-1, 0) = 0.
        out.writeInt(streamIndex >= 0 || dataStream == null ? Math.max(streamIndex, 0) : dataStream.getSubIndex());
        out.writeInt(recordIndex);
        out.writeInt(groupLevel);
        out.writeBoolean(groupValue != null);
        if (groupValue != null)
            DSOtherField.writeDbValue(out, groupValue);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // The 13 bytes are streamIndex, recordIndex and groupLevel (3 × 4) plus the 1-byte
        // group-value flag.
        int len = super.propLength() + 13;
        if (groupValue != null)
            len += DSOtherField.getDbValueLength(groupValue);
        return len;
    }

    @Override
    public Object clone() {
        return dup(new DSSection());
    }

    public DSSection dup(DSSection s) {
        super.dup((DSContainer) s);
        s.recordIndex = recordIndex;
        s.groupValue = groupValue;
        s.groupLevel = groupLevel;
        s.fullGroupValue = fullGroupValue;
        // The clone shares the stream. Its record cache starts empty, so it builds its own record
        // on first use.
        s.dataStream = dataStream;
        s.streamIndex = streamIndex;
        s.splitFinishStatus = splitFinishStatus;
        return s;
    }
}
