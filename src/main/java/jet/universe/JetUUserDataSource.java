package jet.universe;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * A user data source: a Java class named in the catalog that gives the rows.
 * The class gets the parameter text, in which the catalog's parameters are
 * put; with specified metadata, its columns are the UDS fields of the catalog
 * rather than those of the rows it gives.
 */
public class JetUUserDataSource extends JetUQueriable {
    public JetString className;
    public JetString parameter;
    public JetBoolean specifyMetaData;

    public JetUUserDataSource() {
        super();
    }

    public JetUUserDataSource(String resourceName, String desc) {
        super(resourceName, desc);
    }

    void initProperties() {
        super.initProperties();
        className = new JetString(this, "ClassName");
        parameter = new JetString(this, "Parameter");
        specifyMetaData = new JetBoolean(this, "SpecifyMetaData");
    }

    public String getUDSClassName() {
        return className.get();
    }

    public String getParameter() {
        return parameter.get();
    }

    public boolean isSpecifyMetaData() {
        return specifyMetaData.get();
    }

    /**
     * The UDS fields of the data source, in order.
     */
    public Vector getColumns() {
        // Only JetUUDSField children, in child order. The vector is new on each call, so changing
        // it leaves the children as they are.
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUUDSField)
                v.addElement(children.elementAt(i));
        return v;
    }

    /**
     * The parts of the parameter text separated by ';', trimmed; none for an empty text.
     */
    public String[] parseParameter() {
        String text = getParameter();
        Vector v = new Vector();
        if (text != null) {
            // StringTokenizer skips empty pieces between ';' marks, and blank pieces are dropped
            // after trimming. For example, "a; ;b;;" gives {"a", "b"}, and a text of only ';'
            // gives an empty array.
            java.util.StringTokenizer st = new java.util.StringTokenizer(text, ";");
            while (st.hasMoreTokens()) {
                String part = st.nextToken().trim();
                if (part.length() > 0)
                    v.addElement(part);
            }
        }
        String[] parts = new String[v.size()];
        v.copyInto(parts);
        return parts;
    }

    /**
     * The formats given to the parameters of the parameter text, by parameter
     * name; empty when none is given.
     */
    public Hashtable getNameFormatPair() {
        // Only the first JetUUDSParamFormatInfo child is used; any later one is ignored.
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUUDSParamFormatInfo)
                return ((JetUUDSParamFormatInfo) children.elementAt(i)).getNameFormatPair();
        // The table is new on each call, so adding to it does not change the data source.
        return new Hashtable();
    }

    /**
     * A copy of the data source with copies of its fields, in no database.
     */
    public JetUUserDataSource cloneEntity() {
        return (JetUUserDataSource) deepDup();
    }

    /**
     * Called when the data source has been moved to a new parent (from a connection to its
     * database, when an older catalog is upgraded): the catalog is marked modified.
     */
    public void AfterAdd() {
        objectModified();
    }
}
