/*
 * Keeps a named search condition of a catalog database, either as SQL text or as a vector of
 * search condition groups, with the names of its source and of the query it is bound to. Each
 * value lives in a property object created in initProperties, and the accessors read and write
 * those properties.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * A named where portion of a catalog database: a search condition kept
 * either as SQL text or as search condition groups, bound to one query (or
 * to none, when the query name is empty).
 */
public class JetUWherePortion extends JetUResourceEntity {
    public JetString wherePortion;
    public JetVector groups;
    public JetString sourceName;
    public JetString queryName;

    public JetUWherePortion() {
        super();
    }

    /**
     * Relies on the properties already existing after super(...), since the fields get no
     * initializer; only the SQL text is set here.
     */
    public JetUWherePortion(String resourceName, String desc, String where) {
        super(resourceName, desc);
        wherePortion.set(where);
    }

    public JetUWherePortion(String resourceName, String desc, Vector groups) {
        super(resourceName, desc);
        this.groups.set(groups);
    }

    void initProperties() {
        super.initProperties();
        // Strings default to "", so an unbound portion reads its query name as ""; groups gets no
        // default.
        wherePortion = new JetString(this, "WherePortion", "");
        groups = new JetVector(this, "Groups");
        sourceName = new JetString(this, "SourceName", "");
        queryName = new JetString(this, "QueryName", "");
    }

    public String getWherePortion() {
        return wherePortion.get();
    }

    public void setWherePortion(String where) {
        wherePortion.set(where);
    }

    public Vector getGroups() {
        return groups.get();
    }

    public void setGroups(Vector v) {
        groups.set(v);
    }

    public void setSourceName(String name) {
        sourceName.set(name);
    }

    public String getQueryName() {
        return queryName.get();
    }

    public void setQueryName(String name) {
        queryName.set(name);
    }

    /**
     * Copies property values onto a fresh instance instead of reusing this object's properties,
     * which were created with this object as owner.
     */
    public JetUWherePortion cloneEntity() {
        JetUWherePortion copy = new JetUWherePortion();
        JetObject.copyProperties(copy, this);
        return copy;
    }
}
