package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A paragraph of a result page: its texts and fields laid out in lines.
 */
public class DSParagraph extends DSContainer {

    private String recID = "";
    private java.util.Vector allFieldKey;
    private int defaultTabStop;
    private int[] dirtyFieldSplitWidth;

    public void setRecID(String recID) {
        this.recID = recID;
    }

    public String getRecID() {
        return recID;
    }

    public void setAllFieldKey(java.util.Vector allFieldKey) {
        this.allFieldKey = allFieldKey;
    }

    public java.util.Vector getAllFieldKey() {
        return allFieldKey;
    }

    public void setDefaultTabStop(int defaultTabStop) {
        this.defaultTabStop = defaultTabStop;
    }

    public int getDefaultTabStop() {
        return defaultTabStop;
    }

    public void setDirtyFieldSplitWidth(int[] dirtyFieldSplitWidth) {
        this.dirtyFieldSplitWidth = dirtyFieldSplitWidth;
    }

    public int[] getDirtyFieldSplitWidth() {
        return dirtyFieldSplitWidth;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        recID = in.readBoolean() ? in.readUTF() : null;
        defaultTabStop = in.readInt();
        dirtyFieldSplitWidth = DSStreamTool.readInts(in);
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(recID != null);
        if (recID != null)
            out.writeUTF(recID);
        out.writeInt(defaultTabStop);
        DSStreamTool.writeInts(out, dirtyFieldSplitWidth);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        len += 1 + (recID == null ? 0 : 2 + UTFLength(recID));
        len += 4;
        len += DSStreamTool.intsLength(dirtyFieldSplitWidth);
        return len;
    }

    @Override
    public Object clone() {
        DSParagraph c = new DSParagraph();
        super.dup((DSContainer) c);
        c.recID = recID;
        c.allFieldKey = allFieldKey;
        c.defaultTabStop = defaultTabStop;
        c.dirtyFieldSplitWidth = dirtyFieldSplitWidth;
        return c;
    }
}
