package jet.universe;

/**
 * A resource that holds fields: a table, a view, a query.
 */
public abstract class JetUResourceContainer extends JetUResourceEntity {

    /**
     * Adds no members; both constructors pass straight to JetUResourceEntity.
     */
    public JetUResourceContainer() {
        super();
    }

    public JetUResourceContainer(String resourceName, String desc) {
        super(resourceName, desc);
    }
}
