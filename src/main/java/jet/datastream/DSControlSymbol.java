package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A control symbol (tab, line end ...) in a paragraph.
 */
public class DSControlSymbol extends JRVisiableResult {

    private int defaultTabStop;
    private java.awt.Font font;

    public void setDefaultTabStop(int defaultTabStop) {
        this.defaultTabStop = defaultTabStop;
    }

    public int getDefaultTabStop() {
        return defaultTabStop;
    }

    public void setFont(java.awt.Font font) {
        this.font = font;
    }

    public java.awt.Font getFont() {
        return font;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        defaultTabStop = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(defaultTabStop);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        len += 4;
        return len;
    }

    @Override
    public Object clone() {
        DSControlSymbol c = new DSControlSymbol();
        super.dup((JRVisiableResult) c);
        c.defaultTabStop = defaultTabStop;
        c.font = font;
        return c;
    }
}
