/*
 * Holds a filter control's title settings and the buffer of values it offers, and turns the title
 * settings into bytes and back for the result stream. writeProperties, readProperties and
 * propLength must agree byte for byte, with this class's fields first and the container's
 * properties after them. The value buffer is transient and never written, so a control read back
 * from a stream has no buffer until setBufferData is called.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.datastream.render.Render;

/**
 * A filter control of a result page: a title and the values the user can
 * filter by.
 */
public class DSFilterControl extends DSContainer {

    private boolean showTitle;
    private String titleText;
    /**
     * Not serialized, and clone gives the copy this same buffer object.
     */
    private transient JDbBufferData bufferData;

    public void setShowTitle(boolean b) {
        showTitle = b;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setTitleText(String s) {
        titleText = s;
    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * the values the control offers.
     */
    public void setBufferData(JDbBufferData data) {
        bufferData = data;
    }

    public JDbBufferData getBufferData() {
        return bufferData;
    }

    public Render getRender() {
        return new Render(this);
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        showTitle = in.readBoolean();
        titleText = in.readBoolean() ? in.readUTF() : null;
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeBoolean(showTitle);
        out.writeBoolean(titleText != null);
        if (titleText != null)
            out.writeUTF(titleText);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Two bytes cover the showTitle and title-present booleans. A title adds the 2-byte length
        // prefix that writeUTF writes plus its encoded bytes, so a title that encodes to 6 bytes
        // adds 2 + 2 + 6 = 10.
        return super.propLength() + 2 + (titleText == null ? 0 : 2 + UTFLength(titleText));
    }

    @Override
    public Object clone() {
        DSFilterControl c = new DSFilterControl();
        super.dup((DSContainer) c);
        c.showTitle = showTitle;
        c.titleText = titleText;
        c.bufferData = bufferData;
        return c;
    }
}
