/*
 * A text box container that carries a record ID string before the container properties, kept in
 * step across read, write, length and clone.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A text box of a result page, holding paragraphs.
 */
public class DSTextBox extends DSContainer {

    private String recID = "";

    public void setRecID(String recID) {
        this.recID = recID;
    }

    public String getRecID() {
        return recID;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // Reads back null, not the empty default, when the written flag is false.
        recID = in.readBoolean() ? in.readUTF() : null;
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(recID != null);
        if (recID != null)
            out.writeUTF(recID);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        // With a null ID only the flag byte counts; otherwise the two-byte writeUTF length prefix
        // and the encoded text count too.
        len += 1 + (recID == null ? 0 : 2 + UTFLength(recID));
        return len;
    }

    @Override
    public Object clone() {
        DSTextBox c = new DSTextBox();
        super.dup((DSContainer) c);
        c.recID = recID;
        return c;
    }
}
