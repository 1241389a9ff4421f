package jet.universe;

/**
 * A column of a table or view of the catalog.
 */
public class JetUField extends JetUResourceField implements JetUDBField {

    public JetUField() {
        super();
    }

    public JetUField(String resourceName, String desc) {
        super(resourceName, desc);
    }
}
