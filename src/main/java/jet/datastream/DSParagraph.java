/*
 * Holds a paragraph result: a container whose children are laid out in lines, plus the paragraph's
 * tab settings. The tab settings are recID, the default tab stop, the tab stop, alignment and
 * leader arrays, and per-field split widths. readProperties and writeProperties put these before
 * the container's own properties, in the same order. propLength counts the same bytes, and clone
 * copies them. allFieldKey is kept in memory only and is never written to the stream.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import jet.JRStopEngineException;

/**
 * A paragraph of a result page: its texts and fields laid out in lines.
 */
public class DSParagraph extends DSContainer {

    /**
     * Starts as an empty string but can become null after reading, since the stream records
     * whether it is present.
     */
    private String recID = "";
    private java.util.Vector allFieldKey;
    private int defaultTabStop;
    private int[] dirtyFieldSplitWidth;
    private int[] stops;
    private int[] alignment;
    private int[] leaders;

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

    /** the tab stops of the paragraph in units, with the alignment and leader of each */
    public void setStops(int[] stops) {
        this.stops = stops;
    }

    public void setAlignment(int[] alignment) {
        this.alignment = alignment;
    }

    public void setLeaders(int[] leaders) {
        this.leaders = leaders;
    }

    public void setDirtyFieldSplitWidth(int[] dirtyFieldSplitWidth) {
        this.dirtyFieldSplitWidth = dirtyFieldSplitWidth;
    }

    public int[] getDirtyFieldSplitWidth() {
        return dirtyFieldSplitWidth;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // The read order must stay the same as the write order in writeProperties; the container's
        // own properties come last in both.
        recID = in.readBoolean() ? in.readUTF() : null;
        defaultTabStop = in.readInt();
        dirtyFieldSplitWidth = DSStreamTool.readInts(in);
        stops = DSStreamTool.readInts(in);
        alignment = DSStreamTool.readInts(in);
        leaders = DSStreamTool.readInts(in);
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        // A boolean flag tells whether recID follows, so a null recID round-trips as null.
        out.writeBoolean(recID != null);
        if (recID != null)
            out.writeUTF(recID);
        out.writeInt(defaultTabStop);
        DSStreamTool.writeInts(out, dirtyFieldSplitWidth);
        DSStreamTool.writeInts(out, stops);
        DSStreamTool.writeInts(out, alignment);
        DSStreamTool.writeInts(out, leaders);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Must equal the bytes writeProperties writes: 1 flag byte, plus the 2-byte length
        // writeUTF puts first and UTFLength(recID) when present, 4 for the default tab stop, and
        // the four int arrays.
        int len = super.propLength();
        len += 1 + (recID == null ? 0 : 2 + UTFLength(recID));
        len += 4;
        len += DSStreamTool.intsLength(dirtyFieldSplitWidth);
        len += DSStreamTool.intsLength(stops) + DSStreamTool.intsLength(alignment) + DSStreamTool.intsLength(leaders);
        return len;
    }

    @Override
    public Object clone() {
        DSParagraph c = new DSParagraph();
        // The clone shares the same arrays and vector, so changing an element in one shows in the
        // other.
        super.dup((DSContainer) c);
        c.recID = recID;
        c.allFieldKey = allFieldKey;
        c.defaultTabStop = defaultTabStop;
        c.dirtyFieldSplitWidth = dirtyFieldSplitWidth;
        c.stops = stops;
        c.alignment = alignment;
        c.leaders = leaders;
        return c;
    }
}
