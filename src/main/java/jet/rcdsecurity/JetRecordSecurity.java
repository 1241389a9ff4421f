/*
 * Keeps a registry of users and roles with their security filters, indexing each entry by name in
 * two hashtables and also adding it as a child of the container. The add methods create an entry
 * the first time a name is seen and otherwise extend the existing one. addUserRole links a user
 * and a role in both directions, creating whichever side is missing. getSecuByUser combines a
 * user's own filters with those of each of its roles, and a user that ends up with no filters
 * counts as an admin. afterInit refills both tables from the children, and remove drops an entry
 * from its table before detaching it.
 */
package jet.rcdsecurity;

import com.mirevo.interfaces.query.RecordSecurity;
import com.mirevo.interfaces.query.RoleInfo;
import com.mirevo.interfaces.query.SecurityFilterInfo;
import com.mirevo.interfaces.query.UserInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetObject;

public class JetRecordSecurity extends JetSecuContainer implements RecordSecurity {
    /**
     * Keyed by user name and holding only JetUserInfo values; each value is also in children, so
     * the two must be changed together.
     */
    Hashtable userTable = new Hashtable(6);
    Hashtable roleTable = new Hashtable(6);

    /**
     * A second call for the same user appends the filter to the existing entry instead of creating
     * another one.
     */
    public UserInfo addUserSecu(String user, SecurityFilterInfo filter) {
        JetUserInfo userInfo = (JetUserInfo) userTable.get(user);
        if (userInfo != null) {
            userInfo.addSecuFilterInfo(filter);
        } else {
            userInfo = new JetUserInfo(user, filter);
            userTable.put(user, userInfo);
            // Registering the entry as a child puts it in the list that toString prints and that
            // afterInit refills the tables from.
            add(userInfo);
        }
        return userInfo;
    }

    public RoleInfo addRoleSecu(String role, SecurityFilterInfo filter) {
        JetRoleInfo roleInfo = (JetRoleInfo) roleTable.get(role);
        if (roleInfo != null) {
            roleInfo.addSecuFilterInfo(filter);
        } else {
            roleInfo = new JetRoleInfo(role, filter);
            roleTable.put(role, roleInfo);
            add(roleInfo);
        }
        return roleInfo;
    }

    public UserInfo addUser(String user) {
        JetUserInfo userInfo = (JetUserInfo) userTable.get(user);
        if (userInfo == null) {
            userInfo = new JetUserInfo(user);
            userTable.put(user, userInfo);
            add(userInfo);
        }
        return userInfo;
    }

    public RoleInfo addRole(String role) {
        JetRoleInfo roleInfo = (JetRoleInfo) roleTable.get(role);
        if (roleInfo == null) {
            roleInfo = new JetRoleInfo(role);
            roleTable.put(role, roleInfo);
            add(roleInfo);
        }
        return roleInfo;
    }

    /**
     * A null filter is accepted: a new role is created bare, and an existing role is left
     * unchanged.
     */
    public RoleInfo addRole(String role, SecurityFilterInfo filter) {
        JetRoleInfo roleInfo = (JetRoleInfo) roleTable.get(role);
        if (roleInfo == null) {
            roleInfo = filter == null ? new JetRoleInfo(role) : new JetRoleInfo(role, filter);
            roleTable.put(role, roleInfo);
            add(roleInfo);
        } else if (filter != null) {
            roleInfo.addSecuFilterInfo(filter);
        }
        return roleInfo;
    }

    /**
     * The role's side of the link is written here and the user's side through addUserRole below,
     * so the user entry is created if it is absent.
     */
    public RoleInfo addRole(String role, String user, SecurityFilterInfo filter) {
        JetRoleInfo roleInfo = (JetRoleInfo) roleTable.get(role);
        if (roleInfo == null) {
            roleInfo = filter == null ? new JetRoleInfo(role, user) : new JetRoleInfo(role, user, filter);
            roleTable.put(role, roleInfo);
            add(roleInfo);
        } else {
            roleInfo.addUser(user);
            if (filter != null)
                roleInfo.addSecuFilterInfo(filter);

        }
        addUserRole(user, role);
        return roleInfo;
    }

    /**
     * Both sides are created on demand; for example, on an empty registry addUserRole("ann",
     * "sales") yields user ann holding role sales and role sales listing ann.
     */
    public UserInfo addUserRole(String user, String role) {
        JetUserInfo userInfo = (JetUserInfo) userTable.get(user);
        if (userInfo == null) {
            userInfo = new JetUserInfo(user);
            userInfo.addRole(role);
            userTable.put(user, userInfo);
            add(userInfo);
        } else
            userInfo.addRole(role);
        JetRoleInfo roleInfo = (JetRoleInfo) roleTable.get(role);
        if (roleInfo == null) {
            JetRoleInfo newRoleInfo = new JetRoleInfo(role);
            newRoleInfo.addUser(user);
            roleTable.put(role, newRoleInfo);
            add(newRoleInfo);
        } else
            roleInfo.addUser(user);
        return userInfo;
    }

