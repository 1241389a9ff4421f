package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetString;

/**
 * A named resource of a catalog database: a table, a field, a query, a
 * formula, a parameter...
 */
public abstract class JetUResourceEntity extends JetUDBTreeNode {
    public JetString name;
    public JetString desc;

    public JetUResourceEntity() {
        // Subclass overrides run here, before subclass field initializers and constructor bodies;
        // they must not rely on state those set.
        initProperties();
    }

    public JetUResourceEntity(String resourceName, String desc) {
        // Runs the no-argument constructor first so name and desc exist before they are set.
        this();
        this.name.set(resourceName);
        this.desc.set(desc);
    }

    void initProperties() {
        name = new JetString(this, "Name");
        desc = new JetString(this, "Description");
    }

    public String getResourceName() {
        return name.get();
    }

    public String getResourceNameInUpperCase() {
        String name = getResourceName();
        return name == null ? null : name.toUpperCase();
    }

    public void setResourceName(String resourceName) {
        name.set(resourceName);
    }

    public String getDesc() {
        return desc.get();
    }

    public void setDesc(String description) {
        desc.set(description);
    }

    /**
     * Whether the other entity is one of the same class with the same resource
     * name (ignoring case). Subclasses compare their own properties on top.
     */
    public boolean isSimilar(JetUResourceEntity other) {
        if (!isSimilarExceptName(other))
            return false;
        String name = getResourceName();
        // Two null names count as similar; a null name never equals a non-null one.
        return name == null ? other.getResourceName() == null : name.equalsIgnoreCase(other.getResourceName());
    }

    /**
     * Whether the other entity is one of the same class. Subclasses compare
     * their own properties on top, but not the resource name.
     */
    public boolean isSimilarExceptName(JetUResourceEntity other) {
        // The exact class is compared, so a subclass instance is never similar to an instance of
        // its parent class.
        return other != null && other.getClass() == getClass();
    }

    /**
     * The column of the value the entity gives; null for an entity that gives
     * no value (a table, a query).
     */
    public DbColDesc getColDesc() {
        return null;
    }
}
