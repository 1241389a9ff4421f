package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * Stands on a page for an object that was placed on an earlier page and
 * goes on on this one (a part of a split section).
 */
public class DSReference extends JRVisiableResult {

    /**
     * the object type of a reference; when written, the referred object
     * follows.
     */
    public static final int REFERENCE_TYPE = 8192;

    private JRVisiableResult refData;

    /**
     * The template comes from the referred object, so a reference paints with its target's
     * template.
     */
    public void setRefData(JRVisiableResult data) {
        refData = data;
        if (data != null)
            template = data.getTemplate();
    }

    public JRVisiableResult getRefData() {
        return refData;
    }

    @Override
    public int getObjectType() {
        return REFERENCE_TYPE;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // The reference type is followed by the referred object's own write, which stores its own
        // type first. readProperties relies on reading that inner type.
        out.writeInt(REFERENCE_TYPE);
        refData.write(out);
    }

    @Override
    int length() {
        // This must agree with write: 4 bytes for the type plus the referred object's length.
        return 4 + refData.length();
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        int type = in.readInt();
        JRObjectResult obj;
        // Types with bit 0x1000 set are read by DSPage.readUDO. All other types are created from
        // the type number and then read.
        if ((type & 0x1000) == 0) {
            obj = DSPage.createJRObjectResult(type, null, null);
            obj.read(in, dss);
        } else {
            obj = DSPage.readUDO(in, dss);
        }
        setRefData((JRVisiableResult) obj);
    }

    @Override
    public Object clone() {
        DSReference r = new DSReference();
        // The clone shares the referred object rather than copying it. Only the parent is carried
        // over.
        r.setRefData(refData);
        r.parent = parent;
        return r;
    }
}
