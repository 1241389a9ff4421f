package jet.universe;

import java.util.Vector;

import jet.controls.JetBoolean;

/**
 * A table of a hierarchical data source: an element of the XML that repeats, with the elements
 * and attributes below it as its fields (JetUHDSField) and the repeating elements below it as its
 * tables. An attribute table stands for the attributes of its element.
 */
public class JetUHDSTable extends JetUQueriable {
    public JetBoolean attrib;

    public JetUHDSTable() {
        super();
    }

    public JetUHDSTable(String resourceName, String desc) {
        super(resourceName, desc);
    }

    void initProperties() {
        super.initProperties();
        attrib = new JetBoolean(this, "Attrib");
    }

    public boolean isAttrib() {
        return attrib.get();
    }

    /**
     * The names of the tables from the top table of the data source down to this one, joined by
     * dots: "orders.order.line".
     */
    public String getFullName() {
        Object parent = getParent();
        // A table whose parent is not a table is a top table and gives its name alone: "orders",
        // then "orders.order".
        if (parent instanceof JetUHDSTable)
            return ((JetUHDSTable) parent).getFullName() + "." + getResourceName();
        return getResourceName();
    }

    /** The tables right below this one. */
    public Vector getTables() {
        Vector v = new Vector();
        // Only one level down: fields and other children are skipped.
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUHDSTable)
                v.addElement(children.elementAt(i));
        return v;
    }

    public String getInstancePrefix() {
        return "HDSTable";
    }
}
