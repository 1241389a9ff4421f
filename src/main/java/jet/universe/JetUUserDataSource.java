package jet.universe;

/**
 * A user data source: a Java class named in the catalog that gives the rows.
 */
public class JetUUserDataSource extends JetUQueriable {

    public JetUUserDataSource() {
        super();
    }

    public JetUUserDataSource(String resourceName, String desc) {
        super(resourceName, desc);
    }
}
