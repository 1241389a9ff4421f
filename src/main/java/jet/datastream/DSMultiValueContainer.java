/*
 * Stores the values a choice control offers, the text shown for each one, and which positions mean
 * no selection, and picks a list or drop down list render from the renderType property. texts and
 * values are separate vectors matched by position: add appends to both, while addText and addValue
 * each append to one. Each vector is streamed as a count followed by its entries, after the form
 * index and before the container's properties.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderList;

/**
 * A control of a result page offering several values: the values, the
 * texts shown for them, and the indexes of the values that stand for
 * nothing (no selection).
 */
public class DSMultiValueContainer extends DSContainer {

    private Vector texts = new Vector();
    private Vector values = new Vector();
    private Vector nothingIndexes = new Vector();
    /**
     * Stays -1 until a form index is set or read.
     */
    private int formIndex = -1;

    public void addText(String s) {
        texts.addElement(s);
    }

    /** adds a value that is its own text */
    public void add(String s) {
        addValue(s);
        addText(s);
    }

    public void addValue(String s) {
        values.addElement(s);
    }

    public Vector getTexts() {
        return texts;
    }

    public Vector getValues() {
        return values;
    }

    public void addNothingIndex(int i) {
        nothingIndexes.addElement(new Integer(i));
    }

    public boolean isNothingIndex(int i) {
        // Integer equality is by value, so a new Integer finds an index that was added earlier.
        return nothingIndexes.contains(new Integer(i));
    }

    public void setFormIndex(int i) {
        formIndex = i;
    }

    public int getFormIndex() {
        return formIndex;
    }

    /**
     * a list for the render type 9 ("renderType" property), a drop down
     * list otherwise.
     */
    public Render getRender() {
        int type = 0;
        // A RuntimeException from the property lookup, or a value that is not an Integer, leaves
        // type at 0 and so gives a drop down list.
        try {
            Object o = getPropertyByName("renderType").getObject();
            if (o instanceof Integer)
                type = ((Integer) o).intValue();
        } catch (RuntimeException e) {
            // no render type: drop down list
        }
        if (type == 9)
            return new RenderList(this);
        return new RenderDropDownList(this);
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        formIndex = in.readInt();
        texts = readStrings(in);
        values = readStrings(in);
        int n = in.readInt();
        // Replaces any indexes held before; the count that writeProperties wrote says how many
        // ints follow.
        nothingIndexes = new Vector(n);
        for (int i = 0; i < n; i++)
            nothingIndexes.addElement(new Integer(in.readInt()));
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(formIndex);
        writeStrings(out, texts);
        writeStrings(out, values);
        out.writeInt(nothingIndexes.size());
        for (int i = 0; i < nothingIndexes.size(); i++)
            out.writeInt(((Integer) nothingIndexes.elementAt(i)).intValue());
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Four bytes of form index, then each vector's count and entries, then the index count and
        // four bytes per index. With two texts that each encode to one byte, the same two values
        // and one nothing index, the sum is 4 + (4 + 3 + 3) × 2 + 4 + 4 = 32, plus the container's
        // length.
        return super.propLength() + 4 + stringsLength(texts) + stringsLength(values) + 4 + 4 * nothingIndexes.size();
    }

    private static Vector readStrings(DataInput in) throws IOException {
        int n = in.readInt();
        Vector v = new Vector(n);
        for (int i = 0; i < n; i++)
            v.addElement(in.readUTF());
        return v;
    }

    private static void writeStrings(DataOutput out, Vector v) throws IOException {
        out.writeInt(v.size());
        for (int i = 0; i < v.size(); i++)
            out.writeUTF(String.valueOf(v.elementAt(i)));
    }

    private static int stringsLength(Vector v) {
        int len = 4;
        for (int i = 0; i < v.size(); i++)
            len += 2 + UTFLength(String.valueOf(v.elementAt(i)));
        return len;
    }

    @Override
    public Object clone() {
        DSMultiValueContainer c = new DSMultiValueContainer();
        super.dup((DSContainer) c);
        // Vector.clone copies the vector but not its elements, so the copy can grow apart from
        // this one while it shares the same element objects.
        c.texts = (Vector) texts.clone();
        c.values = (Vector) values.clone();
        c.nothingIndexes = (Vector) nothingIndexes.clone();
        c.formIndex = formIndex;
        return c;
    }
}
