/*
 * Describes one row of a table result, tied to one record of a data stream by its index. Each
 * record getter builds a new record from that stream and index, and the group value, when set,
 * feeds both the value list and a one-link group chain. Only the record index is written out; the
 * stream is taken back from the one handed to readProperties.
 */
package jet.datastream;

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
 * A row of a table result, made for one record of its data stream like a
 * section.
 */
public class DSTableRow extends DSContainer {

    protected int recordIndex;

    public DbValue groupValue;

    protected transient DSDataStreamable dataStream;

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

    /**
     * Only a DSSubStream can build the record; with any other stream or none, every record getter
     * returns null. Nothing is cached, so each call makes a fresh record.
     */
    private JRecord newRecord() {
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

    public List getAvailableValues() {
        List list = new ArrayList();
        if (groupValue != null)
            list.add(groupValue);
        return list;
    }

    public GroupInfo[] getGroupInfoChain() {
        // With no group value the chain is an empty array, not null.
        if (groupValue == null)
            return new GroupInfo[0];
        GroupInfo gi = new GroupInfo();
        gi.setGroupValue(groupValue);
        if (groupValue.getColDesc() != null)
            gi.setMappingName(groupValue.getColDesc().getColName());
        return new GroupInfo[] {gi};
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // The stream field is transient and never written, so it is set from the stream being read
        // before the row's own int.
        dataStream = dss;
        recordIndex = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(recordIndex);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Four bytes for the record index int that writeProperties puts before the container's
        // properties.
        return super.propLength() + 4;
    }

    @Override
    public Object clone() {
        DSTableRow r = new DSTableRow();
        super.dup((DSContainer) r);
        r.recordIndex = recordIndex;
        r.groupValue = groupValue;
        r.dataStream = dataStream;
        return r;
    }
}
