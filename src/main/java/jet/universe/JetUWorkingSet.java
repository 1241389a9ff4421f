package jet.universe;

/**
 * A named set of the resources of a catalog that a user works with.
 */
public class JetUWorkingSet extends JetUResourceEntity {

    public JetUWorkingSet() {
        super();
    }

    /**
     * The name and description are passed on unchanged; a working set adds no properties of its
     * own.
     */
    public JetUWorkingSet(String resourceName, String desc) {
        super(resourceName, desc);
    }
}
