package jet.universe;

/**
 * A resource that gives one value: a column, a formula, a parameter.
 */
public abstract class JetUResourceField extends JetUResourceEntity {

    public JetUResourceField() {
        super();
    }

    public JetUResourceField(String resourceName, String desc) {
        super(resourceName, desc);
    }
}
