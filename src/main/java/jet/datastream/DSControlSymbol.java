/*
 * Holds the tab settings of a control symbol in a paragraph: a default tab stop, the tab stops
 * with their alignment and leader, and a font. It streams the default tab stop and the three
 * arrays ahead of the inherited visible-result properties, sizes them in propLength, and copies
 * them all in clone.
 */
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
    /**
     * The font is not written or read by the stream, so it survives clone but not a write and read
     * of the object.
     */
    private java.awt.Font font;
    private int[] stops;
    private int[] alignment;
    private int[] leaders;

    public void setDefaultTabStop(int defaultTabStop) {
        this.defaultTabStop = defaultTabStop;
    }

    public int getDefaultTabStop() {
        return defaultTabStop;
    }

    /** the tab stops of the paragraph of the symbol in units, with the alignment and leader of each */
    public void setStops(int[] stops) {
        this.stops = stops;
    }

    public void setAlignment(int[] alignment) {
        this.alignment = alignment;
    }

    public void setLeaders(int[] leaders) {
        this.leaders = leaders;
    }

    public void setFont(java.awt.Font font) {
        this.font = font;
    }

    public java.awt.Font getFont() {
        return font;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // The read order must match writeProperties: default tab stop, stops, alignment, leaders,
        // then the inherited properties.
        defaultTabStop = in.readInt();
        stops = DSStreamTool.readInts(in);
        alignment = DSStreamTool.readInts(in);
        leaders = DSStreamTool.readInts(in);
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(defaultTabStop);
        DSStreamTool.writeInts(out, stops);
        DSStreamTool.writeInts(out, alignment);
        DSStreamTool.writeInts(out, leaders);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        int len = super.propLength();
        // The four bytes of the default tab stop int; each array adds its own length as
        // DSStreamTool.intsLength gives it.
        len += 4;
        len += DSStreamTool.intsLength(stops) + DSStreamTool.intsLength(alignment) + DSStreamTool.intsLength(leaders);
        return len;
    }

    @Override
    public Object clone() {
        DSControlSymbol c = new DSControlSymbol();
        super.dup((JRVisiableResult) c);
        c.defaultTabStop = defaultTabStop;
        c.font = font;
        // The clone shares these arrays, so changing an element changes both objects.
        c.stops = stops;
        c.alignment = alignment;
        c.leaders = leaders;
        return c;
    }
}
