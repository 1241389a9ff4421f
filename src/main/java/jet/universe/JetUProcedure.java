package jet.universe;

/**
 * A stored procedure of a connection; its fields are the columns of its result.
 */
public class JetUProcedure extends JetUQueriable {

    public JetUProcedure() {
        super();
    }

    public JetUProcedure(String resourceName, String desc) {
        super(resourceName, desc);
    }
}
