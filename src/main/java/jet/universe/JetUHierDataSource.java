package jet.universe;

import jet.controls.JetString;

/**
 * A hierarchical data source of the catalog: XML read from an instance (a file or a URI) as
 * described by a schema. It is the top table of its tables.
 */
public class JetUHierDataSource extends JetUHDSTable {
    public JetString uri;
    public JetString xsd;

    public JetUHierDataSource() {
        super();
    }

    public JetUHierDataSource(String resourceName, String desc) {
        super(resourceName, desc);
    }

    /**
     * Calls the inherited setup first, then adds URI and XSD, both starting as empty strings.
     */
    void initProperties() {
        super.initProperties();
        uri = new JetString(this, "URI", "");
        xsd = new JetString(this, "XSD", "");
    }

    /** The file or URI the XML is read from. */
    public String getURIValue() {
        return uri.get();
    }

    /** The file or URI of the schema of the XML. */
    public String getXSDValue() {
        return xsd.get();
    }

    /** A copy of the data source with copies of its tables and fields, in no database. */
    public JetUHierDataSource cloneHDS() {
        // The copy is cast back to this class, so deepDup() must return an object of the same
        // class.
        return (JetUHierDataSource) deepDup();
    }

    public String getInstancePrefix() {
        return "HierDataSource";
    }
}
