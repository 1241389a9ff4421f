package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetString;

/**
 * A named resource of a catalog database: a table, a field, a query, a
 * formula, a parameter...
 */
public abstract class JetUResourceEntity extends JetUDBTreeNode {
    public JetString resourceName;
    public JetString desc;

    public JetUResourceEntity() {
        initProperties();
    }

    public JetUResourceEntity(String resourceName, String desc) {
        this();
        this.resourceName.set(resourceName);
        this.desc.set(desc);
    }

    void initProperties() {
        resourceName = new JetString(this, "ResourceName");
        desc = new JetString(this, "Description");
    }

    public String getResourceName() {
        return resourceName.get();
    }

    public String getResourceNameInUpperCase() {
        String name = getResourceName();
        return name == null ? null : name.toUpperCase();
    }

    public void setResourceName(String name) {
        resourceName.set(name);
    }

    public String getDesc() {
        return desc.get();
    }

    public void setDesc(String description) {
        desc.set(description);
    }

    /**
     * The column of the value the entity gives; null for an entity that gives
     * no value (a table, a query).
     */
    public DbColDesc getColDesc() {
        return null;
    }
}
