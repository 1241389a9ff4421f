package jet.universe;

/**
 * A hierarchical data source of the catalog.
 */
public class JetUHierDataSource extends JetUQueriable {

    public JetUHierDataSource() {
        super();
    }

    public JetUHierDataSource(String resourceName, String desc) {
        super(resourceName, desc);
    }
}
