package jet.universe;

import jet.controls.JetNumber;

/**
 * A parameter of a stored procedure of the catalog: its position in the call, named by the
 * catalog parameter that gives its value, with the size of its SQL type.
 */
public class JetUProcParameter extends JetUResourceEntity {
    public JetNumber index;
    public JetNumber precision;
    public JetNumber scale;
    public JetNumber length;

    public JetUProcParameter() {
        super();
    }

    /**
     * index is the 1-based call position. precision, scale and length are stored as given, with no
     * check between them.
     */
    public JetUProcParameter(String resourceName, String desc, int index, int precision, int scale, int length) {
        super(resourceName, desc);
        this.index.set(index);
        this.precision.set(precision);
        this.scale.set(scale);
        this.length.set(length);
    }

    /**
     * Calls the inherited setup first; the four numbers are made here rather than where they are
     * declared.
     */
    void initProperties() {
        super.initProperties();
        index = new JetNumber(this, "Index");
        precision = new JetNumber(this, "Precision");
        scale = new JetNumber(this, "Scale");
        length = new JetNumber(this, "Length");
    }

    /** The 1-based position of the parameter in the call. */
    public int getIndex() {
        return index.get();
    }

    public int getPrecision() {
        return precision.get();
    }

    public int getScale() {
        return scale.get();
    }

    public int getLength() {
        return length.get();
    }

    public String getInstancePrefix() {
        return "ProcParameter";
    }
}
