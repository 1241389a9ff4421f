/*
 * Models one security role as a container whose children are its filters, plus the role name and a
 * list of user names. Every constructor chains through the no-argument one, which creates the
 * named properties before any value is set or added.
 */
package jet.rcdsecurity;

import com.mirevo.interfaces.query.RoleInfo;
import com.mirevo.interfaces.query.SecurityFilterInfo;

import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * A role of the record-level security: its filters (the children) and the users holding it.
 */
public class JetRoleInfo extends JetSecuContainer implements RoleInfo {
    public JetString role;
    public JetVector users;

    public JetRoleInfo() {
        role = new JetString(this, "Role");
        users = new JetVector(this, "Users");
    }

    public JetRoleInfo(String role) {
        this();
        this.role.set(role);
    }

    public JetRoleInfo(String role, SecurityFilterInfo filter) {
        this(role);
        addSecuFilterInfo(filter);
    }

    public JetRoleInfo(String role, String user) {
        this(role);
        addUser(user);
    }

    public JetRoleInfo(String role, String user, SecurityFilterInfo filter) {
        this(role, user);
        addSecuFilterInfo(filter);
    }

    public String getRole() {
        return role.get();
    }

    public void addUser(String user) {
        // A null or already listed name leaves the list unchanged, so each user appears at most
        // once.
        if (user != null && !users.get().contains(user))
            users.get().addElement(user);
    }

    public Vector getUsers() {
        return users.get();
    }

    public void addSecuFilterInfo(SecurityFilterInfo filter) {
        // Null is ignored, and the cast throws ClassCastException for any other SecurityFilterInfo
        // implementation.
        if (filter != null)
            add((JetSecuFilterInfo) filter);
    }

    public Vector getSecuFilterInfos() {
        // Returns the container's own child list, so the filters are exactly what
        // addSecuFilterInfo has added.
        return getChildren();
    }

    public String getInstancePrefix() {
        return "RoleInfo";
    }

    public String toString() {
        return "role " + getRole() + " users " + getUsers() + " filters " + getSecuFilterInfos();
    }
}
