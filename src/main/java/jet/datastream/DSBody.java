package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * The body of a page: the sections laid out between the page header and
 * the page footer.
 */
public class DSBody extends DSContainer {

    /*
     * id of the record the body's own objects show
     */
    private String recID = "";

    protected transient DSDataStreamable dataStream;

    public void setRecID(String id) {
        recID = id;
    }

    public String getRecID() {
        return recID;
    }

    public void setDataStream(DSDataStreamable ds) {
        dataStream = ds;
    }

    public DSDataStreamable getDataStream() {
        return dataStream;
    }

    /**
     * the last record laid out in the stream of the body.
     */
    @Override
    public JRecord getRecord() {
        // Only a DSSubStream gives a record; any other stream, or none, gives null.
        if (dataStream instanceof DSSubStream)
            return ((DSSubStream) dataStream).getLastRecord();
        return null;
    }

    @Override
    public Record getSynRecord() {
        return getRecord();
    }

    @Override
    public Record getSynRecord2() {
        return getRecord();
    }

    @Override
    public JRecord getCalculateRecord() {
        return getRecord();
    }

    /**
     * the communicator of the stream the body is laid out in (the page above
     * the body is no result object to ask).
     */
    @Override
    public Communicator getCommunicator() {
        return dataStream == null ? null : dataStream.getCommunicator();
    }

    @Override
    public int getResolution() {
        if (dataStream != null && dataStream.getCommunicator() != null)
            return dataStream.getCommunicator().getResolution();
        return guitools.toolkit.Unit.getResolution();
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // The stream is not written, so it is taken from the reader before the properties are
        // read. Without it, getRecord, getCommunicator and getResolution have nothing to go on.
        dataStream = dss;
        recID = in.readUTF();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        // writeUTF cannot take null, so a null recID is written as "" and reads back as "".
        out.writeUTF(recID == null ? "" : recID);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // 2 bytes for the writeUTF length, plus the bytes of recID with the same "" for null as
        // write uses.
        return super.propLength() + 2 + UTFLength(recID == null ? "" : recID);
    }

    @Override
    public Object clone() {
        return dup(new DSBody());
    }

    public DSBody dup(DSBody b) {
        super.dup((DSContainer) b);
        b.recID = recID;
        // The copy shares the same data stream.
        b.dataStream = dataStream;
        return b;
    }
}
