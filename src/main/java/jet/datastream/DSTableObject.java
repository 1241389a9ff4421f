package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * A table of a result page: it holds its rows and, like a subreport, may
 * have a data stream (sub index) and parameters of its own.
 */
public class DSTableObject extends DSContainer {

    /**
     * Both keys stay -1 until they are set or read from a stream.
     */
    private int parameterKey = -1;
    private int groupTreeIDX = -1;

    public void setParameterKey(int key) {
        parameterKey = key;
    }

    public int getParameterKey() {
        return parameterKey;
    }

    public void setGroupTreeIDX(int idx) {
        groupTreeIDX = idx;
    }

    public int getGroupTreeIDX() {
        return groupTreeIDX;
    }

    /**
     * index of the data stream of the table's rows.
     */
    public int getSubIdx() {
        // The first row that has a data stream gives the index. With no such row the result is 0.
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            if (o instanceof DSTableRow && ((DSTableRow) o).getDataStream() != null)
                return ((DSTableRow) o).getDataStream().getSubIndex();
        }
        return 0;
    }

    /**
     * whether the table lays its rows out horizontally (its "Horizontal" property).
     */
    public boolean isHorizontal() {
        jet.util.Propertiable p = getPropertyByName("Horizontal");
        // A missing property, or a value that is not a Boolean, counts as not horizontal.
        return p != null && p.getObject() instanceof Boolean && ((Boolean) p.getObject()).booleanValue();
    }

    /**
     * whether a row of the table holds a section (an inline panel).
     */
    public boolean hasInlinePanel() {
        // Looks only one level down, at the children of the table's child containers. A section
        // nested deeper is not found.
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            if (o instanceof DSContainer) {
                java.util.Vector v = ((DSContainer) o).getChildren();
                for (int j = 0; j < v.size(); j++) {
                    if (v.elementAt(j) instanceof DSSection)
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void readProperties(DataInput in, DSDataStreamable dss) throws IOException, JRStopEngineException {
        // Read order must match writeProperties: parameterKey, groupTreeIDX, then the container.
        parameterKey = in.readInt();
        groupTreeIDX = in.readInt();
        super.readProperties(in, dss);
    }

    @Override
    protected void writeProperties(DataOutput out) throws IOException {
        out.writeInt(parameterKey);
        out.writeInt(groupTreeIDX);
        super.writeProperties(out);
    }

    @Override
    protected int propLength() {
        // Adds the two ints parameterKey and groupTreeIDX, 4 bytes each.
        return super.propLength() + 8;
    }
}
