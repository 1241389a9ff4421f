package jet.rcdsecurity;

import java.util.Vector;

import jet.controls.JetString;

/**
 * One row of a record security text file: user, role, filter, email and title as read,
 * the filter kept as the only child. Lists in the cells are split later by RcdSecuStore.
 */
public class SecuRowInfo extends JetSecuContainer {
    public JetString user;
    public JetString role;
    public JetString email;
    public JetString title;

    public SecuRowInfo() {
        user = new JetString(this, "User");
        role = new JetString(this, "Role");
        email = new JetString(this, "Email");
        title = new JetString(this, "Title");
    }

    /**
     * The cells are stored as read, with lists not yet split. A null filter leaves the row without
     * a child.
     */
    public SecuRowInfo(String user, String role, JetSecuFilterInfo filter, String email, String title) {
        this();
        this.user.set(user);
        this.role.set(role);
        this.email.set(email);
        this.title.set(title);
        if (filter != null)
            add(filter);
    }

    public String getUser() {
        return user.get();
    }

    public String getRole() {
        return role.get();
    }

    public String getEmail() {
        return email.get();
    }

    public String getTitle() {
        return title.get();
    }

    /**
     * Returns the first JetSecuFilterInfo child and skips children of other types; null when the
     * row has no filter.
     */
    public JetSecuFilterInfo getFilter() {
        Vector childList = getChildren();
        for (int i = 0; i < childList.size(); ++i) {
            if (childList.elementAt(i) instanceof JetSecuFilterInfo)
                return (JetSecuFilterInfo) childList.elementAt(i);
        }
        return null;
    }

    public String getInstancePrefix() {
        return "SecurityRow";
    }

    /**
     * Tab-separated in the order user, role, filter, email, title. A missing filter or cell prints
     * as "null".
     */
    public String toString() {
        return getUser() + "\t" + getRole() + "\t" + getFilter() + "\t" + getEmail() + "\t" + getTitle();
    }
}
