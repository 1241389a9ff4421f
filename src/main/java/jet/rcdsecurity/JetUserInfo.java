/*
 * Models one security user as a container whose children are its own filters, with its name,
 * email, title and a list of role names. setAdmin marks the user as administrator only by adding
 * ADMIN_ROLE to that same role list, so isRole(ADMIN_ROLE) tells an administrator apart. Email and
 * title go through setProp, while the name is set directly in the constructor.
 */
package jet.rcdsecurity;

import com.mirevo.interfaces.query.SecurityFilterInfo;
import com.mirevo.interfaces.query.UserInfo;

import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * A user of the record-level security: its own filters (the children), the roles it
 * holds, its email and title. A user holding ADMIN_ROLE sees every record.
 */
public class JetUserInfo extends JetSecuContainer implements UserInfo {
    /**
     * Kept among the ordinary role names, so a role read with exactly this name also makes a user
     * an administrator.
     */
    public static final String ADMIN_ROLE = "$Admin$";

    public JetString user;
    public JetString email;
    public JetString title;
    public JetVector roles;

    public JetUserInfo() {
        user = new JetString(this, "User");
        email = new JetString(this, "Email");
        title = new JetString(this, "Title");
        roles = new JetVector(this, "Roles");
    }

    public JetUserInfo(String user) {
        this();
        this.user.set(user);
    }

    public JetUserInfo(String user, SecurityFilterInfo filter) {
        this(user);
        addSecuFilterInfo(filter);
    }

    public String getUser() {
        return user.get();
    }

    public void setEmail(String email) {
        setProp(this.email, email);
    }

    public String getEmail() {
        return email.get();
    }

    public void setTitle(String title) {
        setProp(this.title, title);
    }

    public String getTitle() {
        return title.get();
    }

    public void addSecuFilterInfo(SecurityFilterInfo filter) {
        // Null is ignored, and the cast throws ClassCastException for any other SecurityFilterInfo
        // implementation.
        if (filter != null)
            add((JetSecuFilterInfo) filter);
    }

    /** The filters of the user itself, without those of its roles. */
    public Vector getSecuFilterInfos() {
        return getChildren();
    }

    public Vector getRoles() {
        return roles.get();
    }

    public void addRole(String role) {
        // Null and names already held are skipped, so each role appears once and setAdmin can be
        // called repeatedly.
        if (role != null && !roles.get().contains(role))
            roles.get().addElement(role);
    }

    public boolean isRole(String role) {
        // Vector.contains compares with equals, so the match is exact and case-sensitive.
        return roles.get().contains(role);
    }

    public void setAdmin() {
        addRole(ADMIN_ROLE);
    }

    public String getInstancePrefix() {
        return "UserInfo";
    }

    public String toString() {
        return "user " + getUser() + " roles " + getRoles() + " filters " + getSecuFilterInfos();
    }
}