    // A user holding the admin role, or any role without filters, ends up with no filters at all.
    public Vector getSecuByUser(String user) {
        // An unknown user falls through to the empty Vector created next.
        UserInfo userInfo = (UserInfo) userTable.get(user);
        Vector filters = new Vector();
        // A copy of the user's own filters is taken, so role filters are added on top of it and
        // the clear() calls below never empty the user's stored filters.
        if (userInfo != null) {
            filters = (Vector) userInfo.getSecuFilterInfos().clone();
            Vector roles = userInfo.getRoles();
            if (!roles.contains(JetUserInfo.ADMIN_ROLE)) {
                // Roles are folded in one at a time through merge, so the result is the union of
                // the user's filters and those of every role, with no duplicates.
                for (int index = 0; index < roles.size(); ++index) {
                    String roleName = (String) roles.elementAt(index);
                    Vector roleFilters = getSecuByRole(roleName);
                    if (roleFilters.size() > 0)
                        filters = merge(filters, roleFilters);
                    else {
                        // getSecuByRole returns an empty Vector for an unknown role name, so such
                        // a name also clears the result; roles after it are never consulted.
                        filters.clear();
                        break;
                    }
                }
            } else
                filters.clear();
        }
        return filters;
    }

    /**
     * Both inputs are cloned, so neither caller's Vector is changed; the longer one, or first on a
     * tie, keeps its order and the other's new items follow, e.g. first [a] and second [b, c] give
     * [b, c, a].
     */
    static Vector merge(Vector first, Vector second) {
        Vector larger = null;
        Vector smaller = null;
        if (first.size() >= second.size()) {
            larger = (Vector) first.clone();
            smaller = (Vector) second.clone();
        } else {
            larger = (Vector) second.clone();
            smaller = (Vector) first.clone();
        }
        for (int i = 0; i < smaller.size(); ++i) {
            Object item = smaller.elementAt(i);
            if (!larger.contains(item))
                larger.add(item);
        }
        return larger;
    }

    public Vector getSecuByRole(String role) {
        RoleInfo roleInfo = (RoleInfo) roleTable.get(role);
        // Unknown roles yield an empty Vector, which getSecuByUser reads as a role with no
        // restriction.
        return roleInfo != null ? roleInfo.getSecuFilterInfos() : new Vector(1);
    }

    public UserInfo getUserInfo(String user) {
        return (UserInfo) userTable.get(user);
    }

    public RoleInfo getRoleInfo(String role) {
        return (RoleInfo) roleTable.get(role);
    }

    /**
     * Only a registered user can be an admin; for one, an empty combined filter list, whether from
     * the admin role or from unfiltered roles, means admin.
     */
    public boolean isAdmin(String user) {
        if (isSpecifyUser(user)) {
            Vector filters = getSecuByUser(user);
            if (filters.size() == 0)
                return true;

        }
        return false;
    }

    public boolean isSpecifyUser(String user) {
        return userTable.get(user) != null;
    }

    public Vector getAdmin() {
        // The order follows the Hashtable key enumeration, not the order in which users were
        // added.
        Vector admins = new Vector(6);
        Enumeration users = userTable.keys();
        while (users.hasMoreElements()) {
            String user = (String) users.nextElement();
            if (isAdmin(user))
                admins.addElement(user);

        }
        return admins;
    }

    public String toString() {
        String text = "";
        // Each child goes on its own line, prefixed by a newline and its position.
        for (int i = 0; i < children.size(); ++i)
            text = text + "\n" + i + " " + children.elementAt(i);

        return text;
    }

    public String getInstancePrefix() {
        return "RecordSecurityInfo";
    }

    public String getPrefix() {
        return JResource.getMessage("RecordSecurity");
    }

    /**
     * The tables are not held in children, so they are refilled here from the child list; if two
     * children share a name, the later one wins the table slot.
     */
    public void afterInit() {
        super.afterInit();
        Vector childList = getChildren();
        new Hashtable();
        for (int i = 0; i < childList.size(); ++i) {
            Object child = childList.elementAt(i);
            if (child instanceof JetRoleInfo) {
                JetRoleInfo roleInfo = (JetRoleInfo) child;
                roleTable.put(roleInfo.getRole(), roleInfo);
            } else if (child instanceof JetUserInfo) {
                JetUserInfo userInfo = (JetUserInfo) child;
                userTable.put(userInfo.getUser(), userInfo);
            }
        }
    }

    /**
     * The table entry is dropped before the container detaches the object, so lookups by name stop
     * finding it even though super.remove returns null for a non-child.
     */
    public JetObject remove(JetObject object) {
        if (object instanceof JetUserInfo) {
            JetUserInfo userInfo = (JetUserInfo) object;
            userTable.remove(userInfo.getUser());
        } else if (object instanceof JetRoleInfo) {
            JetRoleInfo roleInfo = (JetRoleInfo) object;
            roleTable.remove(roleInfo.getRole());
        }
        return super.remove(object);
    }

    public boolean isEmpty() {
        // Children are not consulted; the registry is empty only when neither table has an entry.
        return userTable != null && userTable.size() != 0 || roleTable != null && roleTable.size() != 0 ? false : true;
    }

    public Vector getUserInfosByRole(String role) {
        Vector result = new Vector();
        Enumeration userInfos = userTable.elements();
        while (userInfos.hasMoreElements()) {
            UserInfo userInfo = (UserInfo) userInfos.nextElement();
            // The cast holds because userTable is only ever filled with JetUserInfo values.
            if (((JetUserInfo) userInfo).isRole(role))
                result.add(userInfo);

        }
        return result;
    }
}
