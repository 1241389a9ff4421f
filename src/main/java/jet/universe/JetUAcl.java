package jet.universe;

import jet.acl.JetAcl;

/**
 * A named access list of a catalog database; report data sources take their
 * access list from it by name.
 */
public class JetUAcl extends JetUResourceEntity {
    /**
     * Null when built with the no-argument constructor.
     */
    private JetAcl acl = null;

    public JetUAcl() {
        super();
    }

    public JetUAcl(String resourceName, String desc, JetAcl acl) {
        super(resourceName, desc);
        this.acl = acl;
    }

    public JetAcl getAcl() {
        return acl;
    }

    public JetUAcl cloneEntity() {
        // The copy shares the same JetAcl object; only the entity around it is new.
        return new JetUAcl(getResourceName(), getDesc(), acl);
    }
}
