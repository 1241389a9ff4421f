package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A shape (line, box, ...) of a result page; a shape that spans sections
 * is attached to the sections it starts and ends in.
 */
public class DSShape extends JRVisiableResult {

    private int topAttachIndex = -1;
    private int bottomAttachIndex = -1;

    public void setTopAttachIndex(int topAttachIndex) {
        this.topAttachIndex = topAttachIndex;
    }

    public int getTopAttachIndex() {
        return topAttachIndex;
    }

    public void setBottomAttachIndex(int bottomAttachIndex) {
        this.bottomAttachIndex = bottomAttachIndex;
    }

    public int getBottomAttachIndex() {
        return bottomAttachIndex;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        topAttachIndex = in.readInt();
        bottomAttachIndex = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(topAttachIndex);
        out.writeInt(bottomAttachIndex);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        len += 4;
        len += 4;
        return len;
    }

    @Override
    public Object clone() {
        DSShape c = new DSShape();
        super.dup((JRVisiableResult) c);
        c.topAttachIndex = topAttachIndex;
        c.bottomAttachIndex = bottomAttachIndex;
        return c;
    }
}
